/*
 * Lists every recorded hand of the game. The saved history is read from preferences as a JSON
 * array, turned into Bid objects, sorted by hand number and shown one row per hand through
 * RoundsAdapter. Each row shows the hand label, both sides' points, both sides' totals and the
 * mode name, and it highlights the total of the side with more points. TabbedScoresDialog uses
 * this fragment as a pager page, and the onResume sizing copes with having no dialog window.
 */
package com.galnemex.hokm.card.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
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

import com.galnemex.hokm.card.R;
import com.galnemex.hokm.card.classes.Bid;
import com.galnemex.hokm.card.prefs.Preferences;
import com.galnemex.hokm.card.util.CardLabels;
import com.galnemex.hokm.card.util.FontCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TotalScoresDialog extends DialogFragment {
    ListView historyList;
    TextView scoreUsTitle;
    TextView scoreThemTitle;
    TextView handTitle;
    TextView scoresTitle;
    TextView totalUsTitle;
    TextView totalThemTitle;
    TextView ruleTitle;
    TextView totalTitle;
    Runnable dismissCallback;


    public static TotalScoresDialog newInstance(Runnable callback) {
        TotalScoresDialog frag = new TotalScoresDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        frag.dismissCallback = callback;

        return frag;
    }

    /**
     * Each array element must carry num, score0, score1, total0, total1 and rule. The first
     * element that fails to parse ends the loop, and the rounds read so far are returned. A
     * missing preference falls back to an empty array and so gives an empty list.
     */
    private List<Bid> loadRounds() {

        List<Bid> rounds = new ArrayList<Bid>();
        try {
            Preferences prefs = Preferences.getInstance(getContext());
            JSONArray jsonRounds = new JSONArray(prefs.getString("game_history", "[]"));

            for (int i = 0; i < jsonRounds.length(); i++) {
                JSONObject jsonRound = jsonRounds.getJSONObject(i);
                Bid round = new Bid();
                round.id = jsonRound.getInt("num");
                round.points[0] = jsonRound.getInt("score0");
                round.points[1] = jsonRound.getInt("score1");
                round.tricks[0] = jsonRound.getInt("total0");
                round.tricks[1] = jsonRound.getInt("total1");
                round.mode = jsonRound.getInt("rule");
                // Skips a round that is equal, by Bid's own equality, to one already added, so
                // repeated entries in the stored history show only once.
                if (!rounds.contains(round)) {
                    rounds.add(round);
                }
            }
        } catch (Exception e) {
        }

        return rounds;
    }

    @Override
    public void onResume() {
        // Get existing layout params for the window
        try {

            // getDialog() is null when this fragment sits as a page in the pager rather than being
            // shown as a dialog; the catch lets that case pass without resizing.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // Fill the parent's width and wrap the content's height
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);
        }
        catch (Exception e) {}

        // Call super after sizing
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_show_total_scores, container, false);

        historyList = (ListView) view.findViewById(R.id.game_history);
        handTitle = (TextView) view.findViewById(R.id.hand_title);
        scoreThemTitle = (TextView) view.findViewById(R.id.score_them_title);
        scoreUsTitle = (TextView) view.findViewById(R.id.score_us_title);

        scoresTitle = (TextView) view.findViewById(R.id.scores_title);
        totalTitle = (TextView) view.findViewById(R.id.total_title);
        totalUsTitle = (TextView) view.findViewById(R.id.total_us_title);
        totalThemTitle = (TextView) view.findViewById(R.id.total_them_title);

        ruleTitle = (TextView) view.findViewById(R.id.rule_title);

        handTitle.setTypeface(FontCache.getInstance(getContext()).getShabnamBold());
        scoreThemTitle.setTypeface(FontCache.getInstance(getContext()).getShabnamBold());
        scoreUsTitle.setTypeface(FontCache.getInstance(getContext()).getShabnamBold());

        scoresTitle.setTypeface(FontCache.getInstance(getContext()).getShabnamBold());
        totalTitle.setTypeface(FontCache.getInstance(getContext()).getShabnamBold());
        totalUsTitle.setTypeface(FontCache.getInstance(getContext()).getShabnamBold());
        totalThemTitle.setTypeface(FontCache.getInstance(getContext()).getShabnamBold());

        ruleTitle.setTypeface(FontCache.getInstance(getContext()).getShabnamBold());

        List<Bid> rounds = loadRounds();
        // Orders rounds by ascending id so the list reads in play order whatever the stored order
        // was; rounds with equal ids keep their relative order because Collections.sort is stable.
        Collections.sort(rounds, new Comparator<Bid>() {
            public int compare(Bid left, Bid right) {
                return (left.id > right.id) ? 1 : ((left.id < right.id) ? -1 : 0);
            }
        });

        final RoundsAdapter adapter = new RoundsAdapter(getActivity(), rounds);

        historyList.setAdapter(adapter);
        historyList.post(new Runnable() {
            @Override
            public void run() {
                // Posted so that the selection is applied after the list has its adapter and
                // layout, which leaves the newest hand in view.
                historyList.setSelection(adapter.rounds.size() - 1);
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissCallback != null) {
            dismissCallback.run();
        }
    }

    /**
     * Wraps the sorted list without copying it and recycles row views through a RoundViewHolder
     * stored as the view tag.
     */
    class RoundsAdapter extends BaseAdapter {
        Context context;
        List<Bid> rounds;

        RoundsAdapter(Context context, List<Bid> rounds) {
            this.context = context;
            this.rounds = rounds;
        }

        @Override
        public int getCount() {
            return rounds.size();
        }

        @Override
        public Object getItem(int i) {
            return rounds.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            RoundViewHolder holder;
            View histView = convertView;
            // A fresh row is inflated and its text views are cached in a holder; a recycled row
            // reuses the holder from its tag, so every field below must be reset for the new
            // round.
            if (histView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                histView = vi.inflate(R.layout.item_rounds_history_list, null);
                holder = new RoundViewHolder();

                holder.handText = (TextView) histView.findViewById(R.id.hand);
                holder.scoreViews[0] = (TextView) histView.findViewById(R.id.score_0);
                holder.scoreViews[1] = (TextView) histView.findViewById(R.id.score_1);
                holder.totalViews[0] = (TextView) histView.findViewById(R.id.total_0);
                holder.totalViews[1] = (TextView) histView.findViewById(R.id.total_1);
                holder.ruleText = (TextView) histView.findViewById(R.id.rule);
                histView.setTag(holder);
            } else {
                holder = (RoundViewHolder) histView.getTag();
            }

            Bid round = rounds.get(i);

            holder.handText.setTypeface(FontCache.getInstance(getContext()).getYekan());
            holder.scoreViews[0].setTypeface(FontCache.getInstance(getContext()).getYekan());
            holder.scoreViews[1].setTypeface(FontCache.getInstance(getContext()).getYekan());
            holder.totalViews[0].setTypeface(FontCache.getInstance(getContext()).getYekan());
            holder.totalViews[1].setTypeface(FontCache.getInstance(getContext()).getYekan());
            holder.ruleText.setTypeface(FontCache.getInstance(getContext()).getYekan());

            // The column with more points gets an 80% accent background and white text, and the
            // other is cleared to transparent with dark text. Both are set every time because
            // recycled rows keep their old colours. A tie counts for column 1: points of 7 and 7
            // highlight totalViews[1].
            holder.totalViews[((round.points[0]) > (round.points[1])) ? 0 : 1].setBackgroundColor(withAlpha(getContext().getResources().getColor(R.color.colorAccent), 0.8f));
            holder.totalViews[((round.points[0]) > (round.points[1])) ? 1 : 0].setBackgroundColor(Color.TRANSPARENT);
            holder.totalViews[((round.points[0]) > (round.points[1])) ? 0 : 1].setTextColor(Color.WHITE);
            holder.totalViews[((round.points[0]) > (round.points[1])) ? 1 : 0].setTextColor(0xFF212121);

            holder.handText.setText(CardLabels.getPointsLabel(round.id));
            holder.scoreViews[0].setText(String.format("%d", round.points[0]));
            holder.scoreViews[1].setText(String.format("%d", round.points[1]));
            holder.totalViews[0].setText(String.format("%d", round.tricks[0]));
            holder.totalViews[1].setText(String.format("%d", round.tricks[1]));
            holder.ruleText.setText(String.format("%s", round.getModeName()));

            histView.setEnabled(false);

            return histView;
        }

        /**
         * Caches the six text views of one row; index 0 and 1 of each array are the two sides'
         * columns.
         */
        class RoundViewHolder {
            TextView[] scoreViews = new TextView[2];
            TextView[] totalViews = new TextView[2];
            TextView handText;
            TextView ruleText;
        }
    }

    /**
     * Scales the colour's existing alpha by the factor and keeps its red, green and blue. An
     * opaque colour with 0.8 gets round(255 × 0.8) = 204, while a colour already at alpha 128
     * would get 102.
     */
    public static int withAlpha(int originalColor, float alpha) {
        // given alpha should be 0....1
        int alphaInt = Math.round(Color.alpha(originalColor) * alpha);
        int r = Color.red(originalColor);
        int g = Color.green(originalColor);
        int b = Color.blue(originalColor);

        return Color.argb(alphaInt, r, g, b);
    }
}
