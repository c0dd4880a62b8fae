package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity. Nothing in the project extends it; Glide
 * tests instanceof against it and cannot load without it.
 */
public class FragmentActivity extends Activity {
}
