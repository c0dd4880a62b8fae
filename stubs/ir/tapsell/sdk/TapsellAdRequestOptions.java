package ir.tapsell.sdk;

/**
 * Stand-in for Tapsell's request options.
 */
public class TapsellAdRequestOptions {
    private int cacheType;

    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }

    public int getCacheType() {
        return cacheType;
    }
}
