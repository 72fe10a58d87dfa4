/*
 * Sends custom Answers events through the Fabric SDK. getInstance(context) creates the single
 * instance and registers the Answers kit with Fabric, on its first call only. Every static log
 * method goes through Answers.getInstance(), so each depends on that registration having run
 * first. Game events add attributes read from the DatosOpciones preferences, while winner and
 * difficulty events carry one attribute each.
 */
package com.brametia.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

/**
 * Crashlytics Answers helper
 */
public final class Analytics {
    private static Analytics instance = null;

    protected Analytics() {

    }

    /**
     * Synchronized so that two threads can't both see a null instance and register Fabric twice.
     */
    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
            Fabric.with(context, new Answers());
        }

        return instance;
    }

    public static void logEvent(String name) {
        Answers.getInstance().logCustom(new CustomEvent(name));
    }

    public static void logGameEvent(String name, Context context) {
        // Nombre falls back to Jugador. The difficulty and points entries are read as strings and
        // fall back to empty strings.
        SharedPreferences prefs = context.getSharedPreferences("DatosOpciones", Context.MODE_PRIVATE);
        String nombre = prefs.getString("Nombre", "Jugador");
        String dificultad = prefs.getString("CheckDificultad", "");
        String puntos = prefs.getString("CheckPuntos", "");
        Answers.getInstance().logCustom(new CustomEvent(name)
                .putCustomAttribute("Name", nombre)
                .putCustomAttribute("Difficulty", dificultad)
                .putCustomAttribute("Points", puntos));
    }

    public static void logWinner(String nombre, String ganador) {
        Answers.getInstance().logCustom(new CustomEvent(nombre)
                .putCustomAttribute("Ganador", ganador));
    }

    public static void logDifficulty(String nombre, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("DatosOpciones", Context.MODE_PRIVATE);
        String dificultad = prefs.getString("CheckDificultad", "");
        Answers.getInstance().logCustom(new CustomEvent(nombre)
                .putCustomAttribute("Difficulty", dificultad));
    }
}
