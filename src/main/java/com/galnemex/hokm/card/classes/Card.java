package com.galnemex.hokm.card.classes;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galnemex.hokm.card.R;
import com.galnemex.hokm.card.util.CardLabels;
import com.galnemex.hokm.card.util.SoundEffects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the 52 cards. There is one Card object per suit and value until release(), so cards
 * compare by identity in hands, tricks and the deck.
 */
public class Card {
    // the image shown on the back of every card
    public static int backgroundResource = R.drawable.card_back_0;
    /**
     * Indexed [suit - 1][value] with the value used as is, so slots 0 and 1 stay empty; a suit
     * outside 1..4 or a value above 14 throws.
     */
    private static Card[][] cards = new Card[4][15];

    // 1 hearts, 2 spades, 3 diamonds, 4 clubs
    public int suit;
    // 2..14, the ace is 14
    public int value;
    public View view;

    private Card(int suit, int value) {
        this.suit = suit;
        this.value = value;
    }

    /**
     * Cards fetched before release() are not identical to ones fetched after, so the two must not
     * be mixed in one hand, trick or deck.
     */
    public static Card getCard(int suit, int value) {
        if (cards[suit - 1][value] == null)
            cards[suit - 1][value] = new Card(suit, value);
        return cards[suit - 1][value];
    }

    /**
     * The 52 cards, shuffled, so that the hakem deal finds its ace anywhere.
     */
    public static List<Card> createDeck() {
        List<Card> deck = new ArrayList<>();
        for (int suit = 1; suit <= 4; suit++)
            for (int value = 2; value <= 14; value++)
                deck.add(getCard(suit, value));
        Collections.shuffle(deck);
        return deck;
    }

    /**
     * Lets the cards of the last table and their views go; the next deck is made of new cards.
     */
    public static void release() {
        cards = new Card[4][15];
    }

    public static int getSuitIcon(int suit) {
        return drawable("suit_" + suit);
    }

    public int getImageResource() {
        // For example, the ace of hearts looks up card_1_14.
        return drawable("card_" + suit + "_" + value);
    }

    private static int drawable(String name) {
        try {
            // Reads the name as a field of the generated resource class; a missing name becomes
            // IllegalArgumentException.
            return R.drawable.class.getField(name).getInt(null);
        } catch (Exception e) {
            throw new IllegalArgumentException("no drawable " + name, e);
        }
    }

    public void showFront(Context context) {
        Glide.with(context).load(getImageResource()).into((ImageView) view.findViewById(R.id.image));
    }

    public void showBack(Context context) {
        Glide.with(context).load(backgroundResource).into((ImageView) view.findViewById(R.id.image));
    }

    /**
     * Moves the view to the point over duration ms after delay ms, then runs onArrival pauseAfter
     * ms after it arrives.
     */
    public void animateTo(Context context, PointF point, int duration, int delay, final int pauseAfter, final Runnable onArrival) {
        // The sound plays at once, before the start delay.
        SoundEffects.getInstance(context).playDeal();
        // Bound to the calling thread's looper, so this must be called on a thread that has one.
        final Handler handler = new Handler();
        // The end action runs only when the animation finishes, so a cancelled move never calls
        // onArrival.
        view.animate().x(point.x).y(point.y).setDuration(duration).setStartDelay(delay).withEndAction(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(onArrival, pauseAfter);
            }
        });
    }

    public JSONObject toJson() throws JSONException {
        // The suit is written under the key type.
        return new JSONObject().put("type", suit).put("value", value);
    }

    @Override
    public String toString() {
        return value + CardLabels.getSuitSymbol(suit);
    }
}
