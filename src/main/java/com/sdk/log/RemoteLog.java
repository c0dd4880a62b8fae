package com.sdk.log;

import android.util.Log;

import com.toolkit.logging.LogEvent;
import com.toolkit.logging.handler.LogHandler;

import ir.talriza.client.reborn.UserTypeFilterTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The client's remote log: an event passes the filter, which lets only user messages through,
 * and ends in the Android log (there is no log server).
 */
public class RemoteLog {
    private static final LogHandler chain = new UserTypeFilterTask();

    static {
        // Runs once at class load, attaching the Android log as the filter's next link.
        chain.setNext(new LogHandler() {
            @Override
            public void handle(LogEvent event) {
                Log.i(event.getTag(), event.getMessage() + (event.getExtras().isEmpty() ? "" : " " + event.getExtras()));
            }
        });
    }

    public static void log(String tag, String message, LogField... fields) {
        Map<String, String> extras = null;
        // With no fields extras stays null; with repeated keys the last field wins.
        if (fields.length > 0) {
            extras = new HashMap<>();
            for (LogField field : fields)
                extras.put(field.key, field.value);
        }
        chain.handle(new LogEvent(tag, message, extras));
    }
}
