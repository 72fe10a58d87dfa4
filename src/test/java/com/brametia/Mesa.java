package com.brametia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brametia.free.R;
import com.melvebex.Card;
import com.melvebex.MachinePlayer;
import com.melvebex.Rules;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The game screen as the menu's JUGAR opens it, played as a person would: taps, drags and the
 * dialogs' buttons, with the time that the game waits let pass.
 */
final class Mesa {
    final ActivityController<JugarActivity> controller;
    final JugarActivity activity;
    private Object mano;

    /** Saves the options as OpcionesActivity does and opens the game from the menu. */
    Mesa(String dificultad, int puntos) {
        RuntimeEnvironment.getApplication().getSharedPreferences("DatosOpciones", 0).edit()
                .putString("Dificultad", dificultad).putInt("Puntos", puntos)
                .putBoolean("Primera_vez", false).commit();
        InicioActivity menu = Robolectric.buildActivity(InicioActivity.class).setup().get();
        Intent jugar = tapAndFollow(menu, "JUGAR");
        controller = Robolectric.buildActivity(JugarActivity.class, jugar).setup().windowFocusChanged(true);
        activity = controller.get();
    }

    static Intent tapAndFollow(Activity from, String label) {
        View root = from.findViewById(android.R.id.content);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens a screen from the menu, started from the launcher, with the window's focus. */
    static <T extends Activity> T abrir(Class<T> screen, String label) {
        Intent intent = tapAndFollow(MenuTest.launch().get(), label);
        return Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
    }

    /** The screen that a finishing screen started. */
    static String siguiente(Activity from) {
        assertTrue(from.isFinishing());
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    static void esperar(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Card carta(String name) {
        String suit = name.charAt(0) == 'e' ? "Espada" : name.charAt(0) == 'b' ? "Basto"
                : name.charAt(0) == 'c' ? "Copa" : "Oro";
        return new Card(Integer.parseInt(name.substring(1)), suit);
    }

    static List<Card> cartas(String names) {
        Card[] cards = new Card[3];
        String[] parts = names.split(",");
        for (int i = 0; i < 3; i++) {
            cards[i] = carta(parts[i]);
        }
        return Arrays.asList(cards);
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) {
        try {
            Field f = JugarActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Stacks the deck of the hand that is being dealt, before its cards are shown. */
    void repartir(String jugador, String cpu, String muestra) {
        mano = activity.session.state;
        for (String name : new String[] {"playerHand", "playerHandSnapshot"}) {
            List<Card> hand = field(name);
            hand.clear();
            hand.addAll(cartas(jugador));
        }
        for (String name : new String[] {"cpuHand", "cpuHandSnapshot"}) {
            List<Card> hand = field(name);
            hand.clear();
            hand.addAll(cartas(cpu));
        }
        try {
            Field f = JugarActivity.class.getDeclaredField("muestraCard");
            f.setAccessible(true);
            f.set(activity, carta(muestra));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Rules.trumpCard = carta(muestra);
    }

    /** Waits for the next hand to be dealt and stacks its deck. */
    void siguienteMano(String jugador, String cpu, String muestra) {
        for (int i = 0; i < 100 && activity.session.state == mano; i++) {
            esperar(100);
        }
        repartir(jugador, cpu, muestra);
    }

    /** The CPU's dice: every roll gives this value. */
    void dado(final int valor) {
        MachinePlayer cpu = field("cpuPlayer");
        cpu.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return valor % bound;
            }
        };
    }

    /** Waits until the player may act: a button of the raised bar, or of the main bar but MENÚ, is enabled. */
    void turnoDelJugador() {
        for (int i = 0; i < 100 && !puedeJugar(); i++) {
            esperar(100);
        }
        assertTrue("the player never got the turn", puedeJugar());
    }

    private boolean puedeJugar() {
        View bar = activity.lastShownBar != null ? activity.lastShownBar
                : activity.findViewById(R.id.linearLayoutBarraPrincipal);
        return (dialogo() == null) && hasEnabledButton(bar);
    }

    private static boolean hasEnabledButton(View view) {
        if (view instanceof Button) {
            return view.isEnabled() && view.getId() != R.id.buttonMenu;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasEnabledButton(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps a view that the player can see enabled. */
    void tocar(View view) {
        assertTrue("not enabled: " + view, view.isEnabled());
        view.performClick();
        esperar(600);
    }

    void tocar(int id) {
        tocar(activity.findViewById(id));
    }

    /** Taps the button of the raised bar or table that carries this label. */
    void tocar(String label) {
        turnoDelJugador();
        View bar = activity.lastShownBar;
        ArrayList<View> found = new ArrayList<>();
        bar.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(label)) {
                tocar(v);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Drags a held card and drops it at this height of the screen. */
    void arrastrar(int cardId, float y) {
        View card = activity.findViewById(cardId);
        for (int i = 0; i < 50 && !card.isEnabled(); i++) {
            esperar(100);
        }
        assertTrue("card not enabled", card.isEnabled());
        soltar(card, y);
        esperar(600);
    }

    /** Drags a card and drops it at this height at once, as a quick player does. */
    static void soltar(View card, float y) {
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, y, 0));
    }

    /** Plays the held card that shows this face. */
    void jugar(String carta) {
        for (int id : new int[] {R.id.imageViewCarta1, R.id.imageViewCarta2, R.id.imageViewCarta3}) {
            if (activity.findViewById(id).getTag().equals(carta)) {
                arrastrar(id, 10);
                return;
            }
        }
        throw new AssertionError("not held: " + carta);
    }

    /** The dialog on screen, or null. */
    static Dialog dialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The message on screen, title and text, and closes it with OK. */
    String leerMensaje() {
        for (int i = 0; i < 50 && dialogo() == null; i++) {
            esperar(100);
        }
        Dialog d = dialogo();
        String text = ((TextView) d.findViewById(R.id.textViewTitulo)).getText() + ": "
                + ((TextView) d.findViewById(R.id.textViewMensaje)).getText();
        View ok = d.findViewById(R.id.buttonOk);
        if (ok != null) {
            ok.performClick();
            esperar(600);
        }
        return text;
    }

    /** The text of the CPU's call in the raised table. */
    String canto() {
        turnoDelJugador();
        return ((TextView) ((ViewGroup) activity.lastShownBar).getChildAt(0)).getText().toString();
    }
}
