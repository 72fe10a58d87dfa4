/*
 * Each test opens the game through Mesa with saved options, stacks the deck and, in most tests,
 * fixes the CPU's dice. It plays by dragging cards and tapping buttons, and lets the main looper
 * run through the game's timed delays. Together the tests cover the deal, trick and hand scoring,
 * folds, the match ending at the saved points, leaving for the menu, the chain of crash handlers
 * and the banner's visibility.
 */
package com.brametia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brametia.free.R;
import com.melvebex.Rules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The game screen's jobs, from the menu's JUGAR.
 */
@RunWith(RobolectricTestRunner.class)
public class JugarTest {

    @Test
    public void aHandIsPlayedScoredAndTheNextOneDealt() {
        Mesa m = new Mesa("Fácil", 30);
        // e1 takes the first trick and b1 the second, so the player wins the hand after two cards.
        m.repartir("e1,b1,e7", "c4,o6,b5", "o12");
        m.dado(0);
        m.turnoDelJugador();
        assertEquals("e1", m.activity.playerCard1.getTag());
        assertEquals("b1", m.activity.playerCard2.getTag());
        assertEquals("e7", m.activity.playerCard3.getTag());

        // Dropped low, the card goes back to the hand; dropped high, it is played
        m.arrastrar(R.id.imageViewCarta1, 300);
        assertFalse(m.activity.session.state.playerCardWaiting);
        assertTrue(m.activity.playerCard1.isEnabled());
        m.jugar("e1");
        m.turnoDelJugador();
        assertEquals("Jugador", m.activity.session.state.firstTrickWinner);
        m.jugar("b1");

        // Two tricks end the hand: its point is added and drawn, and the CPU leads the next one
        m.siguienteMano("e1,b1,e7", "c4,o6,b5", "o12");
        assertEquals(1, m.activity.session.playerScore);
        assertEquals(0, m.activity.session.opponentScore);
        // 300 ms after the deal the cards are still face down, so they can't be played yet.
        Mesa.esperar(300);
        assertFalse("a card face down is held", m.activity.playerCard1.isEnabled());
        m.turnoDelJugador();
        // No segments left means the score view has finished drawing the hand's point.
        assertEquals(0, m.activity.playerScoreView.remainingSegments);
        // The player led the last hand, so the CPU leads this one and its card waits for the
        // player's answer.
        assertFalse(m.activity.session.state.playerIsMano);
        assertTrue(m.activity.session.state.opponentCardWaiting);
    }

    @Test
    public void aQuickLeadLeavesTheHandLockedUntilTheCpuAnswers() {
        Mesa m = new Mesa("Fácil", 30);
        m.repartir("e1,c4,b4", "b3,c6,c5", "o12");
        m.dado(0);
        m.turnoDelJugador();
        m.jugar("e1");
        // The CPU's c5 loses the first trick, and c4 leads the second as soon as it is enabled
        for (int i = 0; i < 30 && !m.activity.playerCard2.isEnabled(); i++) {
            Mesa.esperar(100);
        }
        // soltar drops the card at once, without the 600 ms wait that Mesa's other helpers add.
        Mesa.soltar(m.activity.playerCard2, 10);
        // The third card and mazo must stay locked for as long as the CPU's turn lasts; this is
        // checked every 100 ms for up to 3 s.
        for (int i = 0; i < 30 && m.activity.session.state.whoseTurn.equals("Maquina"); i++) {
            assertFalse(m.activity.playerCard3.isEnabled());
            assertFalse(m.activity.findViewById(R.id.buttonMazo).isEnabled());
            Mesa.esperar(100);
        }
        // The CPU's c6 took the second trick and its b3 leads the third
        m.turnoDelJugador();
        m.jugar("b4");
        m.siguienteMano("e1,c4,b4", "b3,c6,c5", "o12");
        // The CPU takes the second and third tricks, so the hand's point is its.
        assertEquals(1, m.activity.session.opponentScore);
    }

