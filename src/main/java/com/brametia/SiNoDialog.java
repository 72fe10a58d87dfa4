/*
 * Both buttons first play the button sound and dismiss the dialog. Only Sí then goes on, by
 * calling the activity's own onBackPressed, so leaving from here takes the same path as the Back
 * key.
 */
package com.brametia;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brametia.free.R;
import com.brametia.ui.SoundEffects;

/**
 * A question of the game screen: Sí leaves for the menu as Back does, No goes on playing.
 */
final class SiNoDialog extends Dialog {

	/**
	 * The activity is final so the Sí listener can reach it after the constructor returns.
	 */
	SiNoDialog(final JugarActivity activity, String title, String message) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_si_no);
		((TextView) findViewById(R.id.textViewTitulo)).setText(title);
		((TextView) findViewById(R.id.textViewMensaje)).setText(message);
		findViewById(R.id.buttonSi).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundEffects.playButtonSound();
				// Dismissed before onBackPressed runs, so the dialog is already closed when the
				// screen leaves.
				dismiss();
				activity.onBackPressed();
			}
		});
		findViewById(R.id.buttonNo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundEffects.playButtonSound();
				dismiss();
			}
		});
	}
}
