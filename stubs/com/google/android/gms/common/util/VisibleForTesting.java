package com.google.android.gms.common.util;

/**
 * Stand-in for Play services' marker of members that are visible for tests.
 */
public @interface VisibleForTesting {
}
