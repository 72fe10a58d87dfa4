/*
 * Tests the options screen under Robolectric. Each test opens it with open(), works its views, and
 * then reads either the "DatosOpciones" preferences or the latest toast to see what was saved or
 * refused. prefs() and checked() are the shared readers. Preferences committed inside a test are
 * still there when that same test calls open() again, and the first test relies on this to see
 * both the defaults and a saved set.
 */
package com.brametia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brametia.free.R;
import com.brametia.ui.MusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The options screen, opened from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class OpcionesTest {

    /**
     * Mode 0 is MODE_PRIVATE. The file name must match the one the screen writes to, or these
     * reads would never see its saves.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DatosOpciones", 0);
    }

    /**
     * Waits through Mesa.esperar(100) after opening, so every check reads the screen only after
     * that wait.
     */
    private static OpcionesActivity open() {
        OpcionesActivity o = Mesa.abrir(OpcionesActivity.class, "OPCIONES");
        Mesa.esperar(100);
        return o;
    }

    /**
     * Maps the group's checked id to its RadioButton and returns that button's label. If nothing
     * is checked, the id is -1, findViewById returns null and getText throws a
     * NullPointerException.
     */
    private static String checked(OpcionesActivity o, int group) {
        RadioGroup g = o.findViewById(group);
        return ((RadioButton) o.findViewById(g.getCheckedRadioButtonId())).getText().toString();
    }

    @Test
    public void opensWithTheSavedOptionsOrTheDefaults() {
        // With nothing saved yet, the name and both groups must show their defaults.
        OpcionesActivity o = open();
        assertEquals("Jugador", ((EditText) o.findViewById(R.id.editTextNombre)).getText().toString());
        assertEquals("15/15", checked(o, R.id.radioGroupPuntos));
        assertEquals("Fácil", checked(o, R.id.radioGroupDificultad));

        // commit() writes before it returns, so the open() below reads these values. The Check
        // keys store the radio labels themselves, such as "20/20".
        prefs().edit().putString("Nombre", "Ana").putString("CheckPuntos", "20/20")
                .putString("CheckDificultad", "Difícil").commit();
        // A newly opened screen must restore the three saved values into the field and the two
        // groups.
        o = open();
        assertEquals("Ana", ((EditText) o.findViewById(R.id.editTextNombre)).getText().toString());
        assertEquals("20/20", checked(o, R.id.radioGroupPuntos));
        assertEquals("Difícil", checked(o, R.id.radioGroupDificultad));
    }

    @Test
    public void anEmptyNameIsRefused() {
        OpcionesActivity o = open();
        ((EditText) o.findViewById(R.id.editTextNombre)).setText("");
        Mesa.tapAndFollow(o, "ACEPTAR");
        // The refusal shows as a toast, and since nothing is saved, CheckPuntos is still absent
        // from the file.
        assertEquals("Ingrese un nombre", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("CheckPuntos"));
        assertFalse(o.isFinishing());
    }

    @Test
    public void choosingADifficultyTellsWhatItIsFor() {
        OpcionesActivity o = open();
        ((RadioGroup) o.findViewById(R.id.radioGroupDificultad)).getChildAt(2).performClick();
        assertEquals("Solamente para jugadores profesionales", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSoundButtonSwitchesTheSoundAndItsLook() {
        OpcionesActivity o = open();
        // Losing and then regaining focus sets up the case that the speaker check below covers.
        o.onWindowFocusChanged(false);
        o.onWindowFocusChanged(true);
        Mesa.esperar(100);
        o.findViewById(R.id.buttonSonido).performClick();
        // musicEnabled is a static field on MusicPlayer, so it is read directly rather than
        // through the screen.
        assertFalse(MusicPlayer.musicEnabled);
        // The shadow's getCreatedFromResId tells which drawable resource built the button's
        // background.
        assertEquals(R.drawable.sound_off,
                shadowOf(o.findViewById(R.id.buttonSonido).getBackground()).getCreatedFromResId());
        // The speaker stops back in its place, however often the focus changed while it shook
        View speaker = o.findViewById(R.id.imageViewParlante);
        // A delta of 0 means getX must equal getLeft exactly, so no translation may be left over.
        assertEquals(speaker.getLeft(), speaker.getX(), 0);
        o.findViewById(R.id.buttonSonido).performClick();
        assertTrue(MusicPlayer.musicEnabled);
        assertEquals(R.drawable.sound_on,
                shadowOf(o.findViewById(R.id.buttonSonido).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aceptarSavesEveryOptionAndReturnsToTheMenu() {
        OpcionesActivity o = open();
        ((EditText) o.findViewById(R.id.editTextNombre)).setText("Ana");
        ((RadioGroup) o.findViewById(R.id.radioGroupPuntos)).getChildAt(1).performClick();
        ((RadioGroup) o.findViewById(R.id.radioGroupDificultad)).getChildAt(1).performClick();
        // One tap from the default turns the sound off, which is why Sonido must read false.
        o.findViewById(R.id.buttonSonido).performClick();
        Mesa.tapAndFollow(o, "ACEPTAR");
        SharedPreferences p = prefs();
        assertEquals("Ana", p.getString("Nombre", ""));
        assertEquals("20/20", p.getString("CheckPuntos", ""));
        // Along with the "20/20" label, the screen must also store the number 40 under Puntos.
        assertEquals(40, p.getInt("Puntos", 0));
        assertEquals("Medio", p.getString("CheckDificultad", ""));
        assertEquals("Medio", p.getString("Dificultad", ""));
        // The fallback is true, so this passes only if false was actually stored.
        assertFalse(p.getBoolean("Sonido", true));
        assertTrue(o.isFinishing());
    }

    @Test
    public void backReturnsToTheMenuWithoutSaving() {
        OpcionesActivity o = open();
        ((EditText) o.findViewById(R.id.editTextNombre)).setText("Ana");
        // Back must name InicioActivity as the next screen and keep the name "Jugador" rather than
        // the typed "Ana".
        o.onBackPressed();
        assertEquals(InicioActivity.class.getName(), Mesa.siguiente(o));
        assertEquals("Jugador", prefs().getString("Nombre", ""));
    }
}
