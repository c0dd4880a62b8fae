package com.galnemex.hokm.card.ui.dialogs;

import android.content.Context;

import com.galnemex.hokm.card.R;

/**
 * Shows the table backgrounds and stores the index of the one picked under "game_background".
 */
public class GameBackgroundDialog extends BackgroundPickerDialog {
    /**
     * Hides the parent's field of the same name; this array is passed up explicitly.
     */
    public static int[] backgroundResources = {R.drawable.table_background_0, R.drawable.table_background_1};

    public GameBackgroundDialog(Context context) {
        super(context, backgroundResources, "game_background");
    }
}
