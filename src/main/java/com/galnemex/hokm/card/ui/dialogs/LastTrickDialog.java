/*
 * Shows one trick as a dialog: the four cards go into image views placed as around a table, with
 * seat 0 on the right, 1 at the top, 2 on the left and 3 at the bottom, and the lead and winning
 * seats get coloured backgrounds. The constructor only stores the cards and the two indexes. The
 * views are looked up and filled in onCreate, so the layout must contain all four card ids and the
 * three text ids.
 */
package com.galnemex.hokm.card.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnemex.hokm.card.R;
import com.galnemex.hokm.card.classes.Card;
import com.galnemex.hokm.card.util.FontCache;

public class LastTrickDialog extends Dialog {
    ImageView topCard;
    ImageView bottomCard;
    ImageView rightCard;
    ImageView leftCard;

    TextView lastTrickText;
    TextView trickStarterText;
    TextView trickWinnerText;

    /**
     * Indexed by seat, in the same order the highlight switches use; it must hold at least four
     * cards or onCreate fails when it loads index 3.
     */
    Card trickCards[];
    int winnerIndex;
    int starterIndex;

    Context context;

    public LastTrickDialog(Context context, Card[] cards, int winnerIndex, int starterIndex) {
        super(context);
        this.context = context;
        trickCards = cards;
        this.winnerIndex = winnerIndex;
        this.starterIndex = starterIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since Android refuses a window feature once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_last_trick);


        topCard = (ImageView) findViewById(R.id.card_top);
        rightCard = (ImageView) findViewById(R.id.card_right);
        leftCard = (ImageView) findViewById(R.id.card_left);
        bottomCard = (ImageView) findViewById(R.id.card_bottom);


        lastTrickText = (TextView) findViewById(R.id.last_trick_text);
        trickStarterText = (TextView) findViewById(R.id.trick_starter);
        trickWinnerText = (TextView) findViewById(R.id.trick_winner);


        lastTrickText.setTypeface(FontCache.getInstance(context).getArial());
        trickStarterText.setTypeface(FontCache.getInstance(context).getArial());
        trickWinnerText.setTypeface(FontCache.getInstance(context).getArial());


        // Seat 0 goes to the right view, 1 to the top, 2 to the left and 3 to the bottom; both
        // switches below use the same mapping.
        Glide.with(context).load(trickCards[1].getImageResource()).into(topCard);
        Glide.with(context).load(trickCards[3].getImageResource()).into(bottomCard);
        Glide.with(context).load(trickCards[0].getImageResource()).into(rightCard);
        Glide.with(context).load(trickCards[2].getImageResource()).into(leftCard);

        // Highlight the starting card in red and the winning card in green
        switch (starterIndex) {
            case 0:
                rightCard.setBackgroundColor(Color.RED);
                break;
            case 1:
                topCard.setBackgroundColor(Color.RED);
                break;
            case 2:
                leftCard.setBackgroundColor(Color.RED);
                break;
            case 3:
                bottomCard.setBackgroundColor(Color.RED);
                break;
        }

        // Runs after the starter switch, so a starter who also won ends up green; an index outside
        // 0 to 3 matches no case and leaves that highlight off.
        switch (winnerIndex) {
            case 0:
                rightCard.setBackgroundColor(Color.GREEN);
                break;
            case 1:
                topCard.setBackgroundColor(Color.GREEN);
                break;
            case 2:
                leftCard.setBackgroundColor(Color.GREEN);
                break;
            case 3:
                bottomCard.setBackgroundColor(Color.GREEN);
                break;
        }
    }
}
