/*
 * Static helpers for views inside an activity: locating its content view, detaching a view from
 * its parent, and hiding the system bars. The bar hiding picks its branch by the running API
 * level.
 */
package ir.talriza.client.reborn;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ViewUtils {
    
    /**
     * Returns the content view of the given activity, or {@code null} if the context is not an activity.
     */
    public static View findContentView(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        Activity activity = (Activity) context;
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }
    
    /**
     * Sets the window fullscreen flag and hides the action bar if there is one, then picks system
     * UI flags by API level. KitKat and later add sticky immersive mode, so bars brought back by a
     * swipe hide again. Jelly Bean gets the same set without immersive mode. Older versions fall
     * back to hideNavigationBar and return early.
     */
    public static void enterFullScreen(Activity activity) {
        
        // Set fullscreen and hide the ActionBar
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        ActionBar ab = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ab = activity.getActionBar();
        }
        if (ab != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            ab.hide();
        
        // Hide the status bar and the navigation buttons
        int flags = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            hideNavigationBar(activity);
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
    
    /**
     * Does nothing for a null view, a view with no parent, or a parent that is not a ViewGroup.
     */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
    
    /**
     * enterFullScreen calls this only below Jelly Bean, where it is the sole hiding step. It hides
     * the navigation bar only on Ice Cream Sandwich or later devices that report neither a
     * permanent menu key nor a back key.
     */
    public static void hideNavigationBar(Activity activity) {
        // Check if it is possible to hide the navigation buttons (Android 3.0+ and no hardware buttons)
        boolean hasMenuKey = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        }
        // True when the device has a physical back key.
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (hasMenuKey || hasBackKey || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB
            || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;
        
        // Hide the system's navigation buttons
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
