package ir.tapsell.sdk;

/**
 * Stand-in for Tapsell's show listener.
 */
public interface TapsellAdShowListener {
    void onOpened(TapsellAd ad);

    void onClosed(TapsellAd ad);
}
