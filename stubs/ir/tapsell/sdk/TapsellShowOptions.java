package ir.tapsell.sdk;

/**
 * Stand-in for Tapsell's show options.
 */
public class TapsellShowOptions {
    private boolean backDisabled;
    private int rotationMode;

    public void setBackDisabled(boolean backDisabled) {
        this.backDisabled = backDisabled;
    }

    public boolean isBackDisabled() {
        return backDisabled;
    }

    public void setRotationMode(int rotationMode) {
        this.rotationMode = rotationMode;
    }

    public int getRotationMode() {
        return rotationMode;
    }
}
