/*
 * Shows the tricks of one saved hand. The save file from SaveFiles is read whole as JSON, its
 * tricks array is turned into Trick objects, and HandHistoryAdapter lists one row per trick. Each
 * row shows the four cards, highlights the lead and winning seats and gives the running trick
 * tally of the two sides. The hokm value from the arguments is shown in the header through
 * CardLabels.getSuitSymbol. TabbedScoresDialog uses this fragment as its second page.
 */
package com.galnemex.hokm.card.ui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.galnemex.hokm.card.R;
import com.galnemex.hokm.card.classes.Card;
import com.galnemex.hokm.card.classes.Trick;
import com.galnemex.hokm.card.util.CardLabels;
import com.galnemex.hokm.card.util.FontCache;
import com.galnemex.hokm.card.util.SaveFiles;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrickHistoryDialog extends DialogFragment {
    ListView historyList;
    TextView trickStarterText;
    TextView trickWinnerText;
    TextView hokmText;
    int[] winCounts;
    List<Trick> tricks = new ArrayList<>();
    Runnable dismissCallback;

    public static TrickHistoryDialog newInstance(int hokm, int handNum, Runnable callback) {
        TrickHistoryDialog frag = new TrickHistoryDialog();
        Bundle args = new Bundle();
        args.putInt("hand", handNum);
        args.putInt("hokm", hokm);
        frag.setArguments(args);
        frag.dismissCallback = callback;
        return frag;
    }

    /**
     * Each trick needs a c array of at least four {t, v} card objects, a lead seat s and a winner
     * seat w, and card j goes to seat j. A parse error ends the loop and returns the tricks read
     * so far. A trick that is equal, by Trick's equality, to one already kept is skipped.
     */
    private List<Trick> parseTricks(JSONArray tricks) {
        List<Trick> plays = new ArrayList<>();
        try {
            for (int i = 0; i < tricks.length(); i++) {
                JSONObject trick = tricks.getJSONObject(i);
                JSONArray cards = trick.getJSONArray("c");

                Card[] cardsArr = new Card[4];

                for (int j = 0; j < 4; j++) {
                    cardsArr[j] = Card.getCard(cards.getJSONObject(j).getInt("t"), cards.getJSONObject(j).getInt("v"));
                }
                int leadSeat = trick.getInt("s");
                int winnerSeat = trick.getInt("w");
                Trick t = new Trick(cardsArr, leadSeat, winnerSeat);
                if (!plays.contains(t)) {
                    plays.add(t);
                }
            }

        } catch (Exception e) {
        }
        return plays;
    }

    /**
     * Copies the file into memory in 1024-byte chunks until read returns -1, then decodes the
     * bytes with the platform default charset. Any failure, including a missing file or invalid
     * JSON, yields null.
     */
    private JSONObject loadHistory() {
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(SaveFiles.getSaveFile(getContext())));
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int size;
            while ((size = bis.read(buffer)) != -1) {
                baos.write(buffer, 0, size);
                baos.flush();
            }
            bis.close();
            baos.close();

            return new JSONObject(new String(baos.toByteArray()));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onResume() {
        // Get existing layout params for the window
        try {
            // getDialog() is null when the fragment is a page in the pager, so the catch lets that
            // case skip resizing.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // Fill the parent's width and wrap the content's height
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);
        } catch (Exception ex) {}
        // Call super after sizing
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_show_scores, container, false);

        historyList = (ListView) view.findViewById(R.id.game_history);
        trickStarterText = (TextView) view.findViewById(R.id.trick_starter);
        trickWinnerText = (TextView) view.findViewById(R.id.trick_winner);
        hokmText = (TextView) view.findViewById(R.id.hokm_text);

        trickStarterText.setTypeface(FontCache.getInstance(getContext()).getYekan());
        trickWinnerText.setTypeface(FontCache.getInstance(getContext()).getYekan());
        hokmText.setTypeface(FontCache.getInstance(getContext()).getYekan());

        int hokm = getArguments().getInt("hokm");


        // If loading gives null or has no "tricks" array, the exception is swallowed and tricks
        // keeps its previous value, which is empty on first creation.
        JSONObject json = loadHistory();
        try {
            tricks = parseTricks(json.getJSONArray("tricks"));
        } catch (Exception e) {
        }

        HandHistoryAdapter adapter = new HandHistoryAdapter(getActivity(), tricks);
        historyList.setAdapter(adapter);

        winCounts = new int[2];
        for (Trick t : tricks) {
            // Seats 0 and 2 count for side 0, and seats 1 and 3 for side 1.
            winCounts[t.winnerSeat % 2]++;
        }
        hokmText.setText(String.format("Hokm : %s", CardLabels.getSuitSymbol(hokm)));
        return view;
    }

    /**
     * Precomputes, for each row, how many tricks each side had won up to and including that trick,
     * so getView can show the tally without rescanning the list.
     */
    class HandHistoryAdapter extends BaseAdapter {
        Context context;
        List<Trick> tricks;
        int[][] runningCounts;

        HandHistoryAdapter(Context context, List<Trick> tricks) {
            this.context = context;
            this.tricks = tricks;

            runningCounts = new int[tricks.size()][2];

            int counts[] = new int[2];

            for (int j = 0; j < tricks.size(); j++) {
                Trick t = tricks.get(j);
                // Example: winners at seats 1, 2 and 3 give running tallies of (0,1), (1,1) and
                // (1,2).
                counts[t.winnerSeat % 2]++;
                runningCounts[j][0] = counts[0];
                runningCounts[j][1] = counts[1];
            }
        }

        @Override
        public int getCount() {
            return tricks.size();
        }

        @Override
        public Object getItem(int i) {
            return tricks.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            HandHistoryViewHolder holder;
            View histView = convertView;
            // Inflates the row and caches its four card views on first use; a recycled row
            // supplies its holder through the tag.
            if (histView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                histView = vi.inflate(R.layout.item_history_list, null);
                holder = new HandHistoryViewHolder();
                holder.handNumberText = (TextView) histView.findViewById(R.id.hand_number);

                // The holder index equals the seat: 0 right, 1 top, 2 left, 3 bottom, which is the
                // same layout LastTrickDialog uses.
                holder.cardViews[0] = (RoundedImageView) histView.findViewById(R.id.card_right);
                holder.cardViews[1] = (RoundedImageView) histView.findViewById(R.id.card_top);
                holder.cardViews[2] = (RoundedImageView) histView.findViewById(R.id.card_left);
                holder.cardViews[3] = (RoundedImageView) histView.findViewById(R.id.card_bottom);
                histView.setTag(holder);
            } else {
                holder = (HandHistoryViewHolder) histView.getTag();
            }

            Trick trick = tricks.get(i);

            holder.handNumberText.setTypeface(FontCache.getInstance(context).getArial());
            // The label is getOrdinalLabel for position i + 1 followed by the tally after that
            // trick; the third row with tallies of 1 and 2 shows its ordinal over (1-2).
            holder.handNumberText.setText(String.format("%s\n(%d-%d)", CardLabels.getOrdinalLabel(i + 1), runningCounts[i][0], runningCounts[i][1]));

            for (int j = 0; j < 4; j++) {
                // Backgrounds are cleared first because a recycled row still carries the previous
                // trick's highlights.
                holder.cardViews[j].setBackgroundColor(Color.TRANSPARENT);
                Glide.with(context).load(trick.cards[j].getImageResource()).into(holder.cardViews[j]);
            }

            // Highlight the lead and the winning cards
            holder.cardViews[trick.leadSeat].setBackgroundColor(0x80FF0000);
            // Set after the lead colour, so when the leader also won, the card shows
            // half-transparent green; a seat outside 0 to 3 throws here.
            holder.cardViews[trick.winnerSeat].setBackgroundColor(0x8000FF00);
            return histView;
        }

        class HandHistoryViewHolder {
            RoundedImageView cardViews[] = new RoundedImageView[4];
            TextView handNumberText;
        }
    }
}
