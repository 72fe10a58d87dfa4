/*
 * Makes the computer player's choices in a card game: whether to accept envido, flor, falta
 * envido, contraflor and truco calls, which card to play, and a guess at the other side's
 * remaining cards. The constructor reads a difficulty and a point value from the "DatosOpciones"
 * preferences, runs reset, and fills thresholds, which the betting methods compare with a roll of
 * random.nextInt(100). receiveCall turns declared points into three-card candidate sets kept in
 * the shared TrickHistory.history list, narrows them with filterCandidates or pruneCandidates, and
 * once one set remains finalizeCandidates publishes its unplayed cards as pendingCards and sets
 * hasPrediction. shouldAcceptTruco and wantsToRaise then ask predictOutcome, which pairs hand
 * against pendingCards in handMatrix, and use their per-trick rules only when it returns 0 or no
 * prediction exists. hand and playedCards are only read or emptied here, and reset leaves
 * candidateSets null until the next receiveCall.
 */
package com.melvebex;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.brametia.ui.TrickHistory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * State lives in public mutable fields that the decision and prediction methods read and overwrite
 * directly, so callers and these methods share one view of the current hand.
 */
public final class MachinePlayer {


    /**
     * Cards the machine holds, only read here. hasWeakPair and isSafeAgainst read indices 0 and 1,
     * and several wantsToRaise branches read index 0, so those paths need two, or one, held cards.
     */
    public List<Card> hand;
    /**
     * Indexed 0–23 by the decide methods and rollDecision; written only in the constructor.
     */
    public int[] thresholds;
    /**
     * Set by receiveCall. Its suit fills the suited candidate slots, and pruneCandidates,
     * filterCandidates and finalizeCandidates match a trump of rank 12 as this card.
     */
    public Card muestraCard;
    /**
     * Compared with the exact strings "Fácil", "Medio" and "Difícil"; any other value, ""
     * included, leaves thresholds at 0, makes isAggressive false and lets decideFaltaEnvido reach
     * its thresholds.
     */
    private String difficulty;

    /**
     * Every roll here is nextInt(100), so values run 0..99 inclusive.
     */
    public Random random;
    /**
     * Working copy of pendingCards for predictOutcome; fillMatrix rotates it in place, and the
     * copy keeps that rotation away from pendingCards.
     */
    private List<Card> ownPending;
    /**
     * Set true only by finalizeCandidates and false by reset; when true, shouldAcceptTruco and
     * wantsToRaise consult predictOutcome before their own rules.
     */
    public boolean hasPrediction;
    /**
     * Rebuilt on each predictOutcome call: one row per pairing, with own cards in even columns and
     * the guessed card each meets in the next odd column.
     */
    private Card[][] handMatrix;
    /**
     * Cards already shown from the hand being guessed, only emptied here. receiveCall filters
     * candidates by each, and finalizeCandidates removes one slot per card.
     */
    public List<Card> playedCards;
    /**
     * Guessed cards still held by the other side. After finalizeCandidates this is the same list
     * object as nextCards, so a change to one shows in the other until reset replaces both.
     */
    public List<Card> pendingCards;
    /**
     * Working copy of hand in predictOutcome, which may append state.topCard to it without
     * touching hand.
     */
    private List<Card> ownHand;
    /**
     * Read once from the "Puntos" preference, default 0; wantsToRaise accepts outright once offset
     * plus state.trucoCalls plus one reaches it.
     */
    private int points;
    /**
     * Zeroed by reset and compared in isAggressive; nothing in this class increases it.
     */
    public int roundCount;
    /**
     * Null after reset; receiveCall makes it the same list object as TrickHistory.history, so
     * removals in pruneCandidates and filterCandidates change that shared list too.
     */
    public List<Card[]> candidateSets;
    /**
     * Set by receiveCall for any call type other than "Envido"; only cleared by reset.
     */
    public boolean trucoCalled;
    /**
     * Filled by finalizeCandidates from the sole remaining candidate; while non-empty it stops
     * filterCandidates from finalizing again.
     */
    public List<Card> nextCards;

    /**
     * Thresholds are percentages. A roll in 0..99 below the threshold means refusal, so 100 and
     * 101 always refuse and 0 never does. An unrecognised difficulty leaves all 24 at 0. Indices
     * 0–3 and 20 serve a first envido, 7–11 con flor envido, 4–6 and 21 falta envido, 12–16, 22
     * and 23 contraflor, and 17–19 rollDecision per round.
     */
    public MachinePlayer(Context ctx) {
        // Allocated before the switch so an unmatched difficulty still gets a full zeroed array,
        // under which no threshold branch refuses and rollDecision always returns true.
        thresholds = new int[24];
        SharedPreferences prefs = ctx.getSharedPreferences("DatosOpciones", Context.MODE_PRIVATE);
        // An absent key gives "", which matches no case below.
        difficulty = prefs.getString("Dificultad", "");
        random = new Random();
        points = prefs.getInt("Puntos", 0);
        // Creates the card lists before any other method can read them; candidateSets is still
        // null here, so reset only builds the lists and clears the flags.
        reset();

        switch (difficulty) {
            // On this difficulty every falta envido and contraflor threshold is 101, so each of
            // those threshold branches refuses. Example for decideEnvido at 21–25 points:
            // thresholds[1] = 65 refuses on rolls 0..64 and accepts on 65..99, 35 in 100.
            case "Fácil":
                thresholds[0] = 80;
                thresholds[1] = 65;
                thresholds[2] = 50;
                thresholds[3] = 10;
                thresholds[4] = 101;
                thresholds[5] = 101;
                thresholds[6] = 101;
                thresholds[7] = 90;
                thresholds[8] = 85;
                thresholds[9] = 70;
                thresholds[10] = 50;
                thresholds[11] = 40;
                thresholds[12] = 101;
                thresholds[13] = 101;
                thresholds[14] = 101;
                thresholds[15] = 101;
                thresholds[16] = 101;
                thresholds[17] = 80;
                thresholds[18] = 90;
                thresholds[19] = 90;
                thresholds[20] = 50;
                thresholds[21] = 101;
                thresholds[22] = 101;
                thresholds[23] = 101;
                break;
            // Indices 12–14 stay at 101, so contraflor answers in those bands refuse on every
            // roll. Example for decideEnvido at 30–32 points: thresholds[3] = 30 accepts on rolls
            // 30..99, 70 in 100.
            case "Medio":
                thresholds[0] = 90;
                thresholds[1] = 75;
                thresholds[2] = 65;
                thresholds[3] = 30;
                thresholds[4] = 98;
                thresholds[5] = 95;
                thresholds[6] = 90;
                thresholds[7] = 95;
                thresholds[8] = 88;
                thresholds[9] = 50;
                thresholds[10] = 30;
                thresholds[11] = 10;
                thresholds[12] = 101;
                thresholds[13] = 101;
                thresholds[14] = 101;
                thresholds[15] = 90;
                thresholds[16] = 75;
                thresholds[17] = 70;
                thresholds[18] = 80;
                thresholds[19] = 90;
                thresholds[20] = 35;
                thresholds[21] = 75;
                thresholds[22] = 65;
                thresholds[23] = 45;
                break;
            // thresholds[4] = 100 also refuses on every roll, since nextInt(100) never reaches
            // 100. Example for rollDecision(0): thresholds[17] = 60 gives true on rolls 60..99, 40
            // in 100.
            case "Difícil":
                thresholds[0] = 95;
                thresholds[1] = 85;
                thresholds[2] = 75;
                thresholds[3] = 45;
                thresholds[4] = 100;
                thresholds[5] = 95;
                thresholds[6] = 85;
                thresholds[7] = 95;
                thresholds[8] = 88;
                thresholds[9] = 50;
                thresholds[10] = 25;
                thresholds[11] = 5;
                thresholds[12] = 98;
                thresholds[13] = 95;
                thresholds[14] = 91;
                thresholds[15] = 87;
                thresholds[16] = 50;
                thresholds[17] = 60;
                thresholds[18] = 60;
                thresholds[19] = 75;
                thresholds[20] = 20;
                thresholds[21] = 80;
                thresholds[22] = 50;
                thresholds[23] = 25;
        }
    }

