/*
 * Checks that Firebase Remote Config values decide which banner and which full-screen ad the app
 * shows, and when. Banners are read from the views in the menu's or the game's container.
 * Full-screen ads are seen through the latest shown dialog and through messages logged under the
 * Tapsell tag, after run has let the main looper and the app's threads advance.
 */
package com.galnemex.hokm.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.galnemex.hokm.card.util.AdShower;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ir.talriza.client.Banner;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppTest {

    /**
     * Takes alternating keys and values and makes one setDefaults call per pair; an odd count
     * fails on the missing last value.
     */
    static void config(Object... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2)
            FirebaseRemoteConfig.getInstance().setDefaults(Map.of((String) keysAndValues[i], keysAndValues[i + 1]));
    }

    /**
     * Collects the Tapsell-tagged log messages in order without the initialize entries, so only ad
     * requests and shows are counted.
     */
    static List<String> tapsell() {
        return ShadowLog.getLogsForTag("Tapsell").stream().map(log -> log.msg)
                .filter(msg -> !msg.equals("initialize")).collect(Collectors.toList());
    }

    @Test
    public void theBannerTypeInTheConfigPicksTheBanner() {
        config("banner_main_type", "admob");
        // The menu is opened again after each config change; the admob type is expected to give an
        // AdView with the main unit id and the standard banner size.
        View admob = MenuTest.menu().bannerContainer.getChildAt(0);
        assertEquals("main-admob-banner", ((AdView) admob).getAdUnitId());
        assertEquals(AdSize.BANNER, ((AdView) admob).getAdSize());

        config("banner_main_type", "adad");
        assertTrue(MenuTest.menu().bannerContainer.getChildAt(0) instanceof Banner);

        config("banner_main_type", "tapsell");
        View tapsell = MenuTest.menu().bannerContainer.getChildAt(0);
        assertEquals("Tapsell banner", ((TextView) tapsell).getText().toString());

        // An unknown type, or a known type with banner_main_visible false, is expected to leave
        // the banner container empty.
        config("banner_main_type", "other");
        assertEquals(0, MenuTest.menu().bannerContainer.getChildCount());
        config("banner_main_type", "adad", "banner_main_visible", false);
        assertEquals(0, MenuTest.menu().bannerContainer.getChildCount());

        // The game screen's banner follows its own banner_game_type key.
        config("banner_game_type", "adad");
        assertTrue(GameTest.newGame().bannerLayout.getChildAt(0) instanceof Banner);
    }

    @Test
    public void aFullScreenAdComesFromTheProviderThePlacementsConfigPicks() {
        MainActivity menu = MenuTest.menu();
        config("inter_main_ratio", 100, "inter_main_inter_type", "admob");
        // Setting lastAdShowTime to zero puts the last ad far in the past, so the time_between_ads
        // wait cannot hold back this request.
        AdShower.lastAdShowTime = 0;
        AdShower.showAd(menu, "main", menu.interstitialAd);
        // Ratio 100 with interstitial type admob is expected to load an interstitial that the
        // menu's listener shows as an alert dialog, and to stamp lastAdShowTime.
        run(100);
        assertTrue("the menu's listener shows the loaded interstitial",
                ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AdShower.lastAdShowTime > 0);

        // Ratio 0 routes to the video type, so the main video zone is requested with cacheType 2
        // and shown with back disabled.
        config("inter_main_ratio", 0, "inter_main_video_type", "tapsell", "inter_main_back_disabled", true);
        AdShower.lastAdShowTime = 0;
        AdShower.showAd(menu, "main", menu.interstitialAd);
        run(100);
        assertEquals(List.of("requestAd zone=main-tapsell-video cacheType=2",
                "show zone=main-tapsell-video rotationMode=1 backDisabled=true"), tapsell());

        // With inter_main_visible false nothing new is logged, so the two messages from the
        // previous request are all that remain.
        config("inter_main_visible", false);
        AdShower.lastAdShowTime = 0;
        AdShower.showAd(menu, "main", menu.interstitialAd);
        run(100);
        assertEquals(2, tapsell().size());
    }

    @Test
    public void noAdShowsInsideTimeBetweenAds() {
        MainActivity menu = MenuTest.menu();
        config("inter_main_ratio", 100, "inter_main_inter_type", "tapsell", "time_between_ads", 60);
        // Thirty seconds after the last ad, inside a 60-second window, nothing is requested; at 61
        // seconds the request and show add two messages, and because the show restamps
        // lastAdShowTime an immediate second call adds none.
        AdShower.lastAdShowTime = System.currentTimeMillis() - 30_000;
        AdShower.showAd(menu, "main", menu.interstitialAd);
        run(100);
        assertTrue(tapsell().isEmpty());

        AdShower.lastAdShowTime = System.currentTimeMillis() - 61_000;
        AdShower.showAd(menu, "main", menu.interstitialAd);
        run(100);
        assertEquals(2, tapsell().size());
        AdShower.showAd(menu, "main", menu.interstitialAd);
        run(100);
        assertEquals("the ad just shown starts a new window", 2, tapsell().size());
    }

    @Test
    public void ratioZeroAlwaysPicksTheVideoAndOneHundredTheInterstitial() {
        MainActivity menu = MenuTest.menu();
        // A time_between_ads of 0 lets all 20 calls through; ratio 0 sends every call to the video
        // type (admob here), so no Tapsell message appears, and ratio 100 then sends all 20 to the
        // Tapsell interstitial zone.
        config("time_between_ads", 0, "inter_main_inter_type", "tapsell", "inter_main_video_type", "admob",
                "inter_main_ratio", 0);
        for (int i = 0; i < 20; i++)
            AdShower.showAd(menu, "main", menu.interstitialAd);
        run(100);
        assertTrue(tapsell().isEmpty());

        config("inter_main_ratio", 100);
        for (int i = 0; i < 20; i++)
            AdShower.showAd(menu, "main", menu.interstitialAd);
        run(100);
        assertEquals(20, tapsell().stream().filter(msg -> msg.startsWith("requestAd zone=main-tapsell-inter")).count());
    }

    @Test
    public void tapsellGetsItsCacheAndRotationCodes() {
        MainActivity menu = MenuTest.menu();
        config("time_between_ads", 0, "inter_main_ratio", 100, "inter_main_inter_type", "tapsell");
        // The expected log maps cache, stream and none to cacheType 1, 2 and 0, and landscape,
        // portrait and sensor to rotationMode 2, 1 and 0.
        String[][] cases = {{"cache", "landscape"}, {"stream", "portrait"}, {"none", "sensor"}};
        for (String[] values : cases) {
            config("cache_type", values[0], "inter_main_rotation_mode", values[1]);
            AdShower.showAd(menu, "main", menu.interstitialAd);
            run(100);
        }
        assertEquals(List.of(
                "requestAd zone=main-tapsell-inter cacheType=1", "show zone=main-tapsell-inter rotationMode=2 backDisabled=false",
                "requestAd zone=main-tapsell-inter cacheType=2", "show zone=main-tapsell-inter rotationMode=1 backDisabled=false",
                "requestAd zone=main-tapsell-inter cacheType=0", "show zone=main-tapsell-inter rotationMode=0 backDisabled=false"),
                tapsell());
    }

    @Test
    public void theDefaultsFileGivesEachValueItsType() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // The app's defaults are expected to come back typed: true as a boolean, 60 as a number
        // and adad as a string.
        assertTrue(config.getBoolean("banner_main_visible"));
        assertEquals(60, config.getLong("time_between_ads"));
        assertEquals("adad", config.getString("banner_main_type"));
    }
}
