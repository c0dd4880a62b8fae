/*
 * Runs one Hokm match screen. onCreate binds the table views, applies fonts and the saved
 * background, and adds a banner and an interstitial chosen by remote config. It then either
 * restores a saved GameTable or builds four bot-driven players and deals the first hand. Each
 * GameTable reports the end of a hand through gameListener. The listener adds match points to
 * usPoints or themPoints and may pass hakem to the next seat. It then starts the next GameTable,
 * or, once a side has 7 points, shows the result dialog and deletes the save file. players, game
 * and the two point counters are the state these steps share.
 */
package com.galnemex.hokm.card;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.galnemex.hokm.card.ai.HokmBot;
import com.galnemex.hokm.card.classes.GameTable;
import com.galnemex.hokm.card.classes.Player;
import com.galnemex.hokm.card.prefs.Preferences;
import com.galnemex.hokm.card.ui.dialogs.GameBackgroundDialog;
import com.galnemex.hokm.card.ui.dialogs.GameFinishedDialog;
import com.galnemex.hokm.card.util.AdShower;
import com.galnemex.hokm.card.util.FontCache;
import com.galnemex.hokm.card.util.SaveFiles;
import com.galnemex.hokm.card.util.SoundEffects;

import ir.talriza.client.Banner;

import java.util.List;

public class GameActivity extends AppCompatActivity {

    private static final String TAG = "GameActivity";
    /**
     * Static, so every instance of this screen shares the two-press exit window; its starting
     * value of 0 makes the first press always take the toast branch.
     */
    private static long lastBackPressTime;
    public ImageView avatarNorth;
    public ImageView avatarEast;
    public ImageView avatarWest;
    public ImageView crownEast;
    public ImageView crownWest;
    public ImageView crownNorth;
    public ImageView hokmIcon;
    public TextView pointsUs;
    public TextView pointsThem;
    public TextView nameNorth;
    public TextView nameEast;
    public TextView nameWest;
    public TextView nameSouth;
    public TextView hokmTitle;
    public TextView pointsUsTitle;
    public TextView pointsThemTitle;
    public LinearLayout hokmLayout;
    public LinearLayout northLayout;
    public LinearLayout eastLayout;
    public LinearLayout westLayout;
    public LinearLayout pointsUsLayout;
    public LinearLayout pointsThemLayout;
    public RelativeLayout mainLayout;
    public Handler handler;
    public InterstitialAd interstitialAd;
    /**
     * Cleared when the player leaves with the back key, just before the table is cleared.
     */
    public boolean active = true;
    public int usPoints = 0;
    public int themPoints = 0;
    /**
     * Seat order comes from the game table: index 3 is the local player, 1 is the partner, and 0
     * and 2 are the opponents, as the team names in showResultDialog pair them.
     */
    List<Player> players;
    GameTable game;
    /**
     * Invoked at the end of every hand, and once from onCreate with game still null to deal the
     * first hand of a new match.
     */
    GameTable.OnHandOverListener gameListener = new GameTable.OnHandOverListener() {
        @Override
        public void onHandOver() {

            if (game != null) {

                players = game.players;
                // Our side took the hand. Seats 1 and 3 are our team, so a 7 to 0 sweep scores 2
                // when one of our seats held hakem and 3 when an opponent did; any other result
                // scores 1.
                if (game.teamScore >= 7) {
                    if (game.opponentScore == 0) {
                        if (game.hakem == 3 || game.hakem == 1) {
                            //kopot
                            usPoints += 2;
                        } else {
                            usPoints += 3;
                        }
                    } else {
                        //1 point
                        usPoints++;
                    }

                    // Hakem moves only when the side holding it lost, e.g. hakem 2 becomes 3 after
                    // our win, while hakem 1 or 3 stays put.
                    if (game.hakem == 0 || game.hakem == 2) {
                        game.hakem = (game.hakem + 1) % 4;
                    }
                } else {
                    // Mirror case for the opponents: a sweep scores them 3 when our seat 1 or 3
                    // held hakem and 2 under their own hakem.
                    if (game.teamScore == 0) {
                        if (game.hakem == 3 || game.hakem == 1) {
                            //kopot
                            themPoints += 3;
                        } else {
                            themPoints += 2;
                        }
                    } else {
                        //1 point
                        themPoints++;
                    }

                    // Hakem passes from our losing seat to the next one: 1 becomes 2, and 3 wraps
                    // to 0 through the modulo.
                    if (game.hakem == 1 || game.hakem == 3) {
                        game.hakem = (game.hakem + 1) % 4;
                    }
                }
                game.clearTable();
            }

            pointsUs.setText(String.format("%d", usPoints));
            pointsThem.setText(String.format("%d", themPoints));
            // Only one side scores per hand, so at most one of them has just reached 7; the match
            // then ends and the save file is deleted.
            if ((themPoints >= 7) || (usPoints >= 7)) {
                showResultDialog();
                SaveFiles.getSaveFile(GameActivity.this).delete();
            } else {
                // For a new match, hakem -1 and hand number 1 are passed; otherwise the updated
                // hakem and the next hand number carry over. The listener passes itself so the new
                // table reports back here.
                game = new GameTable(GameActivity.this, players,
                        this,
                        game == null ? -1 : game.hakem,
                        game == null ? 1 : game.handNumber + 1);
            }
        }
    };
    RelativeLayout bannerLayout;
    private String getResultText() {
        // Strictly greater, so only an actual lead yields the win text; the icon and sound below
        // use the same test.
        return usPoints > themPoints ? "You Win" : "Game Over";
    }

