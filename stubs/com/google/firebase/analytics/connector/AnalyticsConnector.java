package com.google.firebase.analytics.connector;

/**
 * Stand-in for Firebase's analytics connector interface (the project calls none of its members).
 */
public interface AnalyticsConnector {
}