    /**
     * Fills two columns of every row. Column columnStart gets fixedCard, and columnStart+1 walks
     * cards in order. After the first pass through cards, the list is rotated left by one in
     * place and the walk restarts. For [A,B,C] over 6 rows the second column reads A,B,C,B,C,A,
     * and cards is left as [B,C,A] for the next call.
     */
    private void fillMatrix(Card fixedCard, java.util.List<Card> cards, int columnStart) {
        // k walks cards while j walks rows; the rotation test uses j, so it fires only at row
        // cards.size() - 1 and at most once per call. k stays in range only while the matrix has
        // at most twice cards.size() rows; predictOutcome builds n*n - n rows for n guessed cards,
        // which is 2 rows for n = 2 and 6 for n = 3.
        for (int k = 0, j = 0; j < handMatrix.length; j++, k++) {
            handMatrix[j][columnStart] = fixedCard;
            handMatrix[j][columnStart + 1] = cards.get(k);
            if (j + 1 == cards.size()) {
                // A distance of size - 1 moves each element one place toward the front, the left
                // rotation traced above, and the list stays rotated for the next column pair.
                Collections.rotate(cards, cards.size() - 1);
                // Set to -1 so the loop's k++ restarts the walk at index 0.
                k = -1;
            }
        }
    }

    /**
     * Both bounds are inclusive on Rules.trickValue, so isCardInRange(c, 9, 13) holds for values 9
     * through 13.
     */
    public static boolean isCardInRange(Card card, int min, int max) {
        return Rules.trickValue(card) >= min && Rules.trickValue(card) <= max;
    }

    /**
     * Sums trickValue over the hand, where lower means stronger. In trick 1 with two cards left,
     * the top card counts too: values 5 and 9 with a top card of 12 give 26.
     */
    private int handValue(MatchState state) {
        int totalValue = 0;
        // The top card is added only in this one case; in any other trick or hand size only held
        // cards count.
        if (state.trickNumber == 1 && hand.size() == 2)
            totalValue += Rules.trickValue(state.topCard);

        for (Card card : hand)
            totalValue += Rules.trickValue(card);

        return totalValue;
    }

    /**
     * An empty hand returns true, since no card exceeds 10.
     */
    private boolean hasOnlyLowCards() {
        for (Card it : hand) {
            if (Rules.trickValue(it) > 10)
                return false;
        }
        return true;
    }

    /**
     * Reads only the first two cards and needs at least two. One must have a value of at most 11
     * and the other at most 13: values 11 and 13 pass, 12 and 12 fail.
     */
    private boolean hasWeakPair() {
        return Rules.trickValue(hand.get(0)) <= 11 && Rules.trickValue(hand.get(1)) <= 13 || Rules.trickValue(hand.get(1)) <= 11 && Rules.trickValue(hand.get(0)) <= 13;
    }

    /**
     * Tricks 1 and 2 follow the same rule, and trick 3 plays the last card. Any other
     * trickNumber returns null.
     */
    public final Card chooseCard(MatchState state, Card topCard) {
        // The state is read only for trickNumber; the card to beat comes from the topCard
        // argument.
        Crashlytics.log("Maquina tira segundo");
        List<Card> subList;
        Card first = null;

        if (state.trickNumber == 1) {
            // First choice is the weakest card of Rules.cardsBelow(hand, topCard); when that list
            // is empty it tries Rules.lastMatchingValue, and then the weakest card of the whole
            // hand.
            subList = Rules.cardsBelow(hand, topCard);
            if (subList.size() == 0) {
                first = Rules.lastMatchingValue(hand, topCard);

                if (first == null)
                    first = Rules.weakestCard(hand);
            } else
                first = Rules.weakestCard(subList);

        } else if (state.trickNumber == 2) {
            subList = Rules.cardsBelow(hand, topCard);
            if (subList.size() == 0) {

                first = Rules.lastMatchingValue(hand, topCard);
                if (first == null)
                    first = Rules.weakestCard(hand);
            } else
                first = Rules.weakestCard(subList);

        } else if (state.trickNumber == 3) {
            first = Rules.strongestCard(hand);
        }
        return first;
    }

