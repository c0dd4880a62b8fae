/*
 * Checks the Hokm rules at unit level: who takes a trick, which cards may be played, how a
 * finished hand is scored and where the hakem goes next, and how HokmBot plays and picks a trump.
 * Tables are built on a real new GameActivity, with the trump and the cards on the table set by
 * hand.
 */
package com.galnemex.hokm.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galnemex.hokm.card.ai.HokmBot;
import com.galnemex.hokm.card.classes.Card;
import com.galnemex.hokm.card.classes.GameTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GameRulesTest extends AppTest {
    /**
     * Suit codes passed to Card.getCard; card values run from 2 to 14, with 14 as the ace.
     */
    static final int HEARTS = 1, SPADES = 2, DIAMONDS = 3, CLUBS = 4;

    static Card card(int suit, int value) {
        return Card.getCard(suit, value);
    }

    static List<Card> cards(Card... cards) {
        // Copies into a mutable ArrayList so a test can add to it, as the bot test does when
        // filling its hand.
        return new ArrayList<>(List.of(cards));
    }

    private GameTable table(int trump, Card... onTable) {
        GameTable table = new GameTable(GameTest.newGame(), null);
        table.trumpSuit = trump;
        table.tableCards = cards(onTable);
        return table;
    }

    @Test
    public void theTrickGoesToTheHighestTrumpElseTheHighestCardOfTheLedSuit() {
        // led by seat 2: index i was played by seat (2 + i) % 4
        assertEquals(3, table(SPADES, card(HEARTS, 10), card(HEARTS, 14), card(HEARTS, 2), card(DIAMONDS, 13)).winnerOfTrick(2));
        // Spades are trump, so the two of spades at index 3, played by seat (2 + 3) % 4 = 1, beats
        // the ace of hearts.
        assertEquals(1, table(SPADES, card(HEARTS, 10), card(HEARTS, 14), card(HEARTS, 2), card(SPADES, 2)).winnerOfTrick(2));
        // Of the two trumps the jack (11) at index 2 wins, played by seat (2 + 2) % 4 = 0; the ace
        // of hearts only follows the led suit.
        assertEquals(0, table(SPADES, card(HEARTS, 10), card(SPADES, 3), card(SPADES, 11), card(HEARTS, 14)).winnerOfTrick(2));
        // Hearts are led with the 5: both off-suit aces are passed over, and the 5 at index 0,
        // seat 2, beats the 4 of hearts.
        assertEquals("an off-suit discard never wins", 2,
                table(SPADES, card(HEARTS, 5), card(CLUBS, 14), card(DIAMONDS, 14), card(HEARTS, 4)).winnerOfTrick(2));
    }

    @Test
    public void aPlayerMustFollowTheLedSuitWhenHeCan() {
        List<Card> hand = cards(card(HEARTS, 3), card(CLUBS, 9), card(HEARTS, 12));
        // Hearts are led, so only the two hearts in the hand are legal, kept in hand order.
        assertEquals(cards(card(HEARTS, 3), card(HEARTS, 12)), table(SPADES, card(HEARTS, 7)).getLegalCards(hand));
        assertEquals("void in the led suit: anything", hand, table(SPADES, card(DIAMONDS, 7)).getLegalCards(hand));
        assertEquals("leading: anything", hand, table(SPADES).getLegalCards(hand));
    }

    /**
     * Ends the running hand with these tricks; returns {our points, their points, next hakem}.
     */
    private int[] score(int ourTricks, int theirTricks, int hakem) {
        GameActivity activity = GameTest.newGame();
        activity.game.teamScore = ourTricks;
        activity.game.opponentScore = theirTricks;
        activity.game.hakem = hakem;
        // onHandOver scores from the trick counts and hakem set just above; the expected results
        // put our side on the odd seats 1 and 3.
        activity.gameListener.onHandOver();
        return new int[]{activity.usPoints, activity.themPoints, activity.game.hakem};
    }

    @Test
    public void aHandScoresOnePointAndAKotTwoOrThreeAndTheHakemPassesWhenHisSideLoses() {
        // When the hakem's side loses, the hakem moves to (hakem + 1) % 4, as 0 to 1, 3 to 0 and 1
        // to 2; a 7 to 0 hand is worth 2 points when the hakem's side wins it and 3 when it is won
        // against him.
        assertEquals("1 point, our hakem stays", "[1, 0, 1]", java.util.Arrays.toString(score(7, 3, 1)));
        assertEquals("1 point, their hakem passes", "[1, 0, 1]", java.util.Arrays.toString(score(7, 3, 0)));
        assertEquals("kot with our hakem", "[2, 0, 3]", java.util.Arrays.toString(score(7, 0, 3)));
        assertEquals("kot against their hakem", "[3, 0, 3]", java.util.Arrays.toString(score(7, 0, 2)));
        assertEquals("they win, our hakem passes", "[0, 1, 0]", java.util.Arrays.toString(score(5, 7, 3)));
        assertEquals("kot against our hakem", "[0, 3, 2]", java.util.Arrays.toString(score(0, 7, 1)));
        assertEquals("kot with their hakem", "[0, 2, 0]", java.util.Arrays.toString(score(0, 7, 0)));
    }

    @Test
    public void theBotFollowsSuitAndPicksItsLongestSuitAsHokm() {
        HokmBot bot = new HokmBot();
        bot.startHand(1);
        bot.setTrumpSuit(SPADES);
        bot.setHand(cards(card(HEARTS, 4), card(CLUBS, 14), card(DIAMONDS, 9), card(SPADES, 2)));
        // With the five of diamonds set at position 0 and a single diamond in hand, only the nine
        // follows suit, and the test expects that very Card instance back.
        bot.setCardAt(0, card(DIAMONDS, 5));
        assertSame(card(DIAMONDS, 9), bot.playCard());

        // Clubs is the first suit holding three cards; in the second hand no suit has three, and
        // the diamond king and queen are expected to beat the hearts two and three.
        assertEquals("first suit with three cards", CLUBS, bot.chooseTrumpSuit(cards(card(HEARTS, 2), card(CLUBS, 3),
                card(CLUBS, 4), card(CLUBS, 5), card(DIAMONDS, 14))));
        assertEquals("else the strongest pair", DIAMONDS, bot.chooseTrumpSuit(cards(card(HEARTS, 2), card(HEARTS, 3),
                card(DIAMONDS, 13), card(DIAMONDS, 12), card(SPADES, 14))));
    }

    @Test
    public void theBotCountsItsOwnPlayedCardOnceSoASuitStillOutIsNotTakenForGone() {
        HokmBot bot = new HokmBot();
        bot.startHand(0);
        bot.setTrumpSuit(SPADES);
        List<Card> hand = cards(card(CLUBS, 14));
        for (int value = 2; value <= 13; value++)
            hand.add(card(HEARTS, value));
        bot.setHand(hand);
        // The hand holds hearts 2 to 13, which is 12 of the 13 hearts; if the two just played were
        // counted a second time the total would reach 13 and hearts would look gone, so the entry
        // at [1][HEARTS - 1] must stay true.
        bot.setCardAt(0, card(HEARTS, 2));
        boolean[][] canHaveSuit = (boolean[][]) GameTest.field(bot, "canHaveSuit");
        assertTrue("the ace of hearts is still out", canHaveSuit[1][HEARTS - 1]);
    }
}
