/*
 * Builds a 40-card deck, shuffles it on construction and deals cards from the end of the list.
 */
package com.melvebex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Deck {

    private List<Card> cards = new ArrayList<>();

    public Deck() {
        this.fillDeck();
        this.shuffle();
    }

    private void fillDeck() {
        for (int s = 0; s <= 3; s++) {
            for (int r = 1; r <= 12; r++) {
                // Ranks 8 and 9 are left out, which gives 10 ranks per suit: 1 to 7 and 10 to 12.
                if (r == 8 || r == 9) {
                    continue;
                }

                Card c = new Card();
                c.rank = r;

                switch (s) {
                    case 0:
                        c.suit = "Basto";
                        break;
                    case 1:
                        c.suit = "Copa";
                        break;
                    case 2:
                        c.suit = "Espada";
                        break;
                    case 3:
                        c.suit = "Oro";
                        break;
                    default:
                        c.suit = null;
                        break;
                }

                cards.add(c);
            }
        }
    }

    public final void shuffle() {
        // Repeats Collections.shuffle 500 times on the same list.
        for (int i = 0; i < 500; i++) {
            Collections.shuffle(cards);
        }
    }

    public final Card draw() {
        Card c = null;
        // Returns null on an empty deck. Each rank and suit pair occurs once, so remove(c), which
        // matches by equals, takes out exactly the drawn card.
        if (cards.size() > 0) {
            c = cards.get(cards.size() - 1);
            cards.remove(c);
        }
        return c;
    }
}
