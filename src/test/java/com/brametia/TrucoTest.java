/*
 * Plays truco situations on the game screen through a Mesa. mesa() deals fixed hands, passes a
 * roll value and waits for the player's turn. A test then taps buttons or shout labels, reads the
 * messages, and calls siguienteMano to deal the next hand before it reads the session scores.
 * cpuShoutsTruco brings the CPU's own shout for the tests that answer it.
 */
package com.brametia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.ColorFilter;
import android.view.View;
import android.widget.ImageView;

import com.brametia.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Truco on the game screen: the player's shout and the CPU's, and what each answer pays.
 */
@RunWith(RobolectricTestRunner.class)
public class TrucoTest {

    /**
     * Deals the player's cards, then the CPU's, with o12 as the third argument of repartir, then
     * passes the roll and waits for the player's turn.
     */
    private static Mesa mesa(String dificultad, int dado, String jugador, String cpu) {
        Mesa m = new Mesa(dificultad, 30);
        m.repartir(jugador, cpu, "o12");
        m.dado(dado);
        m.turnoDelJugador();
        return m;
    }

    @Test
    public void playerTrucoRefusedPaysOne() {
        // The player holds e1, b1 and e7 against the CPU's c4, o6 and b5, and the Fácil CPU
        // refuses.
        Mesa m = mesa("Fácil", 0, "e1,b1,e7", "c4,o6,b5");
        m.tocar(R.id.buttonTruco);
        m.tocar("TRUCO");
        assertTrue(m.leerMensaje().endsWith("NO QUIERO!"));
        // The points are read after the next hand is dealt, and the refused truco gives the player
        // 1.
        m.siguienteMano("e1,b1,e7", "c4,o6,b5", "o12");
        assertEquals(1, m.activity.session.playerScore);
    }

    @Test
    public void playerTrucoAcceptedMakesTheHandWorthTwo() {
        // Same hands swapped, so the CPU holds the strong cards and accepts.
        Mesa m = mesa("Fácil", 0, "c4,o6,b5", "e1,b1,e7");
        m.tocar(R.id.buttonTruco);
        m.tocar("TRUCO");
        assertTrue(m.leerMensaje().endsWith("QUIERO!"));
        m.turnoDelJugador();
        // Only the CPU may raise a truco that it accepted
        assertFalse(m.activity.findViewById(R.id.buttonTruco).isEnabled());
        // The player loses both tricks, playing c4 and then o6, and the accepted truco pays the
        // CPU 2.
        m.jugar("c4");
        m.turnoDelJugador();
        m.jugar("o6");
        m.siguienteMano("c4,o6,b5", "e1,b1,e7", "o12");
        assertEquals(2, m.activity.session.opponentScore);
    }

    @Test
    public void aTrucoAnsweredWithEnvidoIsAnsweredOnceTheEnvidoIsSettled() {
        Mesa m = mesa("Fácil", 60, "e1,e7,c3", "b4,c5,b6");
        m.tocar(R.id.buttonTruco);
        m.tocar("TRUCO");
        // With roll 60, the CPU answers the truco by singing envido before it gives its answer.
        assertTrue(m.canto().endsWith(" te tocó ENVIDO..."));
        m.tocar("QUIERO");
        // The player's e1 and e7 give 20 + 1 + 7 = 28, and the CPU's b4 and b6 give 20 + 4 + 6 =
        // 30.
        assertTrue(m.leerMensaje().endsWith("Mis 30 son mejores que tus 28"));
        assertTrue(m.leerMensaje().endsWith(" dice: NO QUIERO EL TRUCO"));
        m.siguienteMano("e1,e7,c3", "b4,c5,b6", "o12");
        // The refused truco pays the player 1, and the won envido pays the CPU 2.
        assertEquals(1, m.activity.session.playerScore);
        assertEquals(2, m.activity.session.opponentScore);
    }

    /** The CPU wins the first trick with c12 and shouts while it leads the second. */
    private static Mesa cpuShoutsTruco() {
        Mesa m = mesa("Medio", 85, "c4,o6,b5", "e1,b1,c12");
        m.jugar("c4");
        assertTrue(m.canto().endsWith(" te gritó TRUCO..."));
        // Against the CPU's truco, the player may answer RETRUCO but not yet VALE CUATRO.
        assertTrue(m.activity.findViewById(R.id.buttonGritarQuieroReTruco).isEnabled());
        assertFalse(m.activity.findViewById(R.id.buttonGritarQuieroValeCuatro).isEnabled());
        return m;
    }

    @Test
    public void cpuTrucoRefusedPaysOne() {
        Mesa m = cpuShoutsTruco();
        m.tocar("NO QUIERO");
        m.siguienteMano("c4,o6,b5", "e1,b1,c12", "o12");
        // A refused truco from the CPU pays the CPU 1.
        assertEquals(1, m.activity.session.opponentScore);
    }

    @Test
    public void cpuTrucoAnsweredWithRetrucoMakesTheHandWorthThree() {
        Mesa m = cpuShoutsTruco();
        m.tocar("QUIERO RETRUCO");
        // The CPU accepts the retruco, and after the player's o6 the hand pays it 3.
        assertTrue(m.leerMensaje().endsWith("¡QUIERO!"));
        m.turnoDelJugador();
        m.jugar("o6");
        m.siguienteMano("c4,o6,b5", "e1,b1,c12", "o12");
        assertEquals(3, m.activity.session.opponentScore);
    }

    @Test
    public void aPauseWhileTheCpusTrucoWaitsKeepsTheHeldCardsAsTheyWere() {
        Mesa m = cpuShoutsTruco();
        // The filter is captured before the pause, and assertSame then demands the very same
        // object, not merely an equal one.
        View card = m.activity.findViewById(R.id.imageViewCarta2);
        ColorFilter gray = ((ImageView) card).getColorFilter();
        // Pauses and resumes through the Robolectric controller while the shout is still waiting
        // for an answer.
        m.controller.pause().resume();
        assertFalse(card.isEnabled());
        assertSame(gray, ((ImageView) card).getColorFilter());
        m.tocar("QUIERO");
        m.turnoDelJugador();
        m.jugar("o6");
        m.siguienteMano("c4,o6,b5", "e1,b1,c12", "o12");
        // Once accepted, the truco pays the CPU 2, as it would without the pause.
        assertEquals(2, m.activity.session.opponentScore);
    }

    @Test
    public void afterValeCuatroTheCpuPlaysOnWithoutRaising() {
        Mesa m = mesa("Medio", 85, "c4,o6,b5", "e1,b1,c12");
        // As after a VALE CUATRO that the CPU accepted
        m.activity.session.state.trucoCalls = 3;
        m.activity.session.state.trucoPoints = 4;
        m.activity.session.state.lastTrucoCaller = "Jugador";
        m.jugar("c4");
        m.jugar("o6");
        m.siguienteMano("c4,o6,b5", "e1,b1,c12", "o12");
        // The CPU wins with its cards and the hand pays the 4 points that were set.
        assertEquals(4, m.activity.session.opponentScore);
    }
}
