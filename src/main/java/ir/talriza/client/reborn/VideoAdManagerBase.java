/*
 * Base for the three ad managers. Registering a listener also forwards it to the BaseVideoAd task,
 * and subclasses supply that task through createAd.
 */
package ir.talriza.client.reborn;

public abstract class VideoAdManagerBase extends TaskHolder {

    @Override
    public void setListener(TaskCallback listener) {
        // A listener that is not an AdadVideoAdListener is ignored completely. getTask must
        // already hold a BaseVideoAd.
        if (listener instanceof AdadVideoAdListener) {
            super.setListener(listener);
            ((BaseVideoAd) getTask()).setListener(((AdadVideoAdListener) listener));
        }
    }

    public abstract BaseVideoAd createAd();
}
