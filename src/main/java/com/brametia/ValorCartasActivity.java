/*
 * A fixed screen that keeps immersive fullscreen, pauses and resumes the shared menu music with
 * its own lifecycle, and goes back to ReglasActivity both from its button and from Back.
 */
package com.brametia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brametia.free.R;
import com.brametia.ui.MusicPlayer;
import com.brametia.ui.SoundEffects;

/**
 * Shows the order of the cards, from the strongest to the weakest, as Rules.trickValue ranks them.
 */
public class ValorCartasActivity extends Activity {
	int uiVisibilityFlags;
	View decorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_valor_cartas);

		// Utilizado para mantener el fullscreen durante la ejecución
		uiVisibilityFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView = getWindow().getDecorView();
		// Sticky immersive mode: a swipe shows the bars for a moment, and they hide again on their
		// own.
		decorView.setSystemUiVisibility(uiVisibilityFlags);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The music player is shared by every screen, so each screen pauses it here and resumes it
		// in onResume.
		MusicPlayer.pauseMusic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MusicPlayer.playMusic();
	}

	@Override
	public void onBackPressed() {
		// Back takes the button's path; the decor view is passed only because volverAReglas needs
		// a View, and it never reads it.
		volverAReglas(decorView);
	}

	public void volverAReglas(View volver) {
		SoundEffects.playButtonSound();
		startActivity(new Intent(this, ReglasActivity.class));
		// finish removes this screen, so the Rules screen takes its place instead of sitting above
		// it.
		finish();
	}
}
