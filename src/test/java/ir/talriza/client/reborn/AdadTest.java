/*
 * Runs the video ad client end to end against a local AdServer. Before each test the server is
 * given the app's raw video, and its URL is stored as ad_server_url. Events records every listener
 * callback. Tests wait on those counts and on the server's per-path hit counts through runUntil,
 * or through runJobsUntil, which also starts the job services the client requests. play() opens
 * the player activity the ad started and calls the video view's prepared listener by hand, passing
 * a MediaPlayer with 10 s of registered media info. Later tests cover retry back-off, broadcast
 * routing, fetch parameters, market links, periodic ticks and banner page errors.
 */
package ir.talriza.client.reborn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.VideoView;

import com.galnemex.hokm.card.AppTest;

import ir.talriza.client.Adad;
import ir.talriza.client.Preferences;
import ir.talriza.client.R;
import ir.talriza.server.AdServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class AdadTest extends AppTest {
    AdServer server;
    Events events = new Events();
    Activity activity;
    /**
     * Controller of the running player, kept so a test can pause and resume that activity.
     */
    ActivityController<AdadVideoAdActivity> playing;

    /**
     * Records each callback as a word, in arrival order, so tests can count them.
     */
    static class Events implements AdadVideoAdListener {
        final List<String> seen = Collections.synchronizedList(new ArrayList<>());

        public void onAdadVideoAdShow() { seen.add("show"); }
        public void onAdadVideoAdStart() { seen.add("start"); }
        public void onAdadVideoAdComplete() { seen.add("complete"); }
        public void onAdadVideoAdClick() { seen.add("click"); }
        public void onAdadVideoAdClosed() { seen.add("closed"); }
        public void onAdadVideoAdError(int code, String message) { seen.add("error"); }
        public void onAdadVideoAdDestroy() { seen.add("destroy"); }
        public void onAdadVideoAdLoad() { seen.add("load"); }

        long count(String event) {
            // Streaming a synchronized list iterates it, and iteration must hold the list's own
            // lock to keep a callback from changing it midway.
            synchronized (seen) {
                return seen.stream().filter(event::equals).count();
            }
        }
    }

    @Before
    public void startTheAdServer() throws Exception {
        byte[] video;
        // Reads the whole raw video for the server; its downloads are counted under /video.mp4.
        try (java.io.InputStream in = app().getResources().openRawResource(R.raw.vid)) {
            video = in.readAllBytes();
        }
        server = new AdServer(video);
        // Points the client at this test's server before any ad is requested.
        Preferences.setString("ad_server_url", server.getAdViewUrl());
        // A plain activity hosts the ad calls and records the activities they start.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopTheAdServer() {
        // Runs after every test, failed ones too, so no server is left behind.
        server.stop();
    }

    /**
     * Runs the main looper and starts the job services the client asks for, until the condition
     * holds.
     */
    static void runJobsUntil(BooleanSupplier condition, long maxMs) {
        runUntil(() -> {
            try {
                // Services are started on every poll, so a job the client schedules runs as soon
                // as it is requested. A failure becomes an AssertionError because a
                // BooleanSupplier cannot throw checked exceptions.
                startRequestedServices();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return condition.getAsBoolean();
        }, maxMs);
    }

    static Object field(Object object, Class<?> type, String name) throws Exception {
        // getDeclaredField searches only the given class and not its superclasses, so callers name
        // the class that declares the private field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Opens the player the ad asked for and plays its video up to the start.
     */
    private AdadVideoAdActivity play() {
        // The ad must have started exactly the player activity; that intent is reused to build it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdadVideoAdActivity.class.getName(), intent.getComponent().getClassName());
        playing = Robolectric.buildActivity(AdadVideoAdActivity.class, intent).setup();
        AdadVideoAdActivity player = playing.get();
        // Calls the prepared listener directly with a player from preparedPlayer. The wait then
        // needs both one start callback and one /track/start hit.
        shadowOf(video()).getOnPreparedListener().onPrepared(preparedPlayer());
        runUntil(() -> events.count("start") == 1 && server.getCount("/track/start") == 1, 5000);
        run(300);
        return player;
    }

    private AdadVideoAdActivity loadAndPlay(VideoAdManagerBase manager) {
        manager.setListener(events);
        manager.startWith(activity, null);
        // Calls start only once isTaskReady holds, waiting up to 10 s.
        runJobsUntil(manager::isTaskReady, 10_000);
        manager.start(activity);
        return play();
    }

    /**
     * A media player with the ad's video loaded, as the video view hands to its listener.
     */
    private static MediaPlayer preparedPlayer() {
        try {
            // Registers 10000 ms of media info for the video's path, so that prepare on the shadow
            // player succeeds and reports that duration.
            DataSource source = DataSource.toDataSource(video().toString());
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(10_000, 0));
            MediaPlayer media = new MediaPlayer();
            media.setDataSource(video().toString());
            media.prepare();
            return media;
        } catch (Exception e) {
            // Checked exceptions become AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static VideoView video() {
        // The controller's static video view; it is null once the player has been released.
        return VideoAdController.videoView;
    }

    @Test
    public void aClosableVideoAdLoadsShowsStartsClosesAndTheNextOneReusesTheVideo() throws Exception {
        // Loading reports one load, and by then the video has been downloaded once.
        Adad.prepareClosableVideoAd(activity, events);
        runJobsUntil(() -> events.count("load") == 1, 10_000);
        assertTrue(Adad.isClosableVideoAdReady());
        assertEquals(1, server.getCount("/video.mp4"));

        Adad.showClosableVideoAd(activity);
        // The show callback comes before the player activity has even been built.
        assertEquals(1, events.count("show"));
        AdadVideoAdActivity player = play();
        VideoAdController controller = (VideoAdController) field(player, AdadVideoAdActivity.class, "controller");
        assertTrue(controller instanceof ClosableVideoController);

        // the pause button reports what it did, and a pause of the screen while paused leaves one
        // progress bar
        List<VideoEvent> sent = new ArrayList<>();
        // Listens on the task's own intentFilterId to see what the player broadcasts.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add((VideoEvent) intent.getSerializableExtra("event"));
            }
        }, new IntentFilter(((BaseVideoAd) VideoManager.getInstance().getTask()).intentFilterId));
        // Three clicks toggle pause, play, pause.
        controller.pauseButton.performClick();
        controller.pauseButton.performClick();
        controller.pauseButton.performClick();
        run(100);
        assertEquals(List.of(VideoEvent.ON_VIDEO_PLAYER_PAUSE, VideoEvent.ON_VIDEO_PLAYER_PLAY,
                VideoEvent.ON_VIDEO_PLAYER_PAUSE), sent);
        // Pausing and resuming the screen while the video is paused, then preparing again, must
        // leave exactly one visible SkipImageView.
        playing.pause().resume();
        shadowOf(video()).getOnPreparedListener().onPrepared(preparedPlayer());
        run(300);
        int bars = 0;
        for (int i = 0; i < controller.rootLayout.getChildCount(); i++)
            if (controller.rootLayout.getChildAt(i) instanceof SkipImageView
                    && controller.rootLayout.getChildAt(i).getVisibility() == View.VISIBLE)
                bars++;
        assertEquals(1, bars);

        ((View) field(controller, VideoAdController.class, "closeButton")).performClick();
        // Closing reports closed, sends one /track/skip hit and finishes the player.
        runUntil(() -> events.count("closed") == 1 && server.getCount("/track/skip") == 1, 5000);
        assertTrue(player.isFinishing());

        // the next ad comes after the ad's refresh interval, with the video already cached
        runJobsUntil(() -> events.count("load") == 2, 40_000);
        // Counts: 2 ad fetches but still 1 video download.
        assertEquals(2, server.getCount("/adview/"));
        assertEquals(1, server.getCount("/video.mp4"));
    }

    @Test
    public void aRewardVideoAdPlaysToItsEnd() throws Exception {
        AdadVideoAdActivity player = loadAndPlay(RewardVideoManager.getInstance());
        assertTrue(field(player, AdadVideoAdActivity.class, "controller") instanceof RewardVideoController);

        // Completion reports complete and one /track/complete hit, and releases the video view, so
        // video() returns null.
        shadowOf(video()).getOnCompletionListener().onCompletion(preparedPlayer());
        runUntil(() -> events.count("complete") == 1 && server.getCount("/track/complete") == 1, 5000);
        assertNull("the player is released", video());
    }

    @Test
    public void aSkippableVideoAdOffersToSkipAfterItsSkipOffset() throws Exception {
        AdadVideoAdActivity player = loadAndPlay(SkippableVideoManager.getInstance());
        VideoAdController controller = (VideoAdController) field(player, AdadVideoAdActivity.class, "controller");
        assertTrue(controller instanceof SkippableVideoController);

        // At 4000 ms there is no skip button, while at 5000 ms it is visible, so the skip offset
        // lies between the two.
        video().start();
        video().seekTo(4000);
        run(500);
        assertNull(controller.skipButton);
        video().seekTo(5000);
        run(500);
        assertEquals(View.VISIBLE, controller.skipButton.getVisibility());
        // Reaching the offset already sends one /track/skip hit before the button is pressed.
        runUntil(() -> server.getCount("/track/skip") == 1, 5000);

        // Clicking skip shows the end banner and marks the controller completed.
        controller.skipButton.performClick();
        assertEquals(View.VISIBLE, controller.endBanner.getVisibility());
        assertTrue(controller.completed);
    }

    @Test
    public void aServerErrorOrAPlayerErrorIsReportedAndRetried() throws Exception {
        // A 500 from the fetch reports one error and sets retryCount to 1. With 200 restored, the
        // retry loads, making 2 /adview/ fetches.
        server.setFetchStatus(500);
        Adad.prepareClosableVideoAd(activity, events);
        runJobsUntil(() -> events.count("error") == 1, 10_000);
        RetryableTask task = VideoManager.getInstance().getTask();
        assertEquals(1, task.retryCount);
        server.setFetchStatus(200);
        runJobsUntil(() -> events.count("load") == 1, 20_000);
        assertEquals(2, server.getCount("/adview/"));

        Adad.showClosableVideoAd(activity);
        AdadVideoAdActivity player = play();
        // A player error reports a second error, finishes the player and raises retryCount to 2.
        // Another retry then follows, seen as a third /adview/ fetch.
        shadowOf(video()).getOnErrorListener().onError(preparedPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        runUntil(() -> events.count("error") == 2, 5000);
        assertTrue(player.isFinishing());
        assertEquals(2, task.retryCount);
        runJobsUntil(() -> server.getCount("/adview/") == 3, 30_000);
    }

    /**
     * Collects the start_delay of every job tagged fvaj in the yajm_jobs preferences, sorted so
     * that storage order does not matter.
     */
    private List<Long> storedFetchDelays() throws Exception {
        List<Long> delays = new ArrayList<>();
        for (Map.Entry<String, ?> job : app().getSharedPreferences("yajm_jobs", 0).getAll().entrySet()) {
            JSONObject json = new JSONObject((String) job.getValue());
            if (json.getString("tag").equals("fvaj"))
                delays.add(json.getLong("start_delay"));
        }
        Collections.sort(delays);
        return delays;
    }

    @Test
    public void errorsBackOffExponentiallyAndStopAfterTenRetries() throws Exception {
        RetryableTask task = VideoManager.getInstance().getTask();
        // Eleven errors store only ten fetch jobs. The expected delays are (100 << retry) * 10 +
        // 10000, so retry 0 gives 11000 ms and retry 9 gives 512000 + 10000 = 522000 ms.
        for (int i = 0; i < 11; i++)
            task.retryOnError(activity, new AdadException("down"));
        List<Long> expected = new ArrayList<>();
        for (int retry = 0; retry < 10; retry++)
            expected.add((100L << retry) * 10 + 10000);
        assertEquals(expected, storedFetchDelays());
        // At retry 30 the delay is capped: 3600000 * 10 + 10000 = 36010000 ms.
        assertEquals(3600000L * 10 + 10000, task.computeDelay(30));
    }

    @Test
    public void anAdHandlesOnlyTheBroadcastsSentOnItsOwnId() {
        BaseVideoAd ad = (BaseVideoAd) VideoManager.getInstance().getTask();
        ad.setListener(events);
        ad.register(activity);
        BaseVideoAd other = (BaseVideoAd) RewardVideoManager.getInstance().getTask();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);

        // The other ad's intentFilterId differs, so its broadcast produces no start; the same
        // event on this ad's own id does.
        broadcasts.sendBroadcast(new Intent(other.intentFilterId).putExtra("event", VideoEvent.ON_VIDEO_PLAYER_START));
        run(100);
        assertEquals(0, events.count("start"));
        broadcasts.sendBroadcast(new Intent(ad.intentFilterId).putExtra("event", VideoEvent.ON_VIDEO_PLAYER_START));
        run(100);
        assertEquals(1, events.count("start"));
    }

    @Test
    public void theFetchSendsTheDeviceTheVideoTypeAndAHashedId() {
        // Splitting on & checks each pair exactly. adid= must be present with an empty value, and
        // no space may appear anywhere in the query.
        String query = ((BaseVideoAd) SkippableVideoManager.getInstance().getTask()).getParams();
        List<String> pairs = List.of(query.split("&"));
        assertTrue(pairs.contains("video_type=SV"));
        assertTrue(pairs.contains("package=com.galnemex.hokm.card"));
        assertTrue(pairs.contains("adType=video"));
        assertTrue(pairs.contains("deviceid=" + AdadUtils.getUuid()));
        assertTrue(pairs.contains("digest=" + AdadUtils.getHashedDeviceId(null)));
        assertTrue(pairs.contains("adid="));
        assertFalse(query.contains(" "));
    }

    @Test
    public void aClickOpensOnlyTheFirstMarketThatCanShowTheAppWhenTheAppCannot() throws Exception {
        // Both markets get a resolvable VIEW intent bound to their package, while the advertised
        // app's own URL resolves to nothing.
        JSONArray markets = new JSONArray();
        for (String market : new String[]{"market.one", "market.two"}) {
            String url = "https://" + market + "/app";
            markets.put(new JSONObject().put("url", url).put("package_name", market));
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(market), new ResolveInfo());
        }
        AppInstallInfo target = AppInstallInfo.fromJson(new JSONObject().put("markets", markets)
                .put("app", new JSONObject().put("url", "https://app/").put("package_name", "com.example.advertised").toString()));

        // openDeepLink succeeds through the first market, and the null next activity shows the
        // second market was not started too.
        assertTrue(ActivityLauncher.openDeepLink(activity, target));
        assertEquals("market.one", shadowOf(activity).getNextStartedActivity().getPackage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aStoppedAndRestartedTaskTicksOnlyOnItsOwnPeriod() {
        int[] ticks = {0};
        PeriodicTask task = new PeriodicTask(new Handler(Looper.getMainLooper())) {
            @Override
            public void tick() {
                ticks[0]++;
            }
        };
        // Stop and restart must drop the first schedule. Ticks at 0, 100, ..., 1000 ms give 11,
        // and a leftover first schedule would add more.
        task.start(100);
        task.stop();
        task.start(100);
        run(1000);
        assertEquals(11, ticks[0]);
    }

    /**
     * A request stub in which only the main-frame flag varies.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://ads.example/banner"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void theBannerPageReportsOnlyItsOwnFailureAndOnlyOnce() {
        List<String> seen = new ArrayList<>();
        WebPageClient client = new WebPageClient(new WebPageListener() {
            public void onPageLoaded(Context context) { seen.add("loaded"); }
            public void onPageError(Context context, int code, String description) { seen.add("error " + code); }
        });
        WebView page = new WebView(activity);
        WebResourceError lookup = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "host lookup"; }
        };

        // The subresource error is ignored, the finished page reports loaded, and the main-frame
        // error reaches the listener once, with code -2.
        client.onReceivedError(page, request(false), lookup);
        client.onPageFinished(page, "https://ads.example/");
        client.onReceivedError(page, request(true), lookup);
        assertEquals(List.of("loaded", "error -2"), seen);
    }
}
