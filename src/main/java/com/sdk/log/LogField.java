package com.sdk.log;

/**
 * A named value sent along with a remote log message.
 */
public class LogField {
    /**
     * Package-private, read by RemoteLog; a repeated key keeps the last value.
     */
    final String key;
    final String value;

    public LogField(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
