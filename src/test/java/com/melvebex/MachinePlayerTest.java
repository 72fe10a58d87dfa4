/*
 * Tests MachinePlayer's decisions. cpu() saves a difficulty, builds the player and replaces its
 * Random with a fixed roll, so each answer can be pinned to a value band. The guessing tests feed
 * receiveCall a sung value, with playedCards or the CPU's hand set beforehand, and then read
 * candidateSets, pendingCards and hasPrediction. Rules.trumpCard is static, so @Before resets it
 * to o3 for each test.
 */
package com.melvebex;

import static com.melvebex.RulesTest.card;
import static com.melvebex.RulesTest.cards;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

/**
 * The CPU's answers by difficulty, its card choice and its guess of the player's cards.
 */
@RunWith(RobolectricTestRunner.class)
public class MachinePlayerTest {

    /**
     * The muestra is a static field that other tests change, so each test starts again from o3.
     */
    @Before
    public void muestra() {
        Rules.trumpCard = card("o3");
    }

    /** A CPU of the saved difficulty whose every roll gives this value. */
    static MachinePlayer cpu(String dificultad, final int dado) {
        // These are committed before the constructor runs, so the CPU built next reads this
        // difficulty.
        RuntimeEnvironment.getApplication().getSharedPreferences("DatosOpciones", 0).edit()
                .putString("Dificultad", dificultad).putInt("Puntos", 30).commit();
        MachinePlayer cpu = new MachinePlayer(RuntimeEnvironment.getApplication());
        // Only nextInt(int) is fixed; it returns dado % bound. For example, a roll of 70 gives 70
        // for bound 100 and 1 for bound 3.
        cpu.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return dado % bound;
            }
        };
        return cpu;
    }

    @Test
    public void aFirstRunPlaysFacil() {
        // This is built before cpu() writes any options, so it sees a first run with nothing
        // saved.
        MachinePlayer primeraVez = new MachinePlayer(RuntimeEnvironment.getApplication());
        assertArrayEquals(cpu("Fácil", 0).thresholds, primeraVez.thresholds);
    }

    @Test
    public void facilNeverCallsFaltaEnvidoNorContraflor() {
        // Tries the lowest and the highest roll over every value from 0 to 47. The Medio check
        // after the loop shows that the same call can answer yes.
        for (int dado : new int[] {0, 99}) {
            MachinePlayer cpu = cpu("Fácil", dado);
            for (int value = 0; value <= 47; value++) {
                assertFalse(cpu.decideFaltaEnvido(value, false));
                assertFalse(cpu.decideFaltaEnvido(value, true));
                assertFalse(cpu.decideContraFlor(value, false));
            }
        }
        assertTrue(cpu("Medio", 99).decideFaltaEnvido(30, false));
    }

    @Test
    public void eachAnswerFollowsTheBandOfItsValue() {
        MachinePlayer medio = cpu("Medio", 70);
        // With roll 70, Medio's envido band starts at 26, one above 25.
        assertFalse(medio.decideEnvido(25));
        assertTrue(medio.decideEnvido(26));

        MachinePlayer dificil = cpu("Difícil", 90);
        // Difícil at roll 90 calls falta envido from 34 with true and from 30 with false.
        assertFalse(dificil.decideFaltaEnvido(29, true));
        assertFalse(dificil.decideFaltaEnvido(33, true));
        assertTrue(dificil.decideFaltaEnvido(34, true));
        assertFalse(dificil.decideFaltaEnvido(29, false));
        assertTrue(dificil.decideFaltaEnvido(30, false));
        // Contraflor starts somewhere between 34 and 37 with false, is refused at 33 with true,
        // and at roll 0 is accepted at 43 with true.
        assertFalse(dificil.decideContraFlor(33, false));
        assertTrue(dificil.decideContraFlor(37, false));
        assertFalse(dificil.decideContraFlor(33, true));
        assertTrue(cpu("Difícil", 0).decideContraFlor(43, true));

        MachinePlayer florEnvido = cpu("Difícil", 30);
        // Flor envido at roll 30 starts at 34.
        assertFalse(florEnvido.decideFlorEnvido(33));
        assertTrue(florEnvido.decideFlorEnvido(34));
    }

    @Test
    public void chooseCardBeatsTheCardCheaplyTiesOrThrowsTheWorst() {
        MachinePlayer cpu = cpu("Medio", 0);
        MatchState state = new MatchState();
        cpu.hand = cards("c4", "e1", "c3");
        // c3 beats c1 as the cheapest winner. Nothing beats o2, so the weakest card, c4, goes
        // instead.
        assertEquals(card("c3"), cpu.chooseCard(state, card("c1")));
        assertEquals(card("c4"), cpu.chooseCard(state, card("o2")));
        cpu.hand = cards("c4", "e3", "b12");
        // e3 ties c3, since both are plain threes, and in trick 3 it is the cheapest card in the
        // hand that beats c1.
        assertEquals(card("e3"), cpu.chooseCard(state, card("c3")));
        state.trickNumber = 3;
        assertEquals(card("e3"), cpu.chooseCard(state, card("c1")));
    }

    @Test
    public void aSungEnvidoNarrowsTheGuessOfThePlayersCards() {
        MachinePlayer cpu = cpu("Medio", 0);
        cpu.hand = cards("c4", "e1", "c3");
        cpu.receiveCall(37, card("o3"), "Envido");
        assertTrue(cpu.hasPrediction);
        // For 37, the guess is o2, a seven with no suit, and a rank 0 card with no suit.
        assertArrayEquals(new Card[] {card("o2"), new Card(7, ""), new Card(0, "")},
                cpu.pendingCards.toArray());

        // A flor sung later in the hand takes the envido's place
        cpu.receiveCall(47, card("o3"), "Flor");
        // A flor of 47 replaces the guess with the three piezas o2, o4 and o5.
        assertArrayEquals(new Card[] {card("o2"), card("o4"), card("o5")}, cpu.pendingCards.toArray());

        // The CPU's own pieza rules out the sets that hold it
        cpu.reset();
        // Holding o2 changes the guess for 36 to o4 and a seven.
        cpu.hand = cards("o2", "e1", "c3");
        cpu.receiveCall(36, card("o3"), "Envido");
        assertArrayEquals(new Card[] {card("o4"), new Card(7, ""), new Card(0, "")},
                cpu.pendingCards.toArray());

        // A played plain card drops the sets before the first that can hold it; a pieza picks one
        cpu.reset();
        cpu.playedCards.add(card("c6"));
        cpu.receiveCall(33, card("o3"), "Envido");
        // With c6 played, 33 leaves three candidate sets, the first of them starting with o11.
        assertEquals(3, cpu.candidateSets.size());
        assertEquals(card("o11"), cpu.candidateSets.get(0)[0]);
        // A played o10 narrows the candidates to a set whose first card is o10.
        cpu.filterCandidates(card("o10"));
        assertTrue(cpu.hasPrediction);
        assertEquals(card("o10"), cpu.pendingCards.get(0));

        // Points that no set of piezas gives leave nothing to guess, whatever was played
        cpu.reset();
        cpu.playedCards.add(card("o11"));
        // 29 fits no set of piezas, so there is no prediction even though o11 was played.
        cpu.receiveCall(29, card("o3"), "Envido");
        assertFalse(cpu.hasPrediction);
    }

    @Test
    public void theGuessHoldsTheSungPointsAndOutlivesAMisreadCard() {
        MachinePlayer cpu = cpu("Medio", 0);
        cpu.playedCards.add(card("o5"));
        cpu.receiveCall(33, card("o3"), "Envido");
        // A played o5 must stay in the guess for 33.
        assertEquals(5, cpu.pendingCards.get(0).rank);

        // c4 reads as the 4 of 31 = 27 + 4, so the pieza played next is in no set left
        cpu.reset();
        cpu.playedCards.addAll(cards("c4", "o2"));
        cpu.receiveCall(31, card("o3"), "Envido");
        // The guess must survive a pieza that fits no set left.
        assertTrue(cpu.hasPrediction);
    }

    @Test
    public void aTrucoInTheSecondTrickWeighsTheCardLeftForTheThird() {
        MachinePlayer cpu = cpu("Medio", 0);
        MatchState state = new MatchState();
        // Trick 2 with the CPU to answer the player's b2, after the player took a trick. The CPU
        // holds e3 and c3.
        state.trickNumber = 2;
        state.whoseTurn = "Maquina";
        state.playerCardWaiting = true;
        state.playerTricksWon = 1;
        state.topCard = card("b2");
        cpu.hand = cards("e3", "c3");
        assertTrue(cpu.wantsToRaise(state, 0));
    }

    @Test
    public void predictOutcomeIsUnknownWonOrLost() {
        MatchState state = new MatchState();
        MachinePlayer cpu = cpu("Medio", 50);
        cpu.hand = cards("e1");
        // With no guess, the result is 0. A guessed c5 loses to e1, giving 1, and beats c4, giving
        // -1.
        assertEquals(0, cpu.predictOutcome(state));
        cpu.pendingCards = cards("c5");
        assertEquals(1, cpu.predictOutcome(state));
        cpu.hand = cards("c4");
        assertEquals(-1, cpu.predictOutcome(state));
    }
}