    /**
     * Lists candidate three-card sets for the declared points, using muestraCard's suit on the
     * suited slots. Suit "" matches any suit, and rank 0 stands for an unknown card. Points
     * outside 30–37 for "Envido", or outside 40–47 otherwise, leave the list empty. Any type other
     * than "Envido" also sets trucoCalled.
     */
    public final void receiveCall(int points, Card muestra, String type) {
        // Set before branching because both branches read muestraCard.suit to build the suited
        // slots.
        muestraCard = muestra;
        if (type.equals("Envido")) {
            // A fresh list replaces the static TrickHistory.history, and candidateSets ends up as
            // that same object, so anything else reading TrickHistory.history sees each later
            // narrowing.
            TrickHistory.history = new ArrayList<>();
            String matchingSuit = muestraCard.suit;
            Card[] history1, history2, history3, history4, history5, history6, history7;
            // Rows pair a first card of suited rank 2, 4, 5, 11 or 10, or unsuited 7 or 6, with a
            // second card whose rank rises by one per point and a third of rank 0. With the suited
            // 2 the second rank is points - 30, with 4 points - 29, with 5 points - 28, with 11,
            // 10 or 7 points - 27, and with 6 points - 26. Suited rows run while that rank is at
            // most 7; the 7 row stops at 33 and the 6 row at 31, so counts fall from 7 rows at 30
            // to 1 at 37.
            switch (points) {
                case 30:
                    history1 = new Card[]{new Card(2, matchingSuit), new Card(0, ""), new Card(0, "")};
                    history2 = new Card[]{new Card(4, matchingSuit), new Card(1, ""), new Card(0, "")};
                    history3 = new Card[]{new Card(5, matchingSuit), new Card(2, ""), new Card(0, "")};
                    history4 = new Card[]{new Card(11, matchingSuit), new Card(3, ""), new Card(0, "")};
                    history5 = new Card[]{new Card(10, matchingSuit), new Card(3, ""), new Card(0, "")};
                    history6 = new Card[]{new Card(7, ""), new Card(3, ""), new Card(0, "")};
                    history7 = new Card[]{new Card(6, ""), new Card(4, ""), new Card(0, "")};
                    TrickHistory.history.addAll(Arrays.asList(history1, history2, history3, history4, history5, history6, history7));
                    break;
                case 31:
                    history1 = new Card[]{new Card(2, matchingSuit), new Card(1, ""), new Card(0, "")};
                    history2 = new Card[]{new Card(4, matchingSuit), new Card(2, ""), new Card(0, "")};
                    history3 = new Card[]{new Card(5, matchingSuit), new Card(3, ""), new Card(0, "")};
                    history4 = new Card[]{new Card(11, matchingSuit), new Card(4, ""), new Card(0, "")};
                    history5 = new Card[]{new Card(10, matchingSuit), new Card(4, ""), new Card(0, "")};
                    history6 = new Card[]{new Card(7, ""), new Card(4, ""), new Card(0, "")};
                    history7 = new Card[]{new Card(6, ""), new Card(5, ""), new Card(0, "")};
                    TrickHistory.history.addAll(Arrays.asList(history1, history2, history3, history4, history5, history6, history7));
                    break;
                case 32:
                    history1 = new Card[]{new Card(2, matchingSuit), new Card(2, ""), new Card(0, "")};
                    history2 = new Card[]{new Card(4, matchingSuit), new Card(3, ""), new Card(0, "")};
                    history3 = new Card[]{new Card(5, matchingSuit), new Card(4, ""), new Card(0, "")};
                    history4 = new Card[]{new Card(11, matchingSuit), new Card(5, ""), new Card(0, "")};
                    history5 = new Card[]{new Card(10, matchingSuit), new Card(5, ""), new Card(0, "")};
                    history6 = new Card[]{new Card(7, ""), new Card(5, ""), new Card(0, "")};
                    TrickHistory.history.addAll(Arrays.asList(history1, history2, history3, history4, history5, history6));
                    break;
                case 33:
                    history1 = new Card[]{new Card(2, matchingSuit), new Card(3, ""), new Card(0, "")};
                    history2 = new Card[]{new Card(4, matchingSuit), new Card(4, ""), new Card(0, "")};
                    history3 = new Card[]{new Card(5, matchingSuit), new Card(5, ""), new Card(0, "")};
                    history4 = new Card[]{new Card(11, matchingSuit), new Card(6, ""), new Card(0, "")};
                    history5 = new Card[]{new Card(10, matchingSuit), new Card(6, ""), new Card(0, "")};
                    history6 = new Card[]{new Card(7, ""), new Card(6, ""), new Card(0, "")};
                    TrickHistory.history.addAll(Arrays.asList(history1, history2, history3, history4, history5, history6));
                    break;
                case 34:
                    history1 = new Card[]{new Card(2, matchingSuit), new Card(4, ""), new Card(0, "")};
                    history2 = new Card[]{new Card(4, matchingSuit), new Card(5, ""), new Card(0, "")};
                    history3 = new Card[]{new Card(5, matchingSuit), new Card(6, ""), new Card(0, "")};
                    history4 = new Card[]{new Card(11, matchingSuit), new Card(7, ""), new Card(0, "")};
                    history5 = new Card[]{new Card(10, matchingSuit), new Card(7, ""), new Card(0, "")};
                    TrickHistory.history.addAll(Arrays.asList(history1, history2, history3, history4, history5));
                    break;
                case 35:
                    history1 = new Card[]{new Card(2, matchingSuit), new Card(5, ""), new Card(0, "")};
                    history2 = new Card[]{new Card(4, matchingSuit), new Card(6, ""), new Card(0, "")};
                    history3 = new Card[]{new Card(5, matchingSuit), new Card(7, ""), new Card(0, "")};
                    TrickHistory.history.addAll(Arrays.asList(history1, history2, history3));
                    break;
                case 36:
                    history1 = new Card[]{new Card(2, matchingSuit), new Card(6, ""), new Card(0, "")};
                    history2 = new Card[]{new Card(4, matchingSuit), new Card(7, ""), new Card(0, "")};
                    TrickHistory.history.addAll(Arrays.asList(history1, history2));
                    break;
                case 37:
                    history1 = new Card[]{new Card(2, matchingSuit), new Card(7, ""), new Card(0, "")};
                    TrickHistory.history.add(history1);
                    break;
            }
            // Points outside the cases leave this an empty list.
            candidateSets = TrickHistory.history;
        } else {
            trucoCalled = true;
            TrickHistory.history = new ArrayList<>();
            String matchingSuit = muestraCard.suit;
            Card[] history1, history2, history3, history4, history5, history6, history7, history8, history9, history10, history11, history12, history13, history14, history15, history16, history17;
            // The first card of every row is of the muestra suit, and a row holds one to three
            // such cards. In rows led by suited 2 and 4 the third rank is points - 39 from 40 to
            // 45 (1 at 40, 6 at 45); at 46 that card becomes a suited 11, a suited 10 or an
            // unsuited 7, and 47 keeps only suited 2, 4 and 5. Row counts fall from 17 at 40 to 1
            // at 47.
            switch (points) {

                case 40:
                    history1 = new Card[]{new Card(2, matchingSuit), new Card(4, matchingSuit), new Card(1, "")};
                    history2 = new Card[]{new Card(2, matchingSuit), new Card(5, matchingSuit), new Card(2, "")};
                    history3 = new Card[]{new Card(2, matchingSuit), new Card(11, matchingSuit), new Card(3, "")};
                    history4 = new Card[]{new Card(2, matchingSuit), new Card(10, matchingSuit), new Card(3, "")};
                    history5 = new Card[]{new Card(2, matchingSuit), new Card(7, ""), new Card(3, "")};
                    history6 = new Card[]{new Card(2, matchingSuit), new Card(6, ""), new Card(4, "")};
                    history7 = new Card[]{new Card(4, matchingSuit), new Card(5, matchingSuit), new Card(3, "")};
                    history8 = new Card[]{new Card(4, matchingSuit), new Card(11, matchingSuit), new Card(4, "")};
                    history9 = new Card[]{new Card(4, matchingSuit), new Card(10, matchingSuit), new Card(4, "")};
                    history10 = new Card[]{new Card(4, matchingSuit), new Card(7, ""), new Card(4, "")};
                    history11 = new Card[]{new Card(4, matchingSuit), new Card(6, ""), new Card(5, "")};
                    history12 = new Card[]{new Card(5, matchingSuit), new Card(11, matchingSuit), new Card(5, "")};
                    history13 = new Card[]{new Card(5, matchingSuit), new Card(10, matchingSuit), new Card(5, "")};
                    history14 = new Card[]{new Card(5, matchingSuit), new Card(7, ""), new Card(5, "")};
                    history15 = new Card[]{new Card(11, matchingSuit), new Card(10, matchingSuit), new Card(6, "")};
                    history16 = new Card[]{new Card(11, matchingSuit), new Card(7, ""), new Card(6, "")};
                    history17 = new Card[]{new Card(10, matchingSuit), new Card(7, ""), new Card(6, "")};
                    TrickHistory.history.addAll(Arrays.asList(history1, history2, history3, history4, history5, history6, history7, history8, history9, history10, history11, history12, history13, history14, history15, history16, history17));
                    break;
                case 41:
                    history1 = new Card[]{new Card(2, matchingSuit), new Card(4, matchingSuit), new Card(2, "")};
                    history2 = new Card[]{new Card(2, matchingSuit), new Card(5, matchingSuit), new Card(3, "")};
                    history3 = new Card[]{new Card(2, matchingSuit), new Card(11, matchingSuit), new Card(4, "")};
                    history4 = new Card[]{new Card(2, matchingSuit), new Card(10, matchingSuit), new Card(4, "")};
                    history5 = new Card[]{new Card(2, matchingSuit), new Card(7, ""), new Card(4, "")};
                    history6 = new Card[]{new Card(2, matchingSuit), new Card(6, ""), new Card(5, "")};
                    history7 = new Card[]{new Card(4, matchingSuit), new Card(5, matchingSuit), new Card(4, "")};
                    history8 = new Card[]{new Card(4, matchingSuit), new Card(11, matchingSuit), new Card(5, "")};
                    history9 = new Card[]{new Card(4, matchingSuit), new Card(10, matchingSuit), new Card(5, "")};
                    history10 = new Card[]{new Card(4, matchingSuit), new Card(7, ""), new Card(5, "")};
                    history11 = new Card[]{new Card(5, matchingSuit), new Card(11, matchingSuit), new Card(6, "")};
                    history12 = new Card[]{new Card(5, matchingSuit), new Card(10, matchingSuit), new Card(6, "")};
                    history13 = new Card[]{new Card(5, matchingSuit), new Card(7, ""), new Card(6, "")};
                    history14 = new Card[]{new Card(11, matchingSuit), new Card(10, matchingSuit), new Card(7, "")};
                    TrickHistory.history.addAll(Arrays.asList(history1, history2, history3, history4, history5, history6, history7, history8, history9, history10, history11, history12, history13, history14));
                    break;
                case 42:
                    history1 = new Card[]{new Card(2, matchingSuit), new Card(4, matchingSuit), new Card(3, "")};
                    history2 = new Card[]{new Card(2, matchingSuit), new Card(5, matchingSuit), new Card(4, "")};
                    history3 = new Card[]{new Card(2, matchingSuit), new Card(11, matchingSuit), new Card(5, "")};
                    history4 = new Card[]{new Card(2, matchingSuit), new Card(10, matchingSuit), new Card(5, "")};
                    history5 = new Card[]{new Card(2, matchingSuit), new Card(7, ""), new Card(5, "")};
                    history6 = new Card[]{new Card(4, matchingSuit), new Card(5, matchingSuit), new Card(5, "")};
                    history7 = new Card[]{new Card(5, matchingSuit), new Card(11, matchingSuit), new Card(10, matchingSuit)};
                    history8 = new Card[]{new Card(5, matchingSuit), new Card(11, matchingSuit), new Card(7, "")};
                    history9 = new Card[]{new Card(5, matchingSuit), new Card(10, matchingSuit), new Card(7, "")};
                    TrickHistory.history.addAll(Arrays.asList(history1, history2, history3, history4, history5, history6, history7, history8, history9));
                    break;
                case 43:
                    history1 = new Card[]{new Card(2, matchingSuit), new Card(4, matchingSuit), new Card(4, "")};
                    history2 = new Card[]{new Card(2, matchingSuit), new Card(5, matchingSuit), new Card(5, "")};
                    history3 = new Card[]{new Card(2, matchingSuit), new Card(11, matchingSuit), new Card(6, "")};
                    history4 = new Card[]{new Card(2, matchingSuit), new Card(10, matchingSuit), new Card(6, "")};
                    history5 = new Card[]{new Card(2, matchingSuit), new Card(7, ""), new Card(6, "")};
                    history6 = new Card[]{new Card(4, matchingSuit), new Card(5, matchingSuit), new Card(6, "")};
                    history7 = new Card[]{new Card(4, matchingSuit), new Card(11, matchingSuit), new Card(10, matchingSuit)};
                    history8 = new Card[]{new Card(4, matchingSuit), new Card(11, matchingSuit), new Card(7, "")};
                    history9 = new Card[]{new Card(4, matchingSuit), new Card(10, matchingSuit), new Card(7, "")};
                    TrickHistory.history.addAll(Arrays.asList(history1, history2, history3, history4, history5, history6, history7, history8, history9));
                    break;
                case 44:
                    history1 = new Card[]{new Card(2, matchingSuit), new Card(4, matchingSuit), new Card(5, "")};
                    history2 = new Card[]{new Card(2, matchingSuit), new Card(5, matchingSuit), new Card(6, "")};
                    history3 = new Card[]{new Card(2, matchingSuit), new Card(11, matchingSuit), new Card(10, matchingSuit)};
                    history4 = new Card[]{new Card(2, matchingSuit), new Card(11, matchingSuit), new Card(7, "")};
                    history5 = new Card[]{new Card(2, matchingSuit), new Card(10, matchingSuit), new Card(7, "")};
                    history6 = new Card[]{new Card(4, matchingSuit), new Card(5, matchingSuit), new Card(11, matchingSuit)};
                    history7 = new Card[]{new Card(4, matchingSuit), new Card(5, matchingSuit), new Card(10, matchingSuit)};
                    history8 = new Card[]{new Card(4, matchingSuit), new Card(5, matchingSuit), new Card(7, "")};
                    TrickHistory.history.addAll(Arrays.asList(history1, history2, history3, history4, history5, history6, history7, history8));
                    break;
                case 45:
                    history1 = new Card[]{new Card(2, matchingSuit), new Card(4, matchingSuit), new Card(6, "")};
                    history2 = new Card[]{new Card(2, matchingSuit), new Card(5, matchingSuit), new Card(11, matchingSuit)};
                    history3 = new Card[]{new Card(2, matchingSuit), new Card(5, matchingSuit), new Card(10, matchingSuit)};
                    history4 = new Card[]{new Card(2, matchingSuit), new Card(5, matchingSuit), new Card(7, "")};
                    TrickHistory.history.addAll(Arrays.asList(history1, history2, history3, history4));
                    break;
                case 46:
                    history1 = new Card[]{new Card(2, matchingSuit), new Card(4, matchingSuit), new Card(11, matchingSuit)};
                    history2 = new Card[]{new Card(2, matchingSuit), new Card(4, matchingSuit), new Card(10, matchingSuit)};
                    history3 = new Card[]{new Card(2, matchingSuit), new Card(4, matchingSuit), new Card(7, "")};
                    TrickHistory.history.addAll(Arrays.asList(history1, history2, history3));
                    break;
                case 47:
                    history1 = new Card[]{new Card(2, matchingSuit), new Card(4, matchingSuit), new Card(5, matchingSuit)};
                    TrickHistory.history.add(history1);
                    break;
            }
            candidateSets = TrickHistory.history;
        }
        // Played cards take priority: when any exist only filterCandidates runs and the own hand
        // never prunes. With none, a single candidate is finalized at once; otherwise every held
        // card prunes, and pruning finalizes as soon as one candidate is left. An empty candidate
        // list passes through all three paths unchanged.
        if (playedCards.size() != 0) {
            for (Card it : playedCards) {
                filterCandidates(it);
            }
        } else if (candidateSets.size() == 1) {
            finalizeCandidates();
        } else {
            for (Card it : hand)
                pruneCandidates(it);
        }
    }


