package ir.tapsell.sdk;

/**
 * Stand-in for Tapsell's request listener.
 */
public interface TapsellAdRequestListener {
    void onAdAvailable(TapsellAd ad);

    void onError(String message);

    void onNoAdAvailable();

    void onNoNetwork();

    void onExpiring(TapsellAd ad);
}
