/*
 * Progress-bar drawable. It paints a translucent white background over its bounds, an accent fill
 * in proportion to progress over total, and, for skippable videos, a 4 dp accent marker at the
 * skip point. setLimits should run before drawing, because draw divides by total. setProgress
 * accepts only values that do not go down; a drop to a nonzero value is logged and fills the bar.
 */
package ir.talriza.client.reborn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sdk.log.RemoteLog;

public class VideoProgressDrawable extends BaseDrawable {
    private final Paint primaryFill = new Paint();
    private final Paint secondaryFill;
    private int total;
    private int skipPoint;
    private final int markerWidth;
    private int progress;
    private int lastProgress;
    private float skipRatio;
    private boolean skippable;

    public VideoProgressDrawable(Context context, boolean skippable) {

        primaryFill.setColor(Color.WHITE);
        primaryFill.setAlpha(128);
        primaryFill.setStyle(UiStyles.Paints.primaryFill);
        primaryFill.setAntiAlias(true);

        secondaryFill = new Paint();
        secondaryFill.setColor(UiStyles.Paints.accentColor);
        secondaryFill.setAlpha(255);
        secondaryFill.setStyle(UiStyles.Paints.secondaryFill);
        secondaryFill.setAntiAlias(true);

        markerWidth = AdadUtils.dpToPixels(context, 4);
        this.skippable = skippable;
    }

    /**
     * Clears only the guard against decreasing values and leaves progress alone, so the next
     * setProgress may start again from any value.
     */
    public void reset() {
        lastProgress = 0;
    }

    /**
     * Example: with last 3000, a value of 2000 is logged and completes the bar. A value of 0
     * changes nothing and is not logged. Every call still invalidates and redraws.
     */
    public void setProgress(int p) {
        if (p >= lastProgress) {
            this.progress = p;
            this.lastProgress = this.progress;
        } else if (p != 0) {
            RemoteLog.log("ADAD_SDK", String.format("Progress not monotonically increasing: last = %d, current = %d",
                    lastProgress, p));
            complete();
        }
        invalidateSelf();
    }

    public void setLimits(int total, int skipPoint) {
        this.total = total;

        this.skipPoint = skipPoint;

        // The ratio is cached for draw: total 30000 with skipPoint 5000 gives about 0.167.
        this.skipRatio = (float) this.skipPoint / this.total;
    }

    public void complete() {
        progress = total;
    }

    public int getSkipPoint() {
        return skipPoint;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), primaryFill);
        float rate = (float) progress / total;
        // The fill ends at bounds.right times rate: with right 1000 and progress 15000 of 30000,
        // it reaches x = 500.
        canvas.drawRect(getBounds().left, getBounds().top,
                getBounds().right * rate, getBounds().bottom, secondaryFill);
        // The marker is drawn only for a skippable video whose skip point lies strictly between 0
        // and total.
        if (skipPoint > 0 && skipPoint < total && skippable) {
            float skipPixel = getBounds().right * skipRatio;
            canvas.drawRect(skipPixel, getBounds().top, skipPixel + markerWidth, getBounds().bottom, secondaryFill);
        }
    }
}
