/*
 * A dialog with no title whose only control, the close button, plays the button sound and
 * dismisses it; nothing else changes.
 */
package com.brametia;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.brametia.free.R;
import com.brametia.ui.SoundEffects;

/**
 * Asks the player to rate the game.
 */
final class RateDialog extends Dialog {

	RateDialog(JugarActivity activity) {
		super(activity);
		// The no-title feature has to be requested before setContentView, as Android refuses
		// window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_rate);
		findViewById(R.id.buttonCerrar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundEffects.playButtonSound();
				dismiss();
			}
		});
	}
}
