/*
 * Runs the options screen. It loads the name, points, difficulty and sound choices from the
 * "DatosOpciones" preferences into the widgets. Changing the difficulty shows a hint toast, and
 * the sound button toggles music and effects while a speaker icon shakes or rests. On accept, a
 * non-empty name and the choices are written back before the screen returns to InicioActivity. The
 * fullscreen flags are reapplied on resume, on focus and on every system UI change. navigatingBack
 * is set before leaving, so focus changes during the exit do not restart the speaker animation.
 */
package com.brametia;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.brametia.free.R;
import com.brametia.ui.Analytics;
import com.brametia.ui.MusicPlayer;
import com.brametia.ui.SoundEffects;

import io.fabric.sdk.android.Fabric;

public class OpcionesActivity extends Activity {
	private Analytics analytics;
	/**
	 * Set to true by both exits (back and accept); while false, each focus change re-measures the
	 * speaker and restarts its animation.
	 */
	private boolean navigatingBack = false;

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity; the explicit start then sends the user back
		// to the main menu rather than to whatever was below.
		super.onBackPressed();

		navigatingBack = true;

		startActivity(new Intent(this, InicioActivity.class));
		finish();
	}

	/**
	 * Read from "Sonido" (default true) and flipped by controlSonido; it is written back only when
	 * the options are accepted.
	 */
	private boolean soundEnabled;

	int uiVisibilityFlags;
	View decorView;

	/**
	 * Duration in milliseconds of one cycle of the speaker shake, applied to both axis animators.
	 */
	private static final int SPEAKER_ANIMATION_LENGTH = 400;
	private Button soundButton;
	private ImageView speakerImage;
	/**
	 * Resting position of the speaker icon, measured after a focus change; the shake moves
	 * relative to it and cancelling puts the icon back there.
	 */
	private Point speakerPosition;
	/**
	 * Pixels the speaker moves up and left on each cycle; set to 1 in onCreate, so an icon resting
	 * at (100, 200) slides to (99, 199) and restarts.
	 */
	private int speakerOffset;
	private AnimatorSet animatorSet;

	/**
	 * Name stored when the screen opened; on accept, "Name changed" is logged only if the new name
	 * differs from it.
	 */
	private String savedName;

	private RadioGroup pointsGroup;
	private RadioGroup difficultyGroup;

	private SharedPreferences preferences;

	/**
	 * Both come from boolean resources and only set toast text size: 30 on is720 tablets, 20 on
	 * other tablets, untouched elsewhere.
	 */
	private boolean isTablet;
	private boolean is720;

	/**
	 * Last toast created, kept so the next one or leaving the screen can cancel it instead of
	 * letting toasts queue up.
	 */
	private Toast toast;

	/**
	 * Offsets read from integer resources and passed to setGravity for every toast.
	 */
	private int gravityX;
	private int gravityY;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Utilizado para mantener el fullscreen durante la ejecución
		decorView = getWindow().getDecorView();
		uiVisibilityFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // API 19+

		// Setear visibilidad UI
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			// Reapplies the flags on any visibility change, so system bars that appear are hidden
			// again.
			public final void onSystemUiVisibilityChange(int visibility) {
				decorView.setSystemUiVisibility(uiVisibilityFlags);
			}
		});

		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.activity_opciones);   
		
		soundButton = (Button) findViewById(R.id.buttonSonido);
		speakerImage = (ImageView) findViewById(R.id.imageViewParlante);

		preferences = getSharedPreferences("DatosOpciones", MODE_PRIVATE);

		EditText nombreUsuario = (EditText) findViewById(R.id.editTextNombre);

		// When the keyboard's Done action fires, the system bars are hidden again; returning false
		// leaves the action to its default handling.
		nombreUsuario.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					decorView.setSystemUiVisibility(uiVisibilityFlags);
				}
				return false;
			}
		});

		pointsGroup = (RadioGroup) findViewById(R.id.radioGroupPuntos);
		difficultyGroup = (RadioGroup) findViewById(R.id.radioGroupDificultad);

		// "Jugador" is the default when no name has been saved, and savedName uses the same
		// default, so an untouched default name does not log a change.
		nombreUsuario.setText(preferences.getString("Nombre", "Jugador"));

		savedName = preferences.getString("Nombre", "Jugador");

		// Holds the label text of the points radio button saved on a previous accept; the empty
		// string means nothing was ever saved.
		final String puntos = preferences.getString("CheckPuntos", "");

		soundEnabled = preferences.getBoolean("Sonido", true);

		final String difficulty = preferences.getString("CheckDificultad", "");

		isTablet = getResources().getBoolean(R.bool.isTablet);
		is720 = getResources().getBoolean(R.bool.is720);

		// Maps the saved label to a child index. An empty value (first run) selects the first
		// button, and any other label leaves the group as the layout set it.
		switch (puntos) {
		case "15/15":
			pointsGroup.check(pointsGroup.getChildAt(0).getId());
			break;
		case "20/20":
			pointsGroup.check(pointsGroup.getChildAt(1).getId());
			break;
		case "":
			pointsGroup.check(pointsGroup.getChildAt(0).getId());
			break;
		default:
			break;
		}

		// Same mapping for difficulty: "Fácil", "Medio" and "Difícil" select children 0 to 2, an
		// empty value selects "Fácil", and unknown labels change nothing.
		switch (difficulty) {
		case "Fácil":
			difficultyGroup.check(difficultyGroup.getChildAt(0).getId());
			break;
		case "Medio":
			difficultyGroup.check(difficultyGroup.getChildAt(1).getId());
			break;
		case "Difícil":
			difficultyGroup.check(difficultyGroup.getChildAt(2).getId());
			break;
		case "":
			difficultyGroup.check(difficultyGroup.getChildAt(0).getId());
			break;
		default:
			break;
		}

		
		speakerOffset = 1;

		// Places the cursor after the loaded name so typing continues at its end.
		nombreUsuario.setSelection(nombreUsuario.getText().length());

		final TextView nombre = (TextView) findViewById(R.id.textViewNombre);
		final TextView puntaje = (TextView) findViewById(R.id.textViewPuntaje);
		final TextView dificultad = (TextView) findViewById(R.id.textViewDificultad);

		final Typeface fonts = Typeface.createFromAsset(getAssets(), "fonts/pt_sans_web_bold.ttf");

		nombre.setTypeface(fonts);
		puntaje.setTypeface(fonts);
		dificultad.setTypeface(fonts);
		
		gravityX = getResources().getInteger(R.integer.xGravity);
		gravityY = getResources().getInteger(R.integer.yGravity);

		// Registered after the saved choices are checked above, so restoring them shows no toast;
		// the checked id is turned into its child index (0 to 2) to pick the hint.
		difficultyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int index = group.indexOfChild(group.findViewById(checkedId));

				showDifficultyToast(index);
			}
		});
		
		// Only logs the change; the points value itself is read from the group when the options
		// are accepted.
		pointsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Analytics.logEvent("Score changed");
			}
		});
		

		// Inicializar Analytics
		analytics = Analytics.getInstance(this);

		// Inicializar Crashlytics
		Fabric.with(this, new Crashlytics());
	}

	/**
	 * Safe to call before any toast exists, since toast starts as null.
	 */
	private void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}
	
	/**
	 * Indexes 0 to 2 are the difficulty hints (long toasts), and 3 is the empty-name warning
	 * (short) sent by volverInicio. For example, picking the second difficulty shows "Si tenés un
	 * poco de experiencia". The previous toast is cancelled first so rapid changes don't stack.
	 */
	private void showDifficultyToast(int index) {

		cancelToast();

		switch (index) {
		case 0:
			toast = Toast.makeText(this, "Ideal si estás aprendiendo a jugar", Toast.LENGTH_LONG);
			break;
		case 1:
			toast = Toast.makeText(this, "Si tenés un poco de experiencia", Toast.LENGTH_LONG);
			break;
		case 2:
			toast = Toast.makeText(this, "Solamente para jugadores profesionales", Toast.LENGTH_LONG);
			break;
		case 3:
			toast = Toast.makeText(this, "Ingrese un nombre", Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}

		toast.setGravity(Gravity.CENTER_HORIZONTAL, gravityX, gravityY);

		// Relies on the default toast view being a LinearLayout whose first child is the message
		// TextView; sizes are in scaled pixels.
		if (isTablet) {
			final LinearLayout parent = (LinearLayout) toast.getView();
			final TextView message = (TextView) parent.getChildAt(0);

			if (is720) {
				message.setTextSize(30);
			} else {
				message.setTextSize(20);
			}
		}
		
		// Only the difficulty hints are logged, not the empty-name warning.
		if (index != 3) {
			Analytics.logDifficulty("Difficulty changed", this);
		}
			

		
		toast.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the infinitely repeating shake so it no longer drives the view after the activity
		// is gone.
		if (animatorSet != null) {
			animatorSet.cancel();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		MusicPlayer.pauseMusic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		decorView.setSystemUiVisibility(uiVisibilityFlags);
		Analytics.logEvent("Options opened");

		MusicPlayer.playMusic();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			decorView.setSystemUiVisibility(uiVisibilityFlags);
		}
		
		// Posting to the view's queue defers the work until the view is laid out, so its location
		// is valid; this runs on both gaining and losing focus.
		if (!navigatingBack) {
			speakerImage.post(new Runnable() {
				@Override
				public final void run() {
					// A running shake is stopped and the speaker put back before its place is read.
					if (animatorSet != null) {
						animatorSet.cancel();
						speakerImage.setX(speakerPosition.x);
						speakerImage.setY(speakerPosition.y);
					}
					int[] position = new int[2];

					// The second call overwrites the array with window-relative coordinates, and
					// those are the values kept as speakerPosition.
					speakerImage.getLocationOnScreen(position);
					speakerImage.getLocationInWindow(position);
					speakerPosition = new Point(position[0], position[1]);

					animateSpeaker();
				}
			});
		}
	}

	/**
	 * Removing the view and re-adding it at index 0 makes it the first child, which its parent
	 * draws before its other children.
	 */
	private static void moveToFront(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();

		if (parent != null) {
			parent.removeView(view);
			parent.addView(view, 0);
		}
	}

	/**
	 * With sound on, the button shows sound_on and the icon is raised above it. X and Y animators
	 * then repeat forever from the current position to speakerPosition minus speakerOffset, over
	 * 400 ms, linearly and in restart mode, which gives a small jitter. With sound off, any shake
	 * is cancelled, the icon is put back at speakerPosition and placed first among its siblings,
	 * and the button shows sound_off.
	 */
	private void animateSpeaker() {
		if (soundEnabled) {
			soundButton.setBackgroundResource(R.drawable.sound_on);
			moveToFront(soundButton);

			animatorSet = new AnimatorSet();
			speakerImage.bringToFront();

			ObjectAnimator animatorX = ObjectAnimator.ofFloat(speakerImage, "X", speakerPosition.x - speakerOffset);

			ObjectAnimator animatorY = ObjectAnimator.ofFloat(speakerImage, "Y", speakerPosition.y - speakerOffset);

			animatorX.setRepeatCount(Animation.INFINITE);
			animatorY.setRepeatCount(Animation.INFINITE);

			animatorSet.playTogether(animatorX, animatorY);

			animatorSet.setInterpolator(new LinearInterpolator());

			animatorSet.setDuration(SPEAKER_ANIMATION_LENGTH);

			animatorSet.start();
		} else {
			if (animatorSet != null) {
				animatorSet.cancel();
			}

			speakerImage.setX(speakerPosition.x);
			speakerImage.setY(speakerPosition.y);
			soundButton.setBackgroundResource(R.drawable.sound_off);

			moveToFront(speakerImage);
		}
	}


	/**
	 * Toggles the flag and pushes it right away to MusicPlayer.musicEnabled and SoundEffects,
	 * pausing or resuming music to match; the stored "Sonido" preference changes only in
	 * volverInicio.
	 */
	public void controlSonido(View pulsarSonido) {
		if (soundEnabled) {
			soundEnabled = false;

			MusicPlayer.musicEnabled = soundEnabled;
			SoundEffects.setEnabled(soundEnabled);

			MusicPlayer.pauseMusic();
		} else {
			soundEnabled = true;

			MusicPlayer.musicEnabled = soundEnabled;
			SoundEffects.setEnabled(soundEnabled);

			MusicPlayer.playMusic();
		}

		animateSpeaker();

		Analytics.logEvent("Sound changed");
	}

	/**
	 * An empty name (matches("") is true only for "") shows the warning toast and keeps the screen
	 * open; otherwise all choices are saved and the menu is reopened.
	 */
	public void volverInicio(View aceptar) {
		EditText textoOpciones = (EditText) findViewById(R.id.editTextNombre);

		String nuevoNombre = textoOpciones.getText().toString();

		if (nuevoNombre.matches("")) {
			showDifficultyToast(3);
		} else {
			SoundEffects.playButtonSound();
			SharedPreferences.Editor preferencias = preferences.edit();

			preferencias.putString("Nombre", nuevoNombre);

			// The checked labels are stored as "CheckPuntos" and "CheckDificultad", the keys
			// onCreate reads to restore the radio groups.
			RadioButton radioButton = (RadioButton) findViewById(pointsGroup.getCheckedRadioButtonId());

			preferencias.putString("CheckPuntos", radioButton.getText().toString());

			radioButton = (RadioButton) findViewById(difficultyGroup.getCheckedRadioButtonId());

			preferencias.putString("CheckDificultad", radioButton.getText().toString());

			int score, id;
			String text;

			// getCheckedRadioButtonId returns -1 when nothing is checked, which leads to an empty
			// label and a score of 0.
			id = pointsGroup.getCheckedRadioButtonId();

			if (id != -1) {
				View rb = findViewById(id);
				int index = pointsGroup.indexOfChild(rb);

				RadioButton rr = (RadioButton) pointsGroup.getChildAt(index);

				text = (String) rr.getText();
			} else {
				text = "";
			}

			// Turns the label into the total stored as "Puntos": "15/15" gives 30, "20/20" gives
			// 40, "25/25" gives 50, and any other text gives 0.
			switch (text) {
			case "15/15":
				score = 30;
				break;
			case "20/20":
				score = 40;
				break;
			case "25/25":
				score = 50;
				break;
			default:
				score = 0;
				break;
			}

			preferencias.putInt("Puntos", score);

			id = difficultyGroup.getCheckedRadioButtonId();

			if (id != -1) {
				View rb = findViewById(id);
				int index = difficultyGroup.indexOfChild(rb);

				RadioButton rr = (RadioButton) difficultyGroup.getChildAt(index);

				text = (String) rr.getText();
			} else
				text = "";

			// "Dificultad" stores the checked difficulty label, or "" when none is checked.
			preferencias.putString("Dificultad", text);

			preferencias.putBoolean("Sonido", soundEnabled);

			// apply writes asynchronously, so the edit is committed in memory before
			// InicioActivity starts and reads it.
			preferencias.apply();

			// Send analytics event
			if (!savedName.equals(nuevoNombre)) {
				Analytics.logEvent("Name changed");
			}

			// Marked before leaving so the focus change caused by the exit does not restart the
			// speaker, and any showing toast is removed.
			navigatingBack = true;
			cancelToast();

			Intent volverInicio = new Intent(aceptar.getContext(), InicioActivity.class);
			startActivity(volverInicio);
			finish();
		}
	}

}
