/*
 * Main menu screen of the card game: onCreate wires the menu buttons, starts a remote config
 * fetch, builds an interstitial ad and adds a banner chosen by remote config values. New game and
 * continue both open GameActivity, but continue does so only when a save file exists, and it adds
 * a "continue" extra. A back press goes through showRateDialog, which uses stored preference
 * counters to ask for a rating on every third press until the user rates. Remote config values are
 * read at the moment each call runs, so a fetch that finishes later affects only later reads.
 */
package com.galnemex.hokm.card;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.galnemex.hokm.card.classes.Card;
import com.galnemex.hokm.card.prefs.Preferences;
import com.galnemex.hokm.card.ui.dialogs.ChangeLogDialog;
import com.galnemex.hokm.card.ui.dialogs.SettingsDialog;
import com.galnemex.hokm.card.util.AdShower;
import com.galnemex.hokm.card.util.FontCache;
import com.galnemex.hokm.card.util.SaveFiles;
import com.galnemex.hokm.card.util.SoundEffects;

import ir.talriza.client.Banner;

public class MainActivity extends AppCompatActivity {

    Button newGameButton;
    Button continueButton;
    Button shareButton;
    Button settingsButton;
    TextView versionText;
    TextView titleText;
    ImageView crownImage;
    /**
     * Holds the one banner view added by showBanner; it stays empty when banners are turned off or
     * the type string is not recognized.
     */
    RelativeLayout bannerContainer;
    /**
     * Created in onCreate and handed to AdShower.showAd on each resume; its listener shows it
     * after loading only when the cooldown has passed.
     */
    InterstitialAd interstitialAd;


