/*
 * Runnable that calls enablePlayerCards on the JugarActivity it was built with when it runs.
 */
package com.brametia;

final class EnablePlayerCardsLaterRunnable implements Runnable {
	final JugarActivity activity;

	EnablePlayerCardsLaterRunnable(JugarActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.enablePlayerCards();
	}
}
