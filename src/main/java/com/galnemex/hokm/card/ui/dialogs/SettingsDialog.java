/*
 * Builds the settings dialog from stored values and writes each change as soon as it is made. The
 * speed group is checked from "game_speed" (default 66) and stores the matching speed on change.
 * The sound box mirrors and sets the sound effects' muted state, and two buttons open the card
 * back and table background pickers.
 */
package com.galnemex.hokm.card.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.galnemex.hokm.card.R;
import com.galnemex.hokm.card.prefs.Preferences;
import com.galnemex.hokm.card.util.SoundEffects;

/**
 * The settings a new game reads: game speed, sound, card back and table background.
 */
public class SettingsDialog extends Dialog {
    // the game speeds, in the order of the radio buttons
    private static final int[] SPEEDS = {0, 33, 66, 100};
    /**
     * Must stay parallel to SPEEDS, since index i of both arrays is the same choice and both loops
     * look one up through the other.
     */
    private static final int[] SPEED_BUTTONS = {R.id.speed_0, R.id.speed_33, R.id.speed_66, R.id.speed_100};

    public SettingsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_settings);
        final Context context = getContext();

        RadioGroup speed = (RadioGroup) findViewById(R.id.game_speed);
        int stored = Preferences.getInstance(context).getInt("game_speed", 66);
        // A stored value not in SPEEDS, such as 50, checks no button here.
        for (int i = 0; i < SPEEDS.length; i++)
            if (SPEEDS[i] == stored)
                speed.check(SPEED_BUTTONS[i]);
        // Registered after the initial check, so restoring the stored speed does not write it
        // back.
        speed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < SPEEDS.length; i++)
                    if (SPEED_BUTTONS[i] == checkedId)
                        Preferences.getInstance(context).putInt("game_speed", SPEEDS[i]).save();
            }
        });

        CheckBox sound = (CheckBox) findViewById(R.id.sound);
        // Shows the current muted flag; the listener is set afterwards so this does not change it.
        sound.setChecked(!SoundEffects.soundMuted);
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                SoundEffects.getInstance(context).setMuted(context, !checked);
            }
        });

        findViewById(R.id.card_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new BackgroundPickerDialog(context).show();
            }
        });
        findViewById(R.id.game_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new GameBackgroundDialog(context).show();
            }
        });
    }
}
