/*
 * An ImageView whose content is a VideoProgressDrawable; playback progress, duration and the skip
 * point all pass through to that drawable.
 */
package ir.talriza.client.reborn;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class SkipImageView extends ImageView {
    private VideoProgressDrawable drawable;
    
    public SkipImageView(Context context, boolean isSkippable) {
        super(context);
        drawable = new VideoProgressDrawable(context, isSkippable);
        setImageDrawable(drawable);
    }
    
    /**
     * Resets the drawable's state and sets progress back to zero so the view can be reused for
     * another play.
     */
    public void resetProgress() {
        drawable.reset();
        drawable.setProgress(0);
    }
    
    public void setProgress(int progress) {
        drawable.setProgress(progress);
    }
    
    /**
     * The limits are set on the drawable before the view becomes visible.
     */
    public void showProgress(int duration, int skipPoint) {
        drawable.setLimits(duration, skipPoint);
        setVisibility(View.VISIBLE);
    }
    
    @Deprecated
    VideoProgressDrawable getImageViewDrawable() {
        return drawable;
    }
    
    /**
     * The drawable's skip point, which VideoProgressTracker uses as the view-time threshold.
     */
    public int getSkipOffset() {
        return drawable.getSkipPoint();
    }
    
    @Deprecated
    void setImageViewDrawable(VideoProgressDrawable drawable) {
        this.drawable = drawable;
    }
}
