/*
 * Shows the end-of-match summary in a dialog whose content is built in onCreate from values the
 * constructor only stores. The window is sized from dp values, and the two team lines read index 0
 * and 1 of the names and points arrays. Each button is hidden when its text is null, or else wired
 * to dismiss the dialog and then run its callback.
 */
package com.galnemex.hokm.card.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnemex.hokm.card.R;

/**
 * The end of a match: a title and icon, each team's name and points, and up to two buttons.
 */
public class GameFinishedDialog extends Dialog {
    private final int widthDp;
    private final int heightDp;
    private final String title;
    private final int iconResource;
    private final String[] teamNames;
    private final int[] points;
    private final String positiveText;
    private final String negativeText;
    private final ButtonCallback positive;
    private final ButtonCallback negative;

    /**
     * A height of -1 wraps the content; a null negativeText leaves out the negative button.
     */
    public GameFinishedDialog(Context context, int widthDp, int heightDp, String title, int iconResource,
                              String[] teamNames, int[] points, String positiveText, String negativeText,
                              ButtonCallback positive, ButtonCallback negative) {
        super(context);
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.title = title;
        this.iconResource = iconResource;
        this.teamNames = teamNames;
        this.points = points;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.positive = positive;
        this.negative = negative;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_game_finished);
        // Width always comes from widthDp in pixels, and height is wrap content for -1 or else
        // converted too. For example, 300 by -1 at density 2 gives a window 600 pixels wide with a
        // content-fitted height.
        getWindow().setLayout(pixels(widthDp), heightDp == -1 ? ViewGroup.LayoutParams.WRAP_CONTENT : pixels(heightDp));

        ((TextView) findViewById(R.id.title)).setText(title);
        ((ImageView) findViewById(R.id.icon)).setImageResource(iconResource);
        ((TextView) findViewById(R.id.team_0)).setText(teamNames[0] + ": " + points[0]);
        ((TextView) findViewById(R.id.team_1)).setText(teamNames[1] + ": " + points[1]);
        bind((Button) findViewById(R.id.positive), positiveText, positive);
        bind((Button) findViewById(R.id.negative), negativeText, negative);
    }

    /**
     * A null text hides the button with GONE so it takes no space. A null callback still leaves
     * the button dismissing the dialog.
     */
    private void bind(Button button, String text, final ButtonCallback callback) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, so the dialog is already closing when the callback runs.
                dismiss();
                if (callback != null)
                    callback.onAction();
            }
        });
    }

    /**
     * Converts dp to pixels with the screen density, so 100dp at density 1.5 gives 150.
     */
    private int pixels(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    public interface ButtonCallback {
        void onAction();
    }
}
