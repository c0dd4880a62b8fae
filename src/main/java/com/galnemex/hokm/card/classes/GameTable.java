/*
 * Runs one hand of four-seat Hokm on an Android screen through gameLoop, a Handler-driven state
 * machine. The loop chooses the hakem, deals five, then four, then four cards per seat, sets the
 * trump suit, plays tricks and scores them. Card moves are started with animateTo and handed the
 * loop runnable. Each seat's HokmBot computes its move on a worker thread, and the move is applied
 * on the UI thread through the CardCallback; south's moves come from card clicks gated by
 * allowedToPlay. The table (deck order, hands, scores, tricks, state ordinal) is written to a JSON
 * save file whenever the table is empty, and restoreGame rebuilds it and re-enters the loop
 * through LOAD_GAME. The four-argument constructor starts a new hand, while the two-argument one
 * leaves deck, players and dimensions for restoreGame to fill in.
 */
package com.galnemex.hokm.card.classes;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galnemex.hokm.card.GameActivity;
import com.galnemex.hokm.card.R;
import com.galnemex.hokm.card.ai.HokmBot;
import com.galnemex.hokm.card.prefs.Preferences;
import com.galnemex.hokm.card.ui.dialogs.BackgroundPickerDialog;
import com.galnemex.hokm.card.ui.dialogs.HokmDialog;
import com.galnemex.hokm.card.ui.dialogs.LastTrickDialog;
import com.galnemex.hokm.card.ui.dialogs.TabbedScoresDialog;
import com.galnemex.hokm.card.util.AdShower;
import com.galnemex.hokm.card.util.FontCache;
import com.galnemex.hokm.card.util.SaveFiles;
import com.galnemex.hokm.card.util.SoundEffects;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Seats: 0 = east, 1 = north, 2 = west, 3 = south (the human player)
public class GameTable {

    /**
     * States of gameLoop. A new hand runs HAKEM_IS_NOT_SET_YET (only when no hakem is given), then
     * GAME_INIT, HOKM_IS_NOT_SET_YET (five cards each), FIRST_FIVES_PASSED (trump chosen),
     * HOKM_JUST_SET (four each) and FIRST_FOURS_PASSED (four each). It then alternates
     * GAME_IS_RUNNING and TRICK_IS_OVER until HAND_IS_OVER. LOAD_GAME is entered only from
     * restoreGame. The save file stores the ordinal, so reordering or inserting constants changes
     * how saved games are read back.
     */
    public enum GameState {
        LOAD_GAME,
        HAKEM_IS_NOT_SET_YET,
        GAME_INIT,
        HOKM_IS_NOT_SET_YET,
        FIRST_FIVES_PASSED,
        HOKM_JUST_SET,
        FIRST_FOURS_PASSED,
        GAME_IS_RUNNING,
        TRICK_IS_OVER,
        HAND_IS_OVER
    }

    // margins of the cards played to the table
    float eastHorMargin;
    float eastVerMargin;
    float westHorMargin;
    float westVerMargin;
    float northMargin;
    float southMargin;
    // card width/height
    float cardWidth;
    float cardHeight;
    // side margin of the south cards
    float southCardsLeftRightMargin;
    // played cards top/bottom/right margins
    float playedNorthSouthBottom;
    float playedNorthSouthRight;
    float playedWestEastBottom;
    float playedWestEastRight;
    /**
     * Size and spacing of the small face-down markers that count won tricks, placed by
     * addPlayedCard and by LOAD_GAME.
     */
    float playedWidth;
    float playedHeight;
    float playedSpace;
    // hakem set cards margins
    float setHakemSouthMargin;
    float setHakemNorthMargin;
    float setHakemEastMargin;
    float setHakemWestMargin;
    // space between cards of west/east players
    float eastWestCardDistance;
    // margin from the side of screen
    float eastWestSideMargin;
    // vertical offset of the west/east cards
    float eastCardsBottomMargin;
    // space between cards of nort player
    float northCardDistance;
    float northCardsRightMargin;
    float northCardsTopMargin;
    // range of the arc offset of fanned cards
    float cardsMarginRange;
    // offscreen top,lef,right
    float offscreenTopY;
    float offscreenRightX;
    float offscreenLeftX;
    // screen width/height
    float screenWidth;
    float screenHeight;
    // y of the south cards
    float southY;


    // 0: the south seat is played by the user, 1: all seats are bots
    private int gameMode = 0;
    // animation durations and delays
    private int dealDuration = 100;
    /**
     * These defaults match the speed-66 case in loadDimensions; a stored speed other than 0, 33,
     * 66 or 100 leaves them in place.
     */
    private int dealPause = 200;
    private int cardMoveDuration = 100;
    private int hakemPause = 500;
    private int setHakemDuration = 300;
    private int handOverDelay = 2000;
    private int trickDelay = 1000;
    private int playedCardDuration = 400;

    // cards rotation step
    float angleStep = 1.5f;
    // the index of the player who is hakem
    public int hakem = 3;


    /**
     * Current step of gameLoop; the four-argument constructor may switch it to hakem drawing, and
     * restoreGame overwrites it from the save file.
     */
    private GameState state = GameState.GAME_INIT;
    /**
     * Suit code compared against Card.suit in winnerOfTrick; written only by setHokm and
     * restoreGame.
     */
    public int trumpSuit;
    /**
     * Tricks won this hand by seats 1 and 3 (the user's side); opponentScore counts seats 0 and 2.
     * The hand ends when either reaches 7, and each score also becomes the number printed on its
     * side's newest marker.
     */
    public int teamScore = 0;
    public int opponentScore = 0;


    /**
     * Deck order matters: dealing draws from deckIndex upward, and the save file stores hands and
     * lastTrick as indexes into this list, so a restore must rebuild it in the same order before
     * reading them.
     */
    public List<Card> deck;
    /**
     * Cards of the trick in progress in play order, so element 0 is the lead card; created by
     * loadDimensions and emptied by addPlayedCard.
     */
    public List<Card> tableCards;
    public List<Player> players;

    /**
     * Won-trick marker views, kept so clearTable can remove them from the layout.
     */
    private List<View> playedViews = new ArrayList<>();
    /**
     * Indexed by seat, not by play order: GAME_IS_RUNNING fills slot (starter + k) % 4 with the
     * k-th card played.
     */
    private Card[] lastTrick = new Card[4];
    private int lastTrickWinner;
    private int lastTrickStarter;
    /**
     * Completed tricks of this hand; saved to JSON, and used by LOAD_GAME to drop played cards and
     * by the bots' restoreHand.
     */
    private ArrayList<Trick> tricks = new ArrayList<>();

    public int handNumber = 0;

    /**
     * Seat that acts next, advanced modulo 4 by advanceTurn; during the deal it names the seat
     * receiving cards.
     */
    private int turn;
    /**
     * Next deck position to draw; reset to 0 by resetHand and LOAD_GAME.
     */
    private int deckIndex;
    /**
     * Cards given to the current seat in the current dealing round; compared with 5 or 4 to decide
     * when to move on to the next seat.
     */
    private int dealCount;

    /**
     * Set true only when GAME_IS_RUNNING reaches seat 3 in gameMode 0, and cleared as soon as a
     * legal click is accepted, so clicks at any other time are ignored.
     */
    private boolean allowedToPlay;
    /**
     * Keeps listener.onHandOver to a single call even if the score dialog's dismiss runnable runs
     * more than once.
     */
    private boolean handOverShown;
    /**
     * Applies one chosen card to the table; bot moves and south's clicks both reach it through
     * requestAction.
     */
    private CardCallback actionListener;
    /**
     * Table size at the last requestAction that was let through; a repeated request at the same
     * size is dropped.
     */
    private int lastActionCount = -1;
    private GameActivity activity;
    private Handler handler;
    /**
     * Card most recently drawn while looking for the hakem, and the seat it was sent to; it is
     * checked on the next loop run after its move was started.
     */
    private Card pendingHakemCard;
    private int savedHakemTurn;

