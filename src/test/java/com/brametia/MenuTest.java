/*
 * Starts InicioActivity from the launch intent declared for the package, as a device's launcher
 * would. It then checks that each menu button starts its screen and finishes the menu, that the
 * controls dialog appears on the first run only, and that the menu music follows the activity's
 * lifecycle.
 */
package com.brametia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.brametia.ui.MusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The menu, started from the launcher as a device starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    static ActivityController<InicioActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the launch intent does not point at InicioActivity; setup then runs the
        // activity up to resumed.
        assertEquals(InicioActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InicioActivity.class, intent).setup();
    }

    @Test
    public void eachButtonOpensItsScreenAndTheMenuFinishes() {
        // Each menu label is paired with the class of the screen it must start.
        String[][] screens = {{"JUGAR", JugarActivity.class.getName()},
                {"OPCIONES", OpcionesActivity.class.getName()}, {"REGLAS", ReglasActivity.class.getName()}};
        for (String[] screen : screens) {
            // A new menu is launched for each label, because every tap finishes the menu.
            InicioActivity menu = launch().get();
            assertEquals(screen[1], Mesa.tapAndFollow(menu, screen[0]).getComponent().getClassName());
            assertTrue(menu.isFinishing());
        }
    }

    @Test
    public void theControlsDialogShowsOnTheFirstRunOnly() {
        // Without Mesa, Primera_vez keeps the value App sets on the first run, so the controls
        // dialog appears.
        launch();
        Dialog controls = Mesa.dialogo();
        assertTrue(controls instanceof ControlsDialog);
        controls.findViewById(com.brametia.free.R.id.buttonCerrar).performClick();
        assertFalse(controls.isShowing());

        // The second launch finds the first run over and opens no dialog.
        launch();
        assertEquals(null, Mesa.dialogo());
    }

    @Test
    public void musicPlaysWhileTheMenuIsShownWithSoundOn() throws Exception {
        // ShadowMediaPlayer needs media info for a data source before prepare; this player
        // replaces the one App created, so the test can check isPlaying.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("musica"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MusicPlayer.player = new MediaPlayer();
        MusicPlayer.player.setDataSource("musica");
        MusicPlayer.player.prepare();
        // Sound is on by default, because App reads Sonido with true as its default.
        assertTrue(MusicPlayer.musicEnabled);

        ActivityController<InicioActivity> menu = launch();
        // Resuming the menu starts the music and pausing it stops the music.
        assertTrue(MusicPlayer.player.isPlaying());
        menu.pause();
        assertFalse(MusicPlayer.player.isPlaying());
    }
}
