package com.toolkit.logging;

import java.util.Map;

/**
 * A message for the log handlers, with optional extra fields (null when there are none).
 */
public class LogEvent {
    private final String tag;
    private final String message;
    private final Map<String, String> extras;

    public LogEvent(String tag, String message, Map<String, String> extras) {
        this.tag = tag;
        this.message = message;
        this.extras = extras;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the event has no fields; the map is returned as given.
     */
    public Map<String, String> getExtras() {
        return extras;
    }
}
