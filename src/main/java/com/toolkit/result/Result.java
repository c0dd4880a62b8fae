package com.toolkit.result;

/**
 * The outcome of a call: its value, and on failure what went wrong.
 */
public class Result<T> {
    private final boolean success;
    private final T value;
    private final String message;

    public Result(boolean success, T value, String message) {
        this.success = success;
        this.value = value;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getValue() {
        return value;
    }

    /**
     * The failure's message after the given label, for example "Cause: HTTP 500".
     */
    public String getMessage(String label) {
        // A null message prints as the text null, for example Cause: null; a success may have
        // none.
        return label + ": " + message;
    }
}
