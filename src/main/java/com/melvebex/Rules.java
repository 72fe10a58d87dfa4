/*
 * Card-game rules applied to Card lists against one shared turned-up card, trumpCard, which must
 * be set before any call that checks trumps. isTrump and trickValue rank cards for tricks, where a
 * smaller value is stronger. strongestCard, weakestCard, cardsBelow and lastMatchingValue pick
 * cards by that value. hasFlor, envidoScore and florScore read exactly the first three cards of a
 * hand and score them with valorEnvido and puntajePieza. hasSpecialRank writes a Crashlytics log
 * line on every call, and isTrump and trickValue call it often.
 */
package com.melvebex;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public final class Rules {

    /**
     * Turned-up card: its suit decides which cards are trumps, and when its rank is special, a 12
     * of that suit takes its place.
     */
    public static Card trumpCard;

    public static int contraFlorPoints(int a, int b, int max) {
        // Returns max minus the larger score, e.g. 25 and 18 with max 30 give 5; equal scores use
        // b.
        return a > b ? max - a : max - b;
    }

    public static int indexOf(Card c, List<Card> alc) {
        for (int i = 0; i <= alc.size() - 1; i++) {
            if (alc.get(i).equals(c)) {
                return i;
            }
        }

        // Returns 0 both when the first card matches and when none does.
        return 0;
    }

    /**
     * Returns the last card whose trickValue equals that of c, or null when none matches.
     */
    static Card lastMatchingValue(List<Card> alc, Card c) {
        Card min = null;

        for (int i = 0; i <= alc.size() - 1; i++) {
            Card c2 = alc.get(i);

            // Compares by trickValue, not by equals, so a card of another suit with the same
            // strength, such as another 3, also matches.
            if (trickValue(c2) == trickValue(c)) {
                min = c2;
            }
        }

        return min;
    }

    static boolean hasSpecialRank(Card c) {
        Crashlytics.log("Entro a valorPieza");
        // These are the ranks that can be trumps.
        return c.rank == 2 || c.rank == 4 || c.rank == 5 || c.rank == 10 || c.rank == 11;
    }

    public static boolean hasFlor(List<Card> alc) {
        String palo = "";
        int cantidadPalo = 0, cantidadEspeciales = 0;

        // Needs at least three cards; only indices 0 to 2 are read.
        for (int i = 0; i <= 2; i++) {
            Card c = alc.get(i);

            if (isTrump(c)) {
                cantidadEspeciales++;
            } else {
                // Only the suit of the first non-trump card is counted; cards of any other plain
                // suit add nothing.
                if (palo.equals("")) {
                    palo = c.suit;
                }
                if (c.suit.equals(palo)) {
                    cantidadPalo ++;
                }
            }
        }

        // Flor means three cards of one plain suit, two or three trumps, or two of a suit plus a
        // trump. Copa 3, Copa 6 and a trump give counts of 2 and 1, so the result is true.
        return (cantidadPalo == 3 || cantidadEspeciales >= 2 || (cantidadPalo == 2 && cantidadEspeciales == 1));
    }

    public static int envidoScore(List<Card> alc) {
        String palo = "";
        String palo2 = "";
        int cantidadPalo = 0, cantidadPalo2 = 0, cantidadEspeciales = 0, p = 0;
        Card g = null;
        Card h = null;
        Card i = null;
        Card j = null;
        Card k = null;

    // Recorro los 3 alcs y contabilizo cada palo
        for (int l = 0; l <= 2; l++) {
            Card c = alc.get(l);

            if (isTrump(c)) {
                // k keeps the last trump seen; it is used only when there is exactly one trump.
                k = c;
                cantidadEspeciales++;
            } else {
                if (palo.equals("")) {
                    palo = c.suit;
                    h = c;
                } else if (palo2.equals("")) {
                    palo2 = c.suit;
                }

                if (c.suit.equals(palo)) {
                    cantidadPalo++;
                    if (g == null) {
                        g = c;
                    } else {
                        j = c;
                    }
                }

                if (c.suit.equals(palo2)) {
                    cantidadPalo2++;
                    if (i == null) {
                        i = c;
                    } else {
                        j = c;
                    }
                }

                // h ends up as the plain card with the highest envido value.
                if (valorEnvido(c) > valorEnvido(h)) {
                    h = c;
                }
            }
        }

        if (cantidadEspeciales == 1) { // Caso, 1 pieza.
            if (k.rank == 12) {         // El doce vale como la muestra
                k = Rules.trumpCard;
            }
            // One trump: its piece value plus the best plain card, e.g. a trump 2 (30) and a 7
            // give 37. A 12 is scored as the turned-up card because puntajePieza gives 0 for rank
            // 12.
            p = puntajePieza(k) + valorEnvido(h);
        } else {
            // Trace Copa 3, Copa 6, Oro 7: palo and palo2 are both Copa, cantidadPalo is 2 with g
            // the 3 and j the 6, so the score is 3 + 20 + 6 = 29. With two trumps and one plain
            // card, that card's value is returned; three trumps give 0.
            if (cantidadPalo == 2) {    // Caso, 2 del primer palo.
                p = valorEnvido(g) + 20 + valorEnvido(j);
            } else if (cantidadPalo2 == 2) {    // Caso, 2 del mismo palo.
                // Copa 3, Oro 6, Oro 7: palo2 is Oro with i the 6 and j the 7, so the score is 6 +
                // 20 + 7 = 33.
                p = valorEnvido(i) + 20 + valorEnvido(j);
            } else if (cantidadPalo == 1) {
                // Three different suits: just the best plain card.
                p = valorEnvido(h);
            }
        }
        return p;
    }

    /**
     * A smaller trickValue means a stronger card, so this keeps cards that outrank parejo.
     */
    public static List<Card> cardsBelow(List<Card> admitidas, Card parejo) {
        // With parejo a 3 (value 10), a 7 of Espada (value 8) is kept and a plain 2 (value 11) is
        // not.
        List<Card> alc = new ArrayList<>();

        for (int i = 0; i <= admitidas.size() - 1; i++) {
            Card c = admitidas.get(i);

            if (trickValue(c) < trickValue(parejo)) {
                alc.add(c);
            }
        }

        return alc;
    }

    public static boolean isTrump(Card c) {
        // A trump is a 2, 4, 5, 10 or 11 of the trump suit, or the 12 of that suit when the
        // turned-up card has one of those ranks. With the 4 of Oro turned up, the 12 of Oro is a
        // trump.
        return (hasSpecialRank(c) && c.suit.equals(trumpCard.suit)) || (c.rank == 12 && c.suit.equals(trumpCard.suit) && hasSpecialRank(trumpCard));
    }

    public static int trickValue(Card c) {
        int i = 0;
        int evaluador = 0;

        // Smaller is stronger: trump 2, 4, 5, 11 and 10 give 1 to 5. Then come ace of Espada 6,
        // ace of Basto 7, 7 of Espada 8, 7 of Oro 9, threes 10, plain twos 11, other aces 12,
        // twelves 13, elevens 14, tens 15, other sevens 16, sixes 17, fives 18 and fours 19.
        try {
            // A rank with no case, such as the 0 of a blank Card, leaves 0, which is stronger than
            // any real card.
            switch (c.rank) {
                case 1: // As
                    switch (c.suit) {
                        case "Espada":
                            i = 0;
                            break;
                        case "Basto":
                            i = 1;
                            break;
                        default:
                            i = -1;
                            break;
                    }

                    switch (i) {
                        case 0:
                            evaluador = 6;
                            break;
                        case 1:
                            evaluador = 7;
                            break;
                        default:
                            evaluador = 12;
                            break;
                    }
                    break;
                case 2: // Dos
                    evaluador = isTrump(c) ? 1 : 11;
                    break;
                case 3: // Tres
                    evaluador = 10;
                    break;
                case 4: // Cuatro
                    evaluador = isTrump(c) ? 2 : 19;
                    break;
                case 5: // Cinco
                    evaluador = isTrump(c) ? 3 : 18;
                    break;
                case 6: // Seis
                    evaluador = 17;
                    break;
                case 7: // Siete
                    switch (c.suit) {
                        case "Espada":
                            i = 0;
                            break;
                        case "Oro":
                            i = 1;
                            break;
                        default:
                            i = -1;
                            break;
                    }
                    switch (i) {
                        case 0:
                            evaluador = 8;
                            break;
                        case 1:
                            evaluador = 9;
                            break;
                        default:
                            evaluador = 16;
                            break;
                    }
                    break;
                case 10: // Diez
                    evaluador = isTrump(c) ? 5 : 15;
                    break;
                case 11: // Once
                    evaluador = isTrump(c) ? 4 : 14;
                    break;
                case 12: // Doce
                    // A trump 12 takes the value of trumpCard. That call can't reach this case
                    // again, because trumpCard's rank must be special for the 12 to be a trump.
                    evaluador = isTrump(c) ? trickValue(trumpCard) : 13;
                    break;
            }
        } catch (Exception ex) {
            evaluador = 12;
        }
        return evaluador;
    }

    public static int florScore(List<Card> alc) {
        Crashlytics.log("Entro a Regla.puntajeFlor");
        int p = 0, cantidadSinEspecial = 0;
        // c holds the best trump seen so far, with a trump 12 replaced by trumpCard; a plain card
        // leaves c unchanged.
        Card c = null, k;

        for (int j = 0; j <= 2; j++) {
            k = alc.get(j);

            if (isTrump(k)) {   // Si la pieza recorrida es especial
                if (k.rank == 12) {
                    k = Rules.trumpCard;
                }

                if (c != null) {    // Si ya existe otra pieza especial
                    if (puntajePieza(k) > puntajePieza(c)) {
                        // The weaker of two trumps adds its piece value minus 20. Trace trump 2,
                        // trump 5, plain 7: the 5 adds 28 - 20 = 8, the 7 adds 7, and the kept 2
                        // adds 30 at the end, for a total of 45.
                        p = puntajePieza(c) + p - 20;
                    } else {
                        p = puntajePieza(k) + p - 20;
                        k = c;
                    }
                }
            } else { // Si la pieza no es especial
                cantidadSinEspecial++;
                p = valorEnvido(k) + p;
                k = c;
            }
            c = k;
        }

        if (c != null) {    // Si existe un alc mas alto
            p = puntajePieza(c) + p;
        }

        // Three plain cards get 20 on top, e.g. 7, 6 and 5 give 38.
        if (cantidadSinEspecial == 3) {
            p = p + 20;
        }

        return p;
    }

    private static int valorEnvido(Card c) {
        // Tens, elevens and twelves count 0. A trump uses puntajePieza instead, which gives 0 for
        // a 12.
        int r = (c.rank == 10 || c.rank == 11 || c.rank == 12) ? 0 : c.rank;

        if (isTrump(c)) {
            r = puntajePieza(c);
        }

        return r;
    }

    public static Card weakestCard(List<Card> alc) {
        Card mayor = null;
        for (int j = 0; j <= alc.size() - 1; j++) {
            Card c = alc.get(j);
            // Keeps the greatest trickValue, and on ties the earlier card. An empty list returns
            // null.
            if (j == 0 || trickValue(c) > trickValue(mayor)) {
                mayor = c;
            }
        }

        return mayor;
    }

    /**
     * Piece values run from 30 for a 2 down to 27 for a 10 or 11; any other rank, 12 included,
     * gives 0.
     */
    private static int puntajePieza(Card c) {
        int j;
        switch (c.rank) {
            case 2:
                j = 30;
                break;
            case 4:
                j = 29;
                break;
            case 5:
                j = 28;
                break;
            case 10:
            case 11:
                j = 27;
                break;
            default:
                j = 0;
                break;
        }
        return j;
    }

    public static Card strongestCard(List<Card> alc) {
        Card menor = null;
        for (int j = 0; j <= alc.size() - 1; j++) {
            Card c = alc.get(j);
            // Keeps the smallest trickValue, and on ties the earlier card. An empty list returns
            // null.
            if (j == 0 || trickValue(c) < trickValue(menor)) {
                menor = c;
            }
        }

        return menor;
    }
}
