/*
 * A card of an int rank and a suit name; ordering uses rank alone, while equality uses rank and
 * suit.
 */
package com.melvebex;

public final class Card implements Comparable {
    public int rank;
    public String suit;

    public Card() {
        this.rank = 0;
        this.suit = "";
    }

    public Card(int rank, String suit) {
        this.rank = rank;
        this.suit = suit;
    }

    @Override
    public final int compareTo(Object other) {
        Card c2 = (Card) other;
        // Orders by descending rank: a 3 compared with a 7 returns 1, so sorting puts higher ranks
        // first. Suit is ignored.
        return rank < c2.rank ? 1 : rank == c2.rank ? 0 : -1;
    }

    @Override public final boolean equals(Object obj) {
        Card c1 = (Card) obj;
        return rank == c1.rank && suit.equals(c1.suit);
    }

    @Override public final String toString() {
        StringBuilder sb = new StringBuilder();
        String str;

        // The short form is the suit initial plus the rank, e.g. e7 for 7 of Espada; an unknown
        // suit leaves just the rank.
        switch (suit) {
            case "Copa":
                str = "c";
                break;
            case "Espada":
                str = "e";
                break;
            case "Oro":
                str = "o";
                break;
            case "Basto":
                str = "b";
                break;
            default:
                str = "";
                break;
        }
        sb.append(str).append(rank);
        return sb.toString();
    }
}
