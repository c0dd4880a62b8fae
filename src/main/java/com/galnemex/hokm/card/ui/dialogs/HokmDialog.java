/*
 * Shows a title-less dialog with one button per suit. A tap dismisses the dialog and reports the
 * suit, 1 to 4, to the listener. The cancelable flag sets whether the dialog can be closed without
 * a choice.
 */
package com.galnemex.hokm.card.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.galnemex.hokm.card.R;

/**
 * Lets the player, as hakem, pick the hokm from the four suits.
 */
public class HokmDialog extends Dialog {
    // one button a suit, in suit order 1..4
    private static final int[] SUIT_BUTTONS = {R.id.hokm_hearts, R.id.hokm_spades, R.id.hokm_diamonds, R.id.hokm_clubs};
    private final HokmListener listener;

    public HokmDialog(Context context, HokmListener listener, boolean cancelable) {
        super(context);
        this.listener = listener;
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hokm);
        for (int i = 0; i < 4; i++) {
            // Button i reports suit i + 1, so the third button, diamonds, gives 3, matching the
            // card suit numbers.
            final int suit = i + 1;
            findViewById(SUIT_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    listener.onHokmSelected(suit);
                }
            });
        }
    }

    public interface HokmListener {
        void onHokmSelected(int suit);
    }
}
