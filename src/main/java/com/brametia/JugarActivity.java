/*
 * Runs one truco match screen against a computer opponent. onCreate binds the views, computes
 * pixel positions from the saved screen size, deals the first hand through resetRound and
 * animateCardsToTable, and then play alternates between onTouch, where the player drags a card,
 * and delayedNextTurn, where the CPU's turn runs as a posted Runnable. Calls (envido, flor and
 * truco) go through button handlers and CPU methods such as cpuAnswerEnvido, resolveFlorCall and
 * trucoCall, all reading and writing session.state and the two scores in session. A hand ends
 * through afterCardPlayed, then nextHandStart, which calls settleRound, replaces session.state and
 * deals again. The order of steps depends on the delays posted on uiHandler, which onDestroy
 * clears.
 */
package com.brametia;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.melvebex.Card;
import com.melvebex.Deck;
import com.melvebex.MachinePlayer;
import com.melvebex.MatchState;
import com.melvebex.Options;
import com.melvebex.Rules;
import com.brametia.free.R;
import com.brametia.ui.Analytics;
import com.brametia.ui.PathAnimationView;
import com.brametia.ui.SoundEffects;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The one onTouch method serves all six card views and the score background, so every branch there
 * first checks which view was touched.
 */
public class JugarActivity extends Activity implements View.OnTouchListener {
    
    /**
     * Immersive full-screen flags. They are applied again whenever the system bars come back,
     * before each dialog, on resume and on focus.
     */
    int uiFlags;

    /**
     * Holds both match scores, the target score session.points, and the per-hand MatchState in
     * session.state, which nextHandStart replaces with a fresh one for every hand.
     */
    Options session;
    /**
     * The "DatosOpciones" preferences, read for the player's name and the saved screen size.
     */
    SharedPreferences prefs;
    private Analytics analytics;
    /**
     * Decides the CPU's calls and cards. resetRound points its hand at the same list as cpuHand,
     * so the cards that playCard removes also disappear from the CPU's hand.
     */
    private MachinePlayer cpuPlayer;

    /**
     * A new deck is built and shuffled in each resetRound, and seven cards are drawn from it per
     * hand.
     */
    private Deck deck;

    /**
     * Live hands: playCard removes a card when it is thrown. isInHand checks playerHand to tell a
     * held card view from one already on the table.
     */
    private List<Card> playerHand, cpuHand;
    /**
     * Copies taken right after dealing. Envido and flor scores are read from these, so cards
     * already played still count.
     */
    private List<Card> cpuHandSnapshot, playerHandSnapshot;
    /**
     * The seventh card drawn in dealCards; it is also stored in Rules.trumpCard so the Rules
     * methods use it.
     */
    private Card muestraCard;

    /**
     * Pixel positions. Most are computed in onCreate as percentages of screenWidth and
     * screenHeight. deckX, deckY and the bar rows (envidoBarShownY, tocarRowY, barHiddenY) come
     * from captureLayout once the views have a size. dealStep counts 1 to 7 through the deal.
     */
    private int dragOffsetX, dragOffsetY, dealStep, deckX, deckY, handX1, handX2, handX3, handY, 
    	        cpuCard1X, cpuCard2X, cpuCard3X, tableX1, tableX2, tableX3, tableY,
    	        cpuHandY, cardsPileX, cpuTableX1, cpuTableX2, cpuTableX3, cpuTableY,
    	        envidoBarShownY, tocarRowY, screenWidth, screenHeight, barHiddenY, cpuRowY;
    /**
     * Y that raiseHandCards lifts the hand cards to. onTouch also uses it when a dragged card is
     * dropped back in the hand.
     */
    int handRestY;
    /**
     * Hand totals written by settleRound and read by the two score Runnables built in onCreate.
     */
    int playerRoundPoints, cpuRoundPoints;
    private float muestraX, muestraY;
    /**
     * speakerLine is "<cpuName> dice", the dialog title used for the CPU's spoken answers.
     */
    private String cpuName, speakerLine;
    private String[] cpuNames = {"Rodrigo", "Camilo", "Martín", "Santiago", "Gastón", "Nicolás", "Fernando"};
    /**
     * cardsDealt stops the reposting deal loop. dragging is what onTouch returns. cpuTrucoPending
     * makes the next cpuTryTruco return false once after the CPU shouted during its own turn.
     * florCalledByCpu marks a CPU flor announced without a contest.
     */
    private boolean cardsDealt, dragging, cpuTrucoPending, florCalledByCpu;
    /**
     * Set when a call ends the match in the middle of a hand. resolveFlorCall, trucoCall and
     * showCpuPlayedCards check it before they continue the turn or deal again.
     */
    boolean gameOver;
    ImageView playerCard1, playerCard2, playerCard3;
    private ImageView cpuCard1, cpuCard2, cpuCard3, muestraView, deckView, scoreBackground;
    private LinearLayout mainBar, envidoBar, trucoBar, florBar;
    private TextView cpuCantoText, cpuGritoText, cpuTocoText, playerNameText, cpuNameText;
    private RelativeLayout rootLayout;
    RelativeLayout cpuPointsLayout, playerPointsLayout;
    Button envidoButton;
    private Button florButton, trucoButton, deckButton, menuButton,
                   gritarTrucoButton, gritarReTrucoButton, gritarValeCuatroButton, 
                   tocarQuieroEnvidoButton, tocarQuieroRealEnvidoButton, tocarQuieroFaltaEnvidoButton, 
                   gritarQuieroTrucoButton, gritarQuieroReTrucoButton, gritarQuieroValeCuatroButton,
                   cantarQuieroFlorButton, cantarQuieroFlorSecondButton, cantarQuieroConFlorEnvidoButton, 
                   cantarQuieroContraFlorButton, cantarNoQuieroFlorButton, aceptarEnvidoButton;
    private TableLayout envidoResponseTable, trucoResponseTable, florResponseTable;
    private LightingColorFilter grayFilter;
    /**
     * Card views in the order they were played this hand. Position 2, 4 and 6 (1-based) hold the
     * answering card of each trick, and enablePlayerCards enables those.
     */
    private List<View> playedCards;
    /**
     * Wrap the two score Runnables. They are started once in onCreate, and settleRound then calls
     * run() on them directly.
     */
    private Thread playLoopThread, sideThread;
    /**
     * uiHandler carries every delayed turn, deal and answer step; animHandler only carries the
     * deck raise in raiseHandCards. Both are cleared in onDestroy.
     */
    Handler uiHandler, animHandler;
    /**
     * Shared animator fields. Each method overwrites them before it starts, so they only hold the
     * most recent animation.
     */
    private ObjectAnimator xAnimator, yAnimator;
    AnimatorSet animSet;
    /**
     * Target points rebuilt in every resetRound from the int positions. homePoint is where
     * nextHandStart puts every card back before dealing.
     */
    private Point homePoint, handSlot1, handSlot2, handSlot3, 
                  cpuSlot1, cpuSlot2, cpuSlot3, 
                  tableSlot1, tableSlot2, tableSlot3, 
                  cpuTableSlot1, cpuTableSlot2, cpuTableSlot3;
    /**
     * Filled by playCard in the same call, so index i of cardPositions is the table slot of the
     * view whose id is at index i of cardIds. returnCardToHand relies on that pairing.
     */
    List<Point> cardPositions;
    List<Integer> cardIds;
    /**
     * Cards played this hand by both sides together, 1 to 6. playCard uses it to pick the table
     * slot and the view's child index.
     */
    private int cardsOnTable;

    Dialog dialog;
    AdView adView;
    View decorView;
    PathAnimationView cpuScoreView, playerScoreView;

    /**
     * layoutDone lets onWindowFocusChanged post its layout Runnable only once. pendingLayout gates
     * the work inside that Runnable. needsMeasure keeps captureLayout running on each focus until
     * it has run once.
     */
    private boolean layoutDone = false;
    private boolean pendingLayout = false;
    private boolean needsMeasure = true;

    /**
     * The bar or answer table currently slid into view. A tap on the score background brings it
     * back to the front, and ocultarBarra clears it.
     */
    View lastShownBar = null;

