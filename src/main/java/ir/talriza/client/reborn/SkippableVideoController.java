/*
 * Controller for skippable videos. setupUi adds a volume button, attaches the layout, and exposes
 * an "adad_sdk" object whose click and close calls broadcast banner events and finish the
 * activity. The skip offset is scaled when the controller is built. When the view time is reached,
 * a skip event is broadcast and the skip button appears. On completion, the end banner comes to
 * the front, and the skip button, volume button, progress and video are released.
 */
package ir.talriza.client.reborn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.JavascriptInterface;

public class SkippableVideoController extends VideoAdController {

    public SkippableVideoController(Activity activity, String controllerId, VideoData video) {
        super(activity, controllerId, video);
        // The offset is scaled by 1000 before it is stored; for example, 5 becomes 5000.
        skipOffset = video.getVideo().getSkipOffset() * 1000;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    public void setupUi() {
        super.setupUi();
        createVolumeButton(activity);
        attachLayout();
        endBanner.addJavascriptInterface(new Object(){
            @JavascriptInterface
            public void onClick() {
                broadcastEvent(VideoEvent.ON_VIDEO_BANNER_CLICK);
                activity.finish();
            }
            @JavascriptInterface
            public void onClose() {
                broadcastEvent(VideoEvent.ON_VIDEO_BANNER_CLOSE);
                activity.finish();
            }
            @JavascriptInterface
            public void onRefresh() {}
        }, "adad_sdk");
    }

    @Override
    public void reset() {
        hideSkipButton();
        super.reset();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        super.onCompletion(mp);
        endBanner.setVisibility(View.VISIBLE);
        endBanner.bringToFront();
        hideSkipButton();
        hideVolumeButton();
        releaseProgress();
        releaseVideo();
    }

    @Override
    public void onViewTimeReached() {
        // The skip event is broadcast before the skip button is created.
        broadcastEvent(VideoEvent.ON_VIDEO_PLAYER_SKIP);
        createSkipButton(activity);
    }
}
