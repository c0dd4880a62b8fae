/*
 * Decides whether to show an ad for a named placement, and which one, using values read from
 * Firebase Remote Config. showAd first enforces one minimum gap since the last shown ad, then
 * checks the placement's visibility flag and reads its provider and unit settings. A random roll
 * then picks either the interstitial provider or the video provider. Loading is asynchronous, so
 * each provider callback checks the gap again and stamps lastAdShowTime just before showing. That
 * static timestamp is shared by every placement, and markAdShown can also reset it.
 */
package com.galnemex.hokm.card.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ir.talriza.client.Adad;
import ir.talriza.client.InterstitialAdListener;
import ir.talriza.client.reborn.AdadVideoAdListener;
import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellShowOptions;

import java.util.Random;

import org.json.JSONObject;

public class AdShower {

    /**
     * Milliseconds since the epoch of the last shown ad. It starts at class-load time, so even the
     * first ad must wait the full configured gap.
     */
    public static long lastAdShowTime = System.currentTimeMillis();

    /**
     * Restarts the gap timer without showing anything, so any showAd call within time_between_ads
     * seconds returns early.
     */
    public static void markAdShown() {
        lastAdShowTime = System.currentTimeMillis();
    }

    /**
     * interName selects the placement and is spliced into every per-placement config key; for
     * example "game" reads inter_game_visible and inter_game_ratio. adMobInterstitialAd is used
     * only by the admob interstitial branch.
     */
    public static void showAd(final Context context, String interName, InterstitialAd adMobInterstitialAd) {
        FirebaseRemoteConfig r = FirebaseRemoteConfig.getInstance();
        long timeBetweenAds = r.getLong("time_between_ads");

        Log.d("AdUtil", "ShowAd(): lastAdShowTime=" + lastAdShowTime + " , diff = " +
                ((lastAdShowTime - (System.currentTimeMillis() - (timeBetweenAds * 1000)))));
        // time_between_ads is in seconds. Example: with 60 and an ad shown 30 s ago,
        // lastAdShowTime is greater than now minus 60000 ms, so the method returns; at 61 s the
        // check passes.
        if (lastAdShowTime > System.currentTimeMillis() - (timeBetweenAds * 1000))
            return;

        boolean visible = r.getBoolean("inter_" + interName + "_visible");
        if (!visible) {
            Log.d("AdUtil", "Cannot show ad bc inter_" + interName + "_visible = false");
            return;
        }

        // Unit id keys embed the provider name; for example interName "game" with provider
        // "tapsell" reads adunit_game_tapsell_inter.
        long ratio = r.getLong("inter_" + interName + "_ratio");
        final String interAdProvider = r.getString("inter_" + interName + "_inter_type");
        final String interAdUnitId = r.getString("adunit_" + interName + "_" + interAdProvider + "_inter");
        final String videoAdProvider = r.getString("inter_" + interName + "_video_type");
        final String videoAdUnitId = r.getString("adunit_" + interName + "_" + videoAdProvider + "_video");
        final String rotationMode = r.getString("inter_" + interName + "_rotation_mode");
        final boolean backDisabled = r.getBoolean("inter_" + interName + "_back_disabled");

        Random random = new Random();
        // nextInt(100) yields 0 to 99, so the interstitial branch is taken ratio percent of the
        // time. Ratio 30 matches 70 to 99, which is 30 of 100 values; ratio 0 always picks video
        // and ratio 100 always picks the interstitial.
        if (random.nextInt(100) >= (100 - ratio)) {
            // A provider string that matches none of the cases shows nothing.
            switch (interAdProvider) {
                case "tapsell":
                    Log.d("AdUtil", "showing tapsell inter ad...");
                    showTapsellAd(context, interAdUnitId, rotationMode, backDisabled);
                    break;
                case "admob":
                    Log.d("AdUtil", "showing admob inter ad...");
                    // This branch only starts a load on the caller's ad, and it neither checks nor
                    // stamps lastAdShowTime.
                    adMobInterstitialAd.loadAd(new AdRequest.Builder().build());
                    break;
                case "adad":
                    Log.d("AdUtil", "showing adad inter ad...");
                    // The ad becomes ready later, in onAdLoaded, so the gap check made at the
                    // start of showAd may be stale by then.
                    Adad.prepareInterstitialAd(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded() {
                            FirebaseRemoteConfig r = FirebaseRemoteConfig.getInstance();
                            long timeBetweenAds = r.getLong("time_between_ads");

                            Log.d("AdUtil", "onAdAvailable(): lastAdShowTime=" + lastAdShowTime + " , diff = " +
                                    ((lastAdShowTime - (System.currentTimeMillis() - (timeBetweenAds * 1000)))));
                            // Checked again because another placement may have shown an ad while
                            // this one was loading.
                            if (lastAdShowTime > System.currentTimeMillis() - (timeBetweenAds * 1000))
                                return;

                            // Stamped before showing, so a show that throws in the block below
                            // still counts toward the gap.
                            lastAdShowTime = System.currentTimeMillis();

                            try {
                                Adad.showInterstitialAd(context);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onAdFailedToLoad() {
                        }

                        @Override
                        public void onMessageReceive(JSONObject jsonObject) {
                        }

                        @Override
                        public void onInterstitialAdDisplayed() {
                        }

                        @Override
                        public void onInterstitialClosed() {
                        }

                        @Override
                        public void onRemoveAdsRequested() {
                        }
                    });
                    break;
            }
        } else {
            switch (videoAdProvider) {
                case "tapsell":
                    Log.d("AdUtil", "showing tapsell video ad...");
                    showTapsellAd(context, videoAdUnitId, rotationMode, backDisabled);
                    break;
                case "admob":
                    Log.d("AdUtil", "showing admob video ad...");
                    break;
                case "adad":
                    Log.d("AdUtil", "showing adad video ad...");
                    Adad.prepareClosableVideoAd(context, new AdadVideoAdListener() {
                        @Override
                        public void onAdadVideoAdLoad() {
                            // The load callback alone does not show anything; the video plays only
                            // if Adad reports it ready.
                            if (Adad.isClosableVideoAdReady()) {
                                FirebaseRemoteConfig r = FirebaseRemoteConfig.getInstance();
                                long timeBetweenAds = r.getLong("time_between_ads");

                                Log.d("AdUtil", "onAdAvailable(): lastAdShowTime=" + lastAdShowTime + " , diff = " +
                                        ((lastAdShowTime - (System.currentTimeMillis() - (timeBetweenAds * 1000)))));
                                if (lastAdShowTime > System.currentTimeMillis() - (timeBetweenAds * 1000))
                                    return;

                                lastAdShowTime = System.currentTimeMillis();

                                try {
                                    // Both callers pass their activity, which the video needs
                                    // to start its player activity.
                                    Adad.showClosableVideoAd((Activity) context);
                                } catch (Exception e) {
                                }
                            }
                        }

                        @Override
                        public void onAdadVideoAdShow() {
                        }

                        @Override
                        public void onAdadVideoAdStart() {
                        }

                        @Override
                        public void onAdadVideoAdComplete() {
                        }

                        @Override
                        public void onAdadVideoAdClick() {
                        }

                        @Override
                        public void onAdadVideoAdError(int i, String s) {
                        }

                        @Override
                        public void onAdadVideoAdClosed() {
                        }

                        @Override
                        public void onAdadVideoAdDestroy() {
                        }

                    });

                    break;
            }
        }
    }

    /**
     * Requests an ad for the Tapsell zone and shows it once available. The zone id, rotation mode
     * and back-button flag all come from the calling placement's config values.
     */
    private static void showTapsellAd(Context context, String tapsellZoneId, String rotationMode, boolean backDisabled) {
        FirebaseRemoteConfig r = FirebaseRemoteConfig.getInstance();
        // cache_type is one global key and is not read per placement.
        String cacheType = r.getString("cache_type");
        // cache type codes passed to Tapsell: 1 = cached, 2 = streamed, 0 = otherwise
        int cache;
        switch (cacheType) {
            case "cache":
                cache = 1;
                break;
            case "stream":
                cache = 2;
                break;
            default:
                cache = 0;
                break;
        }

        final TapsellAdRequestOptions opt = new TapsellAdRequestOptions();
        opt.setCacheType(cache);

        // The request is asynchronous, and only onAdAvailable acts; the error, no-ad, no-network
        // and expiring callbacks do nothing.
        Tapsell.requestAd(context, tapsellZoneId, opt, new TapsellAdRequestListener() {
            @Override
            public void onAdAvailable(TapsellAd ad) {
                FirebaseRemoteConfig r = FirebaseRemoteConfig.getInstance();
                long timeBetweenAds = r.getLong("time_between_ads");

                Log.d("AdUtil", "onAdAvailable(): lastAdShowTime=" + lastAdShowTime + " , diff = " +
                        ((lastAdShowTime - (System.currentTimeMillis() - (timeBetweenAds * 1000)))));
                // Same gap check as in showAd, repeated because time has passed while the request
                // ran.
                if (lastAdShowTime > System.currentTimeMillis() - (timeBetweenAds * 1000))
                    return;

                // Stamped before show, so any overlapping ad callback now sees the new time.
                lastAdShowTime = System.currentTimeMillis();

                // rotation codes passed to Tapsell: 1 = portrait, 2 = landscape, 0 = otherwise
                int rotation;
                switch (rotationMode) {
                    case "portrait":
                        rotation = 1;
                        break;
                    case "landscape":
                        rotation = 2;
                        break;
                    default:
                        rotation = 0;
                        break;
                }

                TapsellShowOptions show_ops_rewarded = new TapsellShowOptions();
                show_ops_rewarded.setBackDisabled(backDisabled);
                show_ops_rewarded.setRotationMode(rotation);
                // Both show-listener callbacks are empty, so opening or closing the ad triggers
                // nothing here.
                ad.show(context, show_ops_rewarded, new TapsellAdShowListener() {
                    @Override
                    public void onOpened(TapsellAd ad) {
                    }

                    @Override
                    public void onClosed(TapsellAd ad) {
                    }
                });
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onNoAdAvailable() {
            }

            @Override
            public void onNoNetwork() {
            }

            @Override
            public void onExpiring(TapsellAd ad) {
            }
        });
    }
}
