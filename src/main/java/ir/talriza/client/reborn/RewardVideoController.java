/*
 * Controller for reward videos. setupUi adds a volume button, attaches the layout, and exposes an
 * "adad_sdk" object to the end banner's JavaScript. When playback ends, the banner is shown on
 * top, and the volume button, progress and video are released. A banner click or close broadcasts
 * the matching event and finishes the activity. Reaching the view time does nothing here, so no
 * skip is offered.
 */
package ir.talriza.client.reborn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.JavascriptInterface;

public class RewardVideoController extends VideoAdController {


    public RewardVideoController(Activity activity, String controllerId, VideoData video) {
        super(activity, controllerId, video);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    public void setupUi() {
        super.setupUi();
        createVolumeButton(activity);
        attachLayout();
        // The banner page calls adad_sdk.onClick or onClose from JavaScript; these calls run on a
        // WebView binder thread, not the UI thread, and onRefresh does nothing.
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
    public void onViewTimeReached() {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        super.onCompletion(mp);
        endBanner.setVisibility(View.VISIBLE);
        endBanner.bringToFront();
        hideVolumeButton();
        releaseProgress();
        releaseVideo();
    }
}
