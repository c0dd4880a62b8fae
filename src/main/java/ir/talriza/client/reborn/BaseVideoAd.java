/*
 * Drives one video ad from loading to playback, and reports each step to a tracking server and to
 * an optional listener. startWith either points at a bundled sample clip or schedules a background
 * fetch job. Results come back as local broadcasts on the intentFilterId action, and onReceive
 * dispatches them by VideoEvent. A fetched ad (ON_FETCH_VIDEO) reuses the cached file when the
 * URLs match, or else schedules a download job; ON_VIDEO_DOWNLOADED records the path and sets
 * running. attachTo refuses to launch the player until running is true, and player events trigger
 * fire-and-forget HTTP GETs built from the ad's URLs plus encoded device parameters.
 */
package ir.talriza.client.reborn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.soldenia.yajm.JobRequest;
import com.toolkit.logging.Logger;
import com.toolkit.result.Result;

import ir.talriza.client.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseVideoAd extends RetryableTask {
    /**
     * Endpoint handed to the fetch job as its "url" extra; it is fixed for the life of the
     * instance.
     */
    private final String serverUrl;
    /**
     * When true, startWith makes no network call and plays the bundled raw clip instead.
     */
    private boolean useSampleVideo;
    /**
     * Local file path, or android.resource URI in sample mode, of the clip to play; attachTo
     * throws if it is null or empty.
     */
    private String videoPath;
    
    /**
     * Ad taken from the last ON_FETCH_VIDEO broadcast. It stays null until then, or becomes null
     * if that broadcast lacked one, and while it is null every send*Event method does nothing.
     */
    protected VideoResponseEntity videoAd;
    
    /**
     * Optional callbacks; every call site checks this for null first.
     */
    private AdadVideoAdListener listener;
    
    public BaseVideoAd(String intentFilterId, String serverUrl, boolean useSampleVideo) {
        super(intentFilterId);
        this.serverUrl = serverUrl;
        this.useSampleVideo = useSampleVideo;
    }
    
    /**
     * Builds the query string used by the fetch request and the tracking calls. A null map is
     * replaced with a new one, and a caller's map gets video_type added in place. With a fetched
     * ad, the ad's id string and its own type are used. With no ad, adId stays empty, null goes to
     * getHashedDeviceId, and the subclass's getVideoType() supplies the type. For example, ad 42
     * of type REWARD_VIDEO adds video_type=RV and an adId of "42".
     */
    private String encodeParams(Map<String, Object> params) {
        DeviceInfo info;
        if (params == null)
            params = new HashMap<>();
        
        VideoType videoType;
        String adId = "";
        if (videoAd != null) {
            // An id of 0 still becomes "0", so only the no-ad case passes null to the hash below.
            adId = String.valueOf(videoAd.getAdId());
            videoType = videoAd.getVideoType();
        } else {
            videoType = getVideoType();
        }
        
        // Sent as the type's short code, e.g. "SV" for SKIPPABLE_VIDEO.
        params.put("video_type", videoType.getCode());
        
        String adIdHash =
                AdadUtils.getHashedDeviceId(!adId.isEmpty() ? adId : null);
        
        info = new DeviceInfo.DeviceInfoBuilder("video", adIdHash).setAdId(
                adId).setExtras(params).build();
        
        return info.toQueryString();
    }
    
    /**
     * Reports a player close, sending the offset from the broadcast as skip_time. It builds its
     * own parameter map instead of calling getParams, so only this request carries skip_time. The
     * GET runs on a new thread so onReceive is not blocked; an unsuccessful result is logged and
     * any exception is dropped.
     */
    private void sendCloseEvent(int skipTime) {
        if (videoAd != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("skip_time", skipTime);
            
            // The URL is built before the thread starts, so it reflects the ad at this moment even
            // if a later broadcast replaces videoAd.
            final String url = videoAd.getVideoSkipUrl() + '?' + encodeParams(params);
            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Result<String> result = HttpClient.getInstance().fetch(url);
                        if (!result.isSuccess())
                            Logger.error("ADAD", result.getMessage("Cause"));
                    } catch (Exception ignore) {
                    }
                }
            }).start();
        }
    }
    
    /**
     * Hits the view URL once the view-time threshold is reached; the result is neither checked nor
     * logged.
     */
    private void sendViewTimeEvent() {
        if (videoAd != null) {
            final String url = videoAd.getVideoViewUrl() + '?' + getParams();
            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpClient.getInstance().fetch(url).isSuccess();
                    } catch (Exception ignore) {
                    }
                }
            }).start();
        }
    }
    
    /**
     * Hits the click URL on its own thread, ignoring the outcome like the view call.
     */
    private void sendClickEvent() {
        if (videoAd != null) {
            final String url = videoAd.getVideoClickUrl() + '?' + getParams();
            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpClient.getInstance().fetch(url).isSuccess();
                    } catch (Exception ignore) {
                    }
                }
            }).start();
        }
    }
    
    /**
     * Hits the start URL; an unsuccessful Result is logged under the "ADAD" tag with its "Cause"
     * message.
     */
    private void sendStartEvent() {
        if (videoAd != null) {
            final String url = videoAd.getVideoStartUrl() + '?' + getParams();
            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Result<String> result = HttpClient.getInstance().fetch(url);
                        if (!result.isSuccess())
                            Logger.error("ADAD", result.getMessage("Cause"));
                    } catch (Exception ignore) {
                        System.out.println();
                    }
                }
            }).start();
        }
    }
    
    /**
     * Hits the complete URL, logging an unsuccessful result the same way as the start call.
     */
    private void sendCompleteEvent() {
        if (videoAd != null) {
            final String url = videoAd.getVideoCompleteUrl() + '?' + getParams();
            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Result<String> result = HttpClient.getInstance().fetch(url);
                        if (!result.isSuccess())
                            Logger.error("ADAD", result.getMessage("Cause"));
                    } catch (Exception ignore) {
                    }
                }
            }).start();
        }
    }
    
    /**
     * Hits the skip URL with the plain parameters, unlike sendCloseEvent, which adds skip_time.
     */
    private void sendSkipEvent() {
        if (videoAd != null) {
            final String url = videoAd.getVideoSkipUrl() + '?' + getParams();
            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Result<String> result = HttpClient.getInstance().fetch(url);
                        if (!result.isSuccess())
                            Logger.error("ADAD", result.getMessage("Cause"));
                    } catch (Exception ignore) {
                    }
                }
            }).start();
        }
    }
    
    /**
     * Query string with device info and video_type only; the fetch job and most tracking calls use
     * it.
     */
    public String getParams() {
        return encodeParams(null);
    }
    
    /**
     * Shows the ad only if four checks pass in order: loaded, not already shown, running, and the
     * context is an Activity. A failed check just logs a message through IdGenerator and returns.
     * When all four pass, done is set before the ad and path are checked, so a missing ad or path
     * throws AdadException and later calls report "already shown".
     */
    @Override public void attachTo(Context context) {
        Preconditions.checkOnUiThread();
        
        String message;
        if (!loaded) {
            message = "Ad is not loaded, you must first load ad";
        } else if (done) {
            message = "The Video ad has already shown";
        } else if (!running) {
            message = "Video ad is not ready yet.";
        } else if (context instanceof Activity) {
            done = true;
            if (videoAd == null || videoPath == null || videoPath.isEmpty()) {
                throw new AdadException("Can't start video activity");
            }
            
            // VideoData bundles the ad and its local path into one extra for AdadVideoAdActivity;
            // controllerId carries intentFilterId, the action onReceive listens for.
            VideoData videoData = new VideoData(videoAd, videoPath);
            Intent intent = new Intent(context, AdadVideoAdActivity.class);
            intent.putExtra("player_id", "12345678");
            intent.putExtra("controllerId", intentFilterId);
            intent.putExtra("video", videoData);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            context.startActivity(intent);
            if (listener != null) {
                listener.onAdadVideoAdShow();
            }
            return;
        } else {
            message = "video ad must be shown in an activity";
        }
        IdGenerator.logUserAction(message);
    }
    
    /**
     * Schedules a background job tagged "fvaj" whose JSON extras hold the broadcast action, the
     * server URL and the current query string. baseDelay and currentDelay become the job's start
     * and end delays. onReceive's ON_FETCH_VIDEO case reads the resulting ad from an "fvres" extra
     * on the same action.
     */
    public void fetchVideoAd(Context context, long baseDelay, long currentDelay) {
        JSONObject json = new JSONObject();
        try {
            json.put("i_f_i", intentFilterId);
            json.put("url", serverUrl);
            json.put("params", getParams());
        } catch (JSONException e) {
            // A failure here throws before any job is built, so nothing is registered.
            throw new AdadException(0, "Can't create json", e);
        }
        JobRequest request = new JobRequest.JobRequestBuilder(context, "fvaj").setExtras(
                                                                                                           json)
                                                                                                   .setStartDelay(baseDelay)
                                                                                                   .setEndDelay(currentDelay)
                                                                                                   .build();
        // The scheduled job is handed to the base task's registerJob.
        registerJob(request.schedule());
    }
    
    /**
     * Starts a load cycle after the base task's setup. In sample mode it sets the bundled path,
     * sets running and reports onAdadVideoAdLoad at once, with no network call. Otherwise it
     * schedules the fetch job with the base class's current delays. loaded is set in both branches
     * before any result arrives, so attachTo's first check only tells whether a load was started.
     */
    @Override
    public void startWith(Context context, Integer payload) {
        super.startWith(context, payload);
        
        if (useSampleVideo) {
            setSampleVideoPath(context);
            running = true;
            if (listener != null) {
                listener.onAdadVideoAdLoad();
            }
        } else {
            fetchVideoAd(context, baseDelay, currentDelay);
        }
        
        if (!loaded) {
            loaded = true;
        }
    }
    
    /**
     * After the base retry handling, reports the failure to the listener with code 0, appending
     * the cause when the error has a message, e.g. "An Error has occurred, Call support, Cause:
     * timeout".
     */
    @Override public void retryOnError(Context context, Throwable error) {
        super.retryOnError(context, error);
        
        if (listener != null) {
            // Every ON_ERROR broadcast carries its error.
            String message = "An Error has occurred, Call support,";
            if (error.getMessage() != null) {
                message += " Cause: " + error.getMessage();
            }
            listener.onAdadVideoAdError(0, message);
        }
    }
    
    public void setListener(AdadVideoAdListener listener) {
        this.listener = listener;
    }
    
    /**
     * Receives the ad's remote video URL once its file is available locally, just before
     * setVideoPath.
     */
    public abstract void onVideoUrlReady(String url);
    
    /**
     * Type used in the query parameters while no ad has been fetched yet.
     */
    public abstract VideoType getVideoType();
    
    /**
     * Schedules the "dvaj" download job for the current ad's video URL and the subclass's file
     * name, with a fixed 1000 ms start and end delay. Without an ad it does nothing.
     */
    public void downloadVideo (Context context) {
        if (videoAd != null) {

            JSONObject json = new JSONObject();
            try {
                json.put("i_f_i", intentFilterId);
                json.put("url", videoAd.getVideoUrl());
                json.put("video_file_name", getVideoFileName());
            } catch (JSONException e) {
                throw new AdadException(0, "Can't create json", e);
            }
            JobRequest request = new JobRequest.JobRequestBuilder(context, "dvaj").setExtras(
                    json).setStartDelay(1000L).setEndDelay(1000L).build();
            registerJob(request.schedule());
        }
    }
    
    /**
     * Receives the local file path after onVideoUrlReady. Together with getCachedUrl and
     * getCachedFilePath, this lets a subclass keep the URL and path pair that ON_FETCH_VIDEO
     * compares against to skip a download.
     */
    public abstract void setVideoPath(String path);
    
    public abstract String getCachedUrl();
    
    public void setSampleVideoPath(Context context) {
        videoPath = "android.resource://" + context.getPackageName() + "/" + R.raw.vid;
    }
    
    public abstract String getCachedFilePath();
    
    /**
     * Sent to the download job as its "video_file_name" extra.
     */
    public abstract String getVideoFileName();
    
    /**
     * Handles only intents whose action equals intentFilterId and that carry a VideoEvent under
     * "event". The mute, unmute, restart, play and pause events have no case here, so they are
     * ignored.
     */
    @Override public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(intentFilterId)) {
                VideoEvent event = (VideoEvent) intent.getSerializableExtra("event");
                if (event != null) {
                    switch (event) {
                        case ON_VIDEO_PLAYER_START:
                            sendStartEvent();
                            if (listener != null) {
                                listener.onAdadVideoAdStart();
                            }
                            break;
                        case ON_VIDEO_PLAYER_COMPLETE:
                            sendCompleteEvent();
                            if (listener != null) {
                                listener.onAdadVideoAdComplete();
                            }
                            break;
                        case ON_VIDEO_PLAYER_CLOSE:
                            // -1 means the close came with no skip offset. Such a close still
                            // schedules a retry, but it makes no tracking call and no listener
                            // callback.
                            int skipTime = intent.getIntExtra("skipOffset", -1);
                            
                            scheduleRetry(context);
                            
                            if (skipTime != -1) {
                                sendCloseEvent(skipTime);
                                if (listener != null) {
                                    listener.onAdadVideoAdClosed();
                                }
                            }
                            break;
                        case ON_VIDEO_PLAYER_SKIP:
                            sendSkipEvent();
                            break;
                        case ON_VIDEO_BANNER_CLICK:
                            // With no ad or no target, nothing is opened, but the click is still
                            // tracked and reported to the listener.
                            if (videoAd != null && videoAd.getTarget() != null) {
                                ActivityLauncher.openDeepLink(context, videoAd.getTarget());
                            }
                            sendClickEvent();
                            scheduleRetry(context);
                            
                            if (listener != null) {
                                listener.onAdadVideoAdClick();
                            }
                            
                            break;
                        case ON_VIDEO_BANNER_CLOSE:
                            scheduleRetry(context);
                            break;
                        case ON_FETCH_VIDEO:
                            // The fetch result arrives as a parcelable under "fvres"; if it is
                            // missing, a retry is scheduled instead of a download.
                            videoAd = intent.getParcelableExtra("fvres");
                            
                            if (videoAd != null) {
                                // The ad's refresh interval is passed to setDelaySeconds.
                                setDelaySeconds(videoAd.getRefreshInterval());

                                String url = getCachedUrl();
                                String path = getCachedFilePath();
                                // The cached file is reused only when the path is non-empty and
                                // the cached URL equals this ad's video URL. In that case
                                // ON_VIDEO_DOWNLOADED is broadcast back to this receiver, so the
                                // cache path and the download path both finish in one place.
                                if (url != null && path != null && !path.isEmpty() && url.equals(videoAd.getVideoUrl())) {
                                    Intent dIntent =
                                            new Intent(intentFilterId).putExtra("event",
                                                                                VideoEvent.ON_VIDEO_DOWNLOADED)
                                                    .putExtra("video_file_path", path);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(dIntent);
                                } else {
                                    downloadVideo(context);
                                }
                            } else {
                                scheduleRetry(context);
                            }
                            break;
                        case ON_VIDEO_DOWNLOADED:
                            // The path comes either from the cache shortcut above or from another
                            // sender of this event.
                            videoPath = intent.getStringExtra("video_file_path");
                            // Created up front so both failure branches report the same message.
                            Throwable error = new AdadException("Video file path is null");
                            if (videoAd != null) {
                                if (videoPath != null && !videoPath.isEmpty()) {
                                    setDelaySeconds(videoAd.getRefreshInterval());
                                    // running is the last state attachTo checks before showing;
                                    // the two calls that follow let the subclass store the URL and
                                    // path pair.
                                    running = true;
                                    onVideoUrlReady(videoAd.getVideoUrl());

                                    setVideoPath(videoPath);
                                    
                                    if (listener != null) {
                                        listener.onAdadVideoAdLoad();
                                    }
                                } else {
                                    retryOnError(context, error);
                                }
                            } else {
                                retryOnError(context, error);
                            }
                            break;
                        case ON_ERROR:
                            // Reuses the local variable declared in the downloaded case, since all
                            // switch cases share one scope.
                            error = (Throwable) intent.getSerializableExtra("error");
                            retryOnError(context, error);
                            break;
                        case ON_VIDEO_VIEW_TIME_REACHED:
                            sendViewTimeEvent();
                            break;
                    }
                }
            }
        }
    }
}
