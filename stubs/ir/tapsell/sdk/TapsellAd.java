package ir.tapsell.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

/**
 * Stand-in for a Tapsell ad: shown as a blank dialog that back closes unless the options disable
 * it; opening and closing are reported to the listener.
 */
public class TapsellAd {
    private final String zoneId;

    TapsellAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public void show(Context context, TapsellShowOptions options, final TapsellAdShowListener listener) {
        Log.d("Tapsell", "show zone=" + zoneId + " rotationMode=" + options.getRotationMode()
                + " backDisabled=" + options.isBackDisabled());
        // Rotation mode is only logged; unlike Tapsell, it changes nothing.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage("Tapsell ad")
                .setCancelable(!options.isBackDisabled())
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onClosed(TapsellAd.this);
            }
        });
        dialog.show();
        listener.onOpened(this);
    }
}
