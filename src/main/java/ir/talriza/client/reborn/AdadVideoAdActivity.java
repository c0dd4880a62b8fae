/*
 * Full-screen activity that hosts one video ad. onCreate checks the launching intent and picks a
 * controller by the video's type: reward first, then skippable, then plain closable. The lifecycle
 * callbacks forward back presses, pause, resume and destroy to that controller. videoReady is set
 * once the intent carries both the video and a controller id, and it gates the pause and resume
 * forwarding.
 */
package ir.talriza.client.reborn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sdk.log.RemoteLog;

public class AdadVideoAdActivity extends Activity {
    private VideoAdController controller;
    private boolean videoReady = false;

    @Override
    public void onBackPressed() {
        if (!controller.isActive())
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // controller stays null when onCreate finished early because of a bad intent, hence the
        // null check.
        if (controller != null)
            controller.reset();
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {
            String playerId = intent.getStringExtra("player_id");
            // Launch goes ahead only when player_id matches the fixed string. A missing or
            // different value is logged and the activity finishes.
            if (playerId != null && playerId.equals("12345678")) {
                VideoData video = intent.getParcelableExtra("video");
                String controllerId = intent.getStringExtra("controllerId");
                if (video != null && controllerId != null) {
                    videoReady = true;
                    // The order of these checks decides the controller: a video flagged as several
                    // types gets the first match, in the order reward, skippable, plain.
                    if (video.getVideo().isRewardVideo())
                        controller = new RewardVideoController(this, controllerId, video);
                    else if (video.getVideo().isSkippableVideo())
                        controller = new SkippableVideoController(this, controllerId, video);
                    else if (video.getVideo().isVideo())
                        controller = new ClosableVideoController(this, controllerId, video);
                    else {
                        finish();
                        return;
                    }
                    controller.setupUi();
                } else {
                    RemoteLog.log("ADAD", "Video or VideoResponseEntity is null");
                    finish();
                }
            } else {
                RemoteLog.log("ADAD", "PlayerId is null or wrong");
                finish();
            }
        } else {
            RemoteLog.log("ADAD", "intent is null");
            finish();
        }
    }


    @Override
    protected void onPause() {
        // Pause reaches the controller before super.onPause, and resume reaches it after
        // super.onResume.
        if (videoReady)
            controller.pauseVideo();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoReady)
            controller.onResume();
    }
}
