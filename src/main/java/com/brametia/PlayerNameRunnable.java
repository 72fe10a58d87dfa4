/*
 * Marks "Jugador" as the session's last truco caller, then has the activity refresh its turn
 * buttons.
 */
package com.brametia;

final class PlayerNameRunnable implements Runnable {
	final JugarActivity activity;

	PlayerNameRunnable(JugarActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.session.state.lastTrucoCaller = "Jugador";
		this.activity.updateTurnButtons();
	}
}