    /**
     * True only in early rounds: while roundCount is at most 1 on "Fácil", 2 on "Medio" or 3 on
     * "Difícil"; any other difficulty gives false.
     */
    public final boolean isAggressive() {
        return difficulty.equals("Fácil") && roundCount <= 1 || difficulty.equals("Medio") && roundCount <= 2 || difficulty.equals("Difícil") && roundCount <= 3;
    }

    /**
    * Determines the result of a falta envido call with a safety factor depending on the diffculty
    *
    * @param value Value played
    * @param origin True if the call was from own team
    *
    */
   public final boolean decideFaltaEnvido(int value, boolean origin) {
       // Starts as acceptance; each value band keeps it, clears it when the roll falls under that
       // band's threshold, or clears it outright.
       boolean decision = true;
       // Rolled on every call, even on "Fácil" where the roll goes unused, so each call advances
       // random once.
       int dice = random.nextInt(100);

        // Fácil always refuses falta envido, whatever its thresholds hold.
        if (!difficulty.equals("Fácil")) {
            // Own calls: 30–33 points use thresholds[5], 34–35 use thresholds[6], 36 or more
            // always accept, and under 30 always refuse. The other side's calls reuse indices 5
            // and 6 for lower bands, so changing one value moves both.
            if (origin) {
                if (value >= 30 && value <= 33) {
                    if (dice < thresholds[5]) decision = false;
                } else if (value >= 34 && value <= 35) {
                    if (dice < thresholds[6]) decision = false;
                } else if (value >= 36) {
                    decision = true;
                } else {
                    decision = false;
                }
            } else {
                // Bands of 26 and under, 27–29, 30–34 and 35 and over cover every int, so one of
                // the four thresholds always applies. Example on "Medio" at 28 points:
                // thresholds[5] = 95 refuses on rolls 0..94 and accepts only on 95..99.
                if (value <= 26) {
                    if (dice < thresholds[4]) decision = false;
                } else if (value >= 27 && value <= 29) {
                    if (dice < thresholds[5]) decision = false;
                } else if (value >= 30 && value <= 34) {
                    if (dice < thresholds[6]) decision = false;
                } else if (value >= 35) {
                    if (dice < thresholds[21]) decision = false;
                } else {
                    decision = false;
                }
            }
        } else {
            decision = false;
        }
       return decision;
   }

