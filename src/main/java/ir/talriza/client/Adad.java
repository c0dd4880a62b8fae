package ir.talriza.client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.soldenia.yajm.JobRequest;

import ir.talriza.client.reborn.AdadVideoAdListener;
import ir.talriza.client.reborn.HttpClient;
import ir.talriza.client.reborn.TaskFactory;
import ir.talriza.client.reborn.VideoManager;

/**
 * The ad client's front: start-up and the closable video ad. The interstitial calls are a plain
 * stand-in: the interstitial is the ad network's and has no code in the client, so it answers with
 * a blank ad.
 */
public class Adad {
    // the application context, for the client's classes
    static Context context;
    private static InterstitialAdListener interstitialListener;

    /**
     * Must run before the other calls, since AdadConfig reads the application context stored here.
     */
    public static void initialize(Context context) {
        Adad.context = context.getApplicationContext();
        HttpClient.getInstance().init(Adad.context);
        JobRequest.addJobCreator(new TaskFactory());
    }

    public static void prepareClosableVideoAd(Context context, AdadVideoAdListener listener) {
        // Set first, so the listener is in place when startWith runs.
        VideoManager.getInstance().setListener(listener);
        VideoManager.getInstance().startWith(context, null);
    }

    public static boolean isClosableVideoAdReady() {
        return VideoManager.getInstance().isTaskReady();
    }

    public static void showClosableVideoAd(Activity activity) {
        VideoManager.getInstance().start(activity);
    }

    public static void prepareInterstitialAd(final InterstitialAdListener listener) {
        interstitialListener = listener;
        // Posted to the main thread, so onAdLoaded never runs inside this call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded();
            }
        });
    }

    public static void showInterstitialAd(Context context) {
        // Uses the listener from the last prepareInterstitialAd, which must have been called
        // first.
        final InterstitialAdListener listener = interstitialListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Both run in one message, so closed follows displayed at once.
                listener.onInterstitialAdDisplayed();
                listener.onInterstitialClosed();
            }
        });
    }
}
