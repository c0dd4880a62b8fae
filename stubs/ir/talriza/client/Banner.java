package ir.talriza.client;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for Adad's banner, which is the ad network's and has no code in the client: a blank,
 * banner-sized placeholder.
 */
public class Banner extends TextView {

    public Banner(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setMinWidth((int) (320 * density));
        setMinHeight((int) (50 * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0x00, 0x69, 0x5c));
        setTextColor(Color.WHITE);
        setText("Adad banner");
    }
}
