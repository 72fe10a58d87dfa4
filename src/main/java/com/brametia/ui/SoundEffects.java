/*
 * Plays two short sound effects, a deal sound and a button sound, each from its own SoundPool.
 * init loads both sounds and fixes one volume for both. Until a sound's load completes, and while
 * enabled is false (its default), the play methods do nothing. Calling init again releases the
 * previous pools before creating new ones.
 */
package com.brametia.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.brametia.free.R;

public final class SoundEffects {
    private static SoundPool dealPool;
    private static SoundPool buttonPool;
    private static int dealSoundId;
    private static int buttonSoundId;
    private static float volume;
    private static boolean enabled;
    /**
     * Set by the load-complete callbacks, whatever status they report.
     */
    private static boolean dealLoaded = false;
    private static boolean buttonLoaded = false;

    public static void playButtonSound() {
        if (buttonLoaded && enabled && buttonPool != null) {
            // Same volume on both channels, priority 1, no loop (0) and normal rate 1.0.
            buttonPool.play(buttonSoundId, volume, volume, 1, 0, 1.0f);
        }
    }

    public static void init(Context context) {
        if (dealPool != null) {
            // A later init replaces both pools, so the earlier ones are released.
            dealPool.release();
            buttonPool.release();
        }
        dealPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        dealPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                dealLoaded = true;
            }
        });
        dealSoundId = dealPool.load(context, R.raw.repartir_carta, 1);

        buttonPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        buttonPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                buttonLoaded = true;
            }
        });
        buttonSoundId = buttonPool.load(context, R.raw.sonido_boton, 1);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Ratio of the current music-stream volume to its maximum, e.g. 9 of 15 gives 0.6. It is
        // read once here, so later volume changes take effect only after init runs again.
        volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setEnabled(boolean enabled) {
        SoundEffects.enabled = enabled;
    }

    public static void playDealSound() {
        if (dealLoaded && enabled && dealPool != null) {
            dealPool.play(dealSoundId, volume, volume, 1, 0, 1.0f);
        }
    }
}
