/*
 * Builds an alert dialog with the changelog title and text and one Close button. The null listener
 * means the button only dismisses the dialog.
 */
package com.galnemex.hokm.card.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galnemex.hokm.card.R;

/**
 * What changed in this version, shown once after an upgrade.
 */
public class ChangeLogDialog extends AlertDialog {

    public ChangeLogDialog(Context context) {
        super(context);
        setTitle(R.string.changelog_title);
        setMessage(context.getString(R.string.changelog));
        setButton(BUTTON_POSITIVE, context.getString(R.string.close), (DialogInterface.OnClickListener) null);
    }
}
