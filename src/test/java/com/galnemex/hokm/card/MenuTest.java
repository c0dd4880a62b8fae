/*
 * Drives the main menu and the score dialog under Robolectric. Each test builds a fresh
 * MainActivity with menu(), clicks its views and checks the started intents, toasts, dialogs and
 * stored preferences. Preferences and save files written in one step are read by activities built
 * later in the same test. That is how the back-press counter, the stored app version and the
 * settings carry from one launch to the next. The score tests either play a real game until a hand
 * ends, or seed the history preference and save file with JSON, then read rows straight from the
 * dialog's list adapters.
 */
package com.galnemex.hokm.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.galnemex.hokm.card.classes.Card;
import com.galnemex.hokm.card.prefs.Preferences;
import com.galnemex.hokm.card.ui.dialogs.BackgroundPickerDialog;
import com.galnemex.hokm.card.ui.dialogs.ChangeLogDialog;
import com.galnemex.hokm.card.ui.dialogs.GameBackgroundDialog;
import com.galnemex.hokm.card.ui.dialogs.SettingsDialog;
import com.galnemex.hokm.card.ui.dialogs.TabbedScoresDialog;
import com.galnemex.hokm.card.util.SaveFiles;
import com.galnemex.hokm.card.util.SoundEffects;

import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTest {

    /**
     * Builds a new MainActivity through create, start, resume and visible. Tests call it
     * repeatedly to act as separate launches that share the same stored preferences.
     */
    static MainActivity menu() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void theMenuButtonsStartAGameContinueShareAndOpenTheSettings() throws Exception {
        MainActivity menu = menu();
        assertEquals("v5.4", menu.versionText.getText().toString());

        // New game must start GameActivity with the continue extra absent or false.
        menu.newGameButton.performClick();
        Intent newGame = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), newGame.getComponent().getClassName());
        assertFalse(newGame.getBooleanExtra("continue", false));

        // Without a save file, continue only shows a toast and starts nothing. Creating an empty
        // save file is enough for the next click to start the game with continue set to true.
        menu.continueButton.performClick();
        assertEquals("There is no saved game.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
        SaveFiles.getSaveFile(menu).createNewFile();
        menu.continueButton.performClick();
        assertTrue(shadowOf(menu).getNextStartedActivity().getBooleanExtra("continue", false));

        // Sharing wraps an ACTION_SEND intent in a chooser titled with the share_using string. The
        // shared text is checked only for its ending with the app's package id.
        menu.shareButton.performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(menu.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.galnemex.hokm.card"));

        menu.settingsButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SettingsDialog);
    }

    @Test
    public void theRateDialogComesOnEveryThirdBackPressUntilTheUserRates() {
        // Each menu() is a separate launch, but the back-press count is stored. So presses one and
        // two finish their activities, and the third launch's press keeps it open and shows the
        // rate dialog instead.
        for (int press = 1; press <= 2; press++) {
            MainActivity menu = menu();
            menu.onBackPressed();
            assertTrue("press " + press + " leaves", menu.isFinishing());
        }
        MainActivity third = menu();
        third.onBackPressed();
        assertFalse(third.isFinishing());
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());

        // Choosing rate opens the store page and is remembered: three more launches, enough to
        // reach another third press, all finish on back.
        rate.findViewById(R.id.dialog_rate_rate_button).performClick();
        Intent store = shadowOf(third).getNextStartedActivity();
        assertEquals("market://details?id=com.galnemex.hokm.card", store.getDataString());
        for (int press = 1; press <= 3; press++) {
            MainActivity menu = menu();
            menu.onBackPressed();
            assertTrue("rated: back always leaves", menu.isFinishing());
        }
    }

    @Test
    public void theChangelogShowsOnceAfterAnUpgradeOnly() {
        // With no stored app_version, the first launch counts as a fresh install and shows no
        // changelog.
        menu();
        assertFalse("first install", ShadowDialog.getLatestDialog() instanceof ChangeLogDialog);

        // Storing 53 makes the next launch see an older version, so it shows the changelog and
        // stores 54. After the reset, a further launch finds the versions equal and opens no
        // dialog at all.
        Preferences.getInstance(app()).putInt("app_version", 53).save();
        menu();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChangeLogDialog);
        assertEquals(54, Preferences.getInstance(app()).getInt("app_version", 0));

        ShadowDialog.reset();
        menu();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theSettingsAreStoredAndANewGameUsesThem() {
        MainActivity menu = menu();
        menu.settingsButton.performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        // speed_0 picks the first speed and sound toggles muting. Each background button opens its
        // own picker dialog on top of settings.
        settings.findViewById(R.id.speed_0).performClick();
        settings.findViewById(R.id.sound).performClick();
        settings.findViewById(R.id.card_background).performClick();
        Dialog backs = ShadowDialog.getLatestDialog();
        // The picker's content view has one child holding the choices. Child 1 of it is the second
        // choice, read back below as index 1.
        assertTrue(backs instanceof BackgroundPickerDialog);
        ((ViewGroup) ((ViewGroup) backs.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        settings.findViewById(R.id.game_background).performClick();
        Dialog tables = ShadowDialog.getLatestDialog();
        assertTrue(tables instanceof GameBackgroundDialog);
        ((ViewGroup) ((ViewGroup) tables.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();

        // Every choice is written straight to preferences. Muting also sets
        // SoundEffects.soundMuted at once.
        Preferences prefs = Preferences.getInstance(app());
        assertEquals(0, prefs.getInt("game_speed", -1));
        assertTrue(prefs.getBoolean("sfx_mute", false));
        assertTrue(SoundEffects.soundMuted);
        assertEquals(1, prefs.getInt("card_background", 0));
        assertEquals(1, prefs.getInt("game_background", 0));

        // A new game reads these values as it starts. Index 1 picks entry 1 of each dialog's
        // backgroundResources array, and speed 0 gives a dealDuration of 150 ms.
        GameActivity game = GameTest.newGame();
        assertEquals(BackgroundPickerDialog.backgroundResources[1], Card.backgroundResource);
        assertEquals(GameBackgroundDialog.backgroundResources[1],
                shadowOf(game.mainLayout.getBackground()).getCreatedFromResId());
        assertEquals("the slowest deal", 150, (int) (Integer) GameTest.field(game.game, "dealDuration"));
    }

    /**
     * The dialog's pager: page 0 holds the totals per hand and page 1 the tricks of the last hand.
     */
    static ViewPager pager(TabbedScoresDialog scores) {
        return (ViewPager) scores.getDialog().findViewById(R.id.viewpager);
    }

    /**
     * Each pager child has its own game_history list, so page n is searched on child n rather than
     * on the whole dialog, where the id is not unique.
     */
    static ListView page(TabbedScoresDialog scores, int page) {
        return (ListView) pager(scores).getChildAt(page).findViewById(R.id.game_history);
    }

    @Test
    public void atAHandsEndTheScoreDialogShowsBothPagesAndItsDismissalStartsTheNextHand() {
        // Plays automatically until the score dialog exists, then waits before reading its pages.
        GameActivity activity = GameTest.newGame();
        GameTest.playUntil(activity, false, () -> GameTest.scoreDialog(activity) != null);
        run(500);
        TabbedScoresDialog scores = GameTest.scoreDialog(activity);
        assertTrue(scores.getDialog().isShowing());

        ListView total = page(scores, 0);
        // After the first hand, the totals list has a single row, whose score_0 column shows the
        // team score.
        assertEquals("one row for the first hand", 1, total.getAdapter().getCount());
        View row = total.getAdapter().getView(0, null, total);
        assertEquals(String.valueOf(activity.game.teamScore), ((TextView) row.findViewById(R.id.score_0)).getText().toString());

        TabHost tabs = (TabHost) scores.getDialog().findViewById(R.id.tab);
        // Tab host and pager are kept in step both ways. Picking tab 1 moves the pager to page 1,
        // and moving the pager back to 0 moves the tab to 0.
        tabs.setCurrentTab(1);
        run(100);
        assertEquals(1, pager(scores).getCurrentItem());
        ListView lastHand = page(scores, 1);
        // The last-hand page has one row per trick played, which equals the two teams' trick
        // counts added together.
        assertEquals("a row for each trick", activity.game.teamScore + activity.game.opponentScore,
                lastHand.getAdapter().getCount());
        pager(scores).setCurrentItem(0);
        assertEquals(0, tabs.getCurrentTab());

        // Dismissing the dialog starts the next hand, so handNumber goes from 1 to 2.
        scores.getDialog().findViewById(R.id.dismiss).performClick();
        run(100);
        assertEquals(2, activity.game.handNumber);
    }

    @Test
    public void theTotalsAreSortedByHandWithTheWinnerHighlightedAndTheTricksCountUp() throws Exception {
        // The history lists hand 2 first and hand 1 twice. The list must drop the duplicate and
        // sort by hand number, giving 2 rows with hand 1 first.
        Preferences.getInstance(app()).putString("game_history", "["
                + "{num:2,score0:3,score1:7,total0:1,total1:1,rule:0},"
                + "{num:1,score0:7,score1:0,total0:3,total1:0,rule:2},"
                + "{num:1,score0:7,score1:0,total0:3,total1:0,rule:2}]").save();
        // Three tricks with winners at seats 2, 3 and 1. Seats 0 and 2 count for team 0 and seats
        // 1 and 3 for team 1, so the running counts are 1-0, 1-1 and 1-2.
        java.nio.file.Files.write(SaveFiles.getSaveFile(app()).toPath(), ("{tricks:["
                + "{c:[{t:1,v:2},{t:1,v:3},{t:1,v:14},{t:1,v:5}],s:0,w:2},"
                + "{c:[{t:2,v:2},{t:2,v:3},{t:2,v:4},{t:2,v:14}],s:2,w:3},"
                + "{c:[{t:3,v:2},{t:3,v:13},{t:3,v:4},{t:3,v:5}],s:3,w:1}]}").getBytes());
        MainActivity activity = menu();
        // The dialog is added by hand to a plain menu, not through a game. The wait lets the
        // fragment build its views before they are read.
        TabbedScoresDialog scores = TabbedScoresDialog.newInstance(2, 3, null);
        activity.getFragmentManager().beginTransaction().add(scores, "dialog").commit();
        run(500);

        ListView total = page(scores, 0);
        assertEquals("a hand is listed once", 2, total.getAdapter().getCount());
        View first = total.getAdapter().getView(0, null, total);
        // Hand 1 reads as Points 1st, and its rule 2 shows as Hakem kot. Its total_0 gets the
        // highlight because score0 7 beats score1 0.
        assertEquals("Points 1st", ((TextView) first.findViewById(R.id.hand)).getText().toString());
        assertEquals("Hakem kot", ((TextView) first.findViewById(R.id.rule)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.total_0)).getBackground() instanceof ColorDrawable);
        assertEquals(0xCCC2185B, ((ColorDrawable) ((TextView) first.findViewById(R.id.total_0)).getBackground()).getColor());
        View second = total.getAdapter().getView(1, null, total);
        // In hand 2, score1 7 beats score0 3, so the highlight moves to total_1 and total_0 keeps
        // a zero color.
        assertEquals(0xCCC2185B, ((ColorDrawable) ((TextView) second.findViewById(R.id.total_1)).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) ((TextView) second.findViewById(R.id.total_0)).getBackground()).getColor());

        pager(scores).setCurrentItem(1);
        run(100);
        ListView tricks = page(scores, 1);
        String[] counts = new String[3];
        // Collects each trick row's hand_number label: the ordinal on one line and the running
        // trick counts on the next.
        for (int i = 0; i < 3; i++)
            counts[i] = ((TextView) tricks.getAdapter().getView(i, null, tricks).findViewById(R.id.hand_number)).getText().toString();
        assertEquals("1st\n(1-0)|2nd\n(1-1)|3rd\n(1-2)", String.join("|", counts));
        View trick = tricks.getAdapter().getView(0, null, tricks);
        // In the first trick, card_right and card_left get two different marker colors.
        assertEquals(0x80FF0000, ((ColorDrawable) trick.findViewById(R.id.card_right).getBackground()).getColor());
        assertEquals(0x8000FF00, ((ColorDrawable) trick.findViewById(R.id.card_left).getBackground()).getColor());
        // The hokm text sits on the second page's own view, found through the pager's child 1.
        assertEquals("Hokm : \u2660", ((TextView) pager(scores).getChildAt(1).findViewById(R.id.hokm_text)).getText().toString());
    }
}
