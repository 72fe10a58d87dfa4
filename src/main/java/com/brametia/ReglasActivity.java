/*
 * Shows the rules as horizontal pages that move only with the arrow buttons. Each arrow shifts
 * scrollPosition by one page width, clamps it to 0..maxScroll, smooth-scrolls there, and sets an
 * arrow's alpha to 0.5 at an end or back to 1 when leaving it. The page width is measured from the
 * first rules text on focus changes, with maxScroll set to 15 pages. Finger drags on the scroll
 * view are consumed, so touch does not move the pages. Fullscreen flags are kept as in the other
 * screens, and the buttons lead to the card values screen or back to InicioActivity.
 */
package com.brametia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.brametia.free.R;
import com.brametia.ui.Analytics;
import com.brametia.ui.MusicPlayer;
import com.brametia.ui.SoundEffects;

import io.fabric.sdk.android.Fabric;

public class ReglasActivity extends Activity implements View.OnTouchListener {
	/**
	 * scrollPosition is the target offset in pixels kept by the arrows, not read from the view;
	 * pageWidth and maxScroll stay 0 until the first focus change measures them.
	 */
	private int scrollPosition = 0, pageWidth = 0, maxScroll = 0;
	/**
	 * Set when leaving; it stops the re-measuring on focus changes and the "Rules opened" log in
	 * onResume.
	 */
	private boolean navigatingBack = false;

	int uiVisibilityFlags;
	View decorView;

	private RelativeLayout rootLayout;
	private HorizontalScrollView rulesScroll;
	private TextView firstRulesText;
	private Typeface papyrusFont;
	private Button leftArrow, rightArrow;
	private Analytics analytics;

	public void irAValorCartas(View activityValor) {
		SoundEffects.playButtonSound();

		Intent i = new Intent(activityValor.getContext(), ValorCartasActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Leaving position 0 restores the left arrow. For example, with a 500 px page and a maxScroll
	 * of 7500, pressing at 7000 reaches 7500, which is clamped and dims the right arrow.
	 */
	public void moverDerecha(View mover) {
		if (scrollPosition == 0) {
			leftArrow.setAlpha(1);
		}

		scrollPosition += pageWidth;

		if (scrollPosition >= maxScroll) {
			scrollPosition = maxScroll;
			rightArrow.setAlpha((float) 0.5);
		}

		SoundEffects.playButtonSound();

		rulesScroll.smoothScrollTo(scrollPosition, 0);

		// Send analytics event
		Analytics.logEvent("Rules navigation");
	}

	/**
	 * Mirror of moverDerecha: leaving maxScroll restores the right arrow. With a 500 px page,
	 * pressing at 500 reaches 0, which dims the left arrow.
	 */
	public void moverIzquierda(View mover) {
		if (scrollPosition == maxScroll) {
			rightArrow.setAlpha(1);
		}

		scrollPosition -= pageWidth;

		if (scrollPosition <= 0) {
			scrollPosition = 0;
			leftArrow.setAlpha((float) 0.5);
		}

		SoundEffects.playButtonSound();

		rulesScroll.smoothScrollTo(scrollPosition, 0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		navigatingBack = true;

		startActivity(new Intent(this, InicioActivity.class));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Set before the content view so the window may extend beyond the screen's normal bounds.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setContentView(R.layout.activity_reglas);

		// Utilizado para mantener el fullscreen durante la ejecución
		uiVisibilityFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // API 19+

		// Setear visibilidad UI
		decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(uiVisibilityFlags);
      
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			public final void onSystemUiVisibilityChange(int visibility) {
				decorView.setSystemUiVisibility(uiVisibilityFlags);
			}
		});

		rootLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPadreReglas);
		rulesScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollViewReglas);

		rulesScroll.setOnTouchListener(this);

		leftArrow = (Button) findViewById(R.id.buttonFlechaIzq);
		// Starts dimmed because scrollPosition starts at 0, the leftmost page.
		leftArrow.setAlpha((float) 0.5);

		rightArrow = (Button) findViewById(R.id.buttonFlechaDer);

		papyrusFont = Typeface.createFromAsset(getAssets(), "fonts/papyrus.ttc");

		firstRulesText = (TextView) findViewById(R.id.textViewReglas1);

		// Gives the papyrus font to each child of the LinearLayout inside every
		// HorizontalScrollView under the root; each child is cast to TextView, so any other child
		// type throws ClassCastException.
		for (int i = 0; i < rootLayout.getChildCount(); i++) {
			if (rootLayout.getChildAt(i) instanceof HorizontalScrollView) {
				HorizontalScrollView layout = (HorizontalScrollView) rootLayout.getChildAt(i);
				LinearLayout rulesLayout = (LinearLayout) layout.getChildAt(0);

				for (int j = 0; j < rulesLayout.getChildCount(); j++) {
					TextView rulesText = (TextView) rulesLayout.getChildAt(j);

					rulesText.setTypeface(papyrusFont);
				}
			}
		}

		// Inicializar Analytics
		analytics = Analytics.getInstance(this);

		// Inicializar Crashlytics
		Fabric.with(this, new Crashlytics());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
		// Skipped once navigatingBack is set, so returning while leaving is not counted as opening
		// the rules.
		if (!navigatingBack) {
			// Send analytics event
			Analytics.logEvent("Rules opened");
		}

		MusicPlayer.playMusic();
	}

	public void volverInicio(View activityInicio) {
		navigatingBack = true;

		SoundEffects.playButtonSound();

		Intent i = new Intent(activityInicio.getContext(), InicioActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Consuming ACTION_MOVE (returning true) keeps the scroll view from scrolling by finger; down
	 * and up events pass through to it. performClick is called for every event.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motion) {
		view.performClick();
		
		if (motion.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}

		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			decorView.setSystemUiVisibility(uiVisibilityFlags);
		}
		
		// The page width is the first rules text's width, and maxScroll is 15 pages, e.g. 600 px
		// gives 9000; both are recomputed on each focus change, while scrollPosition is not reset.
		if (!navigatingBack) {
			pageWidth = firstRulesText.getWidth();
			maxScroll = pageWidth * 15;
		}
		
	}

}
