package com.google.firebase;

/**
 * Stand-in for Firebase's event that the default data collection was turned on or off.
 */
public class DataCollectionDefaultChange {
    public final boolean enabled;

    public DataCollectionDefaultChange(boolean enabled) {
        this.enabled = enabled;
    }
}
