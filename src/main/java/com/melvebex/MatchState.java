package com.melvebex;

public final class MatchState {

    public int round;
    public int playerTricks;
    public int cardsPlayed;
    public int playerPoints;
    public int opponentTricks;
    public int opponentPoints;
    public int playerGames;
    public int opponentGames;
    public int handsWon;
    public int lastPoints;
    public int roundPoints;
    public int dealer;
    public boolean playerTurn;
    public boolean singing;
    public boolean envidoCalled;
    public Card topCard;
    public String message;
    public int cardsDealt;
    public String playerName;
    public String opponentName;
    public boolean hasEnvido;
    public boolean flagY;
    public boolean flagZ;
    public boolean flagX;
    public String stateText;
    public int pendingPoints;

    /**
     * A fresh match starts at round 1 with every counter at zero, the player to move and envido
     * still callable.
     */
    public MatchState() {
        this.round = 1;
        this.playerTricks = 0;
        this.cardsPlayed = 0;
        this.playerPoints = 0;
        this.opponentTricks = 0;
        this.opponentPoints = 0;
        this.playerGames = 0;
        this.opponentGames = 0;
        this.handsWon = 0;
        this.lastPoints = 0;
        this.roundPoints = 0;
        // The dealer starts at 1, not 0.
        this.dealer = 1;
        this.playerTurn = true;
        this.singing = false;
        this.envidoCalled = false;
        // topCard starts as a blank rank-0 Card, not null, so its fields can be read before any
        // deal.
        this.topCard = new Card();
        this.message = "";
        this.cardsDealt = 0;
        this.playerName = "";
        this.opponentName = "";
        this.hasEnvido = false;
        this.flagY = false;
        this.flagZ = true;
        this.flagX = false;
        this.stateText = "";
        this.pendingPoints = 0;
    }
}
