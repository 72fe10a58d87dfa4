/*
 * Tests Rules with o3 or another card as the static muestra. It checks the order of trick values,
 * envido and flor scores, contraflor points, the card pickers that the CPU uses, and a full draw
 * of the Deck. card() and cards() turn short names such as "o12" into Cards, and MachinePlayerTest
 * imports them too.
 */
package com.melvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The card order, envido, flor and the helpers that the CPU plays by.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The first letter picks the suit, and any letter other than e, b or c means Oro. The rest is
     * parsed as the rank, so "o12" becomes the 12 of Oro, and a rank that is not a number throws
     * NumberFormatException.
     */
    static Card card(String name) {
        String suit = name.charAt(0) == 'e' ? "Espada" : name.charAt(0) == 'b' ? "Basto"
                : name.charAt(0) == 'c' ? "Copa" : "Oro";
        return new Card(Integer.parseInt(name.substring(1)), suit);
    }

    /**
     * Keeps the order of the names given.
     */
    static List<Card> cards(String... names) {
        List<Card> list = new ArrayList<>();
        for (String name : names) {
            list.add(card(name));
        }
        return list;
    }

    @Test
    public void trickValueOrdersTheCardsWithThePiezasFirst() {
        Rules.trumpCard = card("o3");
        List<Card> strongestFirst = cards("o2", "o4", "o5", "o11", "o10", "e1", "b1", "e7", "o7", "c3",
                "c2", "c1", "c12", "c11", "c10", "c7", "c6", "c5", "c4");
        // Card i must score i + 1, from o2 at 1 down to c4 at 19. The card's toString names the
        // failing card in the message.
        for (int i = 0; i < strongestFirst.size(); i++) {
            assertEquals(strongestFirst.get(i).toString(), i + 1, Rules.trickValue(strongestFirst.get(i)));
        }
        // The 12 of the muestra's suit is a plain 12 unless the muestra is a pieza
        assertEquals(13, Rules.trickValue(card("o12")));
        // With o4 as the muestra, o12 counts as a pieza and scores 2.
        Rules.trumpCard = card("o4");
        assertTrue(Rules.isTrump(card("o12")));
        assertEquals(2, Rules.trickValue(card("o12")));
    }

    @Test
    public void envidoScoreCountsAPiezaOrAPairOrTheBestCard() {
        Rules.trumpCard = card("o3");
        // Piece o2 scores 37 with e7. A pair counts 20 plus both ranks, e6 and e5 giving 20 + 6 +
        // 5 = 31 in either order. Without a pair, only the best card counts: 6.
        assertEquals(37, Rules.envidoScore(cards("c5", "o2", "e7")));
        assertEquals(31, Rules.envidoScore(cards("e6", "e5", "c7")));
        assertEquals(31, Rules.envidoScore(cards("c7", "e6", "e5")));
        assertEquals(6, Rules.envidoScore(cards("e6", "c5", "b4")));
        Rules.trumpCard = card("o5");
        // With o5 as the muestra, o12 counts as a pieza and gives 35 with e7.
        assertEquals(35, Rules.envidoScore(cards("o12", "e7", "c1")));
    }

    @Test
    public void florNeedsThreeOfASuitOrPiezas() {
        Rules.trumpCard = card("o3");
        // Three cards of a suit make a flor. So does a pieza with any two, or two piezas with two
        // cards of a suit.
        assertTrue(Rules.hasFlor(cards("e1", "e7", "e3")));
        assertTrue(Rules.hasFlor(cards("o2", "o4", "c1")));
        assertTrue(Rules.hasFlor(cards("o2", "e1", "e7")));
        assertFalse(Rules.hasFlor(cards("o2", "e1", "c7")));
        assertFalse(Rules.hasFlor(cards("e1", "e7", "c3")));

        // 31 = 20 + 1 + 7 + 3.
        assertEquals(31, Rules.florScore(cards("e1", "e7", "e3")));
        assertEquals(38, Rules.florScore(cards("o2", "e1", "e7")));
        assertEquals(44, Rules.florScore(cards("o2", "o5", "c6")));
    }

    @Test
    public void contraFlorPointsAreWhatTheLeaderStillNeeds() {
        // The leader's 20 needs 30 - 20 = 10, and 35 needs 40 - 35 = 5.
        assertEquals(10, Rules.contraFlorPoints(12, 20, 30));
        assertEquals(5, Rules.contraFlorPoints(35, 3, 40));
    }

    @Test
    public void theCpuPicksCardsByTrickValue() {
        Rules.trumpCard = card("o3");
        List<Card> hand = cards("c4", "e1", "c3");
        // A lower trickValue is a stronger card
        assertEquals(card("c4"), Rules.weakestCard(hand));
        assertEquals(card("e1"), Rules.strongestCard(hand));
        // Only e1 beats c3, and c3 is the last card in the hand with the value of b3.
        assertEquals(cards("e1"), Rules.cardsBelow(hand, card("c3")));
        assertEquals(card("c3"), Rules.lastMatchingValue(hand, card("b3")));
        assertNull(Rules.weakestCard(Collections.<Card>emptyList()));
        assertNull(Rules.strongestCard(Collections.<Card>emptyList()));
    }

    @Test
    public void theDeckHasFortyDistinctCardsWithoutEightsAndNines() {
        Deck deck = new Deck();
        List<String> drawn = new ArrayList<>();
        // Draws until draw() returns null. Ranks 1 to 7 and 10 to 12 in four suits make 10 × 4 =
        // 40 cards.
        for (Card c = deck.draw(); c != null; c = deck.draw()) {
            assertFalse(c.rank == 8 || c.rank == 9);
            assertFalse(drawn.contains(c.toString()));
            drawn.add(c.toString());
        }
        assertEquals(40, drawn.size());
        assertNull(deck.draw());
        assertTrue(drawn.containsAll(Arrays.asList("b1", "c12", "e7", "o10")));
    }
}
