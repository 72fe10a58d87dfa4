/*
 * Each test deals fixed hands that give a flor to the player, the CPU or both. It then sings
 * through the buttons and checks which actions are allowed, the flor points, and the comparison
 * held until the end of the hand. It also checks matches ended by flor points and the layout of
 * the CPU's answer table. Only one test renders with native graphics, to measure that table.
 */
package com.brametia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.brametia.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Flor on the game screen. The player's flor is e1, e7, e3 (31); the CPU's c1, c6, c7 (34).
 */
@RunWith(RobolectricTestRunner.class)
public class FlorTest {

    @Test
    public void aPlayerWithFlorMustSingItFirst() {
        Mesa m = new Mesa("Fácil", 30);
        m.repartir("e1,e7,e3", "b4,c5,o6", "o12");
        m.dado(0);
        m.turnoDelJugador();
        // While holding a flor, only FLOR can be used: mazo, truco and the cards stay disabled
        // until it is sung.
        assertTrue(m.activity.findViewById(R.id.buttonFlor).isEnabled());
        assertFalse(m.activity.findViewById(R.id.buttonMazo).isEnabled());
        assertFalse(m.activity.findViewById(R.id.buttonTruco).isEnabled());
        assertFalse(m.activity.playerCard1.isEnabled());
        m.tocar(R.id.buttonFlor);
        m.tocar("FLOR");
        // An uncontested flor is worth 3.
        assertEquals(3, m.activity.session.state.playerFlorPoints);
        assertTrue(m.activity.findViewById(R.id.buttonMazo).isEnabled());
        // Once a flor is sung, envido is closed for the rest of the hand.
        assertFalse(m.activity.envidoButton.isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cpuWithFlorAnswersWithContraflor() {
        Mesa m = new Mesa("", 30);
        m.repartir("e1,e7,e3", "c1,c6,c7", "o12");
        m.turnoDelJugador();
        m.tocar(R.id.buttonFlor);
        m.tocar("FLOR");
        assertTrue(m.canto().endsWith(" te cantó CONTRAFLOR AL RESTO..."));
        // The widest answer row shows whole above the main bar
        ViewGroup table = (ViewGroup) m.activity.lastShownBar;
        ViewGroup row = (ViewGroup) table.getChildAt(1);
        View mainBar = m.activity.findViewById(R.id.linearLayoutBarraPrincipal);
        // The table's bottom meets the main bar's top, each row is as tall as the main bar, and
        // the fifth button of row 1 still ends inside the table.
        assertEquals(mainBar.getY(), table.getY() + table.getHeight(), 0);
        assertEquals(mainBar.getHeight(), row.getHeight());
        assertTrue(row.getChildAt(0).getLeft() >= 0);
        assertTrue(row.getChildAt(4).getRight() <= table.getWidth());
        m.tocar("NO QUIERO");
        // The refused contraflor al resto gives the CPU 3 points.
        assertEquals(3, m.activity.session.state.opponentFlorPoints);
    }

    @Test
    public void floresLeftPendingAreComparedAtTheHandsEnd() {
        Mesa m = new Mesa("Fácil", 30);
        m.repartir("e1,e7,e3", "c1,c6,c7", "o12");
        m.dado(0);
        m.turnoDelJugador();
        m.tocar(R.id.buttonFlor);
        m.tocar("FLOR");
        // Fácil with dice 0 answers with la mía es flor, so the two flores are not compared yet.
        assertTrue(m.canto().endsWith(" te cantó LA MÍA ES FLOR..."));
        m.tocar("FLOR");
        // The message only repeats the call; the 34 against 31 comparison waits until the hand
        // ends.
        assertTrue(m.leerMensaje().endsWith("La mía es FLOR..."));

        // The CPU refuses the truco while the flores wait: closing its answer closes the hand
        m.turnoDelJugador();
        m.tocar(R.id.buttonTruco);
        m.tocar("TRUCO");
        // This refusal comes from the four-argument MensajeDialog, whose OK closes the hand, and
        // only then does the flores' result follow.
        assertTrue(m.leerMensaje().endsWith("NO QUIERO!"));
        assertEquals("Resultado de las Flores: Perdiste la Flor: 34 a 31", m.leerMensaje());
        m.siguienteMano("c4,o6,b5", "e1,b1,e7", "o12");
        assertEquals(1, m.activity.session.playerScore);
        // 1 to the player for the refused truco, 3 to the CPU for the better flor, 34 to 31.
        assertEquals(3, m.activity.session.opponentScore);
    }

    @Test
    public void cpuFlorThatReachesThePointsEndsTheMatch() {
        Mesa m = new Mesa("Fácil", 30);
        m.repartir("e1,b7,o3", "c1,c6,c7", "o12");
        m.dado(0);
        // 28 plus the 3 of an uncontested flor makes 31, past the 30 of the match, and the score
        // keeps the full 31.
        m.activity.session.opponentScore = 28;
        m.turnoDelJugador();
        // Playing a card gives the CPU the turn, and it sings its flor.
        m.jugar("o3");
        assertTrue(m.leerMensaje().endsWith("FLOR"));
        assertEquals("Partida finalizada: Una lástima... ¡Perdiste!", m.leerMensaje());
        assertEquals(31, m.activity.session.opponentScore);
    }

    @Test
    public void playerFlorThatReachesThePointsEndsTheMatch() {
        Mesa m = new Mesa("Fácil", 30);
        m.repartir("e1,e7,e3", "b4,c5,o6", "o12");
        m.dado(0);
        // 27 plus the flor's 3 reaches exactly 30, which ends the match.
        m.activity.session.playerScore = 27;
        m.activity.session.opponentScore = 28;
        m.turnoDelJugador();
        m.tocar(R.id.buttonFlor);
        m.tocar("FLOR");
        assertEquals("Partida finalizada: ¡Felicitaciones, Ganaste!", m.leerMensaje());
        assertEquals(30, m.activity.session.playerScore);
    }
}
