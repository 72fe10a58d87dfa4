/*
 * Starting options for a match: both scores at zero, a fresh MatchState, and points read from
 * Puntos in DatosOpciones, or 30 when that entry is unset.
 */
package com.melvebex;

import android.content.Context;
import android.content.SharedPreferences;

public final class Options {

    public int playerScore;
    public int opponentScore;
    public MatchState state;
    public int points;

    public Options(Context context) {
        this.playerScore = 0;
        this.opponentScore = 0;
        this.state = new MatchState();

        // Load saved points from SharedPreferences
        SharedPreferences prefs = context.getSharedPreferences("DatosOpciones", Context.MODE_PRIVATE);
        this.points = prefs.getInt("Puntos", 30);
    }
}
