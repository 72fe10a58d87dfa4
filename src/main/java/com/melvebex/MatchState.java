/*
 * Plain mutable record of one hand's truco, envido and flor bets and its trick state. Other code
 * reads and writes it directly through public fields, and the constructor sets the starting
 * values.
 */
package com.melvebex;

public final class MatchState {

    public int trucoPoints;
    /**
     * envidoStake and envidoUnpaidIfRefused both start at 0, with no bet made.
     */
    public int envidoStake;
    public int envidoUnpaidIfRefused;
    public int playerEnvidoPoints;
    public int opponentEnvidoPoints;
    public int playerFlorPoints;
    public int opponentFlorPoints;
    public int playerTrucoPoints;
    public int opponentTrucoPoints;
    public int playerTricksWon;
    public int opponentTricksWon;
    public int trickNumber;
    public boolean playerIsMano;
    public boolean playerCardWaiting;
    public boolean opponentCardWaiting;
    /**
     * Starts as a blank Card with rank 0 and an empty suit, not as null.
     */
    public Card topCard;
    /**
     * The string fields firstTrickWinner, lastTrucoCaller, florSinger and whoseTurn use the empty
     * string for no value instead of null.
     */
    public String firstTrickWinner;
    /**
     * Counts truco calls made, while trucoPoints holds what the hand is worth and starts at 1.
     */
    public int trucoCalls;
    public String lastTrucoCaller;
    public String florSinger;
    public boolean envidoSettled;
    public boolean trucoWaiting;
    public boolean envidoOffered;
    public boolean florSung;
    public String whoseTurn;
    public int pendingPoints;

    /**
     * A fresh hand is worth 1 truco point and starts in trick 1 with every counter at zero, the
     * player as mano and envido still offered.
     */
    public MatchState() {
        this.trucoPoints = 1;
        this.envidoStake = 0;
        this.envidoUnpaidIfRefused = 0;
        this.playerEnvidoPoints = 0;
        this.opponentEnvidoPoints = 0;
        this.playerFlorPoints = 0;
        this.opponentFlorPoints = 0;
        this.playerTrucoPoints = 0;
        this.opponentTrucoPoints = 0;
        this.playerTricksWon = 0;
        this.opponentTricksWon = 0;
        // The trick number starts at 1, not 0.
        this.trickNumber = 1;
        this.playerIsMano = true;
        this.playerCardWaiting = false;
        this.opponentCardWaiting = false;
        this.topCard = new Card();
        this.firstTrickWinner = "";
        this.trucoCalls = 0;
        this.lastTrucoCaller = "";
        this.florSinger = "";
        this.envidoSettled = false;
        this.trucoWaiting = false;
        this.envidoOffered = true;
        this.florSung = false;
        this.whoseTurn = "";
        this.pendingPoints = 0;
    }
}
