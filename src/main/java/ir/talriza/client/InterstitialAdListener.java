/*
 * Callbacks for an interstitial ad's loading, display, closing, messages and remove-ads requests.
 */
package ir.talriza.client;

import org.json.JSONObject;

public interface InterstitialAdListener {
    void onAdLoaded();

    void onAdFailedToLoad();

    void onMessageReceive(JSONObject message);

    void onInterstitialAdDisplayed();

    void onInterstitialClosed();

    void onRemoveAdsRequested();
}
