/*
 * Callback for the moment playback reaches the skip offset; VideoProgressTracker calls it once per
 * tracker.
 */
package ir.talriza.client.reborn;

public interface ViewTimeListener {
    void onViewTimeReached();
}
