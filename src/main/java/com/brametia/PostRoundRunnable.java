/*
 * When run, starts the next hand through the activity's nextHandStart.
 */
package com.brametia;

final class PostRoundRunnable implements Runnable {
	final JugarActivity activity;

	PostRoundRunnable(JugarActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.nextHandStart();
	}
}
