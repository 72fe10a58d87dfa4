/*
 * Posted task that passes the CPU's round points and score view to JugarActivity.showScoreChange.
 */
package com.brametia;

final class CpuScoreChangeRunnable implements Runnable {
	final JugarActivity activity;

	CpuScoreChangeRunnable(JugarActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		JugarActivity.showScoreChange(this.activity.cpuRoundPoints, this.activity.cpuScoreView);
	}
}
