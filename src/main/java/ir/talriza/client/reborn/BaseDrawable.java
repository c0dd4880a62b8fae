package ir.talriza.client.reborn;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A Drawable that draws with its own paints: alpha and colour filters are not applied.
 */
public abstract class BaseDrawable extends Drawable {

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Reported as translucent, so views behind it are still drawn under any uncovered pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