    private void fetchRemoteConfig() {
        final FirebaseRemoteConfig fetcher = FirebaseRemoteConfig.getInstance();
        // Cache lifetime in seconds: a fetch within an hour of the last one is answered from
        // cache, while developer mode sets 0 so every fetch goes to the server.
        long cacheExpiration = 3600;
        if (fetcher.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        fetcher.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values take effect only once activated, and only after a successful
                    // fetch; a failed fetch leaves the previously active values or the defaults
                    // set at startup.
                    fetcher.activateFetched();
                }
            }
        });
    }

    public void showBanner() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        Log.d("MainActivity", "banner main visible = " + remoteConfig.getBoolean("banner_main_visible"));
        Log.d("MainActivity", "banner main type = " + remoteConfig.getString("banner_main_type"));
        // Reads the currently active values, which may still be the defaults because the fetch
        // started earlier in onCreate finishes asynchronously.
        if (remoteConfig.getBoolean("banner_main_visible")) {
            View layout;
            switch (remoteConfig.getString("banner_main_type")) {
                case "admob":
                    AdView adView = new AdView(this);
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(remoteConfig.getString("adunit_main_admob_banner"));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    layout = adView;
                    break;
                case "adad":
                    layout = new Banner(this);
                    break;
                case "tapsell":
                    layout = getLayoutInflater().inflate(R.layout.banner_tapsell, null);
                    break;
                // An unrecognized type string adds nothing to the container.
                default:
                    return;
            }
            bannerContainer.addView(layout);
        }
    }


    public boolean hasSavedGame() {
        // Both the data directory and the save file must exist; the continue button checks this
        // before asking GameActivity to resume.
        return SaveFiles.getDataDir(this).exists() &&
                SaveFiles.getSaveFile(this).exists();
    }

    void showUpdateDialogIfNeeded() {
        Preferences prefs = Preferences.getInstance(this);

        // A missing key reads as 0, and that case returns without storing anything. Example: a
        // stored 53 shows the change log once and stores 54, so the next launch returns at the
        // second check.
        int prevVersion = prefs.getInt("app_version", 0);
        if (prevVersion == 0)
            return;

        if (prevVersion == 54)
            return;

        ChangeLogDialog dlg = new ChangeLogDialog(this);
        dlg.show();

        prefs.putInt("app_version", 54)
                .save();
    }

    public boolean showRateDialog() {
        // Once the rate button has been pressed this flag stays true, and back presses fall
        // through to normal handling.
        if (Preferences.getInstance(this).getBoolean("rate", false))
            return false;

        // Only ask for a rating on every third call
        int counter = Preferences.getInstance(this).getInt("rate_number", 0);
        // Trace from a stored 0: the first call stores 1 and returns false, the second stores 2,
        // the third sees 2, resets to 0 and shows the dialog, so the cycle repeats every three
        // back presses.
        if ((counter % 3) != 2) {
            Preferences.getInstance(this).putInt("rate_number", counter + 1).save();
            return false;
        }
        Preferences.getInstance(this).putInt("rate_number", 0).save();

        final Dialog rateDialog = new Dialog(this);
        // A transparent window background means only the rate layout's own drawing is visible.
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.setContentView(R.layout.dialog_rate);


        TextView rateText = (TextView) rateDialog.findViewById(R.id.dialog_rate_text);
        Button exitButton = (Button) rateDialog.findViewById(R.id.dialog_rate_exit_button);
        Button rateButton = (Button) rateDialog.findViewById(R.id.dialog_rate_rate_button);

        rateText.setTypeface(FontCache.getInstance(this).getYekan());
        exitButton.setTypeface(FontCache.getInstance(this).getArial());
        rateButton.setTypeface(FontCache.getInstance(this).getArial());

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();
                // Exit closes the dialog and finishes the activity, completing the back press that
                // the dialog intercepted.
                MainActivity.this.finish();
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.galnemex.hokm.card"));
                    intent.setPackage("com.android.vending");
                    // startActivity throws when no app in that package can handle this market URI;
                    // the catch shows a toast instead.
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "برنامه کافه بازار را نصب ندارید", Toast.LENGTH_SHORT).show();
                }
                // This is set after the try, so the flag is stored even when the store app could
                // not be opened, and the dialog never appears again.
                Preferences.getInstance(MainActivity.this).putBoolean("rate", true).save();
            }
        });
        rateDialog.show();
        return true;
    }

    @Override
    public void onBackPressed() {
        // When the dialog is shown the back press is consumed, and the activity stays open until
        // the user picks exit.
        if (!showRateDialog())
            super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AdShower.markAdShown();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixels divided by density give dp; for example, 1920 px at density 3.0 is 640 dp.
        float dpHeight = metrics.heightPixels / metrics.density;
        float dpWidth = metrics.widthPixels / metrics.density;
        Log.d("MainActivity", "screen size : " + dpWidth + "/" + dpHeight);


        newGameButton = (Button) findViewById(R.id.new_game);
        continueButton = (Button) findViewById(R.id.continue_game);
        shareButton = (Button) findViewById(R.id.share);
        settingsButton = (Button) findViewById(R.id.settings);
        versionText = (TextView) findViewById(R.id.game_version);
        titleText = (TextView) findViewById(R.id.game_title);
        crownImage = (ImageView) findViewById(R.id.crown);
        bannerContainer = (RelativeLayout) findViewById(R.id.banner);

        newGameButton.setTypeface(FontCache.getInstance(this).getArial());
        continueButton.setTypeface(FontCache.getInstance(this).getArial());
        shareButton.setTypeface(FontCache.getInstance(this).getArial());
        settingsButton.setTypeface(FontCache.getInstance(this).getArial());

        Glide.with(this).load(R.drawable.crown).into(crownImage);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Any lookup failure is swallowed, which leaves the layout's own text in place.
            versionText.setText(String.format("v%s", versionName));
        } catch (Exception e) {
        }
        newGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, GameActivity.class);
                startActivity(intent);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasSavedGame()) {
                    Toast.makeText(MainActivity.this, "There is no saved game.", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(MainActivity.this, GameActivity.class);
                // Marks this launch as a resume; the new game button starts GameActivity without
                // this extra.
                intent.putExtra("continue", true);
                startActivity(intent);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mimeType = "text/plain";
                String text = "https://play.google.com/store/apps/details?id=com.galnemex.hokm.card";
                ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(MainActivity.this);
                builder.setText(text)
                        .setType(mimeType)
                        .setChooserTitle(getResources().getString(R.string.share_using))
                        .startChooser();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsDialog settingsDialog = new SettingsDialog(MainActivity.this);
                settingsDialog.show();
            }
        });

        SoundEffects.getInstance(this);

        showUpdateDialogIfNeeded();

        fetchRemoteConfig();

        interstitialAd = new InterstitialAd(this);
        // The unit id comes from the config active right now, not from the fetch that was just
        // started.
        interstitialAd.setAdUnitId(FirebaseRemoteConfig.getInstance().getString("adunit_main_admob_inter"));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    long time_between_ads = FirebaseRemoteConfig.getInstance().getLong("time_between_ads");
                    long lastAdTime = AdShower.lastAdShowTime;
                    long nowTime = System.currentTimeMillis();
                    // A positive diff means the last ad was shown less than time_between_ads
                    // seconds ago. Example: with 60 s and an ad shown 20 s ago, diff is 40000 ms
                    // and the check below returns.
                    long diff = AdShower.lastAdShowTime - (nowTime - time_between_ads * 1000);
                    Log.d("MainActivity", "onAdAvailable(): lastAdShowTime=" + lastAdTime + " , diff = " + diff);
                    if (AdShower.lastAdShowTime > (System.currentTimeMillis() - time_between_ads * 1000))
                        return;

                    // The time is stamped before showing, which starts the cooldown for the next
                    // load.
                    AdShower.lastAdShowTime = System.currentTimeMillis();
                    interstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        });

        // Runs last, after bannerContainer has been assigned, because showBanner adds its view
        // into that container.
        showBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return from another screen, such as coming back from
        // GameActivity.
        Card.release();
        AdShower.showAd(this, "main", interstitialAd);
    }


}
