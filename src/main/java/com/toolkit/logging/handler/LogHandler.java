package com.toolkit.logging.handler;

import com.toolkit.logging.LogEvent;

/**
 * A link in a chain of log handlers; by default an event is passed on to the next one.
 */
public class LogHandler {
    private LogHandler next;

    /**
     * Returns the next link, not this, so a.setNext(b).setNext(c) chains a, b, c.
     */
    public LogHandler setNext(LogHandler next) {
        this.next = next;
        return next;
    }

    /**
     * The last link drops the event; overrides must call super to pass it on.
     */
    public void handle(LogEvent event) {
        if (next != null)
            next.handle(event);
    }
}
