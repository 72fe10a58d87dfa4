package com.brametia;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brametia.free.R;
import com.brametia.ui.SoundEffects;

/**
 * A message of the game screen with an OK button.
 */
final class MensajeDialog extends Dialog {

	MensajeDialog(JugarActivity activity, String title, String message) {
		this(activity, title, message, false);
	}

	/**
	 * For a truco refused while a sung flor still waits to be compared: trucoCall left the hand
	 * open, so OK closes it.
	 */
	MensajeDialog(JugarActivity activity, String title, String message, byte florPendiente) {
		this(activity, title, message, true);
		setCancelable(false);
	}

	private MensajeDialog(final JugarActivity activity, String title, String message, final boolean closesHand) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_mensaje);
		((TextView) findViewById(R.id.textViewTitulo)).setText(title);
		((TextView) findViewById(R.id.textViewMensaje)).setText(message);
		findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundEffects.playButtonSound();
				activity.uiHandler.post(new DismissDialogRunnable(activity));
				// Posted after the dismiss, so the flores' result dialog is not the one dismissed
				if (closesHand) {
					activity.uiHandler.post(new Runnable() {
						public void run() {
							activity.afterCardPlayed(500);
						}
					});
				}
			}
		});
	}
}