    /**
    * Determines the result of a contraflor call with a safety factor depending on the diffculty
    *
    * @param value Value played
    * @param origin True if the call was from own team
    *
    */
   public final boolean decideContraFlor(int value, boolean origin) {
       // No difficulty check comes first, unlike decideFaltaEnvido, so "Fácil" refuses here only
       // through its 101 thresholds, and its own calls of 43 or more still accept.
       boolean decision = true;
       int dice = random.nextInt(100);

        // Own calls: 34–37 use thresholds[14], 38–42 use thresholds[16], 43 or more always accept,
        // and under 34 always refuse.
        if (origin) {
            if (value >= 34 && value <= 37) {
                if (dice < thresholds[14]) decision = false;
            } else if (value >= 38 && value <= 42) {
                if (dice < thresholds[16]) decision = false;
            } else if (value >= 43) {
                decision = true;
            } else {
                decision = false;
            }
        } else {
            // The other side's calls map seven bands, from 25 and under up to 43 and over, to
            // indices 12, 13, 14, 15, 16, 22 and 23. Example on "Difícil" at 39: thresholds[16] =
            // 50 accepts on rolls 50..99, half the time.
            if (value <= 25) {
                if (dice < thresholds[12]) decision = false;
            } else if (value >= 26 && value <= 30) {
                if (dice < thresholds[13]) decision = false;
            } else if (value >= 31 && value <= 33) {
                if (dice < thresholds[14]) decision = false;
            } else if (value >= 34 && value <= 37) {
                if (dice < thresholds[15]) decision = false;
            } else if (value >= 38 && value <= 40) {
                if (dice < thresholds[16]) decision = false;
            } else if (value >= 41 && value <= 42) {
                if (dice < thresholds[22]) decision = false;
            } else if (value >= 43) {
                if (dice < thresholds[23]) decision = false;
            } else {
                decision = false;
            }
        }
       return decision;
   }

   /**
    * Determines the result of a con flor envido call with a safety factor depending on the diffculty
    *
    * @param value Value played
    *
    */
   public final boolean decideFlorEnvido(int value){
       // Seven value tests share five indices: 34–37 and 38–40 both read thresholds[10], and 41–42
       // and 43 up both read thresholds[11]. Example on "Fácil" at 32: thresholds[9] = 70 accepts
       // on rolls 70..99, 30 in 100.
       boolean quiereEnvido = true;
       int dice = random.nextInt(100);

            if (value <= 25) {
                if (dice < thresholds[7]) quiereEnvido = false;
            } else if (value >= 26 && value <= 30){
                if (dice < thresholds[8]) quiereEnvido = false;
            } else if (value >= 31 && value <= 33){
                if (dice < thresholds[9]) quiereEnvido = false;
            } else if (value >= 34 && value <= 37) {
                if (dice < thresholds[10]) quiereEnvido = false;
            } else if (value >= 38 && value <= 40){
                if (dice < thresholds[10]) quiereEnvido = false;
            } else if (value >= 41 && value <= 42){
                if (dice < thresholds[11]) quiereEnvido = false;
            } else if (value >= 43){
                if (dice < thresholds[11]) quiereEnvido = false;
            } else {
                quiereEnvido = false;
            }
       return quiereEnvido;
   }

    /**
     * Determines the result of a first envido call with a safety factor depending on the diffculty.
     *
     * @param value Value played
     *
     */
    public final boolean decideEnvido(int value) {
        // Bands of 20 and under, 21–25, 26–29, 30–32 and 33 up read thresholds 0, 1, 2, 3 and 20.
        // Example on "Medio" at 31: thresholds[3] = 30 refuses on rolls 0..29 and accepts on
        // 30..99.
        boolean quiereEnvido = true;
        int dice = random.nextInt(100);

        if (value <= 20) {
            if (dice < thresholds[0]) quiereEnvido = false;
        } else if (value >= 21 && value <= 25){
            if (dice < thresholds[1]) quiereEnvido = false;
        } else if (value >= 26 && value <= 29){
            if (dice < thresholds[2]) quiereEnvido = false;
        } else if (value >= 30 && value <= 32) {
            if (dice < thresholds[3]) quiereEnvido = false;
        } else if (value >= 33){
            if (dice < thresholds[20]) quiereEnvido = false;
        } else {
            quiereEnvido = false;
        }
        return quiereEnvido;
    }

    /**
     * Maps turnIndex 0, 1 and 2 to thresholds 17, 18 and 19 and returns true when the roll reaches
     * the threshold. Any other index, 3 or negative included, leaves chance at 0, so the result is
     * always true. Example on "Medio" with turnIndex 1: 80 gives true on rolls 80..99.
     */
    public final boolean rollDecision(int turnIndex) {
        boolean answer = false;
        Crashlytics.log("Se llamo a probabilidadEsMayor");
        int decision = random.nextInt(100);
        int chance = 0;

        switch (turnIndex) {
            case 0:
                chance = thresholds[17];
                break;
            case 1:
                chance = thresholds[18];
                break;
            case 2:
                chance = thresholds[19];
                break;
        }

        if (decision >= chance)
            answer = true;
        return answer;
    }

