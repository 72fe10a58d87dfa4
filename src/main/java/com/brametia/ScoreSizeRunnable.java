/*
 * When run, calls setearTamaño on both score views: false for the CPU view, true for the player's.
 */
package com.brametia;

final class ScoreSizeRunnable implements Runnable {
	final JugarActivity activity;

	ScoreSizeRunnable(JugarActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.cpuScoreView.setearTamaño(false);
		this.activity.playerScoreView.setearTamaño(true);
	}
}
