/*
 * When run, calls enablePlayerCards on the JugarActivity passed to the constructor.
 */
package com.brametia;

final class EnablePlayerCardsRunnable implements Runnable {
	final JugarActivity activity;

	EnablePlayerCardsRunnable(JugarActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.enablePlayerCards();
	}
}
