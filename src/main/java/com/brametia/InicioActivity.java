package com.brametia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.brametia.free.R;
import com.brametia.ui.Analytics;
import com.brametia.ui.MusicPlayer;
import com.brametia.ui.SoundEffects;

import io.fabric.sdk.android.Fabric;

public class InicioActivity extends Activity {
	private Analytics analytics;
    int uiVisibilityFlags;
    View decorView;
    
    //Al presionar el botón JUGAR pasamos a la activity de juego
    
	public void irAJugar(View pulsarJugar){
		//Reproducir efecto de sonido
		SoundEffects.playButtonSound();
		
		//Registrar evento en Analytics
		Analytics.logGameEvent("Game started", this);
		
		Intent irAJugar=new Intent(pulsarJugar.getContext(),JugarActivity.class);
		
		startActivity(irAJugar);
		// The menu finishes itself; the other screens start a new InicioActivity to come back.
		finish();
	}

	//Al presionar el botón OPCIONES pasamos a la activity de opciones
	
	public void irAOpciones(View pulsarOpciones){
		//Reproducir efecto de sonido
		SoundEffects.playButtonSound();
		
		Intent irAOpciones=new Intent(pulsarOpciones.getContext(),OpcionesActivity.class);
		startActivity(irAOpciones);
		finish();
	}

	//Al presionar el botón REGLAS pasamos a la activity de reglas
	
	public void irAReglas(View pulsarReglas){
		//Reproducir efecto de sonido
		SoundEffects.playButtonSound();
		
		Intent irAReglas=new Intent(pulsarReglas.getContext(),ReglasActivity.class);
		startActivity(irAReglas);
		finish();
	}
	
	/**La primera vez que se ejecuta la app muestra cuáles son los controles
	 y cambia la preferencia para que luego de ese momento no vuelva a mostrarse*/
	
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio);  
                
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
                // The flags are re-applied only when the FULLSCREEN bit has been cleared. A change
                // that leaves it set does not trigger another set call.
                if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(uiVisibilityFlags);
                }
            }
        });
        
        // Inicializar Analytics
 		analytics = Analytics.getInstance(this);
        
        //Iniciar Crashlytics
         Fabric.with(this, new Crashlytics());
         
		// Options are stored under "DatosOpciones"; OpcionesActivity reads and writes the same
		// file.
		SharedPreferences datosOpciones=getSharedPreferences("DatosOpciones",0);
		// A missing key reads as false, so the controls dialog is not shown unless true was
		// stored.
		boolean firstTime=datosOpciones.getBoolean("Primera_vez",false);
		String nombre=datosOpciones.getString("Nombre","");
		
		// The dialog is shown only when both hold: the stored flag is true and the stored name
		// equals "Jugador".
		if(firstTime&&nombre.equals("Jugador")){
			//Inicializar caja de controles
			final ControlsDialog manual=new ControlsDialog(InicioActivity.this);
			manual.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			
			// The dialog window is not focusable while it is shown, so showing it does not change
			// the immersive system UI state. The flag is cleared after show() so the dialog can
			// take input again.
			manual.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			
			decorView.setSystemUiVisibility(uiVisibilityFlags);
			
			// Showing a dialog for an activity that is finishing can fail with a window token
			// error.
			if (!isFinishing()){
				manual.show();
			}
			
			manual.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		 }
		
		// This runs on every create, not only after the dialog, so from here on the stored flag
		// stays false.
		SharedPreferences.Editor preferencias=datosOpciones.edit();
		preferencias.putBoolean("Primera_vez", false);
		preferencias.apply();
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
        // The flags can be lost while paused, so they are re-applied on every resume.
        decorView.setSystemUiVisibility(uiVisibilityFlags);
        MusicPlayer.playMusic();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied when focus returns, for example after the controls dialog closes.
        if (hasFocus)
            decorView.setSystemUiVisibility(uiVisibilityFlags);
    }
    
}