    /**
     * Notified once the hand-over score dialog is dismissed.
     */
    private OnHandOverListener listener;

    /**
     * Starts a new hand. A hakem of -1 begins by drawing cards for the hakem from seat 3; any
     * other value is used as the hakem, and dealing starts from that seat.
     */
    public GameTable(Context context, List<Player> players, OnHandOverListener listener, int hakem, int handNumber) {
        this(context, listener);
        this.hakem = hakem;
        this.players = players;
        this.deck = Card.createDeck();
        if (hakem == -1) {
            turn = 3;
            state = GameState.HAKEM_IS_NOT_SET_YET;
            Toast.makeText(activity, R.string.taeen_hakem, Toast.LENGTH_SHORT).show();
        } else {
            turn = hakem;
            state = GameState.GAME_INIT;
        }

        // The stored card_background preference is an index into
        // BackgroundPickerDialog.backgroundResources; it must be set before loadDimensions, which
        // loads it into every card back.
        Card.backgroundResource = BackgroundPickerDialog.backgroundResources[
                Preferences.getInstance(activity).getInt("card_background", 0)];
        // loadDimensions reads players and deck, so both must be assigned above it.
        loadDimensions();

        handler = new Handler();
        this.handNumber = handNumber;
        // The first loop run is posted with a delay of 1000 ms rather than called here.
        handler.postDelayed(gameLoop, 1000);
    }