    /**
     * predictOutcome compares this with a win percentage using <=, so a percentage p succeeds on p
     * + 1 of the 100 values.
     */
    public final int rollPercent() {
        return random.nextInt(100);
    }

    /**
     * Needs at least two held cards and reads only the first two. True when card's value equals
     * one of them and the other is at most 11: card 9 with hand values 9 and 11 gives true, with 9
     * and 12 false.
     */
    public final boolean isSafeAgainst(Card card) {
        return Rules.trickValue(card) == Rules.trickValue(hand.get(0)) && Rules.trickValue(hand.get(1)) <= 11 || Rules.trickValue(card) == Rules.trickValue(hand.get(1)) && Rules.trickValue(hand.get(0)) <= 11;
    }

    /**
     * Inclusive bound; an empty hand gives false.
     */
    public final boolean hasCardAtMost(int value) {
        for (Card it : hand) {
            if (Rules.trickValue(it) <= value)
                return true;

        }
        return false;
    }

    /**
     * state.whoseTurn and state.firstTrickWinner are read with equals, so they must be non-null
     * whenever those branches run.
     */
    public final boolean shouldAcceptTruco(MatchState state) {
        boolean answer = false;
        int turn = state.trickNumber;
        int round = state.trucoCalls;

        Crashlytics.log("Maquina retruca");

        if (hasPrediction){
            int action = predictOutcome(state);
            if (action == 1){
                return true;
            }
            if (action == -1){return false;}
        }

        // Trick 1 and any number other than 2 or 3 match no case, so the result stays false.
        switch (turn) {
            case 3:
                if (state.whoseTurn.equals("Maquina")) {
                    if (state.playerCardWaiting) {
                        Card card = state.topCard;
                        // && binds tighter than ||, so this reads canAnswerCard or (a passed roll
                        // and a value of at least 11); the roll is consumed only when
                        // canAnswerCard is false.
                        if (canAnswerCard(card,state) || rollDecision(round) && Rules.trickValue(card) >= 11)
                            answer = true;
                    }
                } else if (state.opponentCardWaiting) {
                    // With the other side's card out, accept only if its value is 7 or lower; with
                    // neither card waiting the result stays false.
                    answer = Rules.trickValue(state.topCard) <= 7;
                }
                break;
            case 2:
                if (state.whoseTurn.equals("Maquina")) {
                    if (state.playerCardWaiting) {
                        // Needs tied tricks or a first trick won by the machine, and then either a
                        // card that answers the top card or a passed roll.
                        if ((state.playerTricksWon == state.opponentTricksWon || state.firstTrickWinner.equals("Maquina"))
                                && (canAnswerCard(state.topCard,state) || rollDecision(round))) {
                            answer = true;
                        }
                    } else {
                        // With no card to answer, holding any card of value 5 or lower is enough.
                        if (hasCardAtMost(5)) {
                            answer = true;
                        }
                    }
                } else if (state.opponentCardWaiting) {
                    // On the other side's turn, accept only with tied tricks and either a trump on
                    // top or a first trick won by the machine.
                    if (state.playerTricksWon == state.opponentTricksWon) {
                        if (Rules.isTrump(state.topCard) || state.firstTrickWinner.equals("Maquina")) {
                            answer = true;
                        }
                    }
                }
                break;
        }
        return answer;
    }

