/*
 * Plays a whole Hokm game activity end to end: dealing and playing a first hand, saving after two
 * tricks and continuing from that save, ending a match, the last-trick marker with the double back
 * press, and the scores dialog without a save. playUntil acts as the human at seat 3 from inside
 * runUntil, so the looper and the bots advance between its checks. Private state is read by
 * reflection through field.
 */
package com.galnemex.hokm.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galnemex.hokm.card.classes.Card;
import com.galnemex.hokm.card.classes.GameTable;
import com.galnemex.hokm.card.classes.Player;
import com.galnemex.hokm.card.ui.dialogs.GameFinishedDialog;
import com.galnemex.hokm.card.ui.dialogs.HokmDialog;
import com.galnemex.hokm.card.ui.dialogs.LastTrickDialog;
import com.galnemex.hokm.card.ui.dialogs.TabbedScoresDialog;
import com.galnemex.hokm.card.util.SaveFiles;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class GameTest extends AppTest {

    /**
     * Looks only at fields declared on the object's own class, not on its superclasses; a missing
     * field fails the test.
     */
    static Object field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets GameActivity's static lastBackPressTime, which AppTest also clears to 0 before each
     * test.
     */
    static void setLastBackPress(long time) {
        try {
            Field field = GameActivity.class.getDeclaredField("lastBackPressTime");
            field.setAccessible(true);
            field.set(null, time);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static GameActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    static GameActivity newGame() {
        return start(new Intent(app(), GameActivity.class));
    }

    static boolean myTurn(GameActivity activity) {
        // Stays false until the activity has a game, so playUntil taps nothing before the deal.
        return activity.game != null && (boolean) field(activity.game, "allowedToPlay");
    }

    static List<Card> legal(GameActivity activity) {
        // Seat 3 is the user's; its legal cards depend on the suit led on the table.
        return activity.game.getLegalCards(activity.game.players.get(3).cards);
    }

    static TabbedScoresDialog scoreDialog(GameActivity activity) {
        // The scores dialog is looked up by its dialog fragment tag and is null while no such
        // fragment has been added.
        return (TabbedScoresDialog) activity.getFragmentManager().findFragmentByTag("dialog");
    }

    /**
     * Plays as the user until the condition holds: picks the hokm when asked, taps a legal card on
     * each turn, and closes the score dialog when dismissScores is set.
     */
    static void playUntil(GameActivity activity, boolean dismissScores, BooleanSupplier condition) {
        // The condition is tested first on every step, so nothing more is clicked once it holds;
        // the cap of 600000 ms is ten minutes of looper time.
        runUntil(() -> {
            if (condition.getAsBoolean())
                return true;
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Whenever the hokm dialog is showing, hearts is chosen.
            if (dialog instanceof HokmDialog && dialog.isShowing())
                dialog.findViewById(R.id.hokm_hearts).performClick();
            if (myTurn(activity))
                legal(activity).get(0).view.performClick();
            TabbedScoresDialog scores = scoreDialog(activity);
            if (dismissScores && scores != null && scores.getDialog() != null && scores.getDialog().isShowing())
                scores.getDialog().findViewById(R.id.dismiss).performClick();
            return false;
        }, 600_000);
    }

    static int tricks(GameTable game) {
        return game.teamScore + game.opponentScore;
    }

    /**
     * The trick has been gathered to its marker and the game saved.
     */
    static boolean gathered(GameTable game, int tricks) {
        return tricks(game) == tricks && field(game, "state") == GameTable.GameState.GAME_IS_RUNNING;
    }

    @Test
    public void aNewGameDealsPlaysAndScoresItsFirstHand() {
        // A time_between_ads of 0 lets the game's ad request at the end of the hand through, which
        // the Tapsell check below depends on.
        FirebaseRemoteConfig.getInstance().setDefaults(Map.of("time_between_ads", 0));
        GameActivity activity = newGame();
        GameTable game = activity.game;

        // By the user's first turn the hokm has been chosen, so the hokm layout must be visible
        // and every card dealt.
        playUntil(activity, false, () -> myTurn(activity));
        int hakem = game.hakem;
        assertEquals(View.VISIBLE, activity.hokmLayout.getVisibility());
        // The north crown is expected to show exactly when seat 1 is hakem.
        assertEquals(hakem == 1, activity.crownNorth.getVisibility() == View.VISIBLE);
        assertEquals(13, game.players.get(3).cards.size());
        // The cards on the table plus the four hands must still add up to the 52-card deck.
        int dealt = game.tableCards.size();
        for (Player player : game.players)
            dealt += player.cards.size();
        assertEquals(52, dealt);

        // on a turn that has to follow suit, an off-suit card is refused and a legal one is played
        playUntil(activity, false, () -> myTurn(activity) && legal(activity).size() < game.players.get(3).cards.size());
        Card offSuit = null;
        // Any card that is not legal will do; the loop keeps the last one found.
        for (Card card : game.players.get(3).cards)
            if (!legal(activity).contains(card))
                offSuit = card;
        offSuit.view.performClick();
        // The refused card brings a toast and stays in the hand.
        assertEquals(activity.getString(R.string.kart_gheire_mojaz), ShadowToast.getTextOfLatestToast());
        assertTrue(game.players.get(3).cards.contains(offSuit));
        Card played = legal(activity).get(0);
        // Trick count before the legal play, so the wait below ends once that trick has been
        // taken.
        int before = tricks(game);
        played.view.performClick();
        assertFalse(game.players.get(3).cards.contains(played));
        playUntil(activity, false, () -> tricks(game) > before);

        playUntil(activity, false, () -> scoreDialog(activity) != null);
        // A hand ends when one side has taken 7 tricks.
        assertTrue(game.teamScore == 7 || game.opponentScore == 7);
        assertTrue("the hand's end asks for the game's ad", ShadowLog.getLogsForTag("Tapsell").stream()
                .anyMatch(log -> log.msg.contains("zone=game-tapsell")));
        boolean weWon = game.teamScore == 7;

        scoreDialog(activity).getDialog().findViewById(R.id.dismiss).performClick();
        run(100);
        // The winning side must now have points and the losing side none.
        assertEquals(weWon ? 0 : 1, activity.usPoints == 0 ? 1 : 0);
        assertEquals(weWon ? 1 : 0, activity.themPoints == 0 ? 1 : 0);
        // Our side sits on the odd seats, so the hakem's side won when his seat's parity matches
        // weWon; otherwise the hakem moves to (hakem + 1) % 4, and the next hand is number 2.
        boolean hakemsSideWon = (hakem % 2 == 1) == weWon;
        assertEquals(hakemsSideWon ? hakem : (hakem + 1) % 4, activity.game.hakem);
        assertEquals(2, activity.game.handNumber);
    }

    private static String[] hands(JSONObject save) throws Exception {
        String[] hands = new String[4];
        // The save keeps all cards in one array and each player's hand as indices into it; each
        // hand is rebuilt as JSON strings and sorted, so card order does not affect the
        // comparison.
        JSONArray cards = save.getJSONArray("cards");
        for (int i = 0; i < 4; i++) {
            JSONArray picks = save.getJSONArray("players").getJSONObject(i).getJSONArray("cards");
            List<String> hand = new ArrayList<>();
            for (int j = 0; j < picks.length(); j++)
                hand.add(cards.getJSONObject(picks.getInt(j)).toString());
            hand.sort(null);
            hands[i] = hand.toString();
        }
        return hands;
    }

    /**
     * Gives the live game's hands in the same sorted JSON form, so they compare directly with the
     * save's.
     */
    private static String[] hands(GameTable game) throws Exception {
        String[] hands = new String[4];
        for (int i = 0; i < 4; i++) {
            List<String> hand = new ArrayList<>();
            for (Card card : game.players.get(i).cards)
                hand.add(card.toJson().toString());
            hand.sort(null);
            hands[i] = hand.toString();
        }
        return hands;
    }

    /**
     * Plays two tricks of a new game and leaves it; returns the save it wrote.
     */
    private static JSONObject savedAfterTwoTricks() throws Exception {
        GameActivity first = newGame();
        playUntil(first, false, () -> gathered(first.game, 2));
        first.active = false;
        // Reads back the save file the game wrote after its second trick.
        File save = SaveFiles.getSaveFile(app());
        return new JSONObject(new String(Files.readAllBytes(save.toPath())));
    }

    private static GameActivity continueFrom(JSONObject save) throws Exception {
        // Writes the save file over, then starts a game with the continue extra so it starts from
        // that file.
        Files.write(SaveFiles.getSaveFile(app()).toPath(), save.toString().getBytes());
        return start(new Intent(app(), GameActivity.class).putExtra("continue", true));
    }

    @Test
    public void continuingRestoresTheSavedHandAndPlayGoesOn() throws Exception {
        JSONObject save = savedAfterTwoTricks();

        GameActivity activity = continueFrom(save);
        // 1.5 s of looper time lets the restored game settle before its state is read.
        run(1500);
        GameTable game = activity.game;
        assertEquals(String.join("|", hands(save)), String.join("|", hands(game)));
        assertEquals(save.getInt("pointsUs"), game.teamScore);
        assertEquals(save.getInt("pointsThem"), game.opponentScore);
        assertEquals(save.getInt("hakem"), game.hakem);
        assertEquals(save.getInt("hokm"), game.trumpSuit);
        assertEquals(save.getInt("turn"), (int) (Integer) field(game, "turn"));
        // The two tricks in the save must come back as two recorded tricks and two trick markers.
        assertEquals(2, ((List<?>) field(game, "tricks")).size());
        assertEquals("a marker for each trick won", 2, ((List<?>) field(game, "playedViews")).size());

        // Play must go on from the restored state into the third trick.
        playUntil(activity, false, () -> tricks(game) == 3);
    }

    @Test
    public void aMatchEndsAtSevenPointsAndItsSaveIsDeleted() throws Exception {
        // With pus and pth both set to 6 in the save, the match is expected to finish;
        // dismissScores is on so play carries on past each score dialog.
        JSONObject save = savedAfterTwoTricks().put("pus", 6).put("pth", 6);
        GameActivity activity = continueFrom(save);

        playUntil(activity, true, () -> ShadowDialog.getLatestDialog() instanceof GameFinishedDialog);
        Dialog finished = ShadowDialog.getLatestDialog();
        boolean won = activity.usPoints > activity.themPoints;
        // The title and the first team line follow the side that ended ahead, and the save file
        // must be gone once the match is over.
        assertEquals(won ? "You Win" : "Game Over", ((TextView) finished.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) finished.findViewById(R.id.team_0)).getText().toString()
                .startsWith("You & " + activity.players.get(1).name + ": " + activity.usPoints));
        assertFalse(SaveFiles.getSaveFile(app()).exists());

        // The positive button must finish the game activity.
        finished.findViewById(R.id.positive).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTrickMarkerShowsTheLastTrickAndBackTwiceLeaves() {
        GameActivity activity = newGame();
        playUntil(activity, false, () -> gathered(activity.game, 1));
        // playedViews holds one marker view per trick won; tapping the first must open the
        // last-trick dialog.
        List<?> markers = (List<?>) field(activity.game, "playedViews");
        ((View) markers.get(0)).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LastTrickDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The first press only warns; moving the stored press 2.5 s into the past makes the next
        // press count as a new first one, and the press right after it finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_agin_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        setLastBackPress(System.currentTimeMillis() - 2500);
        activity.onBackPressed();
        assertFalse("more than 2 s apart", activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLastHandPageOfTheScoresOpensEmptyWithoutASave() {
        GameActivity activity = newGame();
        // Without a save file the last-hand page has no history to list.
        SaveFiles.getSaveFile(app()).delete();
        // Added under the dialog tag so scoreDialog can find it.
        activity.getSupportFragmentManager().beginTransaction()
                .add(TabbedScoresDialog.newInstance(GameRulesTest.HEARTS, 1, null), "dialog").commit();
        run(100);
        ((TabHost) scoreDialog(activity).getDialog().findViewById(R.id.tab)).setCurrentTab(1);
        run(100);
        assertEquals(0, ((ListView) scoreDialog(activity).getDialog().findViewById(R.id.game_history)).getCount());
    }
}
