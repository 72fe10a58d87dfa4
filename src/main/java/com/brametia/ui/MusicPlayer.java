/*
 * Static music control around one shared MediaPlayer: playMusic starts it looping only when
 * musicEnabled is set, player exists and it isn't already playing, while pauseMusic ignores the
 * flag.
 */
package com.brametia.ui;

import android.media.MediaPlayer;

public final class MusicPlayer {
    public static MediaPlayer player;
    public static boolean musicEnabled;

    public static void playMusic() {
        if (musicEnabled && player != null && !player.isPlaying()) {
            player.setLooping(true);
            player.start();
        }
    }

    public static void pauseMusic() {
        if (player != null) {
            player.pause();
        }
    }
}
