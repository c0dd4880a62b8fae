package com.google.android.gms.common.annotation;

/**
 * Stand-in for Play services' marker of members that an SDK keeps.
 */
public @interface KeepForSdk {
}
