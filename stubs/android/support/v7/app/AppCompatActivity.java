package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Stand-in for the Android support library's AppCompatActivity (no registry serves it): a plain
 * platform Activity whose support fragment manager is the activity's own.
 */
public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
