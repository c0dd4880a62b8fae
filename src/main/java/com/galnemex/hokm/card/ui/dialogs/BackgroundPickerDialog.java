/*
 * Builds a title-less dialog with a row of image tiles, one per drawable in the given array, and
 * frames the tile whose index matches the int stored under the given key (default 0). Tapping a
 * tile stores its index under that key and closes the dialog. Subclasses pass their own array and
 * key.
 */
package com.galnemex.hokm.card.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnemex.hokm.card.R;
import com.galnemex.hokm.card.prefs.Preferences;

/**
 * Shows the card backs and stores the index of the one picked under "card_background".
 */
public class BackgroundPickerDialog extends Dialog {
    public static int[] backgroundResources = {R.drawable.card_back_0, R.drawable.card_back_1};

    public BackgroundPickerDialog(Context context) {
        this(context, backgroundResources, "card_background");
    }

    protected BackgroundPickerDialog(final Context context, int[] resources, final String key) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tile width is 72dp in pixels, padding an eighth of it and height four thirds of it. For
        // example, at density 2 that gives 144 by 192 pixels with 18 pixels of padding.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, context.getResources().getDisplayMetrics());
        int picked = Preferences.getInstance(context).getInt(key, 0);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < resources.length; i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int index = i;
            ImageView image = new ImageView(context);
            image.setImageResource(resources[i]);
            image.setPadding(size / 8, size / 8, size / 8, size / 8);
            // the stored choice is framed
            image.setBackgroundColor(i == picked ? context.getResources().getColor(R.color.colorAccent) : Color.TRANSPARENT);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Preferences.getInstance(context).putInt(key, index).save();
                    dismiss();
                }
            });
            row.addView(image, new LinearLayout.LayoutParams(size, size * 4 / 3));
        }
        setContentView(row);
    }
}
