package android.support.multidex;

import android.app.Application;

/**
 * Stand-in for the multidex support library's MultiDexApplication: a plain Application (the JVM
 * has no dex limit to work around).
 */
public class MultiDexApplication extends Application {
}