    /**
     * Sets up only the listener, the move callback, the activity and a Handler; deck, players,
     * tableCards and the dimensions stay unset until the four-argument constructor or restoreGame
     * fills them.
     */
    public GameTable(Context context, OnHandOverListener listener) {
        this.listener = listener;
        // onCardPicked may run on a worker thread (bot moves) or on the UI thread (clicks); the
        // bots are told first, then the view work is posted to the UI thread.
        actionListener = new CardCallback() {
            @Override
            public void onCardPicked(final Card card) {
                // inform all players
                for (int i = 0; i < 4; i++) {
                    // Every bot, including the one that played, learns which seat played which
                    // card; turn still names the player here because it advances only inside the
                    // posted runnable.
                    players.get(i).bot.setCardAt(turn, card);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Game", "onAction()");
                        tableCards.add(card);
                        int duration = playedCardDuration;
                        bringViewToFront(card.view);
                        card.showFront(activity);

                        // The card leaves the hand before layoutPlayerCards below, so the
                        // remaining cards close the gap.
                        players.get(turn).cards.remove(card);
                        // Target spots ring the screen centre: east to the right, west to the
                        // left, north above and south below, each shifted by its own margin.
                        switch (turn) {
                            case 0:
                                card.animateTo(activity, new PointF(screenWidth / 2 + eastHorMargin, screenHeight / 2 - cardHeight / 2 + eastVerMargin), duration, 0, cardMoveDuration, gameLoop);
                                break;
                            case 2:
                                card.animateTo(activity, new PointF(screenWidth / 2 - cardWidth - westHorMargin, screenHeight / 2 - cardHeight / 2 + westVerMargin), duration, 0, cardMoveDuration, gameLoop);
                                break;
                            case 1:
                                card.animateTo(activity, new PointF(screenWidth / 2 - cardWidth / 2, screenHeight / 2 - cardHeight - northMargin), duration, 0, cardMoveDuration, gameLoop);
                                break;
                            case 3:
                                // South's move passes 0 where the other seats pass
                                // playedCardDuration.
                                card.animateTo(activity, new PointF(screenWidth / 2 - cardWidth / 2, screenHeight / 2 + southMargin), 0, 0, cardMoveDuration, gameLoop);
                                break;
                        }
                        layoutPlayerCards(turn);
                        // advanceTurn follows the animation call in the same UI task, so the loop
                        // runnable handed to animateTo sees the next seat if it runs after this
                        // task. After the fourth card, turn is back at the trick's starter, which
                        // GAME_IS_RUNNING relies on.
                        advanceTurn();
                    }
                });
            }
        };
        activity = (GameActivity) context;
        handler = new Handler();
    }


    /**
     * Central step function. Each branch advances by rescheduling itself on handler, passing
     * itself to animateTo, calling run() directly, or waiting for a dialog or click that later
     * re-enters it.
     */
    final Runnable gameLoop = new Runnable() {
        @Override
        public void run() {
            // When the activity is not active, the run returns without rescheduling, which ends
            // the chain; exceptions from any branch are printed and also end it.
            if (!activity.active)
                return;
            try {
                switch (state) {
                    case HAND_IS_OVER:
                        // show ad
                        AdShower.showAd(activity, "game", activity.interstitialAd);
                        // recordHandHistory skips a hand number it has already stored, so reaching
                        // this state again after a restore does not count the hand twice.
                        recordHandHistory();
                        showScoreDialog(new Runnable() {
                            @Override
                            public void run() {
                                if (!handOverShown) {
                                    listener.onHandOver();
                                    handOverShown = true;
                                }
                            }
                        });
                        break;
                    case TRICK_IS_OVER:
                        try {
                            // turn already holds the trick winner here, so the marker goes to that
                            // seat's side.
                            addPlayedCard(turn);
                            // Seven tricks decide the hand; the success sound plays only when the
                            // user's side reached seven.
                            if (teamScore >= 7 || opponentScore >= 7) {
                                if (teamScore >= 7)
                                    SoundEffects.getInstance(activity).playSuccess();
                                state = GameState.HAND_IS_OVER;
                                // saveGame runs only when tableCards is empty, which is why the
                                // save format carries no table cards.
                                saveGame();
                                handler.postDelayed(this, handOverDelay);
                            } else {
                                state = GameState.GAME_IS_RUNNING;
                                saveGame();
                                // The next trick starts at once, with the winner leading, because
                                // turn was set to the winner.
                                this.run();
                            }
                        } catch (Exception e) {
                        }
                        break;

                    // Deals the third round of four cards per seat; after the five and four before
                    // it, each seat holds 13 cards when this round reaches the hakem again.
                    case FIRST_FOURS_PASSED:
                        // After a seat's fourth card, move to the next seat and lay out the seat
                        // just served, found with previousTurn.
                        if (dealCount == 4) {
                            advanceTurn();
                            dealCount = 0;
                            layoutPlayerCards(previousTurn());
                            // Back at the hakem means the deal is complete. South's click handlers
                            // are attached, and each bot, starting with the hakem's seat, gets its
                            // hand before play begins with the hakem leading.
                            if (turn == hakem) {
                                attachPlayerClicks();
                                for (int i = hakem; i < hakem + 4; i++) {
                                    Log.d("Game", "yourCardsAre(): player#" + i % 4);
                                    for (Card card : players.get(i % 4).cards)
                                        Log.d("Game", "card = " + card);
                                    Log.d("Game", "------------ end of cards --------------");
                                    players.get(i % 4).bot.setHand(players.get(i % 4).cards);
                                }
                                state = GameState.GAME_IS_RUNNING;
                                saveGame();
                                this.run();
                            } else
                                handler.postDelayed(this, dealPause);
                        } else {
                            // Draws the next deck card into the current seat and slides it
                            // offscreen for bots or to southY for the user; dealCount counts it
                            // toward the four.
                            Card card = deck.get(deckIndex++);
                            players.get(turn).cards.add(card);
                            switch (turn) {
                                case 0:
                                    card.animateTo(activity, new PointF(offscreenRightX, card.view.getY()), dealDuration, 0, cardMoveDuration, this);
                                    break;
                                case 2:
                                    card.animateTo(activity, new PointF(offscreenLeftX, card.view.getY()), dealDuration, 0, cardMoveDuration, this);
                                    break;
                                case 1:
                                    card.animateTo(activity, new PointF(card.view.getX(), offscreenTopY), dealDuration, 0, cardMoveDuration, this);
                                    break;
                                case 3:
                                    card.animateTo(activity, new PointF(card.view.getX(), southY), dealDuration, 0, cardMoveDuration, this);
                                    break;
                            }
                            dealCount++;
                        }
                        break;

                    // Second dealing round of four cards per seat, beginning at the hakem;
                    // reaching the hakem again hands over to FIRST_FOURS_PASSED.
                    case HOKM_JUST_SET:
                        if (dealCount == 4) {
                            advanceTurn();
                            dealCount = 0;
                            // The state changes before the delayed run, so the next seat's cards
                            // come from the FIRST_FOURS_PASSED branch.
                            if (turn == hakem)
                                state = GameState.FIRST_FOURS_PASSED;
                            layoutPlayerCards(previousTurn());
                            handler.postDelayed(this, dealPause);
                        } else {
                            Card card = deck.get(deckIndex++);
                            players.get(turn).cards.add(card);

                            switch (turn) {
                                case 0:
                                    card.animateTo(activity, new PointF(offscreenRightX, card.view.getY()), dealDuration, 0, cardMoveDuration, this);
                                    break;
                                case 2:
                                    card.animateTo(activity, new PointF(offscreenLeftX, card.view.getY()), dealDuration, 0, cardMoveDuration, this);
                                    break;
                                case 1:
                                    card.animateTo(activity, new PointF(card.view.getX(), offscreenTopY), dealDuration, 0, cardMoveDuration, this);
                                    break;
                                case 3:
                                    card.animateTo(activity, new PointF(card.view.getX(), southY), dealDuration, 0, cardMoveDuration, this);
                                    break;
                            }
                            dealCount++;
                        }
                        break;

                    // Trump selection after the first five cards. In gameMode 0 with the user as
                    // hakem, a HokmDialog asks for the suit and the loop waits for its callback;
                    // otherwise the hakem's bot picks at once through setHokm(0). Both paths show
                    // the trump icon and continue with HOKM_JUST_SET.
                    case FIRST_FIVES_PASSED:
                        if (gameMode == 0) {
                            if (hakem == 3) {
                                new HokmDialog(activity, new HokmDialog.HokmListener() {
                                    @Override
                                    public void onHokmSelected(int type) {
                                        // setHokm treats 0 as a request for the hakem's bot to
                                        // choose.
                                        setHokm(type);
                                        for (Player player : players)
                                            player.bot.setTrumpSuit(type);

                                        // show hokm icon
                                        Glide.with(activity).load(getTrumpIcon()).into(activity.hokmIcon);
                                        activity.hokmLayout.setVisibility(View.VISIBLE);

                                        state = GameState.HOKM_JUST_SET;
                                        run();
                                    }
                                }, false).show();
                            } else {
                                // the hakem's bot chooses the hokm
                                setHokm(0);
                                // All bots are told the suit that setHokm settled on.
                                for (Player player : players)
                                    player.bot.setTrumpSuit(trumpSuit);

                                // show hokm icon
                                Glide.with(activity).load(getTrumpIcon()).into(activity.hokmIcon);
                                activity.hokmLayout.setVisibility(View.VISIBLE);
                                state = GameState.HOKM_JUST_SET;
                                run();
                            }
                        } else if (gameMode == 1) {

                            // the hakem's bot chooses the hokm
                            setHokm(0);
                            for (Player player : players)
                                player.bot.setTrumpSuit(trumpSuit);

                            // show hokm icon
                            Glide.with(activity).load(getTrumpIcon()).into(activity.hokmIcon);
                            activity.hokmLayout.setVisibility(View.VISIBLE);
                            state = GameState.HOKM_JUST_SET;
                            run();
                        }
                        break;

                    // First dealing round, five cards per seat from the hakem onward. With hakem
                    // 2, seats 2, 3, 0 and 1 each get five; after seat 1's fifth card, advanceTurn
                    // returns to 2, which switches the state to FIRST_FIVES_PASSED.
                    case HOKM_IS_NOT_SET_YET:
                        if (dealCount == 5) {
                            advanceTurn();
                            if (turn == hakem)
                                state = GameState.FIRST_FIVES_PASSED;
                            // previousTurn is the seat that just finished receiving, now that turn
                            // has moved on.
                            layoutPlayerCards(previousTurn());
                            dealCount = 0;
                            handler.postDelayed(this, dealPause);
                        } else {
                            Card card = deck.get(deckIndex++);
                            players.get(turn).cards.add(card);

                            switch (turn) {
                                case 0:
                                    card.animateTo(activity, new PointF(offscreenRightX, card.view.getY()), dealDuration, 0, cardMoveDuration, this);
                                    break;
                                case 2:
                                    card.animateTo(activity, new PointF(offscreenLeftX, card.view.getY()), dealDuration, 0, cardMoveDuration, this);
                                    break;
                                case 1:
                                    card.animateTo(activity, new PointF(card.view.getX(), offscreenTopY), dealDuration, 0, cardMoveDuration, this);
                                    break;
                                case 3:
                                    card.animateTo(activity, new PointF(card.view.getX(), southY), dealDuration, 0, cardMoveDuration, this);
                                    break;
                            }
                            dealCount++;
                        }
                        break;
                    // Starts a hand with a known hakem. Each bot learns its own seat and the
                    // hakem, the deck is shuffled, and resetHand stacks the cards face down and
                    // points turn at the hakem before dealing begins.
                    case GAME_INIT:
                        // tell each seat its index and the hakem
                        for (int i = 0; i < 4; i++) {
                            Player player = players.get(i);
                            player.bot.startHand(i);
                            player.bot.setHakem(hakem);
                        }

                        // shuffle deck
                        Collections.shuffle(deck);
                        // reset hand
                        resetHand();

                        // run() is called directly, so the first card is dealt without a pause.
                        state = GameState.HOKM_IS_NOT_SET_YET;
                        run();
                        break;
                    // Hakem drawing: cards are sent one at a time to the seats in turn order,
                    // starting from seat 3, until one with value 14 is revealed; the seat that
                    // received it becomes hakem.
                    case HAKEM_IS_NOT_SET_YET:
                        // The card drawn on the previous run is turned face up only now, after its
                        // move toward its seat was started.
                        if (pendingHakemCard != null) {
                            pendingHakemCard.showFront(activity);
                            bringViewToFront(pendingHakemCard.view);
                            // On a 14 the drawing stops; GAME_INIT then resets deckIndex through
                            // resetHand and shuffles, so the drawn cards go back into play.
                            if (pendingHakemCard.value == 14) {
                                hakem = savedHakemTurn;
                                state = GameState.GAME_INIT;
                                handler.postDelayed(this, hakemPause);
                                break;
                            }
                        }
                        // On the first run, or when no 14 has turned up yet, draw the next card
                        // and send it toward the current seat's hakem spot, passing this runnable
                        // so the loop continues from the animation.
                        pendingHakemCard = deck.get(deckIndex++);
                        switch (turn) {
                            case 1:
                                pendingHakemCard.animateTo(activity, new PointF(pendingHakemCard.view.getX(), setHakemNorthMargin), setHakemDuration, 0, cardMoveDuration, this);
                                break;
                            case 2:
                                pendingHakemCard.animateTo(activity, new PointF(setHakemWestMargin, pendingHakemCard.view.getY()), setHakemDuration, 0, cardMoveDuration, this);
                                break;
                            case 0:
                                pendingHakemCard.animateTo(activity, new PointF(screenWidth - setHakemEastMargin - cardWidth, pendingHakemCard.view.getY()), setHakemDuration, 0, cardMoveDuration, this);
                                break;
                            case 3:
                                pendingHakemCard.animateTo(activity, new PointF(pendingHakemCard.view.getX(), screenHeight - setHakemSouthMargin - cardHeight), setHakemDuration, 0, cardMoveDuration, this);
                                break;
                        }

                        // The seat is remembered before advancing, because the reveal on the next
                        // run must credit the seat that got the card.
                        savedHakemTurn = turn;
                        advanceTurn();
                        break;

                    // Either resolves a full trick or asks the seat in turn for its card.
                    case GAME_IS_RUNNING:
                        if (tableCards.size() == 4) {
                            int k = 0;
                            // Since turn has come back to the starter, the k-th played card
                            // belongs to seat (turn + k) % 4; starter 2, for example, fills slots
                            // 2, 3, 0 and 1.
                            for (int i = turn; i < turn + 4; i++) {
                                lastTrick[i % 4] = tableCards.get(k++);
                            }
                            lastTrickStarter = turn;
                            // winnerOfTrick returns a seat, and that seat leads the next trick.
                            lastTrickWinner = winnerOfTrick(turn);
                            turn = lastTrickWinner;
                            // Seats 1 and 3 are the user's side.
                            if (turn == 1 || turn == 3)
                                teamScore++;
                            else
                                opponentScore++;
                            Trick trick = new Trick(lastTrick, lastTrickStarter, lastTrickWinner);
                            // A trick equal, by Trick's own equality, to one already listed is not
                            // added again.
                            if (!tricks.contains(trick))
                                tricks.add(trick);
                            state = GameState.TRICK_IS_OVER;
                            // The finished trick stays on the table for trickDelay before
                            // TRICK_IS_OVER clears it.
                            handler.postDelayed(this, trickDelay);
                        } else {
                            Log.d("Game", "turn = " + turn);

                            // In gameMode 0, south's turn only opens the click gate, and the loop
                            // stays idle until a click; bot seats, and every seat in gameMode 1,
                            // go through requestAction.
                            if (gameMode == 0)
                                if (turn == 3)
                                    allowedToPlay = true;
                                else
                                    requestAction(GameTable.this.actionListener, null);
                            else if (gameMode == 1)
                                requestAction(GameTable.this.actionListener, null);
                        }
                        break;

                    // Rebuilds the screen from restored state: points, crown, one marker per won
                    // trick, removal of cards from completed tricks, placement of the remaining
                    // hands, trump icon and layout. Play then resumes a second later.
                    case LOAD_GAME:
                        activity.pointsUs.setText(String.format("%d", activity.usPoints));
                        activity.pointsThem.setText(String.format("%d", activity.themPoints));
                        deckIndex = 0;
                        dealCount = 0;
                        switch (hakem) {
                            case 0:
                                activity.crownEast.setVisibility(View.VISIBLE);
                                activity.crownWest.setVisibility(View.GONE);
                                activity.crownNorth.setVisibility(View.GONE);
                                break;
                            case 2:
                                activity.crownEast.setVisibility(View.GONE);
                                activity.crownWest.setVisibility(View.VISIBLE);
                                activity.crownNorth.setVisibility(View.GONE);
                                break;
                            case 1:
                                activity.crownEast.setVisibility(View.GONE);
                                activity.crownWest.setVisibility(View.GONE);
                                activity.crownNorth.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                activity.crownEast.setVisibility(View.GONE);
                                activity.crownWest.setVisibility(View.GONE);
                                activity.crownNorth.setVisibility(View.GONE);
                                break;
                        }

                        // Markers use the same positions as addPlayedCard, with the trick number i
                        // in place of the live score.
                        for (int i = 1; i <= teamScore; i++) {
                            View view = activity.getLayoutInflater().inflate(R.layout.played_cards, null);
                            TextView num = (TextView) view.findViewById(R.id.num);
                            ImageView image = (ImageView) view.findViewById(R.id.image);
                            Glide.with(activity).load(Card.backgroundResource).into(image);
                            num.setTypeface(FontCache.getInstance(activity).getTypeface());
                            float x = screenWidth / 2 + (i - 3.5f) * (playedWidth + playedSpace) - playedNorthSouthRight;
                            float y = southY - playedHeight - playedNorthSouthBottom;
                            num.setText(String.format("%d", i));
                            view.setOnClickListener(playedCardClick);
                            playedViews.add(view);
                            activity.mainLayout.addView(view);
                            view.setX(x);
                            view.setY(y);
                        }

                        for (int i = 1; i <= opponentScore; i++) {
                            View view = activity.getLayoutInflater().inflate(R.layout.played_cards, null);
                            TextView num = (TextView) view.findViewById(R.id.num);
                            ImageView image = (ImageView) view.findViewById(R.id.image);
                            Glide.with(activity).load(Card.backgroundResource).into(image);
                            num.setTypeface(FontCache.getInstance(activity).getTypeface());
                            float x = screenWidth - playedWestEastRight - playedWidth;
                            float y = (screenHeight / 2) + (i - 3.5f) * (playedHeight + playedSpace) - playedWestEastBottom;
                            num.setText(String.format("%d", i));
                            view.setOnClickListener(playedCardClick);
                            playedViews.add(view);
                            activity.mainLayout.addView(view);
                            view.setX(x);
                            view.setY(y);
                        }

                        // Cards of completed tricks are taken out of their seat's hand and their
                        // views removed from the layout; trick.cards is seat-indexed, matching
                        // players.get(i).
                        for (Trick trick : tricks) {
                            for (int i = 0; i < 4; i++) {
                                Card card = trick.cards[i];
                                players.get(i).cards.remove(card);
                                activity.mainLayout.removeView(card.view);
                            }
                        }

                        // Remaining cards are brought to the front and placed by seat;
                        // layoutPlayerCards below then sets their final fan positions.
                        for (int i = 0; i < 4; i++) {
                            for (Card card : players.get(i).cards) {
                                bringViewToFront(card.view);
                                switch (i) {
                                    case 0:
                                        card.view.setX(offscreenRightX);
                                        card.view.setY((screenHeight / 2) - cardHeight / 2);
                                        break;
                                    case 2:
                                        card.view.setX(offscreenLeftX);
                                        card.view.setY((screenHeight / 2) - cardHeight / 2);
                                        break;
                                    case 1:
                                        card.view.setX((screenWidth / 2) - cardWidth / 2);
                                        card.view.setY(offscreenTopY);
                                        break;
                                    case 3:
                                        card.view.setX((screenWidth / 2) - cardWidth / 2);
                                        card.view.setY(southY);
                                        break;
                                }
                            }
                        }


                        // set hokm icon
                        Glide.with(activity).load(getTrumpIcon()).into(activity.hokmIcon);
                        activity.hokmLayout.setVisibility(View.VISIBLE);

                        // lay cards
                        for (int i = 0; i < 4; i++) {
                            layoutPlayerCards(i);
                        }

                        // With the state set to GAME_IS_RUNNING, the delayed run asks the restored
                        // turn's seat to play.
                        state = GameState.GAME_IS_RUNNING;
                        handler.postDelayed(this, 1000);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Raises a view above its siblings; on API level 19 and below, the parent is also asked for a
     * new layout so the new drawing order shows. Any exception, such as from a view without a
     * parent, is ignored.
     */
    private void bringViewToFront(View view) {
        try {
            view.bringToFront();
            if (Build.VERSION.SDK_INT <= 19)
                view.getParent().requestLayout();
        } catch (Exception e) {
        }
    }


    /**
     * Gets the move for the seat in turn. A non-null tap is south's chosen card and is applied at
     * once on the calling thread; otherwise the bot is asked on a new thread.
     */
    private void requestAction(CardCallback callback, Card tap) {
        // Drops a second request at the same table size. After a request with two cards on the
        // table, another at two is ignored until a card is added; when a trick is cleared, the
        // size falls to 0, which differs from the 3 stored by that trick's last request.
        if (tableCards.size() == lastActionCount) {
            return;
        }
        lastActionCount = tableCards.size();
        if (tap != null) {
            callback.onCardPicked(tap);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("Game", "getNextAction... " + tableCards.size());
                    // With four cards on the table the trick is complete, so no seat may play.
                    if (tableCards.size() == 4) {
                        Log.d("Game", "fuck! table.size() == 4 !!!!! :(");
                        return;
                    }
                    Log.d("Game", "cards on table:");
                    for (Card card : tableCards)
                        Log.d("Game", card.toString());
                    for (Card card : players.get(turn).cards)
                        Log.d("Game", " ;;;;; " + card.toString());
                    Card action = players.get(turn).bot.playCard();
                    // A null or illegal bot card is logged, and the method returns without calling
                    // the callback.
                    if (action == null) {
                        Log.d("Game", "action is null :(");
                        return;
                    }
                    // Legality is checked against the follow-suit rule in getLegalCards.
                    if (!getLegalCards(players.get(turn).cards).contains(action)) {
                        Log.d("Game", "bad card played : " + action);
                        Log.d("Game", action + " not in legal actions:");
                        for (Card move : getLegalCards(players.get(turn).cards))
                            Log.d("Game", "card : " + move);
                        Log.d("Game", "---------end of legal actions---------");
                        return;
                    }
                    Log.d("hokm", " >>>>>>> " + action.toString());
                    callback.onCardPicked(action);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Orders south's hand for display: higher suit codes first, then higher values within a suit;
     * equal suit and value compare as 0.
     */
    private Comparator<Card> cardOrder = new Comparator<Card>() {
        @Override
        public int compare(Card card1, Card card2) {
            if (card1.suit != card2.suit)
                return card1.suit > card2.suit ? -1 : 1;
            if (card1.value == card2.value)
                return 0;
            return (card1.value > card2.value ? -1 : 1);
        }
    };

    /**
     * Shows the score dialog for this trump suit and hand number, first removing any fragment
     * already tagged dialog so two are not stacked; onDismiss is handed to the dialog.
     */
    private void showScoreDialog(Runnable onDismiss) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        TabbedScoresDialog dialog = TabbedScoresDialog.newInstance(trumpSuit, handNumber, onDismiss);
        dialog.show(ft, "dialog");
    }

    /**
     * Every won-trick marker opens the same dialog, which shows the most recent trick with its
     * winner and starter rather than the trick that marker stands for.
     */
    private View.OnClickListener playedCardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                (new LastTrickDialog(activity, lastTrick, lastTrickWinner, lastTrickStarter)).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rebuilds tricks from the save's tricks array, where each entry has c (four cards with suit t
     * and value v), s (lead seat) and w (winner seat). A parse error ends the loop and keeps the
     * tricks read so far.
     */
    private void loadTricks(JSONArray tricks) {
        this.tricks.clear();
        try {
            for (int k = 0; k < tricks.length(); k++) {
                JSONObject object = tricks.getJSONObject(k);
                JSONArray cards = object.getJSONArray("c");
                Card[] cs = new Card[4];
                for (int i = 0; i < 4; i++)
                    cs[i] = Card.getCard(cards.getJSONObject(i).getInt("t"), cards.getJSONObject(i).getInt("v"));
                int leadSeat = object.getInt("s");
                int winnerSeat = object.getInt("w");
                Trick trick = new Trick(cs, leadSeat, winnerSeat);
                if (!this.tricks.contains(trick))
                    this.tricks.add(trick);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds the won-trick marker for the seat that took the trick and sweeps the four table cards
     * into it.
     */
    private void addPlayedCard(int turn) {
        float x;
        float y;
        View view = activity.getLayoutInflater().inflate(R.layout.played_cards, null);
        TextView num = (TextView) view.findViewById(R.id.num);
        ImageView image = (ImageView) view.findViewById(R.id.image);

        Glide.with(activity).load(Card.backgroundResource).into(image);

        num.setTypeface(FontCache.getInstance(activity).getTypeface());
        // The user's side's markers form a row above the south hand, and the other side's form a
        // column at the right edge. With teamScore 4, x = screenWidth / 2 + 0.5 * (playedWidth +
        // playedSpace) - playedNorthSouthRight, and each further trick moves one slot to the
        // right.
        if (turn == 3 || turn == 1) {
            x = screenWidth / 2 + (teamScore - 3.5f) * (playedWidth + playedSpace) - playedNorthSouthRight;
            y = southY - playedHeight - playedNorthSouthBottom;
            num.setText(String.format("%d", teamScore));
        } else {
            x = screenWidth - playedWestEastRight - playedWidth;
            y = (screenHeight / 2) + (opponentScore - 3.5f) * (playedHeight + playedSpace) - this.playedWestEastBottom;
            num.setText(String.format("%d", opponentScore));
        }
        // Table cards shrink, move to the marker and fade to alpha 0; their views stay in the
        // layout.
        for (Card card : tableCards)
            card.view.animate()
                    .scaleX(0f)
                    .scaleY(.5f)
                    .x(x)
                    .y(y)
                    .alpha(0)
                    .setDuration(300);

        // The list is cleared right after the animations start, so the next trick starts empty.
        tableCards.clear();
        view.setOnClickListener(playedCardClick);
        playedViews.add(view);
        // The marker starts transparent and fades in over 200 ms.
        view.setAlpha(0f);
        activity.mainLayout.addView(view);
        view.setX(x);
        view.setY(y);
        view.animate().alpha(1f).setDuration(200);
    }

    /**
     * Serialises the hand: the deck in order, each player with its hand as deck indexes, hakem,
     * trump, turn, trick scores, match points from the activity and the hand number. It adds the
     * seat-indexed last trick as deck indexes (-1 where a slot is null or not found), the state
     * ordinal and the trick list. Any JSON error makes it return null.
     */
    private JSONObject toJson() {
        try {
            JSONObject gameState = new JSONObject();
            JSONArray jsonCards = new JSONArray();
            for (Card card : deck)
                jsonCards.put(card.toJson());
            gameState.put("cards", jsonCards);

            JSONArray jsonPlayers = new JSONArray();
            for (Player player : players) {
                JSONObject p = player.toJson();
                JSONArray cards = new JSONArray();
                for (Card card : player.cards)
                    cards.put(deck.indexOf(card));
                p.put("cards", cards);
                jsonPlayers.put(p);
            }
            gameState.put("players", jsonPlayers);

            gameState.put("hakem", hakem);
            gameState.put("hokm", trumpSuit);
            gameState.put("turn", turn);
            gameState.put("pointsUs", teamScore);
            gameState.put("pointsThem", opponentScore);
            gameState.put("pus", activity.usPoints);
            gameState.put("pth", activity.themPoints);
            gameState.put("handNumber", handNumber);

            JSONArray lastPlayedCards = new JSONArray();
            for (int i = 0; i < 4; i++)
                lastPlayedCards.put(deck.indexOf(lastTrick[i]));
            gameState.put("lastTrick", lastPlayedCards);
            gameState.put("lastTrickWinner", lastTrickWinner);
            gameState.put("lastTrickStarter", lastTrickStarter);
            gameState.put("state", state.ordinal());
            gameState.put("tricks", tricksToJson());
            return gameState;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Tricks are stored by suit and value rather than by deck index, the form loadTricks reads
     * back.
     */
    private JSONArray tricksToJson() {
        try {
            JSONArray ret = new JSONArray();
            for (Trick trick : this.tricks) {
                JSONArray cards = new JSONArray();
                for (Card card : trick.cards)
                    cards.put(new JSONObject().put("t", card.suit).put("v", card.value));
                ret.put(new JSONObject().put("c", cards).put("s", trick.leadSeat).put("w", trick.winnerSeat));
            }
            return ret;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Writes toJson to the save file, creating the data directory first if it is missing; errors
     * are printed.
     */
    private void saveGame() {
        try {
            File dataDir = SaveFiles.getDataDir(activity);
            if (!dataDir.exists())
                dataDir.mkdir();

            File gameSaveFile = SaveFiles.getSaveFile(activity);
            PrintWriter gameWriter = new PrintWriter(new FileOutputStream(gameSaveFile));
            gameWriter.write(toJson().toString());
            gameWriter.flush();
            gameWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole save file in 1 KB chunks, decodes it with the platform default charset and
     * parses it; a missing file or bad JSON gives null.
     */
    private JSONObject readSavedGame() {
        try {
            File gameSaveFile = SaveFiles.getSaveFile(activity);
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(gameSaveFile));
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            for (int b = bis.read(buffer); b != -1; b = bis.read(buffer)) {
                baos.write(buffer, 0, b);
                baos.flush();
            }
            bis.close();
            baos.close();
            return new JSONObject(new String(baos.toByteArray()));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Stacks every card face down at the screen centre, walking the deck from last to first so
     * that deck[0], the first card dealt, ends on top. It then clears the counters, hides the
     * trump icon and shows the hakem's crown.
     */
    private void resetHand() {
        try {
            for (int i = deck.size() - 1; i >= 0; i--) {
                Card card = deck.get(i);
                card.view.setX(screenWidth / 2 - cardWidth / 2);
                card.view.setY(screenHeight / 2 - cardHeight / 2);
                card.showBack(activity);
                bringViewToFront(card.view);
            }
            activity.hokmLayout.setVisibility(View.GONE);
            deckIndex = 0;
            dealCount = 0;
            // first player to receive cards is the hakem
            turn = hakem;
            switch (hakem) {
                case 0:
                    activity.crownEast.setVisibility(View.VISIBLE);
                    activity.crownWest.setVisibility(View.GONE);
                    activity.crownNorth.setVisibility(View.GONE);
                    break;
                case 2:
                    activity.crownEast.setVisibility(View.GONE);
                    activity.crownWest.setVisibility(View.VISIBLE);
                    activity.crownNorth.setVisibility(View.GONE);
                    break;
                case 1:
                    activity.crownEast.setVisibility(View.GONE);
                    activity.crownWest.setVisibility(View.GONE);
                    activity.crownNorth.setVisibility(View.VISIBLE);
                    break;
                // Only the east, west and north crowns are toggled, so a south hakem hides all
                // three.
                case 3:
                    activity.crownEast.setVisibility(View.GONE);
                    activity.crownWest.setVisibility(View.GONE);
                    activity.crownNorth.setVisibility(View.GONE);
                    break;
            }
            Toast.makeText(activity, activity.getString(R.string.hakem) + players.get(hakem).name, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * Sets up per-screen state: a new empty tableCards, every margin from dimension resources, the
     * screen size and positions derived from it, animation timings from the game_speed preference,
     * seat names, and one inflated view per deck card added to the main layout. Needs deck and
     * players to be set first.
     */
    private void loadDimensions() {
        tableCards = new ArrayList<>();

        // offsets and margins
        eastHorMargin = activity.getResources().getDimension(R.dimen.table_cards_east_hor_margin);
        eastVerMargin = activity.getResources().getDimension(R.dimen.table_cards_east_ver_margin);
        westHorMargin = activity.getResources().getDimension(R.dimen.table_cards_west_hor_margin);
        westVerMargin = activity.getResources().getDimension(R.dimen.table_cards_west_ver_margin);
        northMargin = activity.getResources().getDimension(R.dimen.table_cards_north_margin);
        southMargin = activity.getResources().getDimension(R.dimen.table_cards_south_margin);
        cardWidth = activity.getResources().getDimension(R.dimen.cards_width);
        cardHeight = activity.getResources().getDimension(R.dimen.cards_height);
        southCardsLeftRightMargin = activity.getResources().getDimension(R.dimen.south_cards_left_right_margin);
        playedNorthSouthBottom = activity.getResources().getDimension(R.dimen.played_cards_north_south_margin_bottom);
        playedNorthSouthRight = activity.getResources().getDimension(R.dimen.played_cards_north_south_margin_right);
        playedWestEastBottom = activity.getResources().getDimension(R.dimen.played_cards_west_east_margin_bottom);
        playedWestEastRight = activity.getResources().getDimension(R.dimen.played_cards_west_east_margin_right);
        playedWidth = activity.getResources().getDimension(R.dimen.played_cards_width);
        playedHeight = activity.getResources().getDimension(R.dimen.played_cards_height);
        playedSpace = activity.getResources().getDimension(R.dimen.played_cards_space);
        setHakemSouthMargin = activity.getResources().getDimension(R.dimen.set_hakem_cards_south_margin);
        setHakemNorthMargin = activity.getResources().getDimension(R.dimen.set_hakem_cards_north_margin);
        setHakemEastMargin = activity.getResources().getDimension(R.dimen.set_hakem_cards_east_margin);
        setHakemWestMargin = activity.getResources().getDimension(R.dimen.set_hakem_cards_west_margin);
        eastWestCardDistance = activity.getResources().getDimension(R.dimen.east_west_cards_distance);
        eastWestSideMargin = activity.getResources().getDimension(R.dimen.east_west_cards_right_left_margin);
        eastCardsBottomMargin = activity.getResources().getDimension(R.dimen.east_cards_bottom_margin);
        northCardDistance = activity.getResources().getDimension(R.dimen.north_cards_distance);
        northCardsRightMargin = activity.getResources().getDimension(R.dimen.north_cards_right_margin);
        northCardsTopMargin = activity.getResources().getDimension(R.dimen.north_cards_top_margin);
        cardsMarginRange = activity.getResources().getDimension(R.dimen.cards_margin_range);

        // Display.getSize gives the screen size in pixels, which every position below is built on.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // southY puts the top edge of the south cards cardHeight plus the bottom margin above the
        // screen bottom.
        southY = screenHeight - (activity.getResources().getDimension(R.dimen.south_cards_bottom_margin) + cardHeight);
        // Offscreen targets lie one card beyond the top, left or right edge, so cards dealt to
        // bots move out of view.
        offscreenTopY = -cardHeight;
        offscreenRightX = screenWidth;
        offscreenLeftX = -cardWidth;

        // speed setting: 0 is the slowest, 100 the fastest
        int speed = Preferences.getInstance(activity).getInt("game_speed", 66);
        // Only 0, 33, 66 and 100 are recognised, and lower speeds give longer durations; any other
        // value keeps the field defaults.
        switch (speed) {
            case 0:
                dealDuration = 150;
                dealPause = 300;
                cardMoveDuration = 200;
                hakemPause = 1000;
                setHakemDuration = 600;
                handOverDelay = 4000;
                trickDelay = 2000;
                playedCardDuration = 800;
                break;
            case 66:
                dealDuration = 100;
                dealPause = 200;
                cardMoveDuration = 100;
                hakemPause = 500;
                setHakemDuration = 300;
                handOverDelay = 2000;
                trickDelay = 1000;
                playedCardDuration = 400;
                break;
            case 33:
                dealDuration = 125;
                dealPause = 250;
                cardMoveDuration = 150;
                hakemPause = 750;
                setHakemDuration = 450;
                handOverDelay = 3000;
                trickDelay = 1500;
                playedCardDuration = 600;
                break;
            case 100:
                dealDuration = 50;
                dealPause = 100;
                cardMoveDuration = 50;
                hakemPause = 250;
                setHakemDuration = 150;
                handOverDelay = 1000;
                trickDelay = 500;
                playedCardDuration = 200;
                break;
        }

        for (int i = 0; i < 4; i++) {
            Player player = players.get(i);
            TextView name;
            switch (i) {
                case 0:
                    name = activity.nameEast;
                    break;
                case 1:
                    name = activity.nameNorth;
                    break;
                case 2:
                    name = activity.nameWest;
                    break;
                case 3:
                    name = activity.nameSouth;
                    break;
                default:
                    continue;
            }
            name.setText(player.name);
        }

        // Each card gets a fresh view centred in the parent and showing the card back; sound
        // effects are off, so a card click plays no system click sound.
        for (Card card : deck) {
            View view = activity.getLayoutInflater().inflate(R.layout.card, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            view.setLayoutParams(params);

            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            Glide.with(activity).load(Card.backgroundResource).into(imageView);
            view.setSoundEffectsEnabled(false);
            card.view = view;
        }
        // Views are added from last to first, so deck[0] is drawn on top.
        for (int i = deck.size() - 1; i >= 0; i--) {
            activity.mainLayout.addView(deck.get(i).view);
        }
    }

    /**
     * Installs click handlers on south's current cards. A click plays only if the gate is open,
     * the card is still in the hand, it is seat 3's turn and the card is legal; an illegal card
     * shows a toast.
     */
    private void attachPlayerClicks() {
        for (final Card card : players.get(3).cards) {
            card.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("Game", "onClick!");
                    if (!allowedToPlay) return;
                    Log.d("Game", "allowedToPlay = true");
                    if (players.get(3).cards.contains(card)) {
                        Log.d("Game", "(players.get(Player.SOUTH).ca... am halle");
                        if (turn == 3) {
                            Log.d("Game", "nobatam ke halle");
                            if (getLegalCards(players.get(3).cards).contains(card)) {
                                Log.d("Game", "getLegalActions(players.get(Player.SOU... am halle");
                                requestAction(actionListener, card);
                                // Closing the gate right after the request keeps a quick second
                                // click from playing again.
                                allowedToPlay = false;
                            } else
                                Toast.makeText(activity, activity.getResources()
                                        .getString(R.string.kart_gheire_mojaz), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Seat before turn, wrapping 0 to 3.
     */
    private int previousTurn() {
        return turn > 0 ? turn - 1 : 3;
    }

    /**
     * Appends this hand to the game_history preference as num, score0 (the user's side's tricks),
     * score1, total0, total1 and rule, unless that hand number is already present; hand 1 starts a
     * new list.
     */
    private void recordHandHistory() {
        try {
            Preferences prefs = Preferences.getInstance(activity);
            JSONArray data = handNumber == 1
                    ? new JSONArray()
                    : new JSONArray(prefs.getString("game_history", "[]"));
            for (int i = 0; i < data.length(); i++) {
                if (data.getJSONObject(i).getInt("num") == handNumber)
                    return;
            }
            // zeroHand means one side won 7-0.
            boolean zeroHand = (teamScore == 7 && opponentScore == 0) ||
                    (opponentScore == 7 && teamScore == 0);
            // twoHand means the sweep went against the hakem's side: an east or west hakem whose
            // side got 0, or a north or south hakem whose side got 0.
            boolean twoHand = zeroHand && ((hakem % 2 == 0 && opponentScore == 0) ||
                    (hakem % 2 == 1 && teamScore == 0));
            // Rule 0, 1 or 2 adds 1, 2 or 3 points to the winner's match total. With hakem 0 and a
            // 7-0 win for the user's side, factor is 2 and usPoints gains 3; the same result with
            // hakem 3 gives factor 1 and a gain of 2.
            int factor = twoHand ? 2 : zeroHand ? 1 : 0;
            // Slot 0 is the other side and slot 1 the user's side; only the copy stored in history
            // changes, not the activity's fields.
            int[] totalScore = new int[]{activity.themPoints, activity.usPoints};
            int index = teamScore > opponentScore ? 1 : 0;
            totalScore[index] +=
                    factor == 0 ? 1 : factor == 1 ? 2 : 3;
            data.put(new JSONObject()
                    .put("num", handNumber)
                    .put("score0", teamScore)
                    .put("score1", opponentScore)
                    .put("total0", totalScore[1])
                    .put("total1", totalScore[0])
                    .put("rule", factor));
            prefs.putString("game_history", data.toString()).save();
        } catch (Exception e) {
        }
    }

    /**
     * Follow-suit rule: with an empty table every card is legal; otherwise only cards of the lead
     * suit, or all cards if the hand has none. When no restriction applies, it returns the same
     * list it was given.
     */
    public List<Card> getLegalCards(List<Card> availableActions) {
        List<Card> legalActions = new ArrayList<>();
        if (!tableCards.isEmpty()) {
            // gathering all actions that are similar to first card
            for (Card action : availableActions)
                // the suit must be the same
                if (action.suit == tableCards.get(0).suit)
                    legalActions.add(action);
            // if there are legal similar actions
            if (!legalActions.isEmpty())
                availableActions = legalActions;
        }
        return availableActions;
    }


    /**
     * Rebuilds a hand from the save file: deck order, hands by deck index, new bots, tricks,
     * scalar fields and the last trick, then dimensions and click handlers. A saved
     * GAME_IS_RUNNING resumes through LOAD_GAME after the bots replay what they know; HAND_IS_OVER
     * goes straight back to the score dialog.
     */
    public void restoreGame() {
        players = new ArrayList<>();
        deck = new ArrayList<>();
        try {
            JSONObject gameState = readSavedGame();
            // With no readable save it returns, leaving players and deck as empty lists and no
            // loop scheduled.
            if (gameState == null)
                return;
            // The deck must be rebuilt first, because hands and lastTrick are stored as indexes
            // into it.
            JSONArray jsonCards = gameState.getJSONArray("cards");
            for (int i = 0; i < jsonCards.length(); i++) {
                JSONObject object = (JSONObject) jsonCards.get(i);
                deck.add(Card.getCard(object.getInt("type"), object.getInt("value")));
            }

            JSONArray jsonPlayers = gameState.getJSONArray("players");
            for (int i = 0; i < jsonPlayers.length(); i++) {
                JSONObject p = (JSONObject) jsonPlayers.get(i);
                Player player = Player.fromJson(p);
                JSONArray indices = (JSONArray) p.get("cards");
                player.cards = new ArrayList<>();
                for (int j = 0; j < indices.length(); j++) {
                    int pick = indices.getInt(j);
                    player.cards.add(deck.get(pick));
                }
                // Restored seats all get new HokmBot instances; for running games restoreHand
                // replays their knowledge.
                player.bot = new HokmBot();
                players.add(player);
            }
            loadTricks(gameState.getJSONArray("tricks"));

            hakem = gameState.getInt("hakem");
            trumpSuit = gameState.getInt("hokm");
            turn = gameState.getInt("turn");
            teamScore = gameState.getInt("pointsUs");
            opponentScore = gameState.getInt("pointsThem");
            activity.usPoints = gameState.getInt("pus");
            activity.themPoints = gameState.getInt("pth");
            handNumber = gameState.getInt("handNumber");

            JSONArray lastPlayedCards = gameState.getJSONArray("lastTrick");
            for (int i = 0; i < lastPlayedCards.length(); i++) {
                int idx = lastPlayedCards.getInt(i);
                // A negative index, written where the slot was null, restores as null.
                lastTrick[i] = idx >= 0 ? deck.get(idx) : null;
            }
            lastTrickWinner = gameState.getInt("lastTrickWinner");
            lastTrickStarter = gameState.getInt("lastTrickStarter");
            // loadDimensions must run after players and deck are rebuilt; it also creates an empty
            // tableCards, which matches the empty table at every save.
            loadDimensions();
            attachPlayerClicks();
            // The saved ordinal is mapped back through GameState.values(); any state other than
            // the two below leaves state unchanged.
            switch (GameState.values()[gameState.getInt("state")]) {
                case GAME_IS_RUNNING:
                    state = GameState.LOAD_GAME;
                    Toast.makeText(activity, activity.getString(R.string.nobat) + players.get(turn).name, Toast.LENGTH_SHORT).show();

                    // Each seat's new bot replays the finished tricks, its hand, turn, trump and
                    // hakem for its seat index i.
                    for (int i = 0; i < 4; i++)
                        players.get(i).bot.restoreHand(this.tricks, tableCards, players.get(i).cards, turn, trumpSuit, hakem, i);
                    break;

                case HAND_IS_OVER:
                    state = GameState.HAND_IS_OVER;
                    break;
            }
            handler.postDelayed(gameLoop, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 asks the hakem's bot to choose from its hand; any other value is used as the suit.
     */
    public void setHokm(int type) {
        this.trumpSuit = type == 0 ? players.get(hakem).bot.chooseTrumpSuit(players.get(hakem).cards) : type;
    }

    public int getTrumpIcon() {
        return Card.getSuitIcon(this.trumpSuit);
    }


    /**
     * turn is the trick's starting seat, and tableCards is in play order. The running winner is
     * beaten by a higher trump, or, while it is not a trump, by any trump or a higher card of its
     * own suit. With trump suit T and starter 2, playing S10, SK, T2, SA moves the index to 1 and
     * then 2, SA cannot beat the trump, and the result is (2 + 2) % 4 = 0.
     */
    public int winnerOfTrick(int turn) {
        int winnerIndex = 0;
        for (int i = 0; i < 4; i++) {
            Card contestant = tableCards.get(i);
            Card current = tableCards.get(winnerIndex);
            if (current.suit == trumpSuit
                    ? contestant.suit == trumpSuit && contestant.value > current.value
                    : contestant.suit == trumpSuit || contestant.suit == current.suit && contestant.value > current.value)
                winnerIndex = i;
        }
        return (turn + winnerIndex) % 4;
    }

    /**
     * Pre-increment, then modulo 4, so 3 becomes 0.
     */
    public void advanceTurn() {
        turn = ++turn % 4;
    }

    /**
     * Lays out one seat's hand as a slightly rotated fan. For more than one card, arcOffset runs
     * linearly from +cardsMarginRange / 2 to -cardsMarginRange / 2, and its absolute value pushes
     * the end cards further out than the middle ones. With 13 cards the step is range / 12, so the
     * first and last cards move out by range / 2 and the seventh by 0.
     */
    public void layoutPlayerCards(int playerIndex) {
        // offset that bends the row of cards into an arc
        float arcOffset = 0f;
        switch (playerIndex) {
            case 0: {
                int cardCount = players.get(0).cards.size();
                float gaps = cardCount - 1;
                float totalLength = cardWidth + eastWestCardDistance * gaps;
                float y = screenHeight / 2 - totalLength / 2 - eastCardsBottomMargin;
                float yDiff = eastWestCardDistance;
                // East rotations are centred on -90 degrees; 13 cards run from -81 down to -99 in
                // steps of angleStep.
                float angle = angleStep * gaps / 2 + -90f;
                float angleDiff = angleStep;
                float offsetDiff;
                // With one card there are no gaps, so no offset is applied and no division by a
                // gap count of zero happens.
                if (cardCount <= 1) {
                    offsetDiff = 0f;
                } else {
                    arcOffset = cardsMarginRange / 2;
                    offsetDiff = cardsMarginRange / gaps;
                }
                for (Card card : players.get(0).cards) {
                    card.view.setY(y);
                    // East cards sit at the right edge minus the side margin, pushed further right
                    // by the arc offset.
                    card.view.setX(screenWidth - eastWestSideMargin + Math.abs(arcOffset));
                    card.view.setRotation(angle);
                    bringViewToFront(card.view);
                    y += yDiff;
                    angle -= angleDiff;
                    arcOffset -= offsetDiff;
                }
                break;
            }
            case 1: {
                int cardCount = players.get(1).cards.size();
                float gaps = cardCount - 1;
                float totalLength = cardWidth + northCardDistance * gaps;
                float x = screenWidth / 2 - totalLength / 2 - northCardsRightMargin;
                float xDiff = northCardDistance;
                // North starts at cardCount * angleStep / 2, which is 9.75 for 13 cards, and
                // decreases with each card.
                float angle = cardCount * angleStep / 2;
                float angleDiff = angleStep;
                float offsetDiff;
                if (cardCount <= 1) {
                    offsetDiff = 0f;
                } else {
                    arcOffset = cardsMarginRange / 2;
                    offsetDiff = cardsMarginRange / gaps;
                }
                for (Card card : players.get(1).cards) {
                    // North cards sit a card height above northCardsTopMargin, raised further by
                    // the arc offset.
                    card.view.setY(northCardsTopMargin - cardHeight - Math.abs(arcOffset));
                    card.view.setX(x);
                    card.view.setRotation(angle);
                    bringViewToFront(card.view);
                    x += xDiff;
                    angle -= angleDiff;
                    arcOffset -= offsetDiff;
                }
                break;
            }
            case 2: {
                int cardCount = players.get(2).cards.size();
                float gaps = cardCount - 1;
                float totalLength = cardWidth + eastWestCardDistance * gaps;
                float y = screenHeight / 2 - totalLength / 2 - eastCardsBottomMargin;
                float yDiff = eastWestCardDistance;
                // West starts at 90 - cardCount * angleStep / 2 and increases with each card.
                float angle = 90f - cardCount * angleStep / 2;
                float angleDiff = angleStep;
                float offsetDiff;
                if (cardCount <= 1) {
                    offsetDiff = 0f;
                } else {
                    arcOffset = cardsMarginRange / 2;
                    offsetDiff = cardsMarginRange / gaps;
                }
                for (Card card : players.get(2).cards) {
                    card.view.setY(y);
                    // West cards hang a card width left of the side margin, pushed further left by
                    // the arc offset.
                    card.view.setX(eastWestSideMargin - this.cardWidth - Math.abs(arcOffset));
                    card.view.setRotation(angle);
                    bringViewToFront(card.view);
                    y += yDiff;
                    angle += angleDiff;
                    arcOffset -= offsetDiff;
                }
                break;
            }
            // South is sorted with cardOrder and shown face up, either side by side or overlapped
            // into a fan when the row would not fit within the side margins.
            case 3: {
                int cardCount = players.get(3).cards.size();
                float totalWidth = cardCount * this.cardWidth;
                float x;
                float xDiff;
                float offsetDiff;
                float angleDiff;
                float angle = 0f;

                // Thirteen cards fit only if 13 * cardWidth <= screenWidth - 2 *
                // southCardsLeftRightMargin; then x starts at the centred left edge with no
                // rotation and no arc.
                if (totalWidth <= screenWidth - southCardsLeftRightMargin * 2) {
                    // all cards fit side by side
                    x = (screenWidth - totalWidth) / 2;
                    xDiff = this.cardWidth;
                    arcOffset = 0f;
                    offsetDiff = 0f;
                    angleDiff = 0f;
                } else {
                    // overlap the cards and fan them out
                    x = southCardsLeftRightMargin;
                    // When the cards overlap, x steps by available / gaps, so the last card's
                    // right edge lands on the right margin; angles run from -gaps * angleStep / 2
                    // to +gaps * angleStep / 2.
                    float available = screenWidth - (this.cardWidth + southCardsLeftRightMargin * 2);
                    int gapCount = cardCount - 1;
                    float gaps = gapCount;
                    angle = -gapCount * angleStep / 2;
                    angleDiff = angleStep;
                    arcOffset = cardsMarginRange / 2;
                    offsetDiff = cardsMarginRange / gaps;
                    xDiff = available / gaps;
                }
                Collections.sort(players.get(3).cards, cardOrder);
                for (Card card : players.get(3).cards) {
                    // The arc offset lowers the end cards below southY.
                    card.view.setY(southY + Math.abs(arcOffset));
                    card.view.setX(x);
                    card.view.setRotation(angle);
                    bringViewToFront(card.view);
                    x += xDiff;
                    angle += angleDiff;
                    arcOffset -= offsetDiff;
                    card.showFront(activity);
                }
                break;
            }
        }
    }

    /**
     * Removes every card and marker view, empties the hands, sets deck and players to null and
     * calls Card.release; errors are ignored.
     */
    public void clearTable() {
        try {
            for (Card card : deck) activity.mainLayout.removeView(card.view);
            for (Player player : players) player.cards.clear();
            for (View view : playedViews) activity.mainLayout.removeView(view);
            deck = null;
            players = null;
            Card.release();
        } catch (Exception e) {
        }
    }


    /**
     * Lets the owner learn that the hand is over; GameTable calls it from the score dialog's
     * dismiss runnable.
     */
    public interface OnHandOverListener {
        void onHandOver();
    }
}
