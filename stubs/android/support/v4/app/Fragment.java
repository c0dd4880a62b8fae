package android.support.v4.app;

import android.os.Bundle;

/**
 * Stand-in for the support library's Fragment: a platform DialogFragment that never shows a
 * dialog, so that the support DialogFragment below can be both a pager page and a dialog.
 */
public class Fragment extends android.app.DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(false);
    }
}
