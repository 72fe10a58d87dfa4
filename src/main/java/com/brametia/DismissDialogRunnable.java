package com.brametia;

final class DismissDialogRunnable implements Runnable {
	final JugarActivity activity;

	DismissDialogRunnable(JugarActivity activity) {
		this.activity = activity;
	}

	/**
	 * After the activity call, dismisses the current dialog unless it is null or a RateDialog.
	 * A truco that waited behind the CPU's envido or flor (trucoWaiting) is answered once that is
	 * closed.
	 */
	public final void run() {
		this.activity.loadAd();
		if ((this.activity.dialog != null) && (!(this.activity.dialog instanceof RateDialog))) {
			this.activity.dialog.dismiss();
		}
		if (this.activity.session.state.trucoWaiting)
			this.activity.trucoCall(2);
	}
}
