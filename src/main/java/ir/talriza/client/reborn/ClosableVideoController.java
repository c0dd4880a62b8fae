/*
 * Runs the player screen for a video ad that ends with a web banner and offers close and pause
 * buttons. On top of the base controller it adds those buttons, a JavaScript bridge named
 * "adad_sdk" on the banner, and a view-time position derived from the ad's duration and view
 * percent. The banner's callbacks broadcast a click or close back to the ad object and finish the
 * activity. Closing the banner before playback completes instead hides it and resumes the video.
 */
package ir.talriza.client.reborn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.JavascriptInterface;

import ir.talriza.client.R;

public class ClosableVideoController extends VideoAdController {
    public ClosableVideoController(Activity activity, String controllerId, VideoData videoData) {
        super(activity, controllerId, videoData);
        // The cast binds before the multiplication, so a fractional duration is truncated first.
        // For example "30.9" seconds at 50 percent gives 30 * 50 * 1000 / 100 = 15000 ms.
        resumePosition = (int) Double.parseDouble(videoData.getVideo().getVideoDuration()) * videoData.getVideo().getVideoViewPercent() * 1000 / 100;
    }
    
    
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    public void setupUi() {
        super.setupUi();
        createCloseButton(activity);
        createPauseButton(activity);

        attachLayout();
        
        // Methods marked @JavascriptInterface run on a WebView background thread, so onClose posts
        // its view and player changes to the banner's UI thread.
        endBanner.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onClick() {
                broadcastEvent(VideoEvent.ON_VIDEO_BANNER_CLICK);
                activity.finish();
            }
            
            @JavascriptInterface
            public void onClose() {
                if (!completed) {
                    endBanner.post(new Runnable() {
                        @Override
                        public void run() {
                            // Playback may have completed since the check; then close as above.
                            if (completed) {
                                onClose();
                                return;
                            }
                            endBanner.setVisibility(View.GONE);
                            mediaPlayer.start();
                            paused = false;
                            pauseButton.setImageResource(R.drawable.ic_adad_pause_24px);
                        }
                    });
                } else {
                    broadcastEvent(VideoEvent.ON_VIDEO_BANNER_CLOSE);
                    activity.finish();
                }
            }
            
            // Exposed to the page but does nothing.
            @JavascriptInterface
            public void onRefresh() {}
        }, "adad_sdk");
    }
    
    @Override
    public void reset() {
        // The pause button is hidden before the base reset runs.
        hidePauseButton();
        super.reset();
    }
    
    /**
     * After the base completion handling, brings the banner to the front and drops the buttons,
     * the progress tracking and the video.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        super.onCompletion(mediaPlayer);
        endBanner.setVisibility(View.VISIBLE);
        endBanner.bringToFront();
        hidePauseButton();
        hideCloseButton();
        releaseProgress();
        releaseVideo();
    }
    
    /**
     * Forwarded as ON_VIDEO_VIEW_TIME_REACHED, which the ad object answers with its view tracking
     * call.
     */
    @Override
    public void onViewTimeReached() {
        broadcastEvent(VideoEvent.ON_VIDEO_VIEW_TIME_REACHED);
    }
}
