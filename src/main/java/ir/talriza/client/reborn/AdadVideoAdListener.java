/*
 * Callback interface, extending TaskCallback, through which the host hears a video ad's load,
 * show, start, complete, click, close, error and destroy events.
 */
package ir.talriza.client.reborn;

public interface AdadVideoAdListener extends TaskCallback {
    void onAdadVideoAdShow();

    void onAdadVideoAdStart();

    void onAdadVideoAdComplete();

    void onAdadVideoAdClick();

    void onAdadVideoAdClosed();

    void onAdadVideoAdError(int code, String message);

    void onAdadVideoAdDestroy();

    void onAdadVideoAdLoad();

}
