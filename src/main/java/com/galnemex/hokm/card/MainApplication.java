/*
 * Application startup: loads remote config defaults from an XML resource first, so reads made
 * before any fetch still get values, then initializes the ad SDKs and the push service.
 */
package com.galnemex.hokm.card;

import android.support.multidex.MultiDexApplication;

import co.ronash.pushe.Pushe;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ir.talriza.client.Adad;
import ir.tapsell.sdk.Tapsell;

public class MainApplication extends MultiDexApplication {

    public void setRemoteConfigDefaults() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setRemoteConfigDefaults();

        // Each ad SDK starts in its own try, so one that throws does not stop the others, and
        // failures are ignored.
        try {
            Tapsell.initialize(this, "");
        } catch (Exception e) {
        }
        try {
            Adad.initialize(this);
        } catch (Exception e) {
        }
        try {
            MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        } catch (Exception e) {
        }
        Pushe.initialize(this, false);
    }
}