    private int getResultIcon() {
        return usPoints > themPoints ? R.drawable.happy_face : R.drawable.sad_face;
    }

    private void playResultSound() {
        if (usPoints > themPoints) {
            SoundEffects.getInstance(this).playYes();
        } else {
            SoundEffects.getInstance(this).playNo();
        }
    }

    private void showResultDialog() {
        playResultSound();
        // Entries line up with teamName: index 0 is our team (seats 3 and 1), index 1 the
        // opponents (seats 0 and 2).
        int points[] = new int[]{
                usPoints,
                themPoints
        };
        String[] teamName = new String[]{
                "You & " + players.get(1).name,
                players.get(0).name + " & " + players.get(2).name
        };

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts the screen width to dp for the dialog, e.g. 1080 px at density 3.0 gives 360.
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        GameFinishedDialog dialog = new GameFinishedDialog(this, (int) dpWidth, -1, getResultText(), getResultIcon(),
                teamName, points, "Menu", null, new GameFinishedDialog.ButtonCallback() {
            @Override
            public void onAction() {
                // Calls the superclass directly, so leaving from the dialog skips the double-press
                // check in onBackPressed.
                GameActivity.super.onBackPressed();
            }
        }, null);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        try {
            // A second press within 2000 ms of the recorded one leaves the screen; presses at t
            // and t+1500 ms exit, while presses at t and t+2500 ms only show the toast again and
            // reset the time.
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                Log.d(TAG, "onBackPressed()");
                active = false;
                if (game != null)
                    game.clearTable();
                super.onBackPressed();
            } else {
                Toast.makeText(getBaseContext(), R.string.press_agin_to_exit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_game);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Log.d(TAG, "onCreate()");
        AdShower.markAdShown();


        mainLayout = findViewById(R.id.main_layout);
        nameNorth = findViewById(R.id.name_north);
        nameEast = findViewById(R.id.name_east);
        nameWest = findViewById(R.id.name_west);
        nameSouth = findViewById(R.id.name_south);
        avatarNorth = findViewById(R.id.avatar_north);
        avatarEast = findViewById(R.id.avatar_east);
        avatarWest = findViewById(R.id.avatar_west);
        hokmLayout = findViewById(R.id.hokm_layout);
        crownEast = findViewById(R.id.crown_east);
        crownWest = findViewById(R.id.crown_west);
        crownNorth = findViewById(R.id.crown_north);
        pointsUs = findViewById(R.id.points_us);
        pointsThem = findViewById(R.id.points_them);
        hokmIcon = findViewById(R.id.hokm);
        hokmTitle = findViewById(R.id.hokm_title);
        pointsUsTitle = findViewById(R.id.points_us_title);
        pointsThemTitle = findViewById(R.id.points_them_title);
        northLayout = findViewById(R.id.north_layout);
        eastLayout = findViewById(R.id.east_layout);
        westLayout = findViewById(R.id.west_layout);
        pointsUsLayout = findViewById(R.id.points_us_layout);
        pointsThemLayout = findViewById(R.id.points_them_layout);
        bannerLayout = findViewById(R.id.banner);
        handler = new Handler();


        nameNorth.setTypeface(FontCache.getInstance(this).getArial());
        nameSouth.setTypeface(FontCache.getInstance(this).getArial());
        nameEast.setTypeface(FontCache.getInstance(this).getArial());
        nameWest.setTypeface(FontCache.getInstance(this).getArial());
        pointsUs.setTypeface(FontCache.getInstance(this).getArial());
        pointsThem.setTypeface(FontCache.getInstance(this).getArial());
        hokmTitle.setTypeface(FontCache.getInstance(this).getArial());
        pointsUsTitle.setTypeface(FontCache.getInstance(this).getArial());
        pointsThemTitle.setTypeface(FontCache.getInstance(this).getArial());

        // The saved background index, 0 by default, selects an entry of
        // GameBackgroundDialog.backgroundResources.
        mainLayout.setBackgroundResource(GameBackgroundDialog.backgroundResources[Preferences.getInstance(this).getInt("game_background", 0)]);

        northLayout.setVisibility(View.VISIBLE);
        eastLayout.setVisibility(View.VISIBLE);
        westLayout.setVisibility(View.VISIBLE);
        pointsUsLayout.setVisibility(View.VISIBLE);
        pointsThemLayout.setVisibility(View.VISIBLE);
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        Log.d(TAG, "banner game visible = " + mFirebaseRemoteConfig.getBoolean("banner_game_visible"));
        Log.d(TAG, "banner game type = " + mFirebaseRemoteConfig.getString("banner_game_type"));
        // A banner is added only when remote config enables it; the type string picks the network,
        // and any other value adds nothing to bannerLayout.
        if (mFirebaseRemoteConfig.getBoolean("banner_game_visible")) {
            switch (mFirebaseRemoteConfig.getString("banner_game_type")) {
                case "admob":
                    AdView adView = new AdView(this);
                    adView.setAdSize(AdSize.BANNER);
                    String adUnitId = mFirebaseRemoteConfig.getString("adunit_game_admob_banner");
                    adView.setAdUnitId(adUnitId);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    bannerLayout.addView(adView);
                    break;
                case "adad":
                    Banner adad = new Banner(this);
                    bannerLayout.addView(adad);
                    break;
                case "tapsell":
                    View view = getLayoutInflater().inflate(R.layout.banner_tapsell, null);
                    bannerLayout.addView(view);
                    break;
            }


        }
        interstitialAd = new InterstitialAd(this);
        String interUnitId = FirebaseRemoteConfig.getInstance().getString("adunit_game_admob_inter");
        interstitialAd.setAdUnitId(interUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    long time_between_ads = FirebaseRemoteConfig.getInstance().getLong("time_between_ads");
                    Log.d(TAG, "onAdAvailable(): lastAdShowTime=" + AdShower.lastAdShowTime + " , diff = " + (AdShower.lastAdShowTime - (System.currentTimeMillis() - time_between_ads * 1000)));
                    // The interstitial is shown on load only if more than time_between_ads seconds
                    // have passed since the last show. With 60 and a last show 30 s ago,
                    // lastAdShowTime is later than now minus 60000 ms, so it returns without
                    // showing.
                    if (AdShower.lastAdShowTime > System.currentTimeMillis() - (time_between_ads * 1000)) {
                        return;
                    }
                    // Recorded before showing, so any further load inside the interval is
                    // suppressed by the check above.
                    AdShower.lastAdShowTime = System.currentTimeMillis();
                    interstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

            }
        });

        Intent intent = getIntent();
        // The "continue" extra restores the saved table; players stays null here until that
        // table's hand ends and onHandOver copies game.players.
        if (intent.getBooleanExtra("continue", false)) {
            game = new GameTable(this, gameListener);
            game.restoreGame();
        } else {
            // Three generated players fill seats 0 to 2, and the local player is appended as seat
            // 3.
            players = Player.createRandomPlayers(this, 3);
            Player you = new Player();
            you.name = getString(R.string.you);
            you.avatar = 0;

            players.add(you);
            // Every seat gets a HokmBot, the local player's seat 3 included.
            players.get(0).bot = new HokmBot();
            players.get(2).bot = new HokmBot();
            players.get(1).bot = new HokmBot();
            players.get(3).bot = new HokmBot();

            // Called while game is null, so no scoring happens and the first table is dealt with
            // hakem -1 and hand 1.
            gameListener.onHandOver();
        }

    }
}
