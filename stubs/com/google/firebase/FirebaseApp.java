package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (not served by a reachable registry): the default app holds
 * the application context that FirebaseInitProvider hands it at start-up.
 */
public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static FirebaseApp defaultApp;

    private final Context applicationContext;
    private final String name;
    private boolean dataCollectionDefaultEnabled = true;

    private FirebaseApp(Context context, String name) {
        this.applicationContext = context.getApplicationContext();
        this.name = name;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Each call replaces the default app here, while Firebase hands back the default app it
        // already created.
        defaultApp = new FirebaseApp(context, DEFAULT_APP_NAME);
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null)
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public boolean isDefaultApp() {
        return DEFAULT_APP_NAME.equals(name);
    }

    public boolean isDataCollectionDefaultEnabled() {
        return dataCollectionDefaultEnabled;
    }
}
