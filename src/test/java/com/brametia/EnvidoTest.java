/*
 * Each test opens the game through Mesa with a saved difficulty and a fixed dice value and deals
 * the same hands. It then waits for the player's turn and makes the calls by tapping buttons. It
 * checks the messages, the envido points stored in the session state, and which buttons stay
 * enabled.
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

/**
 * Envido on the game screen: the player's calls and the CPU's, and what each answer pays. The
 * player holds 28 of envido (e1, e7) and the CPU 30 (b4, b6).
 */
@RunWith(RobolectricTestRunner.class)
public class EnvidoTest {

    private static Mesa mesa(String dificultad, int dado) {
        Mesa m = new Mesa(dificultad, 30);
        m.repartir("e1,e7,c3", "b4,c5,b6", "o12");
        // Every CPU roll returns dado % bound, so the CPU makes the same choices on every run.
        m.dado(dado);
        m.turnoDelJugador();
        return m;
    }

    @Test
    public void playerEnvidoAcceptedTellsBothScores() {
        Mesa m = mesa("", 0);
        m.tocar(R.id.buttonEnvido);
        View bar = m.activity.findViewById(R.id.linearLayoutEnvido);
        // The envido bar sits right on top of the main bar: its Y equals the main bar's Y minus
        // its own height.
        assertEquals(m.activity.findViewById(R.id.linearLayoutBarraPrincipal).getY() - bar.getHeight(), bar.getY(), 0);
        m.tocar("ENVIDO");
        assertTrue(m.leerMensaje().endsWith(" dice: QUIERO!\nMis 30 son mejores que tus 28"));
        // The CPU's 30 beats the player's 28, so the accepted envido gives the CPU its 2 points.
        assertEquals(2, m.activity.session.state.opponentEnvidoPoints);
        assertFalse(m.activity.envidoButton.isEnabled());
    }

    @Test
    public void playerFaltaEnvidoRefusedPaysOne() {
        Mesa m = mesa("Fácil", 99);
        m.tocar(R.id.buttonEnvido);
        m.tocar("FALTA ENVIDO");
        assertTrue(m.leerMensaje().endsWith("¡NO QUIERO!"));
        // A refused falta envido pays the caller 1 point.
        assertEquals(1, m.activity.session.state.playerEnvidoPoints);
    }

    @Test
    public void cpuRaisesThePlayersRealEnvidoAndARefusalPaysItsStake() {
        Mesa m = mesa("Difícil", 99);
        m.tocar(R.id.buttonEnvido);
        // The raise shows 500 ms later, and until then the player may not play
        ((ViewGroup) m.activity.findViewById(R.id.linearLayoutEnvido)).getChildAt(1).performClick();
        assertFalse(m.activity.playerCard1.isEnabled());
        assertTrue(m.canto().endsWith(" te tocó FALTA ENVIDO..."));
        assertFalse(m.activity.findViewById(R.id.buttonTocarQuieroRealEnvido).isEnabled());
        m.tocar("NO QUIERO");
        // Refusing the CPU's falta envido gives it the 3 of the player's real envido.
        assertEquals(3, m.activity.session.state.opponentEnvidoPoints);
    }

    @Test
    public void cpuRealEnvidoRaisedByThePlayerAndRefused() {
        Mesa m = mesa("Fácil", 99);
        // Playing a card passes the turn, and the CPU answers with the call that canto reads.
        m.jugar("c3");
        assertTrue(m.canto().endsWith(" te tocó REAL ENVIDO..."));
        m.tocar("FALTA ENVIDO");
        assertTrue(m.leerMensaje().endsWith("¡NO QUIERO!"));
        // The CPU refused the player's raise on its real envido, so the player gets that call's 3
        // points.
        assertEquals(3, m.activity.session.state.playerEnvidoPoints);
    }

    @Test
    public void cpuFaltaEnvidoAcceptedEndsTheMatchAndRefusedPaysOne() {
        Mesa m = mesa("", 0);
        m.jugar("c3");
        assertTrue(m.canto().endsWith(" te tocó FALTA ENVIDO..."));
        m.tocar("QUIERO");
        assertEquals("Partida finalizada: Mis 30 son mejores que tus 28\nUna lástima... ¡Perdiste!",
                m.leerMensaje());
        // Accepted, the falta envido gives the CPU all 30 points of the match, so the match ends
        // on that message.
        assertEquals(30, m.activity.session.opponentScore);

        // A new Mesa deals the same hands again to try the refusal.
        m = mesa("", 0);
        m.jugar("c3");
        m.tocar("NO QUIERO");
        // Refusing the CPU's falta envido pays it 1 point.
        assertEquals(1, m.activity.session.state.opponentEnvidoPoints);
    }

    /** The same call and dice as playerFaltaEnvidoRefusedPaysOne, answered by Difícil. */
    @Test
    public void theSavedDifficultyDecidesTheAnswer() {
        Mesa m = mesa("Difícil", 99);
        m.tocar(R.id.buttonEnvido);
        m.tocar("FALTA ENVIDO");
        // Difícil accepts the falta envido and the match ends, where Fácil refused it.
        assertTrue(m.leerMensaje().startsWith("Partida finalizada"));
    }
}
