/*
 * A periodic task that, on each tick while the video is playing, pushes the current position to
 * the skip image and calls the listener once when the position reaches the skip offset.
 */
package ir.talriza.client.reborn;

import android.os.Handler;
import android.widget.VideoView;

public class VideoProgressTracker extends PeriodicTask {
    
    private final SkipImageView skipImage;
    private final VideoView videoView;
    private ViewTimeListener listener;
    /**
     * Limits onViewTimeReached to one call per tracker; nothing here resets it, so a replay on the
     * same tracker does not report again.
     */
    private boolean viewTimeReported = false;
    
    public VideoProgressTracker(Handler handler, SkipImageView skipImage, VideoView videoView, ViewTimeListener listener) {
        
        super(handler);
        this.skipImage = skipImage;
        this.videoView = videoView;
        this.listener = listener;
    }
    
    @Override
    public void tick() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                int currentTime = videoView.getCurrentPosition();
                
                if (skipImage != null) {
                    skipImage.setProgress(currentTime);
                    // Ticks while the video is paused change nothing, so the threshold can only
                    // fire during playback.
                    if (currentTime >= skipImage.getSkipOffset() && listener != null && !viewTimeReported) {
                        listener.onViewTimeReached();
                        viewTimeReported = true;
                    }
                }
            }
        }
    }
    
    public void setListener(ViewTimeListener listener) {
        this.listener = listener;
    }
}
