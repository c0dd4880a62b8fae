/*
 * Shared paint constants; accentColor is parsed from its hex string once, when the class loads.
 */
package ir.talriza.client.reborn;

import android.graphics.Color;
import android.graphics.Paint;

public class UiStyles {
  public static class Paints {
    public static final Paint.Style primaryFill = Paint.Style.FILL;
    public static final int accentColor = Color.parseColor("#FFCC4D");
    public static final Paint.Style secondaryFill = Paint.Style.FILL;
  }
}
