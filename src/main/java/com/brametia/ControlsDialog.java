package com.brametia;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.brametia.free.R;
import com.brametia.ui.SoundEffects;

/**
 * The first-run help: how to play a card and what the game screen's buttons do.
 */
final class ControlsDialog extends Dialog {

	ControlsDialog(InicioActivity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_controles);
		findViewById(R.id.buttonCerrar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundEffects.playButtonSound();
				dismiss();
			}
		});
	}
}
