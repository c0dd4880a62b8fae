/*
 * Loads the app's bundled font files from assets once and hands out the same Typeface objects for
 * the rest of the process's life.
 */
package com.galnemex.hokm.card.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontCache {

    private static FontCache instance;

    Typeface arial;
    Typeface robotoBold;
    Typeface shabnamBold;
    Typeface yekan;
    Typeface robotoRegular;

    /**
     * All five fonts are read up front, so a missing asset fails on the first getInstance call.
     */
    private FontCache(Context context) {
        arial = Typeface.createFromAsset(context.getAssets(), "fonts/Arial.ttf");
        robotoBold = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Bold.ttf");
        shabnamBold = Typeface.createFromAsset(context.getAssets(),"fonts/Shabnam-Bold.ttf");
        yekan = Typeface.createFromAsset(context.getAssets(),"fonts/Yekan.ttf");
        robotoRegular = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf");
    }

    /**
     * Only the first call's context is used; later calls return the cached instance and ignore
     * their argument.
     */
    public static FontCache getInstance(Context context) {
        if (instance == null)
            instance = new FontCache(context);
        return instance;
    }

    public Typeface getArial() {
        return arial;
    }

    public Typeface getShabnamBold() {
        return shabnamBold;
    }

    public Typeface getYekan() {
        return yekan;
    }

    public Typeface getTypeface() {
        return robotoBold;
    }

}
