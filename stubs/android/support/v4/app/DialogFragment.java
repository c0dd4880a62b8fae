package android.support.v4.app;

import android.os.Bundle;

/**
 * Stand-in for the support library's DialogFragment: shows its view in a dialog when it is added
 * without a container, as the platform's does, and as a plain view inside one.
 */
public class DialogFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(getId() == 0);
    }
}
