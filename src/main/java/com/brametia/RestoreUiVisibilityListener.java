/*
 * System UI visibility listener that reapplies the activity's uiFlags to its decor view on every
 * visibility change, restoring the chosen fullscreen state.
 */
package com.brametia;

import android.view.View;

final class RestoreUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
	final JugarActivity activity;

	RestoreUiVisibilityListener(JugarActivity activity) {
		this.activity = activity;
	}

	public final void onSystemUiVisibilityChange(int visibility) {
		this.activity.decorView.setSystemUiVisibility(this.activity.uiFlags);
	}
}