    @Test
    public void theDealGivesThreeCardsEachAndTurnsTheMuestra() {
        Mesa m = new Mesa("Fácil", 30);
        // This test stacks no deck: the three held cards and the muestra must be four different
        // cards.
        m.turnoDelJugador();
        Set<Object> faces = new HashSet<>(Arrays.asList(
                m.activity.playerCard1.getTag(), m.activity.playerCard2.getTag(),
                m.activity.playerCard3.getTag(), Rules.trumpCard.toString()));
        assertEquals(4, faces.size());
        ImageView muestra = m.activity.findViewById(R.id.imageViewMuestra);
        // The muestra image must come from the drawable named after the trump card's toString.
        assertEquals(m.activity.getResources().getIdentifier(Rules.trumpCard.toString(),
                "drawable", m.activity.getPackageName()),
                shadowOf(muestra.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theMatchEndsAtTheSavedPoints() {
        // Running at 30 and at 40 shows the limit comes from the saved Puntos, not from a fixed
        // value.
        for (int puntos : new int[] {30, 40}) {
            Mesa m = new Mesa("Fácil", puntos);
            m.repartir("c4,o6,b5", "e1,b1,e7", "o12");
            m.dado(0);
            // Each fold gives the CPU points until it reaches the target, and the same deck is
            // stacked again for every hand.
            while (m.activity.session.opponentScore < puntos) {
                m.turnoDelJugador();
                m.tocar(R.id.buttonMazo);
                m.siguienteMano("c4,o6,b5", "e1,b1,e7", "o12");
            }
            assertTrue(m.leerMensaje().startsWith("Partida finalizada: Una lástima"));
            // The player folded every hand, so it has no points.
            assertEquals(0, m.activity.session.playerScore);
        }
    }

    @Test
    public void foldingPaysTwoOrOneInTheFirstTrickAndTheStakeLater() {
        Mesa m = new Mesa("Fácil", 30);
        m.repartir("c4,o6,b5", "e1,b1,e7", "o12");
        m.dado(0);
        m.turnoDelJugador();
        m.tocar(R.id.buttonMazo);
        m.siguienteMano("c4,o6,b5", "e1,b1,e7", "o12");
        // The first fold, with the player leading and no card played, pays the CPU 2, from 0 to 2.
        assertEquals(2, m.activity.session.opponentScore);

        // The CPU leads this hand, so its card waits for the player's
        m.turnoDelJugador();
        m.tocar(R.id.buttonMazo);
        m.siguienteMano("c4,o6,b5", "e1,b1,e7", "o12");
        // The CPU's card is already down, so this first-trick fold pays 1, from 2 to 3.
        assertEquals(3, m.activity.session.opponentScore);

        // After the first trick the fold pays the truco stake
        m.turnoDelJugador();
        m.jugar("c4");
        m.turnoDelJugador();
        m.tocar(R.id.buttonMazo);
        m.siguienteMano("c4,o6,b5", "e1,b1,e7", "o12");
        // After the first trick the fold pays the truco stake, 1 with no truco called, from 3 to
        // 4.
        assertEquals(4, m.activity.session.opponentScore);
    }

    @Test
    public void theMenuButtonAsksBeforeLeavingAndBackLeaves() {
        Mesa m = new Mesa("Fácil", 30);
        m.repartir("c4,o6,b5", "e1,b1,e7", "o12");
        m.turnoDelJugador();
        m.tocar(R.id.buttonMenu);
        // MENÚ opens SiNoDialog with this question instead of leaving straight away.
        assertEquals("Ir al menú principal?", ((TextView) Mesa.dialogo().findViewById(R.id.textViewMensaje)).getText());
        Mesa.dialogo().findViewById(R.id.buttonNo).performClick();
        // No closes the dialog, and the game screen stays open.
        assertEquals(null, Mesa.dialogo());
        assertFalse(m.activity.isFinishing());

        m.tocar(R.id.buttonMenu);
        Mesa.dialogo().findViewById(R.id.buttonSi).performClick();
        // Sí takes the Back path and finishes into the menu.
        assertEquals(InicioActivity.class.getName(), Mesa.siguiente(m.activity));

        Mesa back = new Mesa("Fácil", 30);
        // Back with no dialog on screen leaves directly.
        back.activity.onBackPressed();
        assertEquals(InicioActivity.class.getName(), Mesa.siguiente(back.activity));
    }

    @Test
    public void aCrashIsHandedOnToTheHandlerSetBeforeTheGame() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // This test sets its own handler before the game screen opens, and finally restores the
        // old one so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            new Mesa("Fácil", 30);
            Throwable crash = new IllegalStateException();
            // The handler in place after the game opened must pass the crash on unchanged to the
            // one set before it.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Arrays.asList(crash), handedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void theBannerShowsOnceTheFirstMessageIsClosed() {
        Mesa m = new Mesa("", 30);
        m.repartir("e1,e7,c3", "b4,c5,b6", "o12");
        m.turnoDelJugador();
        m.tocar(R.id.buttonEnvido);
        m.tocar("ENVIDO");
        // The banner stays hidden until the first message is closed.
        assertEquals(View.GONE, m.activity.findViewById(R.id.adView).getVisibility());
        m.leerMensaje();
        assertEquals(View.VISIBLE, m.activity.findViewById(R.id.adView).getVisibility());
    }
}
