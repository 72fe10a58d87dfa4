package com.brametia;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.view.WindowManager;

import com.brametia.free.R;
import com.brametia.ui.MusicPlayer;
import com.brametia.ui.SoundEffects;

/**
 * Starts what every screen relies on: the first-run options, the screen size and the sounds.
 */
public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences datosOpciones = getSharedPreferences("DatosOpciones", MODE_PRIVATE);
		SharedPreferences.Editor preferencias = datosOpciones.edit();

		// First run: InicioActivity shows the controls dialog for the default name
		if (!datosOpciones.contains("Primera_vez")) {
			preferencias.putBoolean("Primera_vez", true);
			preferencias.putString("Nombre", "Jugador");
			preferencias.putString("Dificultad", "Fácil");
			preferencias.putInt("Puntos", 30);
		}

		// JugarActivity places everything in percentages of the landscape screen
		Point size = new Point();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
		preferencias.putInt("Ancho", Math.max(size.x, size.y));
		preferencias.putInt("Altura", Math.min(size.x, size.y));
		preferencias.apply();

		SoundEffects.init(this);
		MusicPlayer.player = MediaPlayer.create(this, R.raw.musica_menu);
		boolean sonido = datosOpciones.getBoolean("Sonido", true);
		MusicPlayer.musicEnabled = sonido;
		SoundEffects.setEnabled(sonido);
	}
}