    /** Resolves a drawable resource name to a resource ID. */
    private int drawableIdFor(String name) {
        // Card names double as drawable names. getIdentifier returns 0 when no drawable of that
        // name exists.
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    /** Returns the card associated with a view's tag from the given hand/list. */
    private static Card cardForView(View view, List<Card> cards) {
        // Tags are set to Card.toString() when a card's face is shown, so the tag links a view
        // back to its Card.
        String tag = view.getTag().toString();

        Card matched = new Card();
        // Scans the whole list, so if two cards had the same text the later one wins. With no
        // match, the fresh Card built above is returned.
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).toString().equals(tag))
                matched = cards.get(i);
        }
        return matched;
    }

    /** Adds the accepted call's points and lets the CPU answer it. */
    private void tocarEnvidoWithPoints(int points, int unpaidIfRefused, String speakerText) {
        // If the CPU refuses this raise it still pays its own earlier call. Example: after the
        // CPU's ENVIDO (envidoStake 2, envidoUnpaidIfRefused 1), tocarQuieroRealEnvido makes them
        // 5 and 3, so a refusal pays the player 2.
        session.state.envidoStake += points;
        session.state.envidoUnpaidIfRefused = unpaidIfRefused;
        // The response table is hidden before cpuAnswerEnvido runs, because that call may slide
        // the same table back in 500 ms later with a counter-raise.
        ocultarBarra(envidoResponseTable);
        cpuAnswerEnvido(speakerText);
    }

    /** Starts the path animation for a score change of the given delta. */
    public static void showScoreChange(int points, PathAnimationView path) {
        // A zero change returns without touching the view. That is what happens when the score
        // threads first run in onCreate, with both round totals still 0.
        if (points != 0) {
            path.remainingSegments = points;
            path.animatePath();
        }
    }

    /** Shared handler for the player's ENVIDO / REAL ENVIDO / FALTA ENVIDO touch call. */
    private void playerTouchedCall(int points, String announcedCall) {
        Crashlytics.log("Jugador tocó " + announcedCall);
        session.state.envidoStake += points;
        // envidoUnpaidIfRefused is one less than the stake, so a refusal of a first call pays 1
        // point: ENVIDO 2 - 1, REAL ENVIDO 3 - 2. Clearing envidoOffered keeps envidoButton off in
        // updateTurnButtons.
        session.state.envidoUnpaidIfRefused = points - 1;
        session.state.envidoOffered = false;
        ocultarBarra(envidoBar);
        cpuAnswerEnvido(announcedCall);
    }

    /** Disables a view and fades it. */
    static void disableView(View view) {
        // Half alpha is the faded look of every disabled button and bar in this screen. enableView
        // restores full alpha.
        view.setEnabled(false);
        view.setAlpha(0.5f);
    }
    
    /**
     * Plays a card from a hand onto the table.
     *
     * @param selectedCard the card to play
     * @param sourceHand   the hand list from which the card is played
     * @param byCpu        true when the card goes to the CPU's row of table slots
     */
    private void playCard(View selectedCard, List<Card> sourceHand, boolean byCpu) {
        // The Card is removed from the model before any animation, so isInHand and the CPU's hand
        // no longer see it once this call returns.
        sourceHand.remove(cardForView(selectedCard, sourceHand));
        playedCards.add(selectedCard);
        Crashlytics.log("Se tiró: " + selectedCard.getTag());
        // The count covers both sides. Counts 1 and 2 go to slot 1, 3 and 4 to slot 2, and 5 and 6
        // to slot 3. Example: the CPU leads trick 2 after two cards, so the count becomes 3 and
        // the card flies to cpuTableSlot2.
        cardsOnTable++;
        animSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(selectedCard, "scaleX", 0.8f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(selectedCard, "scaleY", 0.8f);
        
        if (byCpu) {
            if (cardsOnTable == 1 || cardsOnTable == 2) {
                xAnimator = ObjectAnimator.ofFloat(selectedCard, "X", cpuTableSlot1.x);
                yAnimator = ObjectAnimator.ofFloat(selectedCard, "Y", cpuTableSlot1.y);
                cardPositions.add(cpuTableSlot1);
            } else if (cardsOnTable == 3 || cardsOnTable == 4) {
                xAnimator = ObjectAnimator.ofFloat(selectedCard, "X", cpuTableSlot2.x);
                yAnimator = ObjectAnimator.ofFloat(selectedCard, "Y", cpuTableSlot2.y);
                cardPositions.add(cpuTableSlot2);
            } else {
                xAnimator = ObjectAnimator.ofFloat(selectedCard, "X", cpuTableSlot3.x);
                yAnimator = ObjectAnimator.ofFloat(selectedCard, "Y", cpuTableSlot3.y);
                cardPositions.add(cpuTableSlot3);
            }
        } else {
            if (cardsOnTable == 1 || cardsOnTable == 2) {
                xAnimator = ObjectAnimator.ofFloat(selectedCard, "X", tableSlot1.x);
                yAnimator = ObjectAnimator.ofFloat(selectedCard, "Y", tableSlot1.y);
                cardPositions.add(tableSlot1);
            } else if (cardsOnTable == 3 || cardsOnTable == 4) {
                xAnimator = ObjectAnimator.ofFloat(selectedCard, "X", tableSlot2.x);
                yAnimator = ObjectAnimator.ofFloat(selectedCard, "Y", tableSlot2.y);
                cardPositions.add(tableSlot2);
            } else {
                xAnimator = ObjectAnimator.ofFloat(selectedCard, "X", tableSlot3.x);
                yAnimator = ObjectAnimator.ofFloat(selectedCard, "Y", tableSlot3.y);
                cardPositions.add(tableSlot3);
            }
        }
        
        // cardIds and cardPositions are appended in this same call, one entry each, which keeps
        // their indexes paired for returnCardToHand.
        cardIds.add(selectedCard.getId()); // stores each played card's id for later recall
        // The view is re-inserted at child index cardsOnTable. A ViewGroup draws its children in
        // index order, so the index sets which views this card is drawn over.
        ViewGroup layout = (ViewGroup) selectedCard.getParent();
        if (null != layout) {
            layout.removeView(selectedCard);
            layout.addView(selectedCard, cardsOnTable);
        }
                               
        // Cards played on an odd count stay disabled
        if (cardsOnTable % 2 != 0) {
            selectedCard.setEnabled(false);
        } else {
            selectedCard.setEnabled(true);
        }
            
        // The player's outer cards are tilted in hand; straighten them on the table
        if (selectedCard.getId() == R.id.imageViewCarta1) {
            ObjectAnimator rotate = ObjectAnimator.ofFloat(selectedCard, "rotation", -10f, 0f);
            animSet.playTogether(xAnimator, yAnimator, scaleX, scaleY, rotate);
        } else if (selectedCard.getId() == R.id.imageViewCarta3) {
            ObjectAnimator rotate = ObjectAnimator.ofFloat(selectedCard, "rotation", 10f, 0f);
            animSet.playTogether(xAnimator, yAnimator, scaleX, scaleY, rotate);
        } else {
            animSet.playTogether(xAnimator, yAnimator, scaleX, scaleY);
        }
            
        animSet.setInterpolator(new LinearInterpolator());
        // A throw takes 500 ms; the CPU's follow-up steps are posted later than that, so they
        // start after the card has landed.
        animSet.setDuration(500);
        animSet.start();
    }    
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jugar);

        // The listener below applies the flags again when the FULLSCREEN bit is cleared, which is
        // what happens when the system bars reappear.
        uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiFlags);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(uiFlags);
                }
            }
        });

        // The analytics helper, the crash reporter and the ad library are set up before any view
        // work. The ad library uses the app id string from resources.
        analytics = Analytics.getInstance(this);
        Fabric.with(this, new Crashlytics());
        Context context = this.getApplicationContext();
        String id = getResources().getString(R.string.id_aplicacion);
        MobileAds.initialize(context, id);
        // Options is built from the application context, so it does not keep a reference to this
        // activity.
        session = new Options(this.getApplicationContext());

        playerCard1 = (ImageView) findViewById(R.id.imageViewCarta1);
        playerCard2 = (ImageView) findViewById(R.id.imageViewCarta2);
        playerCard3 = (ImageView) findViewById(R.id.imageViewCarta3);
        cpuCard1 = (ImageView) findViewById(R.id.imageViewCartaMaq1);
        cpuCard2 = (ImageView) findViewById(R.id.imageViewCartaMaq2);
        cpuCard3 = (ImageView) findViewById(R.id.imageViewCartaMaq3); 
        deckView = (ImageView) findViewById(R.id.imageViewMazo);

        // All six card views and, further down, the score background share this activity's
        // onTouch.
        playerCard1.setOnTouchListener(this);
        playerCard2.setOnTouchListener(this);
        playerCard3.setOnTouchListener(this);
        cpuCard1.setOnTouchListener(this);
        cpuCard2.setOnTouchListener(this);
        cpuCard3.setOnTouchListener(this);
        muestraView = (ImageView) findViewById(R.id.imageViewMuestra);
        rootLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPadre);
        mainBar = (LinearLayout) findViewById(R.id.linearLayoutBarraPrincipal);
        envidoButton = (Button) findViewById(R.id.buttonEnvido);
        florButton = (Button) findViewById(R.id.buttonFlor);
        trucoButton = (Button) findViewById(R.id.buttonTruco);
        deckButton = (Button) findViewById(R.id.buttonMazo);
        menuButton = (Button) findViewById(R.id.buttonMenu);
        envidoBar = (LinearLayout) findViewById(R.id.linearLayoutEnvido);
        trucoBar = (LinearLayout) findViewById(R.id.linearLayoutTruco);
        gritarTrucoButton = (Button) findViewById(R.id.buttonGritarTruco);
        gritarReTrucoButton = (Button) findViewById(R.id.buttonGritarReTruco);
        gritarValeCuatroButton = (Button) findViewById(R.id.buttonGritarValeCuatro);
        florBar = (LinearLayout) findViewById(R.id.linearLayoutFlor);
        envidoResponseTable = (TableLayout) findViewById(R.id.tableLayoutTocarQuieroEnvido);
        cpuTocoText = (TextView) findViewById(R.id.textViewCPUTeToco);
        aceptarEnvidoButton = (Button) findViewById(R.id.buttonTocarQuieroEnv);
        tocarQuieroEnvidoButton = (Button) findViewById(R.id.buttonTocarQuieroEnvido);
        tocarQuieroRealEnvidoButton = (Button) findViewById(R.id.buttonTocarQuieroRealEnvido);
        tocarQuieroFaltaEnvidoButton = (Button) findViewById(R.id.buttonTocarQuieroFaltaEnvido);
        trucoResponseTable = (TableLayout) findViewById(R.id.tableLayoutGritarQuieroTruco);
        cpuGritoText = (TextView) findViewById(R.id.textViewCPUTeGrito);
        gritarQuieroTrucoButton = (Button) findViewById(R.id.buttonGritarQuieroTr);
        gritarQuieroReTrucoButton = (Button) findViewById(R.id.buttonGritarQuieroReTruco);
        gritarQuieroValeCuatroButton = (Button) findViewById(R.id.buttonGritarQuieroValeCuatro);
        florResponseTable = (TableLayout) findViewById(R.id.tableLayoutCantarQuieroFlor);
        cpuCantoText = (TextView) findViewById(R.id.textViewCPUTeCanto);
        cantarQuieroFlorButton = (Button) findViewById(R.id.buttonCantarQuieroFlo);
        cantarQuieroFlorSecondButton = (Button) findViewById(R.id.buttonCantarQuieroFlor);
        cantarQuieroConFlorEnvidoButton = (Button) findViewById(R.id.buttonCantarQuieroConFlorEnvido);
        cantarQuieroContraFlorButton = (Button) findViewById(R.id.buttonCantarQuieroContraFlor);
        cantarNoQuieroFlorButton = (Button) findViewById(R.id.buttonCantarNoQuieroFlor);
        scoreBackground = (ImageView) findViewById(R.id.imageViewFondoPuntos);
        scoreBackground.setOnTouchListener(this);
        Typeface chalkType = Typeface.createFromAsset(getAssets(), "fonts/chalkduster.ttf");
        Typeface avenirType = Typeface.createFromAsset(getAssets(), "fonts/avenir_next_ltpro_regular.otf");
        cpuCantoText.setTypeface(avenirType);
        cpuGritoText.setTypeface(avenirType);
        cpuTocoText.setTypeface(avenirType);

        playerNameText = (TextView) findViewById(R.id.textViewNombreJugador);
        cpuNameText = (TextView) findViewById(R.id.textViewNombreCPU);
        // An empty "Nombre" preference shows the default player name instead.
        prefs = getSharedPreferences("DatosOpciones", Context.MODE_PRIVATE);
        if (prefs.getString("Nombre", "").equals(""))
            playerNameText.setText("Jugador");
        else
            playerNameText.setText(prefs.getString("Nombre", ""));

        playerNameText.setTypeface(chalkType);
        cpuNameText.setTypeface(chalkType);

        cpuPointsLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPuntosCPU);
        playerPointsLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPuntosJugador);
        // Both score views are created in code, with transparent backgrounds, and added to their
        // points layouts. showScoreChange drives them later.
        cpuScoreView = new PathAnimationView(this);
        cpuScoreView.setBackgroundColor(Color.TRANSPARENT);
        cpuPointsLayout.addView(cpuScoreView);

        playerScoreView = new PathAnimationView(this);
        playerScoreView.setBackgroundColor(Color.TRANSPARENT);
        playerPointsLayout.addView(playerScoreView);

        // Score updaters; settleRound() runs them again after each hand
        Runnable playLoop = new Runnable() {
            @Override
            public void run() {
                showScoreChange(playerRoundPoints, playerScoreView);
            }
        };
        
        Runnable sideLoop = new Runnable() {
            @Override
            public void run() {
                showScoreChange(cpuRoundPoints, cpuScoreView);
            }
        };

        // Both threads start right away. With both round totals still 0, their first run returns
        // without animating. Later score updates come from settleRound calling run() on the same
        // objects.
        playLoopThread = new Thread(playLoop);
        sideThread = new Thread(sideLoop);

        playLoopThread.start();
        sideThread.start();

        // Built before resetRound because resetRound assigns cpuPlayer.hand. Its random generator
        // also picks the CPU name below.
        cpuPlayer = new MachinePlayer(this);

        // The size is read from the "Altura" and "Ancho" preferences. If either is missing (0),
        // the activity finishes and the process exits, because every position here is derived from
        // it.
        screenHeight = prefs.getInt("Altura", 0);
        screenWidth = prefs.getInt("Ancho", 0);

        if (screenHeight == 0 || screenWidth == 0) {
            finish();
            System.exit(0);
        }
        
        // Positions are percentages of the screen size
        tableX1 = percentOf(10.94f, screenWidth);
        // Example: screenWidth 1280 gives tableX2 = Math.round(1280 * 29.17 / 100) =
        // Math.round(373.376) = 373.
        tableX2 = percentOf(29.17f, screenWidth);
        tableX3 = percentOf(47.92f, screenWidth);
        tableY = percentOf(5.6f, screenHeight);
        cpuTableX1 = percentOf(13.54f, screenWidth);
        cpuTableX2 =  percentOf(31.77f, screenWidth);
        cpuTableX3 =  percentOf(50.52f, screenWidth);
        cpuTableY =  percentOf(0.9f, screenHeight);
        cardsPileX = percentOf(86.72f, screenWidth);
        handX1 = percentOf(25.31f, screenWidth);
        handX2 = percentOf(37.29f, screenWidth);
        handX3 = percentOf(49.27f, screenWidth);
        handY = percentOf(91.57f, screenHeight);
        // cpuHandY and cpuRowY are negative, so those rows lie above the layout's top edge.
        // Example: screenHeight 720 gives cpuHandY = Math.round(-373.968) = -374.
        cpuHandY = percentOf(-51.94f, screenHeight);
        handRestY = percentOf(58f, screenHeight);
        cpuRowY = percentOf(-22.31f, screenHeight);
        cpuCard1X = percentOf(17.45f, screenWidth);
        cpuCard2X = percentOf(34.64f, screenWidth);
        cpuCard3X = percentOf(51.82f, screenWidth);

        // Deals the first hand and builds the slot Points from the positions computed above, so it
        // has to come after them.
        resetRound();
        
        // Choose a random first name for the CPU
        int nameIndex = cpuPlayer.random.nextInt(cpuNames.length);
        cpuName = cpuNames[nameIndex]; // Select CPU name
        speakerLine = cpuName + " dice";
        cpuNameText.setText(cpuName); 
        
        // Starts the deal loop in animateCardsToTable at playerCard1.
        dealStep = 1;

        dragOffsetX = 0;
        dragOffsetY = 0;
        dragging = false;
        // Handler() binds to the looper of the thread that creates it, which is the main thread
        // here. All the posted turn and animation steps therefore run on the UI thread.
        uiHandler = new Handler();
        animHandler = new Handler();
        // The multiply/add color filter that disableHeldCards and onTouch put on held cards that
        // cannot be played.
        grayFilter = new LightingColorFilter(0xFF888888, 0xFF000000);

        // Every bar and answer table starts with its buttons disabled. mostrarBarra,
        // slideRespondTable and the show methods enable only the buttons that fit the moment.
        disableButtonsIn(envidoBar);
        disableButtonsIn(florBar);
        disableButtonsIn(trucoBar);
        disableButtonsIn(envidoResponseTable);
        disableButtonsIn(florResponseTable);
        disableButtonsIn(trucoResponseTable);
        // Uncaught exceptions are logged, then handed on to the default handler set before (the
        // crash reporter's or the system's), which reports them and ends the process. A later
        // game screen keeps the handler that an earlier one set, so no chain of them grows.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Crashlytics.log("Se cayó");
                if (previousHandler != null)
                    previousHandler.uncaughtException(thread, throwable);
            }
        };
        // The class check recognises a handler installed by an earlier instance of this screen,
        // whose anonymous class is the same one.
        if (previousHandler == null || previousHandler.getClass() != crashHandler.getClass())
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // The first start begins the deal here, so a later resume cannot deal again.
        animateCardsToTable(false, false);
    }  // onCreate

    /** Enables every button found inside an action-bar layout. */
    private static void enableButtonsIn(LinearLayout actionBar) {
        // Only direct Button children of the bar are enabled; other views in it are left as they
        // are.
        for (int i = 0; i < actionBar.getChildCount(); i++) {
            if (actionBar.getChildAt(i) instanceof Button)
                enableView((Button)actionBar.getChildAt(i));
        }
    }

    /** Enables the accept button of the given call row. */
    private void enableTableButton(TableLayout calls) {
        // Enables the child at index 3 of the table's second row for the truco table, and at index
        // 4 for the envido and flor tables.
        enableView(((LinearLayout)calls.getChildAt(1)).getChildAt(calls.equals(trucoResponseTable) ? 3 : 4));
    }

    /** The CPU raises the player's envido with the given call. */
    private void showCpuEnvidoRaise(String call) {
        // Unlike showCpuEnvido, this counts one more exchange in cpuPlayer.roundCount, since it
        // answers a call of the player.
        cpuPlayer.roundCount++;
        cpuTocoText.setText(cpuName + " te tocó " + call + "...");
        session.state.envidoOffered = false;
        // FALTA ENVIDO cannot be raised further, so the three raise buttons go off; any other call
        // lets the player raise with any of them.
        if (call.equals("FALTA ENVIDO")) {
            disableView(tocarQuieroEnvidoButton);
            disableView(tocarQuieroRealEnvidoButton);
            disableView(tocarQuieroFaltaEnvidoButton);
        } else {
            enableView(tocarQuieroEnvidoButton);
            enableView(tocarQuieroRealEnvidoButton);
            enableView(tocarQuieroFaltaEnvidoButton);
        }
        enableTableButton(envidoResponseTable);
        enableView(aceptarEnvidoButton);
        slideRespondTable(envidoResponseTable);
    }

    /** Disables every card; grays out the held ones or clears their filters. */
    private void setCardsEnabled(boolean grayOut) {
        // All six views are disabled either way. With grayOut true, disableHeldCards also grays
        // the held cards. With false, the filters are cleared on all three player cards, held or
        // not.
        playerCard1.setEnabled(false);
        playerCard2.setEnabled(false);
        playerCard3.setEnabled(false);
        cpuCard1.setEnabled(false);
        cpuCard2.setEnabled(false);
        cpuCard3.setEnabled(false);
        if (grayOut) {
            disableHeldCards();
        } else {
            playerCard1.clearColorFilter();
            playerCard2.clearColorFilter();
            playerCard3.clearColorFilter();
        }
    }

    /** Resolves an intermediate turn step depending on whose turn it is. */
    private void resolveSingingStep(boolean playerIsMano, int step) {
        // Step 1 gives the move to the side flagged by playerIsMano without changing it. Step 2
        // flips playerIsMano, so the side that did not lead the previous hand leads this one.
        if (playerIsMano) {
            // Reached on the first deal (step 1), after a tied trick from resolveHandOutcome (step
            // 1), and for each later hand (step 2) with the previous hand's playerIsMano. Example:
            // the player led last hand, so step 2 gives the CPU the lead after 1500 ms.
            if (step == 1) {
                enablePlayerCards();
                session.state.whoseTurn = "Jugador";
            }
            if (step == 2) {
                session.state.playerIsMano = false;
                session.state.whoseTurn = "Maquina";
                // Locks the player's controls before the CPU turn is posted, so nothing can be
                // played during the delay.
                lockAllButtons();
                delayedNextTurn(1500);
            }
        } else {
            if (step == 1) {
                lockAllButtons();
                session.state.whoseTurn = "Maquina";
                delayedNextTurn(1000);
            }
            if (step == 2) {
                session.state.playerIsMano = true;
                session.state.whoseTurn = "Jugador";
                // The player's cards come back only after 1 s, once the deal animations are over.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enablePlayerCards();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Animates all hand cards from the deck to their target positions, then deals the muestra.
     *
     * @param nextHand     true when the next hand starts right after dealing
     * @param playerStarts true if the player plays first
     */
    private void animateCardsToTable(final boolean nextHand, final boolean playerStarts) {
        // Cards are disabled for the whole deal. updateTurnButtons or enablePlayerCards enables
        // them again when the turn is given.
        setCardsEnabled(false);

        // Posted first after 700 ms and then every 250 ms until cardsDealt is true. Steps 1 to 6
        // alternate player and CPU cards, so the seventh run comes at 700 + 6 * 250 = 2200 ms.
        Runnable r = new Runnable() {
            public void run() {
                ImageView thisCard = null;

                switch (dealStep) {
                case 1:
                    thisCard = playerCard1;
                    break;
                case 2:
                    thisCard = cpuCard1;
                    break;
                case 3:
                    thisCard = playerCard2;
                    break;
                case 4:
                    thisCard = cpuCard2;
                    break;
                case 5:
                    thisCard = playerCard3;
                    break;
                case 6:
                    thisCard = cpuCard3;
                    break;
                case 7:
                    // Step 7 sets dealStep to 0 so that the increment below makes it 1. That both
                    // skips the animation block on this run and leaves the next deal ready to
                    // start with playerCard1.
                    dealStep = 0;
                    cardsDealt = true;
                    // The cards have been dealt to screen, so show them properly
                    playerCard1.setImageResource(drawableIdFor(playerHand.get(0).toString()));
                    playerCard1.setTag(playerHand.get(0).toString());
                    playerCard2.setImageResource(drawableIdFor(playerHand.get(1).toString()));
                    playerCard2.setTag(playerHand.get(1).toString());
                    playerCard3.setImageResource(drawableIdFor(playerHand.get(2).toString()));
                    playerCard3.setTag(playerHand.get(2).toString());
                    muestraView.setImageResource(drawableIdFor(muestraCard.toString()));

                    // After dealing the cards, deal the 'muestra' from the deck pile
                    xAnimator = ObjectAnimator.ofFloat(muestraView, "X", cardsPileX);
                    xAnimator.setDuration(500);
                    xAnimator.start();

                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            raiseHandCards();
                        }
                    }, 500);

                    // Restore raise to front for cards and buttons
                    raiseView(playerCard1);
                    raiseView(playerCard2);
                    raiseView(playerCard3);
                    raiseView(mainBar);

                    // The next hand flips the lead through step 2. The first deal instead uses
                    // step 1 after 1 s with the current playerIsMano.
                    if (nextHand) {
                        resolveSingingStep(playerStarts, 2);
                    }

                    else
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resolveSingingStep(session.state.playerIsMano, 1);
                            }
                        }, 1000);
                }
                dealStep++;
                // Reached for steps 1 to 6. thisCard was chosen in the switch, and the matching
                // slot Point gives its target.
                if (dealStep != 1) { // Skipped right after the last card has been dealt
                    SoundEffects.playDealSound();
                    xAnimator = null;
                    yAnimator = null;
                    animSet = new AnimatorSet();
                    Point thisPoint = new Point();
                    if (thisCard == playerCard1) {
                        thisPoint = handSlot1;
                    }
                    else if (thisCard == playerCard2) {
                        thisPoint = handSlot2;
                    }
                    else if (thisCard == playerCard3) {
                        thisPoint = handSlot3;
                    }
                    else if (thisCard == cpuCard1) {
                        thisPoint = cpuSlot1;
                    }
                    else if (thisCard == cpuCard2) {
                        thisPoint = cpuSlot2;
                    }
                    else if (thisCard == cpuCard3) {
                        thisPoint = cpuSlot3;
                    }
                    xAnimator = ObjectAnimator.ofFloat(thisCard, "X", thisPoint.x);
                    yAnimator = ObjectAnimator.ofFloat(thisCard, "Y", thisPoint.y);
                    animSet.playTogether(xAnimator, yAnimator);
                    animSet.setInterpolator(new LinearInterpolator());
                    animSet.setDuration(400);
                    animSet.start();
                }

                // cardsDealt goes true at step 7, which ends the reposting. resetRound sets it
                // back to false for the next hand.
                if (!cardsDealt)
                    uiHandler.postDelayed(this, 250); // deal the next card
            } // run
        };    // r

        uiHandler.postDelayed(r, 700);
    }

    /** Resolves an accepted envido call; true when the game ends. */
    private boolean resolveEnvido(String descarto, String opcion) {
        // Scores come from the dealt snapshots, so cards already thrown still count toward the
        // envido.
        int puntos = Rules.envidoScore(playerHandSnapshot); // toma los puntos del jugador
        int cpuPuntos = Rules.envidoScore(cpuHandSnapshot);
        boolean partidaFinalizada = false;

        String partidaDetalle = "";

        int ganador = 0;
        // The side flagged by playerIsMano wins ties. ENVIDO and REAL ENVIDO pay the accumulated
        // stake (envidoStake); FALTA ENVIDO pays faltaEnvidoPoints.
        if (puntos > cpuPuntos ||
            (puntos == cpuPuntos && session.state.playerIsMano)) {
            ganador = 0;
            if (opcion.equals("ENVIDO"))
                session.state.playerEnvidoPoints = session.state.envidoStake;
            if (opcion.equals("REAL ENVIDO"))
                session.state.playerEnvidoPoints = session.state.envidoStake;
            if (opcion.equals("FALTA ENVIDO")) {
                session.state.playerEnvidoPoints = faltaEnvidoPoints();
            }

            // Both sub-branches add the same points; the mano flag only changes the message. When
            // the match would end, settleRound runs first so the scores include these points
            // before the end dialog.
            if (session.state.playerIsMano) {
                if (session.playerScore + session.state.playerEnvidoPoints >= session.points) {
                    settleRound();
                    partidaFinalizada = true;
                    partidaDetalle = descarto + "Tus " + puntos + " son buenas. " +
                                     "\n!Felicitaciones, Ganaste!";
                }
                else
                    partidaDetalle = descarto + "Tus " + puntos + " son buenas";
            }
            else {
                if (session.playerScore + session.state.playerEnvidoPoints >= session.points) {
                    settleRound();
                    partidaFinalizada = true;
                    partidaDetalle = descarto + "Tus " + puntos + " son mejores que mis " +
                                     cpuPuntos + ". \n!Felicitaciones, Ganaste!";
                }
                else {
                    partidaDetalle = descarto + "Tus " + puntos + " son mejores que mis " +
                                     cpuPuntos;
                }
            }
        } else {
            ganador = 1;

            if (opcion.equals("ENVIDO"))
                session.state.opponentEnvidoPoints = session.state.envidoStake;
            if (opcion.equals("REAL ENVIDO"))
                session.state.opponentEnvidoPoints = session.state.envidoStake;
            if (opcion.equals("FALTA ENVIDO"))
                session.state.opponentEnvidoPoints = faltaEnvidoPoints();
            if (session.state.playerIsMano) {
                if (session.opponentScore + session.state.opponentEnvidoPoints >= session.points) {
                    settleRound();
                    partidaDetalle = descarto + "Mis " + cpuPuntos + " son mejores que tus " + puntos +
                                     "\n" + "Una lástima... ¡Perdiste!";
                    partidaFinalizada = true;
                }
                else {
                    partidaDetalle = descarto + "Mis " + cpuPuntos + " son mejores que tus " + puntos;
                }
            } else {
                if (session.opponentScore + session.state.opponentEnvidoPoints >= session.points) {
                    settleRound();
                    partidaDetalle = descarto + "Mis " + cpuPuntos + " son mejores." + "\n"
                                    + "Una lástima... ¡Perdiste!";
                    partidaFinalizada = true;
                } else {
                    partidaDetalle = descarto + "Mis " + cpuPuntos + " son mejores";
                }
            }
        }
        // When the CPU wins the match here, its remaining cards are revealed under the end dialog.
        if (partidaFinalizada) {
            gameOver = true;
            if (ganador != 0)
                showCpuPlayedCards();
            showDialog("Partida finalizada", partidaDetalle, false);
        } else {
            // The condition comes down to playerIsMano or the player having more points. In those
            // cases the player's envido score is passed to cpuPlayer.receiveCall with the muestra.
            if (session.state.playerIsMano ||
                puntos > cpuPuntos || (puntos == cpuPuntos && session.state.playerIsMano)) {
                 cpuPlayer.receiveCall(puntos, muestraCard, "Envido");
            }
            if (playerHandSnapshot.size() == 2)
                cpuPlayer.pruneCandidates(session.state.topCard);
            showDialog(speakerLine, partidaDetalle, false);
        }
        return partidaFinalizada;
    }
    
    /** Returns percents from total i.e. 77% of 700 is 539 */
    private static int percentOf(float percent, int total) {
        // The float product is rounded to the nearest int, so negative percentages give negative
        // positions, as with cpuHandY.
        return Math.round(total * percent / 100);
    }

    /** Moves a card back to the table position it was played to. */
    private void returnCardToHand(View view) {
        animSet = new AnimatorSet();

        int index = 0;
        // If the view id is not found, index stays 0 and the first played card's slot is used.
        // cardPositions.get needs at least one played card.
        for (int i = 0; i < cardIds.size(); i++) {
            if (view.getId() == cardIds.get(i)) {
                index = i;
                break;
            }
        }

        Point point = cardPositions.get(index);
        xAnimator = ObjectAnimator.ofFloat(view, "X", point.x);
        yAnimator = ObjectAnimator.ofFloat(view, "Y", point.y);

        animSet.playTogether(xAnimator, yAnimator);
        animSet.setInterpolator(new LinearInterpolator());
        // A 100 ms snap, shorter than a throw, since the card only returns to where it already
        // lay.
        animSet.setDuration(100);
        animSet.start();
    }

    /** Returns true if the named card is still part of the player's hand. */
    private boolean isInHand(String cardTag) {
        // Compares Card.toString() with the view's tag. That only works once step 7 of the deal
        // has set the tags.
        for (Card c : playerHand) {
            if (c.toString().equals(cardTag))
                return true;
        }
        return false;
    }

    /** Passes the turn to the CPU after a delay; the CPU may sing, play, or respond to calls. */
    private void delayedNextTurn(int delay) {
        // The player's controls are locked before the delay, so nothing can be pressed while the
        // CPU's step waits.
        disableHeldCards();
        hideAllActionButtons();

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Card cartaJugada;

                // state.playerCardWaiting is true while a player card waits for the CPU's answer.
                // The trick number (1 to 3) picks which CPU card view is played.
                boolean playerCardWaiting = session.state.playerCardWaiting;
                int trickNumber = session.state.trickNumber;
                MachinePlayer cpuPlayer = JugarActivity.this.cpuPlayer;
                MatchState state = session.state;

                if (playerCardWaiting) {
                    // The answering card is chosen before any call. If a call returns early, the
                    // card is not played; the handlers that answer the call call delayedNextTurn
                    // again, because whoseTurn is still not "Jugador", and the card is chosen
                    // anew.
                    cartaJugada = cpuPlayer.chooseCard(state, state.topCard);
                    if (trickNumber == 1) {
                        if (canSingEnvido()) {
                            if (cpuTryEnvido()) {
                                return;
                            }
                        } else if (!state.florSung) {
                            if (cpuTryFlor()) {
                                return;
                            }
                            // If the CPU's 3 flor points already reach session.points, the hand
                            // closes without a card and the match ends.
                            if (florCalledByCpu) {
                                state.opponentFlorPoints = 3;
                                if (session.opponentScore + 3 >= session.points) {
                                    afterCardPlayed(0);
                                    return;
                                }
                            }
                        }
                    } else {
                        // cpuTrucoPending is set so that when the player's answer calls
                        // delayedNextTurn again, cpuTryTruco clears it and returns false, and the
                        // CPU plays a card instead of shouting again.
                        if (cpuTryTruco()) {
                            cpuTrucoPending = true;
                            return;
                        }
                    }
                } else {
                    if (trickNumber == 1) {
                        if (canSingEnvido()) {
                            if (cpuTryEnvido())
                                return;
                        }
                        else if (!state.florSung) {
                            if (cpuTryFlor()) {
                                return;
                            }
                            if (florCalledByCpu) {
                                state.opponentFlorPoints = 3;
                                if (session.opponentScore + 3 >= session.points) {
                                    afterCardPlayed(0);
                                    return;
                                }
                            }
                        }
                    }
                    else {
                        if (cpuTryTruco()) {
                            cpuTrucoPending = true;
                            return;
                        }
                    }
                    Crashlytics.log("Maquina tira primero");
                    int turn = state.trickNumber;
                    cartaJugada = new Card();
                    // In trick 1 the CPU leads the strongest card, skipping it once if it is a
                    // trump. In trick 2 it leads the strongest when no trick has a winner yet
                    // (firstTrickWinner empty), otherwise the weakest. In trick 3 it leads the
                    // last.
                    if (turn == 1) {
                        cartaJugada = Rules.strongestCard(cpuPlayer.hand);
                        // The copy leaves the hand itself untouched. The strongest card of the
                        // other two is led, and the trump stays in the hand.
                        if (Rules.isTrump(cartaJugada)) {
                            List<Card> cards = new ArrayList<>(cpuPlayer.hand.size());
                            for (int i = 0; i < cpuPlayer.hand.size(); i++) {
                                cards.add(cpuPlayer.hand.get(i));
                            }
                            cards.remove(Rules.indexOf(cartaJugada, cpuPlayer.hand));
                            cartaJugada = Rules.strongestCard(cards);
                        }
                    }
                    else if (turn == 2) {
                        if (state.firstTrickWinner.equals("")) {
                            cartaJugada = Rules.strongestCard(cpuPlayer.hand);
                        } else {
                            cartaJugada = Rules.weakestCard(cpuPlayer.hand);
                        }
                    }
                    else if (turn == 3) {
                        cartaJugada = Rules.strongestCard(cpuPlayer.hand);
                    }
                }

                ImageView thisTable = null;
                // trickNumber was read before any change, so trick 1 uses cpuCard1, trick 2
                // cpuCard2 and trick 3 cpuCard3. Setting the tag here lets cardForView find the
                // Card inside playCard.
                switch (trickNumber) {
                case 1:
                    cpuCard1.setImageResource(drawableIdFor(cartaJugada.toString()));
                    cpuCard1.setTag(cartaJugada.toString());
                    thisTable = cpuCard1;
                    break;
                case 2:
                    cpuCard2.setImageResource(drawableIdFor(cartaJugada.toString()));
                    cpuCard2.setTag(cartaJugada.toString());
                    thisTable = cpuCard2;
                    break;
                case 3:
                    cpuCard3.setImageResource(drawableIdFor(cartaJugada.toString()));
                    cpuCard3.setTag(cartaJugada.toString());
                    thisTable = cpuCard3;
                    break;
                }
                disableHeldCards();

                // Toggles pendingPoints between 0 and 1 on each CPU card; any other value is left
                // unchanged.
                if (session.state.pendingPoints == 1)
                    session.state.pendingPoints = 0;
                else if (session.state.pendingPoints == 0)
                    session.state.pendingPoints = 1;

                // The CPU's card goes to its own row of table slots through the same slot-by-count
                // rule as the player's.
                playCard(thisTable, cpuHand, true);
                if (playerCardWaiting) {
                    cpuTrucoPending = false;
                    // After the increment, trickNumber - 1 is the trick just finished. Example: in
                    // trick 1 it becomes 2, and trickNumber - 1 == 1 records firstTrickWinner.
                    session.state.trickNumber++;
                    hideEnvidoAndFlor();
                    session.state.playerCardWaiting = false;
                    session.state.opponentCardWaiting = false;

                    // The player's card that onTouch stored in topCard before this turn was
                    // posted.
                    Card previousCard = session.state.topCard;
                    session.state.topCard = cartaJugada;
                    // The lower trickValue wins the trick. opponentTricksWon counts the CPU's tricks
                    // and playerTricksWon the player's. Two wins end the hand, and firstTrickWinner
                    // keeps the first trick's winner.
                    if (Rules.trickValue(cartaJugada) < Rules.trickValue(previousCard)) { 
                        // La carta de la maquina gana la baza
                        if (session.state.trickNumber - 1 == 1)
                            session.state.firstTrickWinner = "Maquina";
                        session.state.opponentTricksWon++;
                            if (session.state.opponentTricksWon == 2) { // termina la mano
                                // The CPU takes the truco points at stake (trucoPoints).
                                session.state.opponentTrucoPoints = session.state.trucoPoints;
                                // With an uncontested CPU flor, the cards are revealed straight
                                // away. showCpuPlayedCards then posts nextHandStart, skipping
                                // afterCardPlayed.
                                if (florCalledByCpu) {
                                    showCpuPlayedCards();
                                } else
                                    afterCardPlayed(1750);
                            } else {
                                // The CPU won the trick and leads the next one. playerCardWaiting
                                // is now false, so the next run takes the leading branch.
                                delayedNextTurn(1000);
                            }
                    } else if (Rules.trickValue(cartaJugada) == Rules.trickValue(previousCard)) { 
                        // Ambas cartas tienen el mismo valor
                        resolveHandOutcome();
                    } else { // La carta del jugador gana la baza
                        if (session.state.trickNumber - 1 == 1)
                            session.state.firstTrickWinner = "Jugador";
                        session.state.playerTricksWon++;
                        if (session.state.playerTricksWon == 2) { // termina la mano
                            session.state.playerTrucoPoints = session.state.trucoPoints;
                            afterCardPlayed(1760);
                        } else {
                            session.state.whoseTurn = "Jugador";
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The player won the trick and leads the next one. Cards come
                                    // back after 600 ms, once the CPU's throw animation is over.
                                    enablePlayerCards();
                                }
                            }, 600);
                        }
                    }
                } else {
                    // The CPU led. opponentCardWaiting marks that a CPU card waits for the player's
                    // answer, which onTouch checks on the next drop.
                    session.state.opponentCardWaiting = true;
                    session.state.playerCardWaiting = false;
                    session.state.topCard = cartaJugada;
                    session.state.whoseTurn = "Jugador";
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enablePlayerCards();
                        }
                    }, 600);
                }
            }
        }, delay);
    }

    /** Enables a view and makes it fully opaque. */
    private static void enableView(View view) {
        view.setEnabled(true);
        view.setAlpha(1.0f);
    }

    /** Shows the CPU's envido call and the buttons to answer it. */
    private void showCpuEnvido(String call) {
        // The CPU's opening call. The text follows the pattern cpuName + " te tocó " + call +
        // "...", which quieroEnvido parses back by length.
        cpuTocoText.setText(cpuName + " te tocó " + call + "...");
        session.state.envidoOffered = false;
        if (call.equals("FALTA ENVIDO")) {
            disableEnvidoRaiseButtons();
        } else {
            enableView(tocarQuieroEnvidoButton);
            enableView(tocarQuieroRealEnvidoButton);
            enableView(tocarQuieroFaltaEnvidoButton);
        }
        enableView(aceptarEnvidoButton);
        enableTableButton(envidoResponseTable);
        slideRespondTable(envidoResponseTable);
    }

    /** Keeps copies of both hands as they were dealt. */
    private void snapshotHands() {
        // Both copies are filled in the same loop, so both hands must have the same size. That
        // holds right after dealCards, with three cards each.
        playerHandSnapshot = new ArrayList<>(playerHand.size());
        cpuHandSnapshot = new ArrayList<>(cpuHand.size());
        for (int i = 0; i < playerHand.size(); i++) {
            playerHandSnapshot.add(playerHand.get(i));
            cpuHandSnapshot.add(cpuHand.get(i));
        }
    }

    /** Disables every button of a bar or of the answer row of a table. */
    private static void disableButtonsIn(View view) {
        // TableLayout is a subclass of LinearLayout, so it has to be tested first. Only the
        // table's second row is scanned, while a plain bar has all its direct Button children
        // disabled.
        if (view instanceof TableLayout) {
            LinearLayout row = (LinearLayout) ((TableLayout) view).getChildAt(1);
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i) instanceof Button)
                    disableView((Button) row.getChildAt(i));
            }
        } else if (view instanceof LinearLayout) {
            LinearLayout actionBar = (LinearLayout) view;
            for (int i = 0; i < actionBar.getChildCount(); i++) {
                if (actionBar.getChildAt(i) instanceof Button)
                    disableView((Button) actionBar.getChildAt(i));
            }
        }
    }

    /** The CPU shouts TRUCO, RETRUCO or VALE CUATRO. */
    private void cpuShoutTruco(String grito) {
        // The count goes up before the buttons are chosen. After TRUCO (1) the player may answer
        // with RETRUCO, after RETRUCO (2) with VALE CUATRO, and after VALE CUATRO (3) no raise is
        // offered.
        session.state.trucoCalls++;
        cpuGritoText.setText(cpuName + " te gritó " + grito + "...");
        session.state.lastTrucoCaller = "Maquina";
        // Once truco is shouted, envido is closed for the player.
        disableView(envidoButton);
        session.state.envidoOffered = false;
        enableView(gritarQuieroTrucoButton);
        disableView(gritarQuieroReTrucoButton);
        disableView(gritarQuieroValeCuatroButton);
        enableTableButton(trucoResponseTable);
        if (session.state.trucoCalls == 1)
            enableView(gritarQuieroReTrucoButton);
        if (session.state.trucoCalls == 2)
            enableView(gritarQuieroValeCuatroButton);
        switch (grito) {
        case "TRUCO":
            session.state.trucoPoints = 2;
            break;
        case "RETRUCO":
            session.state.trucoPoints = 3;
            break;
        case "VALE CUATRO":
            session.state.trucoPoints = 4;
            break;
        default:
            break;
        }
        Crashlytics.log("Maquina gritó " + grito);
        slideRespondTable(trucoResponseTable);
        disableHeldCards();
    }

    /** Deals three cards to each player and turns the muestra. */
    private void dealCards() {
        // Alternate draws give each side three cards; the muestra is the seventh card drawn.
        for (int i = 0; i < 3; i++) {
            playerHand.add(deck.draw());
            cpuHand.add(deck.draw());
        }
        muestraCard = deck.draw();
        String playerCards = playerHand.get(0).toString() + "," + playerHand.get(1).toString() + "," + playerHand.get(2).toString();
        String cpuCards = cpuHand.get(0).toString() + "," + cpuHand.get(1).toString() + "," + cpuHand.get(2).toString();
        Crashlytics.log("Muestra: " + muestraCard.toString());
        Crashlytics.log("Cartas Jugador: " + playerCards);
        Crashlytics.log("Cartas Maquina: " + cpuCards);
        // A static field, so every Rules call in this hand uses this muestra until the next
        // dealCards.
        Rules.trumpCard = muestraCard;
    }

    /** Slides a bar or answer table into view and locks the rest of the controls. */
    private void slideRespondTable(View bar) {
        // All three answer tables slide to tocarRowY, which captureLayout measures from the envido
        // table. The held cards are grayed until the answer hides the table again.
        raiseView(bar);
        raiseView(mainBar);
        lastShownBar = bar;
        hideAllActionButtons();
        setCardsEnabled(true);
        yAnimator = ObjectAnimator.ofFloat(bar, "Y", tocarRowY);
        yAnimator.setDuration(250);
        yAnimator.start();
    }

    /** The CPU answers a flor call of the player. */
    private void resolveFlorCall(String canto) {
        boolean quiere = true;
        Crashlytics.log("Se llamo a decideFlor");
        int cpuFlor = Rules.florScore(cpuHand);
        cpuPlayer.roundCount++;
        enableFlorButtons();
        // With FLOR, or when 3 points would not end the match for the player, the CPU decides
        // below. Otherwise quiere stays true and the call is compared at once. Example: points 30,
        // player 28, CON FLOR ENVIDO gives 31 ≥ 30, so it is accepted.
        if (canto.equals("FLOR") || session.playerScore + 3 < session.points) {
            switch (canto) {
            case "FLOR":
                if (cpuPlayer.decideContraFlor(cpuFlor, false)) {
                    cpuCantoText.setText(cpuName + " te cantó CONTRAFLOR AL RESTO...");
                    enableView(cantarNoQuieroFlorButton);
                    disableView(cantarQuieroContraFlorButton);
                    disableView(cantarQuieroConFlorEnvidoButton);
                    disableView(cantarQuieroFlorSecondButton);
                } else if (cpuPlayer.decideFlorEnvido(cpuFlor)) {
                    cpuCantoText.setText(cpuName + " te cantó CON FLOR ENVIDO...");
                    enableView(cantarNoQuieroFlorButton);
                    disableView(cantarQuieroConFlorEnvidoButton);
                    disableView(cantarQuieroFlorSecondButton);
                } else {
                    // After four exchanges (roundCount 4 or more) the CPU stops answering with the
                    // table and only says its flor, and the player's turn resumes.
                    if (cpuPlayer.roundCount >= 4) {
                        showDialog(speakerLine, "La mía es FLOR...", false);
                        updateTurnButtons();
                        return;
                    }
                    cpuCantoText.setText(cpuName + " te cantó LA MÍA ES FLOR...");
                    disableView(cantarQuieroFlorButton);
                    disableView(cantarNoQuieroFlorButton);
                }
                // Each FLOR answer ends by showing the table and returning, so the result is
                // settled later by the player's answer button.
                slideRespondTable(florResponseTable);
                return;
            case "CON FLOR ENVIDO":
                if (cpuPlayer.decideContraFlor(cpuFlor, false)) {
                    cpuCantoText.setText(cpuName + " te cantó CONTRAFLOR AL RESTO...");
                    disableView(cantarQuieroContraFlorButton);
                    disableView(cantarQuieroConFlorEnvidoButton);
                    disableView(cantarQuieroFlorSecondButton);
                    enableView(cantarNoQuieroFlorButton);
                    slideRespondTable(florResponseTable);
                    return;
                }
                quiere = cpuPlayer.decideFlorEnvido(cpuFlor);
                break;
            case "CONTRAFLOR AL RESTO":
                quiere = cpuPlayer.decideContraFlor(cpuFlor, true);
                break;
            default:
                quiere = false;
                break;
            }
        }
        // A refusal gives the player 3 flor points; an acceptance compares the flores in
        // announceFlorResult.
        if (quiere) {
            announceFlorResult(canto);
        } else {
            session.state.playerFlorPoints = 3;
            showDialog(speakerLine, "¡NO QUIERO!", false);
        }
        // The turn goes back to the side named in florSinger, the one that sang.
        if (!gameOver) {
            if (session.state.florSinger.equals("Jugador"))
                updateTurnButtons();
            else
                delayedNextTurn(1000);
        }
    }

    /** Enables the main-bar buttons that fit the current state of the hand. */
    final void updateTurnButtons() {
        // A player holding flor that has not been sung (florSung false) must sing it first. Only
        // the flor button is enabled and the held cards are locked.
        if (!session.state.florSung && Rules.hasFlor(playerHandSnapshot)) {
            // Truco and the deck button stay off too, so the flor has to be sung before anything
            // else.
            disableView(envidoButton);
            enableView(florButton);
            disableView(trucoButton);
            disableView(deckButton);
            disableHeldCards();
            session.state.envidoOffered = false;
        } else {
            disableView(florButton);
            enableView(deckButton);
            enableView(menuButton);
            // envidoOffered gates the envido button, which is offered only in the first trick.
            if (session.state.envidoOffered && session.state.trickNumber == 1)
                enableView(envidoButton);
            else
                disableView(envidoButton);
            // lastTrucoCaller names the side that may not raise next. cpuShoutTruco sets "Maquina"
            // so the player can answer with a raise. When the CPU accepts, "Jugador" is set, and
            // then only cpuTryTruco may raise. trucoPoints of 4 is the top level.
            if (!session.state.lastTrucoCaller.equals("Jugador") && session.state.trucoPoints != 4)
                enableView(trucoButton);
            else
                disableView(trucoButton);
            enableHeldCards();
        }
    }

    /** Brings a view to the front of the table. */
    private void raiseView(View view) {
        // The root is invalidated before bringToFront so the new drawing order shows on the next
        // pass.
        rootLayout.invalidate();
        view.bringToFront();
    }

    /** Compares both flores once a flor call is accepted; true when the game ends. */
    private boolean announceFlorResult(String canto) {
        Crashlytics.log("Se llamo de a enviaMensajeFlor");
        // Uses the snapshots, so a flor still counts after its cards are thrown.
        int playerFlor = Rules.florScore(playerHandSnapshot);
        int cpuFlor = Rules.florScore(cpuHandSnapshot);
        boolean partidaFinalizada;
        boolean mostrarCartas = false;
        String partidaDetalle;

        // The side flagged by playerIsMano wins ties. FLOR pays 3, CON FLOR ENVIDO 5, and
        // CONTRAFLOR AL RESTO Rules.contraFlorPoints. The player's gain goes to playerFlorPoints
        // and the CPU's to opponentFlorPoints.
        if (playerFlor > cpuFlor || (playerFlor == cpuFlor && session.state.playerIsMano)) {
            if (canto.equals("FLOR"))
                session.state.playerFlorPoints = 3;
            if (canto.equals("CON FLOR ENVIDO"))
                session.state.playerFlorPoints = 5;
            if (canto.equals("CONTRAFLOR AL RESTO"))
                session.state.playerFlorPoints = Rules.contraFlorPoints(session.playerScore,
                                                                      session.opponentScore, session.points);
            // As in resolveEnvido, the mano flag only changes the message text; the points are the
            // same.
            if (session.state.playerIsMano) {
                if (session.playerScore + session.state.playerFlorPoints >= session.points) {
                    settleRound();
                    partidaDetalle = "Quiero!\nTus " + playerFlor + " son buenas. \n¡Felicitaciones, Ganaste!";
                    partidaFinalizada = true;
                } else {
                    partidaDetalle = "Quiero!\nTus " + playerFlor + " son buenas.";
                    partidaFinalizada = false;
                }
            } else if (session.playerScore + session.state.playerFlorPoints >= session.points) {
                settleRound();
                partidaDetalle = "Quiero!\nTus " + playerFlor + " son mejores que mis " + cpuFlor +
                                 ". \n¡Felicitaciones, Ganaste!";
                partidaFinalizada = true;
            } else {
                partidaDetalle = "Quiero!\nTus " + playerFlor + " son mejores que mis " + cpuFlor + ".";
                partidaFinalizada = false;
            }
        } else {
            if (canto.equals("FLOR"))
                session.state.opponentFlorPoints = 3;
            if (canto.equals("CON FLOR ENVIDO"))
                session.state.opponentFlorPoints = 5;
            if (canto.equals("CONTRAFLOR AL RESTO"))
                session.state.opponentFlorPoints = Rules.contraFlorPoints(session.playerScore,
                                                                   session.opponentScore, session.points);
            if (session.state.playerIsMano) {
                if (session.opponentScore + session.state.opponentFlorPoints >= session.points) {
                    settleRound();
                    partidaDetalle = "Quiero!\nMis " + cpuFlor + " son mejores que tus " + playerFlor +
                                     ". \nUna lástima... ¡Perdiste!";
                    partidaFinalizada = true;
                    mostrarCartas = true;
                } else {
                    partidaDetalle = "Quiero!\nMis " + cpuFlor + " son mejores que tus " + playerFlor + ".";
                    partidaFinalizada = false;
                }
            } else if (session.opponentScore + session.state.opponentFlorPoints >= session.points) {
                settleRound();
                partidaDetalle = "Quiero!\nMis " + cpuFlor + " son mejores.\nUna lástima... ¡Perdiste!";
                partidaFinalizada = true;
                mostrarCartas = true;
            } else {
                partidaDetalle = "Quiero!\nMis " + cpuFlor + " son mejores.";
                partidaFinalizada = false;
            }
        }
        // When the CPU wins the match, its cards are shown after the end dialog is opened.
        if (partidaFinalizada) {
            gameOver = true;
            showDialog("Partida finalizada", partidaDetalle, false);
            if (mostrarCartas)
                showCpuPlayedCards();
        } else {
            // The condition comes down to playerIsMano or the player's flor being higher; in those
            // cases the player's flor score goes to cpuPlayer.receiveCall.
            if (session.state.playerIsMano ||
                playerFlor > cpuFlor || (playerFlor == cpuFlor && session.state.playerIsMano)) {
                cpuPlayer.receiveCall(playerFlor, muestraCard, "Flor");
            }
            if (playerHandSnapshot.size() == 2)
                cpuPlayer.pruneCandidates(session.state.topCard);
            showDialog(speakerLine, partidaDetalle, false);
        }
        return partidaFinalizada;
    }

    /** Disables the CPU's card views. */
    private void disableCpuCards() {
        // Only disables the views; their images and positions stay as they are.
        cpuCard1.setEnabled(false);
        cpuCard2.setEnabled(false);
        cpuCard3.setEnabled(false);
    }

    /** The CPU answers an envido call of the player: accepts, refuses or raises it. */
    private void cpuAnswerEnvido(String call) {
        // One more exchange in the envido, which limits how long the CPU keeps raising.
        cpuPlayer.roundCount++;
        int puntos = Rules.envidoScore(cpuHandSnapshot);
        // A CPU flor overrides the envido. The CPU gets 3 flor points in opponentFlorPoints, and
        // florSung marks the flor as sung.
        if (Rules.hasFlor(cpuHandSnapshot)) {
            session.state.envidoOffered = false;
            session.state.florSung = true;
            session.state.opponentFlorPoints = 3;
            showDialog(speakerLine, "Tengo FLOR, ¡Atrevido!", false);
            // The envido button is disabled right away, and updateTurnButtons then leaves it off
            // because envidoOffered is now false.
            envidoButton.setEnabled(false);
            updateTurnButtons();
        } else {
            boolean quiere;
            // envidoStake is what an acceptance plays for, and envidoStake minus
            // envidoUnpaidIfRefused is what a refusal pays. If a refusal alone already brings the
            // player to session.points, refusing gains nothing, so the CPU accepts.
            if (session.playerScore + session.state.envidoStake - session.state.envidoUnpaidIfRefused >= session.points) {
                quiere = true;
            } else if (call.equals("FALTA ENVIDO")) {
                // FALTA ENVIDO cannot be raised, so the CPU only accepts or refuses, through
                // decideFaltaEnvido with its second argument true.
                quiere = cpuPlayer.decideFaltaEnvido(puntos, true);
            } else if (cpuPlayer.rollPercent() > 70 && envidoWorthIt()) {
                // A raise is shown 500 ms later: until then the player may not act
                lockAllButtons();
                if (cpuPlayer.decideFaltaEnvido(puntos, false)) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showCpuEnvidoRaise("FALTA ENVIDO");
                        }
                    }, 500);
                    // After this raise a refusal pays the stake before the raise. Example: a
                    // player ENVIDO (2 and 1) becomes envidoStake 4 and envidoUnpaidIfRefused 2, so
                    // a refusal gives the CPU 2. An accepted FALTA ENVIDO is paid by
                    // faltaEnvidoPoints, not by envidoStake.
                    session.state.envidoStake += 2;
                    session.state.envidoUnpaidIfRefused = 2;
                    return;
                }

                // Aggressive CPUs compare a roll of 0 to 99 with a threshold picked by score band.
                // Example: 29 points falls in 28 to 30, so REAL ENVIDO is raised when roll >=
                // thresholds[2]; 34 and above uses thresholds[20].
                int roll = cpuPlayer.random.nextInt(100);
                boolean raiseReal;
                if (cpuPlayer.isAggressive()) {
                    if (puntos > 23) {
                        if (puntos >= 24 && puntos <= 27) {
                            raiseReal = roll >= cpuPlayer.thresholds[1];
                        } else if (puntos >= 28 && puntos <= 30) {
                            raiseReal = roll >= cpuPlayer.thresholds[2];
                        } else if (puntos >= 31 && puntos <= 33) {
                            raiseReal = roll >= cpuPlayer.thresholds[3];
                        } else if (puntos < 34) {
                            raiseReal = false;
                        } else {
                            raiseReal = roll >= cpuPlayer.thresholds[20];
                        }
                    } else {
                        raiseReal = false;
                    }
                } else {
                    raiseReal = false;
                }
                if (raiseReal) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showCpuEnvidoRaise("REAL ENVIDO");
                        }
                    }, 500);
                    // From a player ENVIDO (2) the stake becomes 5 with envidoUnpaidIfRefused 3,
                    // so a refusal by the player pays the CPU 2.
                    session.state.envidoStake += 3;
                    session.state.envidoUnpaidIfRefused = 3;
                    return;
                }

                // A new roll for the ENVIDO raise, with bands that start lower (20 and under uses
                // thresholds[0]).
                int roll2 = cpuPlayer.random.nextInt(100);
                boolean raiseEnvido;
                if (cpuPlayer.isAggressive()) {
                    if (puntos <= 20) {
                        raiseEnvido = roll2 >= cpuPlayer.thresholds[0];
                    } else if (puntos >= 21 && puntos <= 25) {
                        raiseEnvido = roll2 >= cpuPlayer.thresholds[1];
                    } else if (puntos >= 26 && puntos <= 29) {
                        raiseEnvido = roll2 >= cpuPlayer.thresholds[2];
                    } else if (puntos >= 30 && puntos <= 32) {
                        raiseEnvido = roll2 >= cpuPlayer.thresholds[3];
                    } else if (puntos >= 33) {
                        raiseEnvido = roll2 >= cpuPlayer.thresholds[20];
                    } else {
                        raiseEnvido = false;
                    }
                } else {
                    raiseEnvido = false;
                }
                if (raiseEnvido) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showCpuEnvidoRaise("ENVIDO");
                        }
                    }, 500);
                    // From a player ENVIDO (2) the stake becomes 4 with envidoUnpaidIfRefused 2,
                    // so a refusal pays the CPU 2.
                    session.state.envidoStake += 2;
                    session.state.envidoUnpaidIfRefused = 2;
                    return;
                }
                // Having entered the raise branch, a CPU that picks neither raise refuses the
                // call.
                quiere = false;
            } else {
                quiere = cpuPlayer.decideEnvido(puntos);
            }
            // envidoSettled closes envido for the rest of the hand through canSingEnvido.
            session.state.envidoSettled = true;
            session.state.envidoOffered = false;
            if (quiere) {
                if (resolveEnvido("QUIERO!\n", call)) {
                    return;
                }
            } else {
                // Example: a refused player ENVIDO (stake 2, unpaid 1) gives the player 1 point.
                session.state.playerEnvidoPoints = session.state.envidoStake - session.state.envidoUnpaidIfRefused;
                showDialog(speakerLine, "¡NO QUIERO!", false);
            }
            // The turn goes back to whoever held it when the call was made.
            if (session.state.whoseTurn.equals("Jugador"))
                updateTurnButtons();
            else
                delayedNextTurn(1000);
        }
    }

    /** Disables the buttons that raise the CPU's envido. */
    private void disableEnvidoRaiseButtons() {
        disableView(tocarQuieroEnvidoButton);
        disableView(tocarQuieroRealEnvidoButton);
        disableView(tocarQuieroFaltaEnvidoButton);
    }

    /** The player sings a flor call. */
    private void playerCantaFlor(String canto) {
        Crashlytics.log("Jugador cantó Flor");
        // The flor bar is hidden first, since the CPU may answer with the answer table.
        ocultarBarra(florBar);
        session.state.florSinger = "Jugador";
        cpuPlayer.roundCount++;
        session.state.florSung = true;
        // The flor is contested only when no CPU card waits for an answer and the CPU's live hand
        // has flor. Otherwise the player takes 3 points without a contest.
        if (!session.state.opponentCardWaiting && Rules.hasFlor(cpuHand)) {
            resolveFlorCall(canto);
        } else {
            if (session.playerScore + 3 >= session.points) {
                // A winning uncontested flor adds its 3 points straight to playerScore here rather
                // than through settleRound.
                showScoreChange(3, playerScoreView);
                session.playerScore += 3;
                gameOver = true;
                showDialog("Partida finalizada", "¡Felicitaciones, Ganaste!", false);
            } else {
                session.state.playerFlorPoints = 3;
                updateTurnButtons();
            }
        }
    }

    /** Disables the envido and flor buttons. */
    private void hideEnvidoAndFlor() {
        disableView(envidoButton);
        disableView(florButton);
    }

    /** Locks buttons and cards while the CPU plays. */
    private void lockAllButtons() {
        // Covers the main bar, the held cards and the CPU card views, so the player can do nothing
        // during the CPU's posted step.
        hideAllActionButtons();
        disableHeldCards();
        disableCpuCards();
    }

    /** Gives the turn to the player. */
    final void enablePlayerCards() {
        // updateTurnButtons also enables the held cards, unless an unsung flor keeps them locked.
        updateTurnButtons();
        // Enables the second card of each trick, matching playCard, so a dragged table card can
        // snap back to its slot.
        for (int i = 1; i <= playedCards.size(); i++) {
            if (i % 2 == 0)
                ((ImageView) playedCards.get(i - 1)).setEnabled(true);
        }
    }

    /** Enables the cards still in the player's hand. */
    private void enableHeldCards() {
        // Each card view is enabled and un-grayed only while its tag is still in playerHand; cards
        // on the table are left alone.
        if (isInHand(playerCard1.getTag().toString())) {
            playerCard1.setEnabled(true);
            playerCard1.clearColorFilter();
        }
        if (isInHand(playerCard2.getTag().toString())) {
            playerCard2.setEnabled(true);
            playerCard2.clearColorFilter();
        }
        if (isInHand(playerCard3.getTag().toString())) {
            playerCard3.setEnabled(true);
            playerCard3.clearColorFilter();
        }
    }

    /** Disables and grays out the cards still in the player's hand. */
    private void disableHeldCards() {
        // Mirrors enableHeldCards: only cards still held are disabled and grayed, so table cards
        // keep their look.
        if (isInHand(playerCard1.getTag().toString())) {
            playerCard1.setEnabled(false);
            playerCard1.setColorFilter(grayFilter);
        }
        if (isInHand(playerCard2.getTag().toString())) {
            playerCard2.setEnabled(false);
            playerCard2.setColorFilter(grayFilter);
        }
        if (isInHand(playerCard3.getTag().toString())) {
            playerCard3.setEnabled(false);
            playerCard3.setColorFilter(grayFilter);
        }
    }

    /** Lifts the player's cards to their resting place and tilts the outer ones. */
    private void raiseHandCards() {
        animSet = new AnimatorSet();
        // All three cards lift to handRestY together, and the outer two tilt so the hand fans out.
        ObjectAnimator lift1 = ObjectAnimator.ofFloat(playerCard1, "Y", handRestY);
        ObjectAnimator lift2 = ObjectAnimator.ofFloat(playerCard2, "Y", handRestY);
        ObjectAnimator lift3 = ObjectAnimator.ofFloat(playerCard3, "Y", handRestY);
        ObjectAnimator tilt1 = ObjectAnimator.ofFloat(playerCard1, "rotation", 0f, -10f);
        ObjectAnimator tilt3 = ObjectAnimator.ofFloat(playerCard3, "rotation", 0f, 10f);
        animSet.playTogether(lift1, lift2, lift3, tilt1, tilt3);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.setDuration(500);
        animSet.start();
        // At 550 ms, just after the 500 ms lift, the deck is brought in front again.
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                raiseView(deckView);
            }
        }, 550);
    }

    /** Clears the table state and deals a new hand. */
    private void resetRound() {
        // The table state is cleared before the deal, so playCard counts from zero and
        // returnCardToHand only sees this hand's cards.
        cardsOnTable = 0;
        cardIds = new ArrayList<>();
        cardPositions = new ArrayList<>();
        playedCards = new ArrayList<>();
        cardsDealt = false;
        cpuTrucoPending = false;
        florCalledByCpu = false;
        // The slots are rebuilt from the positions computed in onCreate. The CPU slots reuse the
        // player's hand X values on the row at cpuHandY.
        handSlot1 = new Point(handX1, handY);
        handSlot2 = new Point(handX2, handY);
        handSlot3 = new Point(handX3, handY);
        cpuSlot1 = new Point(handX1, cpuHandY);
        cpuSlot2 = new Point(handX2, cpuHandY);
        cpuSlot3 = new Point(handX3, cpuHandY);
        tableSlot1 = new Point(tableX1, tableY);
        tableSlot2 = new Point(tableX2, tableY);
        tableSlot3 = new Point(tableX3, tableY);
        cpuTableSlot1 = new Point(cpuTableX1, cpuTableY);
        cpuTableSlot2 = new Point(cpuTableX2, cpuTableY);
        cpuTableSlot3 = new Point(cpuTableX3, cpuTableY);
        // deckX and deckY come from captureLayout. During the call from onCreate, before any
        // layout, they still hold 0.
        homePoint = new Point(deckX, deckY);
        deck = new Deck();
        playerHand = new ArrayList<>();
        cpuHand = new ArrayList<>();
        deck.shuffle();
        dealCards();
        snapshotHands();
        // The CPU gets the same list object as cpuHand, so cards removed in playCard leave its
        // hand too.
        cpuPlayer.hand = cpuHand;
    }

    /** Adds the points of the hand to both scores and updates the score views. */
    private void settleRound() {
        // Each side's hand total is the sum of its truco, envido and flor points.
        // Example: the player wins a TRUCO hand (2) and the CPU refused an ENVIDO (1), so
        // playerRoundPoints is 3.
        playerRoundPoints = session.state.playerTrucoPoints + session.state.playerEnvidoPoints + session.state.playerFlorPoints;
        cpuRoundPoints = session.state.opponentTrucoPoints + session.state.opponentEnvidoPoints + session.state.opponentFlorPoints;
        // Round points add to the match scores here. Nothing in this method clears the per-hand
        // fields; nextHandStart replaces session.state afterwards.
        session.playerScore += playerRoundPoints;
        session.opponentScore += cpuRoundPoints;
        // run() executes each Runnable right here on the calling thread, without starting a
        // thread, so both score views animate before this method returns.
        playLoopThread.run();
        sideThread.run();
    }

    /** Shows and loads the banner ad once. */
    void loadAd() {
        // The view is looked up and loaded only on the first call; later calls do nothing.
        if (adView == null) {
            adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
        }
    }

    /** Settles a trick that ended in a tie. */
    private void resolveHandOutcome() {
        // A tie in trick 1 counts a trick for each side, so the next trick decides, and the mano
        // side leads it.
        if (session.state.trickNumber - 1 == 1) {
            session.state.playerTricksWon++;
            session.state.opponentTricksWon++;
            resolveSingingStep(session.state.playerIsMano, 1);
        } else if (session.state.trickNumber - 1 == 2 && session.state.firstTrickWinner.equals("")) {
            resolveSingingStep(session.state.playerIsMano, 1);
        } else if (session.state.trickNumber - 1 == 3 && session.state.firstTrickWinner.equals("")) {
            // Three tied tricks go to the mano side, which takes the truco points.
            if (session.state.playerIsMano)
                session.state.playerTrucoPoints = session.state.trucoPoints;
            else
                session.state.opponentTrucoPoints = session.state.trucoPoints;
            afterCardPlayed(1750);
        } else {
            // Otherwise the winner of the first trick takes the hand. Example: the player won
            // trick 1 and trick 2 ties, so the player takes trucoPoints and afterCardPlayed(1760)
            // runs.
            if (session.state.firstTrickWinner.equals("Jugador"))
                session.state.playerTrucoPoints = session.state.trucoPoints;
            if (session.state.firstTrickWinner.equals("Maquina"))
                session.state.opponentTrucoPoints = session.state.trucoPoints;
            afterCardPlayed(1760);
        }
    }

    /** Returns true while envido may still be sung in this hand. */
    private boolean canSingEnvido() {
        boolean puede = true;
        // Envido closes once it has been settled (envidoSettled) or when either hand has flor. Both
        // cases clear envidoOffered so the envido button stays off.
        if (!session.state.envidoSettled) {
            // Envido stays open until it is settled, unless either dealt hand has flor.
            if (Rules.hasFlor(cpuHandSnapshot) || Rules.hasFlor(playerHandSnapshot)) {
                session.state.envidoOffered = false;
                puede = false;
            }
        } else {
            session.state.envidoOffered = false;
            puede = false;
        }
        return puede;
    }

    /** Lets the CPU call ENVIDO, REAL ENVIDO or FALTA ENVIDO; true when it does. */
    private boolean cpuTryEnvido() {
        boolean canta = true;
        int puntos = Rules.envidoScore(cpuHandSnapshot);
        // Every first call leaves envidoStake - envidoUnpaidIfRefused at 1, which is what a refusal
        // pays. That holds for ENVIDO 2/1, REAL ENVIDO 3/2 and FALTA ENVIDO F/F-1.
        if (cpuPlayer.decideFaltaEnvido(puntos, false)) {
            // showCpuEnvido is called before the stake changes, which is fine because it only sets
            // up the texts and buttons.
            showCpuEnvido("FALTA ENVIDO");
            session.state.envidoStake += faltaEnvidoPoints();
            session.state.envidoUnpaidIfRefused = faltaEnvidoPoints() - 1;
        } else if (cpuPlayer.decideEnvido(puntos)) {
            if (cpuPlayer.rollPercent() > 70) {
                showCpuEnvido("REAL ENVIDO");
                session.state.envidoStake += 3;
                session.state.envidoUnpaidIfRefused = 2;
            } else {
                showCpuEnvido("ENVIDO");
                session.state.envidoStake += 2;
                session.state.envidoUnpaidIfRefused = 1;
            }
        } else {
            canta = false;
        }
        // The exchange is counted and the main bar is locked. Raises are offered only when
        // envidoWorthIt says more points are worth playing for.
        if (canta) {
            Crashlytics.log("Maquina tocó envido");
            cpuPlayer.roundCount++;
            hideAllActionButtons();
            if (!envidoWorthIt())
                disableEnvidoRaiseButtons();
        }
        return canta;
    }

    /** Points a falta envido is worth for the leading player. */
    private int faltaEnvidoPoints() {
        Crashlytics.log("Entro a puntosFaltaEnvido");
        int points = session.points;
        int playerScore = session.playerScore;
        int opponentScore = session.opponentScore;
        // Example: points 30, player 18, CPU 22, so the leader needs 8 and falta envido is worth
        // 8. Equal scores use the opponent's, which gives the same value.
        return playerScore > opponentScore ? points - playerScore : points - opponentScore;
    }

    /** Lets the CPU sing its flor; true when the player has to answer it. */
    private boolean cpuTryFlor() {
        if (Rules.hasFlor(cpuHandSnapshot)) {
            // All flor answer buttons are enabled first; the lines below then disable the ones
            // that do not fit a bare FLOR.
            enableFlorButtons();
            session.state.florSinger = "Maquina";
            session.state.florSung = true;
            cpuPlayer.roundCount++;
            // The CPU waits for an answer only when the player also has flor. Otherwise the flor
            // is announced, the turn goes on, and the caller sets its 3 points in
            // opponentFlorPoints.
            if (Rules.hasFlor(playerHandSnapshot)) {
                cpuCantoText.setText(cpuName + " te cantó FLOR...");
                disableView(cantarQuieroFlorButton);
                disableView(cantarNoQuieroFlorButton);
                slideRespondTable(florResponseTable);
                return true;
            }
            Crashlytics.log("Maquina cantó Flor");
            showDialog(speakerLine, "FLOR", false);
            disableView(envidoButton);
            // florCalledByCpu makes delayedNextTurn record 3 flor points and makes a CPU hand win
            // reveal the cards at once.
            florCalledByCpu = true;
        }
        return false;
    }

    /** Enables all of the flor answer buttons. */
    private void enableFlorButtons() {
        enableView(cantarQuieroFlorButton);
        enableView(cantarQuieroFlorSecondButton);
        enableView(cantarQuieroConFlorEnvidoButton);
        enableView(cantarQuieroContraFlorButton);
        enableView(cantarNoQuieroFlorButton);
    }

    /** Lets the CPU Truco - Choose to Truco, go Truco or respond to Truco. */
    private boolean cpuTryTruco() {
        boolean wantsToTruco;
        // The flag is used once: the call right after a CPU shout returns false and clears it.
        if (cpuTrucoPending) {
            cpuTrucoPending = false;
            wantsToTruco = false;
        } else {
            // When the player's score plus the current truco points already reaches
            // session.points, the CPU wants to shout whenever fewer than three calls have been
            // made, without any further checks.
            if (session.playerScore + session.state.trucoPoints >= session.points) {
                if (session.state.trucoCalls < 3)
                    wantsToTruco = true;
                else
                    wantsToTruco=false;
            }
            else {
                MachinePlayer cpuPlayer = JugarActivity.this.cpuPlayer;
                MatchState state = session.state;
                int cpuTurn = state.trickNumber;
                int handPosition = state.trucoCalls;
                Crashlytics.log("Maquina grita Truco");
                int prediction = 0;
                // A prediction of 1 or -1 decides; 0, or no prediction, falls back to the rules
                // per trick below.
                if (cpuPlayer.hasPrediction) {  // Take a look at the results of prediction
                    prediction = cpuPlayer.predictOutcome(state);
                }
                if (prediction == 1) {
                    wantsToTruco = true;
                } else if (prediction == -1) {
                    wantsToTruco = false;
                } else {
                // The CPU never starts truco in trick 1; it only considers it in its own turn of
                // trick 2 or 3.
                switch (cpuTurn) {
                case 1:
                    wantsToTruco = false;
                    break;
                case 2:
                    if (state.whoseTurn.equals("Maquina")) {
                        if (state.playerCardWaiting) {
                            Card topCard = state.topCard;
                            if (state.playerTricksWon == state.opponentTricksWon) {
                                // && binds tighter than ||, so the last alternative is the roll
                                // together with a player card of trickValue above 9.
                                if (cpuPlayer.canAnswerCard(topCard, state) ||
                                    cpuPlayer.isSafeAgainst(topCard) ||
                                    cpuPlayer.rollDecision(handPosition) &&
                                    Rules.trickValue(topCard) > 9) {
                                    wantsToTruco = true;
                                } else {
                                    wantsToTruco = false;
                                }
                            } else {
                                if (state.firstTrickWinner.equals("Maquina") ||
                                    !cpuPlayer.canAnswerCard(topCard, state)) {
                                    wantsToTruco = false;
                                } else {
                                    // acerto is the first card in the hand other than low. It
                                    // stays null when the hand holds no other card.
                                    Card low = Rules.weakestCard(Rules.cardsBelow(
                                        cpuPlayer.hand, topCard));
                                    Card acerto = null;
                                    for (Card elem : cpuPlayer.hand) {
                                        if (!elem.equals(low)) {
                                            acerto = elem;
                                            break;
                                        }
                                    }
                                    if ((Rules.trickValue(acerto) <= 10 &&
                                        cpuPlayer.rollDecision(handPosition)) ||
                                        (cpuPlayer.rollDecision(handPosition) &&
                                        MachinePlayer.isCardInRange(acerto, 11, 13))) {
                                        wantsToTruco = true;
                                    } else {
                                        wantsToTruco = false;
                                    }
                                }
                            }
                        } else {
                            if (state.playerTricksWon == state.opponentTricksWon) {
                                if (cpuPlayer.hasCardAtMost(10) ||
                                    (cpuPlayer.rollDecision(handPosition) &&
                                    cpuPlayer.hasCardInRange(11, 12))) {
                                    wantsToTruco = true;
                                } else {
                                    wantsToTruco = false;
                                }
                            } else {
                                if (cpuPlayer.rollDecision(handPosition) &&
                                    cpuPlayer.hasCardAtMost(12)) {
                                    wantsToTruco = true;
                                } else {
                                    wantsToTruco = false;
                                }
                            }
                        }
                    } else {
                        wantsToTruco = false;
                    }
                    break;
                case 3:
                    if (state.whoseTurn.equals("Maquina")) {
                        if (state.playerCardWaiting) {
                            Card topCard = state.topCard;
                            if (cpuPlayer.canAnswerCard(topCard, state) ||
                                (cpuPlayer.rollDecision(handPosition) &&
                                Rules.trickValue(topCard) > 9)) {
                                wantsToTruco = true;
                            } else {
                                wantsToTruco = false;
                            }
                        } else {
                            if (cpuPlayer.hasCardAtMost(9) ||
                                (cpuPlayer.rollDecision(handPosition) &&
                                cpuPlayer.hasCardInRange(10, 12))) {
                                wantsToTruco = true;
                            } else {
                                wantsToTruco = false;
                            }
                        }
                    } else {
                        wantsToTruco = false;
                    }
                    break;
                default:
                    wantsToTruco = false;
                }
                }
            }
        }
        // The first call is always TRUCO. Later calls need lastTrucoCaller "Jugador", which is set
        // when the CPU accepted the last call, and a level left above it.
        if (session.state.trucoCalls == 0 && wantsToTruco) {
            cpuShoutTruco("TRUCO");
        } else if (session.state.lastTrucoCaller.equals("Jugador") && wantsToTruco && session.state.trucoCalls < 3) {
            cpuRaiseTruco();
        } else {
            return false;
        }
        return true;
    }

    /** Lets the CPU shout RETRUCO or VALE CUATRO. */
    private void cpuRaiseTruco() {
        // Counts 1 and 2 lead to RETRUCO and VALE CUATRO. Any other count shouts nothing.
        if (session.state.trucoCalls == 1)
            cpuShoutTruco("RETRUCO");
        else if (session.state.trucoCalls == 2)
            cpuShoutTruco("VALE CUATRO");
    }

    /** Tracks the state of the Truco after the player raises the CPU's call. */
    private void raiseTrucoLevel() {
        // The player has raised the CPU's call, so the count and the points at stake go up one
        // level. Example: the CPU's TRUCO raised to RETRUCO gives trucoCalls 2 and trucoPoints 3.
        session.state.trucoCalls++;
        switch (session.state.trucoCalls) {
        case 1:
            session.state.trucoPoints = 2;
            break;
        case 2:
            session.state.trucoPoints = 3;
            break;
        case 3:
            session.state.trucoPoints = 4;
            break;
        }
        disableView(trucoButton);
        // When shouldAcceptTruco returns true and a level remains, the CPU raises again after 500
        // ms. Otherwise wantsToRaise decides between QUIERO and a refusal.
        if (session.state.trucoCalls >= 3 || !cpuPlayer.shouldAcceptTruco(session.state)) {
            // Calculate points at stake, including other calls made prior to Truco/Vale Cuatro
            int apuesta = session.playerScore;
            if (session.state.florSung || session.state.envidoSettled)
                apuesta = apuesta + session.state.playerFlorPoints + session.state.playerEnvidoPoints;

            if (cpuPlayer.wantsToRaise(session.state, apuesta)) { // Le dice QUIERO a la apuesta
                showDialog(speakerLine, "¡QUIERO!", false);
                session.state.lastTrucoCaller = "Jugador";
                if (session.state.whoseTurn.equals("Maquina"))
                    delayedNextTurn(1000);
                else
                    enablePlayerCards();
            }
            else { // Le canta NO QUIERO a la apuesta
                showDialog(speakerLine, "NO QUIERO!", false);
                // A refusal pays the level below. Example: a refused RETRUCO (3) gives the player
                // 2.
                session.state.trucoPoints -= 1;
                session.state.playerTrucoPoints = session.state.trucoPoints;
                afterCardPlayed(500);
            }
        } else {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cpuRaiseTruco(); // Le canta RE-TRUCO o VALE CUATRO al jugador
                }
            }, 500);
        }
    }

    /** Returns true if the CPU may raise the envido further. */
    private boolean envidoWorthIt() {
        int pointsUntilEnd;
        // pointsUntilEnd is what the leading side still needs. Example: points 30 and a leader on
        // 25 give 5, which beats a stake of 2 for an aggressive CPU.
        if (session.playerScore >= session.opponentScore)
            pointsUntilEnd = session.points - session.playerScore;
        else
            pointsUntilEnd = session.points - session.opponentScore;
        if (pointsUntilEnd > session.state.envidoStake &&
            cpuPlayer.isAggressive())
            return true;
        return false;
    }

    /** Saves the initial positions of the deck, the muestra and the bars. */
    private void captureLayout() {
        deckX = (int) deckView.getX();
        deckY = (int) deckView.getY();
        muestraX = muestraView.getX();
        muestraY = muestraView.getY();
        // Each bar's laid-out Y is where ocultarBarra returns it, and the shown row is that Y
        // minus the bar's height. The envido bar's rows serve all three bars, and the envido
        // table's rows serve all three answer tables.
        envidoBarShownY = (int) envidoBar.getY() - envidoBar.getHeight();
        tocarRowY = (int) envidoResponseTable.getY() - envidoResponseTable.getHeight();
        barHiddenY = (int) envidoBar.getY();
        // Sets the muestra to its own measured X, which nextHandStart also uses to put it back
        // each hand.
        muestraView.setX(muestraX);
        needsMeasure = false;
    }

    /** Disables the main-bar buttons */
    final void hideAllActionButtons() {
        // The menu button is disabled as well, so the player cannot leave during a locked step.
        disableView(envidoButton);
        disableView(florButton);
        disableView(trucoButton);
        disableView(deckButton);
        disableView(menuButton);
    }

   /**
    * Called once a hand has been decided.
    *
    * @param delay how long to the next dealing
    */
    public final void afterCardPlayed(int delay) {
        // Runs once per decided hand. It either reveals the CPU's cards, which then posts
        // nextHandStart, or posts nextHandStart after the delay.
        hideAllActionButtons();

        // Settle a flor that was sung but not compared yet
        if (session.state.florSung && session.state.playerFlorPoints == 0 &&
            session.state.opponentFlorPoints == 0 && Rules.hasFlor(playerHandSnapshot)) {
            Crashlytics.setString("Se llamo de", "quienGanoLaFlor");
            String partidaDetalle;
            int playerFlor = Rules.florScore(playerHandSnapshot);
            int cpuFlor = Rules.florScore(cpuHandSnapshot);

            // A flor sung but never compared pays 3 to the higher flor, with ties going to the
            // mano side.
            if (playerFlor > cpuFlor ||
                (playerFlor == cpuFlor && session.state.playerIsMano)) {
                session.state.playerFlorPoints = 3;

                partidaDetalle = "Ganaste la Flor: " + playerFlor + " a " + cpuFlor;
            }
            else {
                session.state.opponentFlorPoints = 3;
                partidaDetalle = "Perdiste la Flor: " + cpuFlor + " a " + playerFlor;
            }
            showDialog("Resultado de las Flores", partidaDetalle, false);
        }
        // The CPU's remaining cards are revealed in two cases. The first is opponentEnvidoPoints
        // matching a non-zero envidoStake with envidoUnpaidIfRefused set, which is how
        // resolveEnvido records an ENVIDO or REAL ENVIDO won by the CPU. The second is
        // opponentFlorPoints holding flor points.
        if (cpuHand.size() > 0 && ((session.state.opponentEnvidoPoints == session.state.envidoStake &&
            session.state.opponentEnvidoPoints != 0 && session.state.envidoUnpaidIfRefused != 0) ||
            session.state.opponentFlorPoints > 0)) {
            lockAllButtons();
            // Only a delay of exactly 1760 posts the reveal after that delay; any other value
            // reveals at once.
            if (delay == 1760) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCpuPlayedCards();
                    }
                }, delay);
            }
            else {
                showCpuPlayedCards();
            }
        }
        else {
            // No reveal: the held cards are locked and the next hand is dealt after the given
            // delay.
            disableHeldCards();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextHandStart();
                }
            }, delay);
        }
    }

    /** Displays a message. If phoneAlert is true, the options are 'yes' or 'no' */
    public final void showDialog(String title, String message, boolean phoneAlert) {
        // Only one dialog at a time: an open one is cancelled first.
        if (dialog != null && dialog.isShowing()) dialog.cancel();

        if (title.equals("Partida finalizada")) {
            // Equal scores are logged with "Maquina" as winner.
            if (session.playerScore > session.opponentScore)
                Analytics.logWinner("Game finished", "Jugador");
            else
                Analytics.logWinner("Game finished", "Maquina");
        }
        if (phoneAlert)
            dialog = new SiNoDialog(this, title, message);
        else {
            if (title.equals("Rate")) {
                dialog = new RateDialog(this);
            } else if (session.state.florSung && session.state.playerFlorPoints == 0 &&
                      session.state.opponentFlorPoints == 0 && Rules.hasFlor(playerHandSnapshot) &&
                      message.equals("NO QUIERO!") && !gameOver) {
                dialog = new MensajeDialog(this, title, message, (byte) 0);
            } else {
                dialog = new MensajeDialog(this, title, message);
            }
        }
        // FLAG_NOT_FOCUSABLE is set while show() runs and cleared right after. The dialog window
        // then does not take focus at the moment it appears, which keeps the activity's immersive
        // flags, and it still gets input afterwards.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        decorView.setSystemUiVisibility(uiFlags);
        // A finishing activity does not show the dialog, but the flag below is still cleared on
        // its window.
        if (!isFinishing())
            dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /** Reveals the CPU's remaining cards at the end of the hand. */
    public final void showCpuPlayedCards() {
        animSet = new AnimatorSet();
        disableCpuCards();

        // The hand index maps to the views in reverse: card 0 to cpuCard3, card 1 to cpuCard2 and
        // card 2 to cpuCard1. Each view is turned 180 degrees, placed at its X and slid to
        // cpuRowY.
        int cartas = cpuHand.size();

        if (cartas > 0) {
            cpuCard3.setImageResource(drawableIdFor(cpuHand.get(0).toString()));
            cpuCard3.setTag(cpuHand.get(0).toString());
            cpuCard3.setRotation(180);
            cpuCard3.setX(cpuCard3X);
            raiseView(cpuCard3);
            ObjectAnimator slide = ObjectAnimator.ofFloat(cpuCard3, "Y", cpuRowY);
            // Each playTogether call adds its slide to the same set, which is started once below.
            animSet.playTogether(slide);
        }
        if (cartas > 1) {
            cpuCard2.setImageResource(drawableIdFor(cpuHand.get(1).toString()));
            cpuCard2.setTag(cpuHand.get(1).toString());
            cpuCard2.setRotation(180);
            cpuCard2.setX(cpuCard2X);
            raiseView(cpuCard2);
            ObjectAnimator slide = ObjectAnimator.ofFloat(cpuCard2, "Y", cpuRowY);
            animSet.playTogether(slide);
        }
        if (cartas > 2) {
            cpuCard1.setImageResource(drawableIdFor(cpuHand.get(2).toString()));
            cpuCard1.setTag(cpuHand.get(2).toString());
            cpuCard1.setRotation(180);
            cpuCard1.setX(cpuCard1X);
            raiseView(cpuCard1);
            ObjectAnimator slide = ObjectAnimator.ofFloat(cpuCard1, "Y", cpuRowY);
            animSet.playTogether(slide);
        }
        animSet.setInterpolator(new LinearInterpolator());
        animSet.setDuration(500);
        animSet.start();
        // With the match over, no next hand is dealt; the end dialog stays as the last step.
        if (!gameOver) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextHandStart();
                }
            }, 1750);
        }
    }

    /** The CPU answers a truco call of the player. */
    final void trucoCall(int respondsTo) {
        String quiero = "QUIERO!";
        String noQuiero = "NO QUIERO!";
        // Clears the truco that waited on an envido, since it is being answered now.
        session.state.trucoWaiting = false;
        // trucoCalls counts the truco calls made this hand (0 to 3), and trucoPoints holds the
        // points at stake for the level reached: 1 call gives 2, 2 calls give 3, 3 calls give 4.
        session.state.trucoCalls++;
        switch (session.state.trucoCalls) {
        case 1:
            session.state.trucoPoints = 2;
            break;
        case 2:
            session.state.trucoPoints = 3;
            break;
        case 3:
            session.state.trucoPoints = 4;
            break;
        }
        // noQuieroEnvido passes 2 for a truco that waited on the envido; the gritar handlers pass
        // 1. The level comes from trucoCalls, not from which button was pressed.
        if (respondsTo == 2) {
            quiero = "QUIERO EL TRUCO!";
            noQuiero = "NO QUIERO EL TRUCO";
        }
        disableView(trucoButton);
        if (gameOver) return;
        // When shouldAcceptTruco returns true and a level remains, the CPU answers with a raise;
        // otherwise wantsToRaise decides QUIERO or NO QUIERO.
        if (session.state.trucoCalls >= 3 || !cpuPlayer.shouldAcceptTruco(session.state)) {
            // apuesta is the player's score plus any flor and envido points already won this hand,
            // once those calls were sung or settled.
            int apuesta = session.playerScore; // points up for grabs
            if (session.state.florSung || session.state.envidoSettled) {
                apuesta = apuesta + session.state.playerFlorPoints + session.state.playerEnvidoPoints;
            }
            if (cpuPlayer.wantsToRaise(session.state, apuesta)) {
                showDialog(speakerLine, quiero, false);
                session.state.lastTrucoCaller = "Jugador";
                if (session.state.whoseTurn.equals("Maquina"))
                    delayedNextTurn(1000);
                else
                    enablePlayerCards();
            } else {
                hideAllActionButtons();
                // Example: a refused TRUCO (2) gives the player 1.
                session.state.trucoPoints = session.state.trucoPoints - 1;
                session.state.playerTrucoPoints = session.state.trucoPoints;
                showDialog(speakerLine, noQuiero, false);
                // The hand closes at once unless an uncompared flor of the player is pending; in
                // that case showDialog picks its other dialog form.
                if (!session.state.florSung || session.state.playerFlorPoints != 0 ||
                    session.state.opponentFlorPoints != 0 || !Rules.hasFlor(playerHandSnapshot))
                    afterCardPlayed(500);
            }
        } else {
            cpuRaiseTruco();
        }
    }

    /** Called after each hand: updates the scores and deals the next hand. */
    final void nextHandStart() {
        // The hand cards, the deck and the main bar are brought back in front before the cards
        // return to the deck.
        raiseView(playerCard1);
        raiseView(playerCard2);
        raiseView(playerCard3);
        raiseView(deckView);
        raiseView(mainBar);
        settleRound();
        // The scores settled above end the match, and then nothing more is dealt.
        if (session.playerScore >= session.points || session.opponentScore >= session.points) {
            String newDialogText;
            if (session.playerScore >= session.points)
                newDialogText = "¡Felicitaciones, Ganaste!";
            else
                newDialogText = "Una lástima... ¡Perdiste!";

            showDialog("Partida finalizada", newDialogText, false);
        } else {
            animSet = new AnimatorSet();
            animSet.setInterpolator(new LinearInterpolator());
            for (int j = 0; j < playedCards.size(); j++) {
                View unaVista = playedCards.get(j);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(unaVista, "scaleX", 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(unaVista, "scaleY", 1f);
                animSet.playTogether(scaleX, scaleY);

                animSet.setDuration(1);
                animSet.start();
            }

            // playerStarts is read before session.state is replaced, so step 2 of the next deal
            // can flip the lead from this hand.
            final boolean playerStarts = session.state.playerIsMano;

            resetRound();

            playerCard1.setRotation(0);
            playerCard2.setRotation(0);
            playerCard3.setRotation(0);
            cpuCard1.setRotation(0);
            cpuCard2.setRotation(0);
            cpuCard3.setRotation(0);

            // Send cards back to deck
            playerCard1.setX(homePoint.x);
            playerCard1.setY(homePoint.y);
            playerCard2.setX(homePoint.x);
            playerCard2.setY(homePoint.y);
            playerCard3.setX(homePoint.x);
            playerCard3.setY(homePoint.y);
            cpuCard1.setX(homePoint.x);
            cpuCard1.setY(homePoint.y);
            cpuCard2.setX(homePoint.x);
            cpuCard2.setY(homePoint.y);
            cpuCard3.setX(homePoint.x);
            cpuCard3.setY(homePoint.y);
            muestraView.setX(muestraX);
            muestraView.setY(muestraY);
            deckView.setX(homePoint.x);
            setCardsEnabled(false);

            // All faces go back to the card back; animateCardsToTable shows the player's faces
            // again at step 7.
            playerCard1.setImageResource(R.drawable.reverso);
            playerCard2.setImageResource(R.drawable.reverso);
            playerCard3.setImageResource(R.drawable.reverso);
            cpuCard1.setImageResource(R.drawable.reverso);
            cpuCard2.setImageResource(R.drawable.reverso);
            cpuCard3.setImageResource(R.drawable.reverso);
            muestraView.setImageResource(R.drawable.reverso);

            cpuPlayer.reset();
            // A fresh MatchState clears every call, trick and point of the hand just played.
            session.state = new MatchState();

            // The next deal starts 250 ms after this reset.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateCardsToTable(true, playerStarts);
                }
            }, 250);
        }
    }

    public void cancelarEnvido(View v) {
        // Hiding the bar and refreshing the main bar gives the turn back to the player without a
        // call.
        ocultarBarra(envidoBar);
        updateTurnButtons();
    }

    public void cancelarFlor(View v) {
        // ocultarBarra already refreshes the main bar when it is the player's turn.
        ocultarBarra(florBar);
    }

    public void cancelarTruco(View v) {
        ocultarBarra(trucoBar);
        updateTurnButtons();
    }

    public void cantarContraFlor(View v) {
        // The three player flor calls share playerCantaFlor and differ only in the call text.
        playerCantaFlor("CONTRAFLOR AL RESTO");
    }

    public void cantarFlor(View v) {
        playerCantaFlor("FLOR");
    }

    public void cantarFlorEnvido(View v) {
        playerCantaFlor("CON FLOR ENVIDO");
    }

    public void cantarQuieroConFlorEnvido(View v) {
        // The player answers a CPU flor by raising to CON FLOR ENVIDO. The controls are locked and
        // the CPU decides 500 ms later.
        cpuPlayer.roundCount++;
        ocultarBarra(florResponseTable);
        lockAllButtons();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resolveFlorCall("CON FLOR ENVIDO");
            }
        }, 500);
    }

    public void cantarQuieroContraFlor(View v) {
        cpuPlayer.roundCount++;
        // CONTRAFLOR AL RESTO is resolved at once, without the 500 ms wait of the other answers.
        ocultarBarra(florResponseTable);
        resolveFlorCall("CONTRAFLOR AL RESTO");
    }

    public void cantarQuieroFlor(View v) {
        ocultarBarra(florResponseTable);
        cpuPlayer.roundCount++;
        // After four exchanges the flor exchange stops and the CPU's turn resumes.
        if (cpuPlayer.roundCount >= 4) {
            delayedNextTurn(1000);
        } else {
            lockAllButtons();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resolveFlorCall("FLOR");
                }
            }, 500);
        }
    }

    public void gritarQuieroReTruco(View v) {
        // Both raises share raiseTrucoLevel; the level comes from trucoCalls.
        ocultarBarra(trucoResponseTable);
        raiseTrucoLevel();
        disableView(trucoButton);
    }

    public void gritarQuieroValeCuatro(View v) {
        ocultarBarra(trucoResponseTable);
        raiseTrucoLevel();
        disableView(trucoButton);
    }

    public void gritarReTruco(View v) {
        // Each gritar handler hides the truco bar and passes 1; trucoCall gets the level from
        // trucoCalls.
        ocultarBarra(trucoBar);
        trucoCall(1);
    }

    public void gritarTruco(View v) {
        ocultarBarra(trucoBar);
        session.state.trucoWaiting = true;
        // In the first trick the CPU may first answer the truco with its own envido, or announce
        // its flor. The truco then waits, marked by trucoWaiting.
        if (session.state.trickNumber == 1) {
            if (canSingEnvido()) {
                if (cpuTryEnvido())
                    return;
            } else if (Rules.hasFlor(cpuHandSnapshot) && !session.state.florSung) {
                session.state.opponentFlorPoints = 3;
                session.state.florSung = true;
                showDialog(cpuName + " DICE", "FLOR", false);
                return;
            }
        }
        // The truco is answered when the CPU made no envido call and had no flor to announce.
        trucoCall(1);
        disableView(envidoButton);
        session.state.envidoOffered = false;
    }

    public void gritarValeCuatro(View v) {
        ocultarBarra(trucoBar);
        trucoCall(1);
    }

    /** Handler for the Mazo button: the player folds the hand. */
    public void irmeAlMazo(View v) {
        SoundEffects.playButtonSound();
        // A CPU flor not yet sung is still announced and paid when the player folds with three
        // cards in each hand.
        if (cpuHand.size() == 3 && Rules.hasFlor(cpuHand) && !session.state.florSung) {
            session.state.florSung = true;
            session.state.opponentFlorPoints = 3;
            showDialog(speakerLine, "FLOR", false);
        }
        // In the first trick with no envido or flor settled, folding pays the CPU 2, or 1 if a CPU
        // card already waits for the player. Later it pays the truco points at stake.
        if (session.state.trickNumber == 1 && !session.state.envidoSettled &&
            !session.state.florSung) {
            // Example: folding in trick 1 before any call pays the CPU 2, or 1 if the CPU has
            // already thrown its card.
            if (!session.state.opponentCardWaiting) {
                session.state.opponentTrucoPoints = 2;
            } else {
                session.state.opponentTrucoPoints = 1;
            }
        } else {
                session.state.opponentTrucoPoints = session.state.trucoPoints;
        }
        // Folding closes the hand right away, with no delay before the next deal or reveal.
        afterCardPlayed(0);
    }

    public void mostrarBarra(View v) {
        yAnimator = null;

        switch (v.getId()) {
        // All three bars slide to the same shown row, envidoBarShownY.
        case R.id.buttonEnvido:
            yAnimator = ObjectAnimator.ofFloat(envidoBar, "Y", envidoBarShownY);
            raiseView(envidoBar);
            enableButtonsIn(envidoBar);
            lastShownBar = envidoBar;
            break;
        case R.id.buttonTruco:
            yAnimator = ObjectAnimator.ofFloat(trucoBar, "Y", envidoBarShownY);
            raiseView(trucoBar);
            // Only the shout that fits the count is enabled. Example: after one truco call only
            // RETRUCO can be pressed.
            enableView(gritarQuieroTrucoButton);
            enableView(trucoBar.getChildAt(3));
            disableView(gritarTrucoButton);
            disableView(gritarReTrucoButton);
            disableView(gritarValeCuatroButton);
            if (session.state.trucoCalls == 0)
                enableView(gritarTrucoButton);
            if (session.state.trucoCalls == 1)
                enableView(gritarReTrucoButton);
            if (session.state.trucoCalls == 2)
                enableView(gritarValeCuatroButton);
            lastShownBar = trucoBar;
            break;
        case R.id.buttonFlor:
            yAnimator = ObjectAnimator.ofFloat(florBar, "Y", envidoBarShownY);
            raiseView(florBar);
            enableButtonsIn(florBar);
            lastShownBar = florBar;
            break;
        }

        SoundEffects.playButtonSound();

        raiseView(mainBar);
        // The main bar is locked and the held cards grayed while a bar is shown, until a choice or
        // cancel hides it.
        hideAllActionButtons();
        setCardsEnabled(true);
        yAnimator.setDuration(250);
        yAnimator.start();
    }

    public void noQuieroEnvido(View v) {
        ocultarBarra(envidoResponseTable);
        // A stake of exactly 1 is paid in full. Otherwise the refusal pays the stake minus
        // envidoUnpaidIfRefused. Example: the CPU's REAL ENVIDO (3, 2) refused gives the CPU 1.
        if (session.state.envidoStake == 1)
            session.state.opponentEnvidoPoints = session.state.envidoStake;
        else
            session.state.opponentEnvidoPoints = session.state.envidoStake - session.state.envidoUnpaidIfRefused;
        // When the refusal points already reach session.points, the scores are settled and the end
        // dialog is shown.
        if (session.opponentScore + session.state.opponentEnvidoPoints >= session.points) {
            settleRound();
            showDialog("Partida finalizada", "Una lástima... ¡Perdiste!", false);
        } else {
            session.state.envidoSettled = true;
            // trucoWaiting marks a truco the player shouted before the CPU answered with envido.
            // The truco is answered now, with the "EL TRUCO" texts.
            if (session.state.trucoWaiting) {
                trucoCall(2);
                disableView(trucoButton);
                disableView(envidoButton);
            } else if (session.state.whoseTurn.equals("Jugador"))
                updateTurnButtons();
            else
                delayedNextTurn(1000);
        }
    }

    public void noQuieroFlor(View v) {
        ocultarBarra(florResponseTable);
        // The player refuses the CPU's flor call, so the CPU gets 3.
        session.state.opponentFlorPoints = 3;
        // The CPU goes on when the player is not mano or a player card is waiting for the CPU's
        // answer; otherwise the player's turn resumes.
        if (!session.state.playerIsMano || session.state.playerCardWaiting)
            delayedNextTurn(1000);
        else
            updateTurnButtons();
    }

    public void noQuieroTruco(View v) {
        ocultarBarra(trucoResponseTable);
        // Example: a refused RETRUCO (3) gives the CPU 2.
        session.state.opponentTrucoPoints = session.state.trucoPoints - 1;
        afterCardPlayed(500);
    }

    public void ocultarBarra(View barra) {
        // The main bar is refreshed before the bar slides away, and only on the player's turn.
        if (session.state.whoseTurn.equals("Jugador")) {
            updateTurnButtons();
        }
        yAnimator = ObjectAnimator.ofFloat(barra, "Y", barHiddenY);
        yAnimator.setDuration(250);
        yAnimator.start();
        // The bar's buttons are disabled so they cannot be pressed while hidden.
        disableButtonsIn(barra);
        lastShownBar = null;
    }

    private boolean leavingToMenu = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // leavingToMenu stops onWindowFocusChanged from measuring or posting layout work while the
        // screen closes.
        leavingToMenu = true;
        Intent intent = new Intent(this, InicioActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            // The ad view is destroyed, paused and resumed along with the activity.
            adView.destroy();
        }
        // Turns and animations still waiting would otherwise run on the closed screen.
        uiHandler.removeCallbacksAndMessages(null);
        animHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    private boolean resumeHandled = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        decorView.setSystemUiVisibility(uiFlags);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // resumeHandled makes this run only 250 ms after the first resume.
                if (!resumeHandled) {
                    cpuScoreView.setearTamaño(false);
                    playerScoreView.setearTamaño(true);

                    resumeHandled = true;
                }
            }
        }, 250);
    }

    /**
     * Scale in percent for the name text size and the score offsets in onWindowFocusChanged.
     */
    float textScale = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The drag starts on any touch of a card view or of the score background.
            dragging = true;
            if (v.equals(scoreBackground)) {
                rootLayout.invalidate();
                // Tapping the score background brings the score panel and its names and points in
                // front of everything.
                scoreBackground.bringToFront();
                ((LinearLayout)findViewById(R.id.linearLayoutNombres)).bringToFront();
                ((LinearLayout)findViewById(R.id.linearLayoutRelativePuntos)).bringToFront();
                cpuPointsLayout.bringToFront();
                playerPointsLayout.bringToFront();                
            }
            else {
            // Disables views that are not being dragged
            if (isInHand(playerCard1.getTag().toString()) && !v.equals(playerCard1)) {
                playerCard1.setEnabled(false);
                playerCard1.setColorFilter(grayFilter);
            }
            if (isInHand(playerCard2.getTag().toString()) && !v.equals(playerCard2)) {
                playerCard2.setEnabled(false);
                playerCard2.setColorFilter(grayFilter);
            }
            if (isInHand(playerCard3.getTag().toString()) && !v.equals(playerCard3)) {
                playerCard3.setEnabled(false);
                playerCard3.setColorFilter(grayFilter);
            }
            raiseView(v);
            raiseView(mainBar);
            } // ends if not scorebackground
            break;
        case MotionEvent.ACTION_MOVE:
            if (!v.equals(scoreBackground) && dragging) {
                // Raw screen coordinates, minus half the view's size, put the card's center under
                // the finger.
                dragOffsetX = (int) event.getRawX() - (v.getWidth() / 2);
                dragOffsetY = (int) event.getRawY() - (v.getHeight() / 2);
                v.setX(dragOffsetX);
                v.setY(dragOffsetY);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!v.equals(scoreBackground)) {
                // The held cards come back on release; the code below then decides whether the
                // card is played.
                enableHeldCards();
                String dropped = v.getTag().toString();
                boolean hasCard = false;
                for (int i = 0; i < playerHand.size(); i++) {
                    if (dropped.equals(playerHand.get(i).toString())) {
                        hasCard = true;
                        break;
                    }
                }
                // A card from the hand: play it or put it back in the hand
                if (hasCard) {
                    // A release above the middle of the screen throws the card. Example:
                    // screenHeight 720 and a release at rawY 300, below 360, throws it.
                    if (event.getRawY() < screenHeight / 2) { // player throws the card
                        session.state.playerCardWaiting = true;
                        MachinePlayer cpuPlayer = JugarActivity.this.cpuPlayer;
                        Card opponentCard = cardForView(v, playerHand);
                        Crashlytics.log("Agrega carta jugador");
                        // The player's card is added to the CPU's record before the candidate sets
                        // are narrowed.
                        cpuPlayer.playedCards.add(opponentCard);
                        if (cpuPlayer.candidateSets != null) {
                            // With several candidate sets and no truco called, filterCandidates
                            // narrows them. After a truco, the loop below keeps only the sets that
                            // hold a matching card.
                            if (cpuPlayer.candidateSets.size() > 1) {
                                if (!cpuPlayer.trucoCalled) {
                                    cpuPlayer.filterCandidates(opponentCard);
                                } else {
                                    if (cpuPlayer.candidateSets.size() != 1) {
                                        Iterator<Card[]> iterator = cpuPlayer.candidateSets
                                                                             .iterator();
                                        // Goes through all the possible sets of cards and removes
                                        // the ones that do not have the player's last card played
                                        if (Rules.isTrump(opponentCard)) {
                                        	// For a trump, rank 12 is compared as the muestra
                                        	// itself, and a set needs that exact trump card.
                                        	if (opponentCard.rank == 12)
                                        		opponentCard = cpuPlayer.muestraCard;
                                            boolean found = false;
                                            while (iterator.hasNext()) {
                                                Card[] next = iterator.next();
                                                for (Card card : next) {
                                                    if (Rules.isTrump(card) && card.equals(opponentCard)) {
                                                        found = true;
                                                        break;
                                                    }
                                                }
                                                if (!found)
                                                    iterator.remove();
                                                else
                                                    found = false;
                                            }
                                        } else {
                                            // For a card that is not a trump, a set needs any
                                            // non-trump card of the same rank.
                                            boolean found = false;
                                            while (iterator.hasNext()) {
                                                Card[] next = iterator.next();
                                                for (Card card : next) {
                                                    if (!Rules.isTrump(card) &&
                                                        card.rank == opponentCard.rank) {
                                                        found = true;
                                                        break;
                                                    }
                                                }
                                                if (!found)
                                                    iterator.remove();
                                                else
                                                    found = false;
                                            }
                                        }
                                    }
                                    // With one set left and no nextCards, the candidates are
                                    // finalized.
                                    if (cpuPlayer.candidateSets.size() == 1 &&
                                        cpuPlayer.nextCards.size() == 0)
                                            cpuPlayer.finalizeCandidates();
                                }
                            } else {
                                // With one set or none, the played card is struck from
                                // pendingCards instead.
                                if (cpuPlayer.pendingCards.size() != 0) {
                                    boolean suitInverted = false;
                                    int j = 99;
                                    int i = 0;
                                    while (true) {
                                        // A non-trump exact match falls through and is removed.
                                        // Otherwise j ends on the last same-rank card of another
                                        // suit, or the last other-rank card if none. Example:
                                        // [rank 5, rank 7 suit A] against rank 7 suit B removes
                                        // the rank 7 card.
                                        if (i < cpuPlayer.pendingCards.size()) {
                                            Card tempCard = cpuPlayer.pendingCards.get(i);
                                            if (Rules.isTrump(tempCard)) {
                                                if (opponentCard.rank == 12)
                                                    opponentCard = cpuPlayer.muestraCard;
                                                if (tempCard.equals(opponentCard)) {
                                                    cpuPlayer.pendingCards.remove(i);
                                                    break;
                                                }
                                                i++;
                                                continue;
                                            }
                                            if (opponentCard.rank != tempCard.rank) {
                                                if (!suitInverted)
                                                    j = i;
                                                i++;
                                                continue;
                                            }
                                            if (!opponentCard.suit.equals(tempCard.suit)) {
                                                suitInverted = true;
                                                j = i;
                                                i++;
                                                continue;
                                            }
                                        } else {
                                            i = j;
                                        }
                                        // j stays 99 when only unmatched trumps were seen, and
                                        // then nothing is removed.
                                        if (i != 99)
                                            cpuPlayer.pendingCards.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                        // The card is thrown only after the candidate update, which reads the Card
                        // found before playCard removes it.
                        playCard(v, playerHand, false);
                        if (!session.state.opponentCardWaiting) {
                            // playCard has already removed the card from playerHand, so it is
                            // looked up in the snapshot.
                            session.state.topCard =
                                cardForView(v, playerHandSnapshot);
                            session.state.whoseTurn = "Maquina";
                            delayedNextTurn(1000);
                        }
                        else {
                            Card cartaJugada = cardForView(v, playerHandSnapshot);
                            // The player answers the CPU's card, and the trick is settled here the
                            // same way delayedNextTurn does it for the CPU.
                            session.state.trickNumber++;
                            hideEnvidoAndFlor();
                            session.state.playerCardWaiting = false;
                            session.state.opponentCardWaiting = false;

                            // The lower trickValue wins. playerTricksWon counts the player's
                            // tricks and opponentTricksWon the CPU's; two wins end the hand.
                            if (Rules.trickValue(cartaJugada) < Rules.trickValue(
                                session.state.topCard)) {
                                if (session.state.trickNumber - 1 == 1)
                                    session.state.firstTrickWinner = "Jugador";
                                session.state.playerTricksWon++;
                                if (session.state.playerTricksWon < 2) {
                                    session.state.whoseTurn = "Jugador";

                                    enablePlayerCards();
                                } else {
                                    // Two tricks for the player end the hand. The cards are locked
                                    // while afterCardPlayed runs.
                                    setCardsEnabled(false);
                                    session.state.playerTrucoPoints = session.state.trucoPoints;
                                    afterCardPlayed(1760);
                                }
                            } else {
                                if (Rules.trickValue(cartaJugada) == Rules.trickValue(
                                    session.state.topCard)) {
                                    resolveHandOutcome();
                                } else {
                                    if (session.state.trickNumber - 1 == 1)
                                        session.state.firstTrickWinner = "Maquina";
                                    session.state.opponentTricksWon++;
                                    if (session.state.opponentTricksWon < 2) {
                                        session.state.whoseTurn = "Maquina";

                                        delayedNextTurn(1000);
                                    } else {
                                        session.state.opponentTrucoPoints = session.state.trucoPoints;
                                        afterCardPlayed(1760);
                                    }
                                }
                            }
                        }
                    } else { // drop the card in the player's hand arrangement
                        // A card dropped in the lower half goes back to its own hand slot at
                        // handRestY.
                        animSet = new AnimatorSet();
                        switch (v.getId()) {
                        case R.id.imageViewCarta1:
                            xAnimator = ObjectAnimator.ofFloat(v, "X", handSlot1.x);
                            break;
                        case R.id.imageViewCarta2:
                            xAnimator = ObjectAnimator.ofFloat(v, "X", handSlot2.x);
                            break;
                        case R.id.imageViewCarta3:
                            xAnimator = ObjectAnimator.ofFloat(v, "X", handSlot3.x);
                            break;
                        }
                        yAnimator = ObjectAnimator.ofFloat(v, "Y", handRestY);
                        animSet.playTogether(xAnimator, yAnimator);
                        animSet.setInterpolator(new LinearInterpolator());
                        animSet.setDuration(100);
                        animSet.start();
                    }
                }
                else { // a card already on the table goes back to its place
                    // A table card released after a drag snaps back to the table slot it was
                    // played to.
                    returnCardToHand(v);
                }
                
                dragging = false;
            } else {
                // A background tap while a bar is shown restores the drawing order: held cards,
                // the bar and the main bar in front, and the score background moved to child index
                // 0, drawn first.
                if (lastShownBar != null) {
                    // Manually restore raise to front position for hand and button bars
                    if (isInHand(playerCard1.getTag().toString()))
                        raiseView(playerCard1);
                    if (isInHand(playerCard2.getTag().toString()))
                        raiseView(playerCard2);
                    if (isInHand(playerCard3.getTag().toString()))
                        raiseView(playerCard3);
                    raiseView(lastShownBar);
                    raiseView(mainBar);
                    ViewGroup layout = (ViewGroup) scoreBackground.getParent();
                    if (null != layout) {
                        layout.removeView(scoreBackground);
                        layout.addView(scoreBackground, 0);
                    }
                }
            }
            break;
        }
        
        // The click is still reported for each event, and the return value is whether a drag is in
        // progress.
        v.performClick();
        return dragging;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are applied again every time the window gets focus.
        if (hasFocus) decorView.setSystemUiVisibility(uiFlags);
        if (leavingToMenu) return;

        // The first focus comes after layout, when the views have their real sizes.
        if (needsMeasure)
            captureLayout();
        if (!layoutDone) {
            layoutDone = true;
            envidoBar.post(new Runnable() {
                @Override
                public void run() {
                    if (pendingLayout) {
                        captureLayout();

                        deckView.setX(deckX);
                        float textSize = (float) Math.floor(cpuNameText.getTextSize() *
                                                            (textScale / 100));
                        cpuNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        playerNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                   textSize);

                        LinearLayout linearNombres = (LinearLayout)
                                                      findViewById(R.id.linearLayoutNombres);
                        LinearLayout puntosLayout = (LinearLayout) 
                                                    findViewById(R.id.linearLayoutRelativePuntos);

                        // (int) Math.round(31.5) is 32 and (int) Math.round(57.0) is 57, so the
                        // offsets are textScale percent of those values.
                        linearNombres.setX(scoreBackground.getX() +
                                           percentOf(textScale, (int) Math.round(31.5)));
                        puntosLayout.setX(scoreBackground.getX() +
                                          percentOf(textScale, (int) Math.round(31.5)));
                        linearNombres.setY(scoreBackground.getY() + percentOf(textScale,
                                           (int) Math.round(57.0)));
                        RelativeLayout.LayoutParams params =
                                      (RelativeLayout.LayoutParams) puntosLayout.getLayoutParams();
                        params.topMargin = (int) (linearNombres.getY() +
                                   ((float) linearNombres.getHeight() - puntosLayout.getY() + 3));

                        puntosLayout.setLayoutParams(params);

                        pendingLayout = false;
                    }
                }
            });
        }
    }

    public void quieroEnvido(View v) {
        ocultarBarra(envidoResponseTable);
        String opcion = cpuTocoText.getText().toString();
        // The call text is cut back out of "cpuName te tocó CALL...". " te tocó " has 9 characters
        // and "..." has 3. Example: "Camilo te tocó REAL ENVIDO..." gives substring(15, length -
        // 3), "REAL ENVIDO".
        opcion = opcion.substring(cpuName.length() + 9, opcion.length() - 3);
        // Accepting closes envido for the rest of the hand.
        session.state.envidoSettled = true;
        if (resolveEnvido("", opcion)) {
            hideAllActionButtons();
        } else {
            if (session.state.whoseTurn.equals("Jugador"))
                updateTurnButtons();
            else
                delayedNextTurn(1000);
        }
    }

    public void quieroFlor(View v) {
        ocultarBarra(florResponseTable);
        String canto = cpuCantoText.getText().toString();
        Crashlytics.log("Se cantó " + canto);
        // The same cut for "cpuName te cantó CALL...", where " te cantó " has 10 characters.
        // Example: "Rodrigo te cantó FLOR..." gives "FLOR".
        canto = canto.substring(cpuName.length() + 10, canto.length() - 3);
        if (!announceFlorResult(canto)) {
            // On a flor the player sang, the player's turn resumes; otherwise the CPU goes on.
            if (session.state.florSinger.equals("Jugador")) {
                ocultarBarra(florResponseTable);
                updateTurnButtons();
            } else {
                delayedNextTurn(1000);
            }
        }
    }

    public void quieroTruco(View v) {
        ocultarBarra(trucoResponseTable);
        // lastTrucoCaller stays "Maquina" from cpuShoutTruco, so the player keeps the right to
        // raise later.
        if (session.state.trucoCalls == 1)
            session.state.trucoPoints = 2;
        if (session.state.trucoCalls == 2)
            session.state.trucoPoints = 3;
        if (session.state.trucoCalls == 3)
            session.state.trucoPoints = 4;
        // Accepting the truco also closes the envido button.
        session.state.envidoOffered = false;
        if (session.state.whoseTurn.equals("Maquina"))
            delayedNextTurn(1000);
        else
            enablePlayerCards();
    }
    
    /**
     * The player calls ENVIDO (2 points).
     */
    public void tocarEnvido(View v) {
        // ENVIDO records a stake of 2 with 1 unpaid, so a refusal pays 1.
        playerTouchedCall(2, "ENVIDO");
    }

    public void tocarFaltaEnvido(View v) {
        // The stake is recorded as 2 with 1 unpaid, as for ENVIDO. An accepted call is paid by
        // faltaEnvidoPoints in resolveEnvido, picked by the call text.
        playerTouchedCall(2, "FALTA ENVIDO");
    }

    public void tocarQuieroEnvido(View v) {
        // Example: the CPU's ENVIDO (2 and 1) raised with ENVIDO becomes 4 and 2, so a CPU refusal
        // pays 2.
        tocarEnvidoWithPoints(2, 2, "ENVIDO");
    }

    public void tocarQuieroFaltaEnvido(View v) {
        // Example: points 30 with a leader on 22 gives 8, and the CPU's ENVIDO raised this way
        // becomes 10 and 8, so a refusal pays 2.
        int puntos = faltaEnvidoPoints();
        tocarEnvidoWithPoints(puntos, puntos, "FALTA ENVIDO");
    }

    public void tocarQuieroRealEnvido(View v) {
        // Example: the CPU's ENVIDO (2 and 1) raised with REAL ENVIDO becomes 5 and 3, so a
        // refusal pays 2.
        tocarEnvidoWithPoints(3, 3, "REAL ENVIDO");
    }

    public void tocarRealEnvido(View v) {
        playerTouchedCall(3, "REAL ENVIDO");
    }

    public void volverAlMenu(View v) {
        SoundEffects.playButtonSound();
        // phoneAlert true makes showDialog build the yes/no dialog for leaving to the menu.
        showDialog("Truco Uy", "Ir al menú principal?", true);
    }
}
