package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's ad listener.
 */
public abstract class AdListener {
    /**
     * Only onAdLoaded exists here; the SDK's listener also has onAdClosed and onAdFailedToLoad.
     */
    public void onAdLoaded() {
    }
}
