package com.galnemex.hokm.card;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the platform's own TabHost and TabSpec run under Robolectric, in place of its fake tab
 * host that only looks for the tabs in an activity's window (the score dialog's are in a dialog).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * It has no body: the annotation alone swaps out the fake TabSpec, so the platform's TabSpec
     * works with the platform TabHost.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