    /**
     * Both bounds inclusive; stops at the first held card in range, and an empty hand gives false.
     */
    public final boolean hasCardInRange(int min, int max) {
        boolean found = false;
        for (Card it : hand) {
            if (Rules.trickValue(it) >= min && Rules.trickValue(it) <= max) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * A strictly lower value always answers. An equal value answers only when state.firstTrickWinner is
     * "Maquina". An empty hand gives false.
     */
    public final boolean canAnswerCard(Card card, MatchState state) {
        boolean answer = false;
        for (int i = 0; i < hand.size(); i++) {
            if (Rules.trickValue(hand.get(i)) < Rules.trickValue(card)) {
                answer = true;
                break;
            } else if (state.firstTrickWinner.equals("Maquina") && Rules.trickValue(hand.get(i)) == Rules.trickValue(card)){
                answer = true;
                break;
            }
        }
        return answer;
    }

    /**
     * Determines whether the machine accepts the shout.
     */
    public final boolean wantsToRaise(MatchState state, int offset) {
        int turn = state.trickNumber;
        int round = state.trucoCalls;
        Crashlytics.log("Maquina quiereElGrito");
        // Accepted outright once the offset reaches the stored points for this round
        if (round == 0 && (offset + 1) >= points || round == 1 &&
                (offset + 2) >= points || round == 2 && (offset + 3) >= points
                || round == 3 && (offset + 4) >= points){
            // Round r accepts when offset + r + 1 reaches points: with points 5 in round 1, an
            // offset of 3 or more accepts here. A round above 3 skips this test.
            return true;
        }
        boolean answer = false;
        // Same prediction gate as shouldAcceptTruco, checked only after the points test fails.
        if (hasPrediction) {
            int action = predictOutcome(state);
            if (action == 1) {
                return true;
            }
            if (action == -1) {
                return false;
            }
        }
        // Trick 1 uses the summed hand value, tricks 2 and 3 the cards in play, and any other
        // trick number refuses.
        switch (turn) {
            case 3:
                if (state.whoseTurn.equals("Maquina")) {
                    if (state.playerCardWaiting) {
                        Card card = state.topCard;
                        // Here the roll needs a top card above 9, where shouldAcceptTruco asks for
                        // 11 or more.
                        if (canAnswerCard(card,state) || rollDecision(round) && Rules.trickValue(card) > 9) {
                            answer = true;
                        }
                    } else if (Rules.trickValue(hand.get(0)) <= 8 || rollDecision(round) && isCardInRange(hand.get(0), 9, 13)) {
                        answer = true;
                    }
                } else {
                    // Off the machine's turn the tested card is the waiting top card, or the first
                    // held card when none waits.
                    Card card;
                    if (state.opponentCardWaiting) {
                        card = state.topCard;
                    } else {
                        card = hand.get(0);
                    }
                    if (Rules.trickValue(card) <= 8 || rollDecision(round) && isCardInRange(card, 9, 13)) {
                        answer = true;
                    }
                }
                break;

            case 2:
                if (state.whoseTurn.equals("Maquina")) {
                    if (state.playerCardWaiting) {
                        Card card = state.topCard;
                        // Tied tricks: a card that answers, or isSafeAgainst, accepts at once;
                        // otherwise a roll is allowed only if some held card gives the same
                        // Rules.hasSpecialRank result as the top card.
                        if (state.playerTricksWon == state.opponentTricksWon) {
                            if (canAnswerCard(card,state) || isSafeAgainst(card)) {
                                answer = true;
                            } else {
                                boolean tengoPinta = false;
                                for (Card it : hand) {
                                    if (Rules.hasSpecialRank(it) == Rules.hasSpecialRank(card)) {
                                        tengoPinta = true;
                                        break;
                                    }
                                }
                                if (tengoPinta)
                                    answer = rollDecision(round);
                            }
                        } else {
                            // Machine won the first trick: answer the card, or pass a roll while
                            // holding a value from 11 to 14.
                            if (state.firstTrickWinner.equals("Maquina")) {
                                if (canAnswerCard(card,state) || rollDecision(round) && hasCardInRange(11, 14)) {
                                    answer = true;
                                }
                            } else {

                                // Other side won the first trick: the hand must answer the card,
                                // and then the other held card decides, accepting at value 10 or
                                // lower and rolling at 11 to 13.
                                if (canAnswerCard(card,state)) {
                                    // manoEnvido2 ends up as the last held card other than
                                    // manoEnvido, even one of the same value.
                                    Card manoEnvido = Rules.weakestCard(Rules.cardsBelow(hand, card));
                                    Card manoEnvido2 = null;
                                    for (Card it : hand) {
                                        if (it == manoEnvido)
                                            continue;
                                        manoEnvido2 = it;
                                    }
                                    if (Rules.trickValue(manoEnvido2) <= 10 || rollDecision(round) && isCardInRange(manoEnvido2, 11, 13))
                                        answer = true;
                                }
                            }
                        }
                    } else {
                        // Tied tricks accept on any held value up to 11, or on a roll with a 12 to
                        // 15 held; a won first trick allows a roll when handValue is under 30; a
                        // lost one needs every card at 10 or lower, or a roll with hasWeakPair.
                        // hasCardInRange is tested before the roll, so no roll is used without a
                        // 12 to 15 in hand.
                        if (state.playerTricksWon == state.opponentTricksWon) {
                            if (hasCardAtMost(11) || hasCardInRange(12, 15) && rollDecision(round)) {
                                answer = true;
                            }
                        } else if (state.firstTrickWinner.equals("Maquina")) {
                            if (hasCardAtMost(11) || (rollDecision(round) && handValue(state) < 30)) {
                                answer = true;
                            }
                        } else {
                            if (hasOnlyLowCards() || rollDecision(round) && hasWeakPair()) {
                                answer = true;
                            }
                        }
                    }
                } else if (state.opponentCardWaiting) {
                    // The other side's card is out on its own turn; the tests mix that card's
                    // value with the first held card.
                    Card card = state.topCard;
                    if (state.playerTricksWon == state.opponentTricksWon) {
                        if (Rules.trickValue(card) <= 9 || isCardInRange(card, 10, 12) && rollDecision(round)) {
                            answer = true;
                        }
                    } else if (state.firstTrickWinner.equals("Maquina")) {
                        // Four alternatives: any held card at 11 or lower, a top card at 11 or
                        // lower, a passed roll with the top card at 12 to 15, or, with no roll, a
                        // first held card at 12 to 15.
                        if (hasCardAtMost(11) || Rules.trickValue(card) <= 11 || rollDecision(round) && isCardInRange(card, 12, 15) || isCardInRange(hand.get(0), 12, 15)) {
                            answer = true;
                        }
                    } else {
                        // Accepts when top and first held card are both 10 or lower, when a roll
                        // passes with top 12–13 and first held 10–11, or, with no roll, when top
                        // is 10–11 and first held 12–13.
                        if (Rules.trickValue(card) <= 10 && Rules.trickValue(hand.get(0)) <= 10 || rollDecision(round) && isCardInRange(card, 12, 13) && isCardInRange(hand.get(0), 10, 11) || isCardInRange(card, 10, 11) && isCardInRange(hand.get(0), 12, 13)) {
                            answer = true;
                        }
                    }
                } else if (state.playerTricksWon == state.opponentTricksWon) {
                    if (hasCardAtMost(11) || hasCardInRange(12, 15) && rollDecision(round)) {
                        answer = true;
                    }
                } else if (state.firstTrickWinner.equals("Maquina")) {
                    if (hasCardAtMost(11) || rollDecision( round) && handValue(state) < 30) {
                        answer = true;
                    }
                } else if (hasOnlyLowCards() || rollDecision(round) && hasWeakPair()) {
                    answer = true;
                }
                break;

            case 1:
                // A hand value of 36 or less accepts, 37 to 45 needs a roll, and over 45 refuses;
                // values 10, 12 and 18 sum to 40 and go to the roll.
                if (handValue(state) <= 45 && (handValue(state) <= 36 || rollDecision(round))) {
                    answer = true;
                }
                break;
        }
        return answer;
    }

    /**
     * Returns 0 when it cannot judge, otherwise 1 or -1 from a roll weighted by the share of
     * pairings the machine wins; callers treat 0 as no answer and go on to their own rules.
     */
    public final int predictOutcome(MatchState state) {
        int wins = 0;
        int losses = 0;
        int result;
        int victoryPercentage;

        // With no guessed cards left there is nothing to pair, so the result is 0 without a roll.
        if (pendingCards.size() == 0){
            result = 0;
        } else {
            // Copies keep pendingCards and hand unchanged while topCard is appended and fillMatrix
            // rotates the pending copy.
            ownPending = new ArrayList<>(pendingCards);
            ownHand = new ArrayList<>(hand);
            // An odd total means one side holds one card more, and topCard goes to the shorter
            // list so both match: hand 2 and pending 1 give pending 2, hand 1 and pending 2 give
            // hand 2.
            if ((hand.size() + pendingCards.size())%2 != 0){
                if (pendingCards.size() < hand.size()){
                    ownPending.add(state.topCard);
                } else
                    ownHand.add(state.topCard);
            }
            int totalCards = ownPending.size() + ownHand.size();
            // n*(n-1) rows for n guessed cards: 6 for 3, 2 for 2, and 0 for 1, which becomes a
            // single row.
            int pairNumber = ownPending.size() * ownPending.size() - ownPending.size();
            pairNumber = pairNumber == 0 ? 1 : pairNumber;
            handMatrix = new Card[pairNumber][totalCards];

            // Columns are written in pairs up to 2 * ownHand.size(), so all are filled when both
            // copies have equal length. For own cards X, Y, Z and guessed A, B, C, rows 0–2 pair
            // them as A,B,C then B,C,A then C,A,B, and rows 3–5 repeat B,C,A, C,A,B and A,B,C.
            for (int i = 0; i < ownHand.size(); i++) {
                fillMatrix(ownHand.get(i), ownPending, i * 2);
            }

            for (Card[] row : handMatrix) {
                int wonTricks = 0;
                int lostTricks = 0;
                for (int k = 0; k < row.length; k += 2) {
                    Card card1 = row[k];
                    Card card2 = row[k + 1];
                    // A guessed rank 1 is judged by bands: an own value under 6 wins, over 12
                    // loses, and 6 to 12 abandons the whole prediction with 0.
                    if (card2.rank == 1) {
                        if (Rules.trickValue(card1) < 6) {
                            wonTricks++;
                        } else if (Rules.trickValue(card1) > 12) {
                            lostTricks++;
                        } else {
                            return 0;
                        }
                    } else if (card2.rank == 7) {
                        // A guessed rank 7 uses wider bands: under 8 wins, over 16 loses, and 8 to
                        // 16 returns 0.
                        if (Rules.trickValue(card1) < 8) {
                            wonTricks++;
                        } else if (Rules.trickValue(card1) > 16) {
                            lostTricks++;
                        } else {
                            return 0;
                        }
                    } else if (card2.rank != 0) {
                        // Lower trickValue wins, as in canAnswerCard. An equal value goes to the
                        // machine only when state.playerIsMano is false.
                        if (Rules.trickValue(card1) < Rules.trickValue(card2) || Rules.trickValue(card1) == Rules.trickValue(card2) && !state.playerIsMano){
                            wonTricks++;
                        } else {
                            lostTricks++;
                        }
                    } else {
                        // A rank-0 slot holds no known card, so any row containing one leaves the
                        // outcome at 0.
                        return 0;
                    }
                }

                // state.opponentTricksWon is added to the tricks won. A row counts as a win only when
                // that sum is strictly greater than lostTricks.
                if ((state.opponentTricksWon + wonTricks) > lostTricks) {
                    wins++;
                } else {
                    losses++;
                }
            }
        // Each finished row adds exactly one to wins or losses, so the divisor is the row count
        // and never 0. Integer division truncates: 4 wins of 6 rows give 66.
        victoryPercentage = (wins * 100) / (wins + losses);
        // At 66, rolls 0..66 give 1, 67 in 100; even 0 percent still gives 1 on a roll of 0.
        result = rollPercent() <= victoryPercentage ? 1 : -1;
        }
        return result;
    }

    /**
     * Builds new lists rather than clearing, which also ends the sharing between pendingCards and
     * nextCards set up by finalizeCandidates. hand, muestraCard, thresholds and
     * TrickHistory.history are left as they are.
     */
    public final void reset() {
        playedCards = new ArrayList<>();
        pendingCards = new ArrayList<>();
        nextCards = new ArrayList<>();
        roundCount = 0;
        hasPrediction = false;
        trucoCalled = false;
        // candidateSets then stays null until receiveCall, so pruneCandidates, filterCandidates
        // and finalizeCandidates need receiveCall to run first.
        if (candidateSets != null) {
            candidateSets = null;
        }
    }

    /**
     * Drops every candidate containing a trump equal to card, and a trump of rank 12 is matched as
     * muestraCard instead. Does nothing when exactly one candidate remains on entry. When pruning
     * leaves exactly one, finalizeCandidates runs.
     */
    public final void pruneCandidates(Card card) {
        boolean found = false;
        Iterator<Card[]> iterator = candidateSets.iterator();

        // Only a trump of rank 12 is swapped; matching then relies on Card.equals against
        // muestraCard.
        if (Rules.isTrump(card) && card.rank == 12) {
            card = muestraCard;
        }

        if (candidateSets.size() != 1) {
            while (iterator.hasNext()) {
                Card[] candidate = iterator.next();
                // Only trump cards inside a candidate are compared, so an equal non-trump card
                // never removes it.
                for (Card candidateCard : candidate) {
                    if (Rules.isTrump(candidateCard) && candidateCard.equals(card)) {
                        found = true;
                        break;
                    }
                }
                // The flag is reset per candidate so one match removes only that candidate;
                // removal goes through the iterator so the scan of candidateSets stays valid.
                if (found) {
                    iterator.remove();
                    found = false;
                }
            }

            if (candidateSets.size() == 1) {
                finalizeCandidates();
            }
        }
    }

    /**
     * Puts the sole candidate's three cards in nextCards in place of any earlier guess, removes
     * one slot per played card, and then publishes the rest. Needs a non-empty candidateSets and
     * at least as many slots as played cards.
     */
    public final void finalizeCandidates(){
        // Clearing also empties pendingCards when it already is this same list.
        nextCards.clear();
        // Copies the candidate's Card references in order, rank-0 and suitless slots included.
        Collections.addAll(nextCards, candidateSets.get(0));

        if (playedCards.size() != 0) {
            // Falls back to the last empty slot, or to the first slot
            for (int i = 0; i < playedCards.size(); i++) {
                int slot = 0;
                Card jugada = playedCards.get(i);

                // A played trump of rank 12 is matched as muestraCard, as in the narrowing
                // methods.
                if (Rules.isTrump(jugada) && jugada.rank == 12)
                    jugada = muestraCard;

                for (int j = 0; j < nextCards.size(); j++) {
                    Card slotCard = nextCards.get(j);
                    // A rank-0 slot is remembered but the scan goes on, so a later match wins and,
                    // with none, the last rank-0 slot goes. A suitless slot matches any suit of
                    // its rank. For slots of rank 2, suitless 5 and 0, a played 5 removes index 1
                    // and a played 6 removes index 2.
                    if (slotCard.rank == 0)
                        slot = j;
                    else if (jugada.rank == slotCard.rank &&
                            (slotCard.suit.equals("") || jugada.suit.equals(slotCard.suit))){
                        slot = j;
                        break;
                    }
                }

                // With no match and no rank-0 slot seen, this removes index 0.
                nextCards.remove(slot);
            }
        }
        // pendingCards becomes this very list, which predictOutcome reads and the next call of
        // this method refills.
        pendingCards = nextCards;
        hasPrediction = true;
    }

    /**
     * Narrows candidateSets by one played card, and filters nothing once at most one candidate
     * remains. A trump keeps only the first candidate containing it. Any other card drops every
     * candidate ahead of the first one holding an equal trump or a non-trump of the same rank, and
     * keeps that one and all after it.
     */
    public final void filterCandidates(Card card) {
        int matchIndex = -1;

        // With one or no candidates left the list is untouched, and only the finalize check below
        // runs.
        if (candidateSets.size() > 1) {

            if (Rules.isTrump(card)) {
                if (card.rank == 12){
                    card = muestraCard;
                }
                boolean found = false;
                Card[] contenedor = null;
                // Every card of each candidate is compared, trump or not. When none holds the
                // card, the loop ends with contenedor on the last candidate, and that one is kept.
                for (int i = 0; i < candidateSets.size(); i++) {
                    contenedor = candidateSets.get(i);
                    for (Card candidateCard : contenedor) {
                        if (candidateCard.equals(card)) {
                            found = true;
                            break;
                        }
                    }
                    if (found) break;
                }
                // Clearing also clears TrickHistory.history, since candidateSets is that same
                // list.
                candidateSets.clear();
                candidateSets.add(contenedor);

            } else {
                for (int i = 0; i < candidateSets.size(); i++) {
                    Card[] candidate = candidateSets.get(i);

                    for (Card candidateCard : candidate) {
                        // A trump in the candidate must equal the played card; a non-trump needs
                        // only the same rank, whatever its suit, so suitless slots match.
                        if (Rules.isTrump(candidateCard) && candidateCard.equals(card)) {
                            matchIndex = i;
                            break;
                        }
                        if (!Rules.isTrump(candidateCard) && candidateCard.rank == card.rank) {
                            matchIndex = i;
                            break;
                        }
                    }
                    if (matchIndex != -1) break;
                }

            }
        }

        // matchIndex stays -1 after a trump, so this removal runs only for non-trump cards. A
        // match at index 2 removes indices 1 and 0.
        if (matchIndex != -1) {
            // Removing from the highest index down keeps the lower indices in place while the loop
            // runs.
            for (int j = matchIndex - 1; j >= 0; j--) {
                candidateSets.remove(j);
            }
        }

        // Finalizes only while nextCards is empty, so a prediction already made is not rebuilt by
        // later filtering.
        if (candidateSets.size() == 1 && nextCards.size() == 0){
            finalizeCandidates();
        }
    }
}
