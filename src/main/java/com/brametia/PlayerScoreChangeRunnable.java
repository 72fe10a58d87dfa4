/*
 * Runnable passing the player's round points and score view to JugarActivity.showScoreChange, the
 * player's counterpart of the CPU task.
 */
package com.brametia;

final class PlayerScoreChangeRunnable implements Runnable {
	final JugarActivity activity;

	PlayerScoreChangeRunnable(JugarActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		JugarActivity.showScoreChange(this.activity.playerRoundPoints, this.activity.playerScoreView);
	}
}
