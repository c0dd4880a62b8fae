/*
 * Static argument and thread checks for the SDK, each throwing on failure. Messages are built with
 * String.format; when the template is malformed the error is logged under the ADAD_SDK tag and the
 * raw template is used instead.
 */
package ir.talriza.client.reborn;

import android.os.Looper;

import com.toolkit.logging.Logger;

import java.util.IllegalFormatException;

public final class Preconditions {
    private static String format(String message, Object... args) {
        // String.valueOf turns a null message into the template "null". Callers pass "" as the
        // only argument, which String.format ignores when the template has no specifiers.
        String template = String.valueOf(message);
        String tag;
        try {
            return String.format(template, args);
        } catch (IllegalFormatException e) {
            tag = "ADAD_SDK";
            String prefix = "Anetwork preconditions had a format exception: ";
            Logger.error(tag, new StringBuilder(prefix.length() + template.length()).append(prefix).append(e.getMessage()).toString());
            return template;
        }
    }

    public static void checkOnUiThread() {
        checkMainThread(true, "This method must be called from the UI thread.", "");
    }

    public static void checkNotNull(Object obj) {
        checkNotNullWithMessage(obj, true, "Object can not be null.", "");
    }

    /**
     * With throwException false it logs and returns false, but both public callers pass true.
     */
    private static boolean checkNotNullWithMessage(Object obj, boolean throwException, String message, Object... args) {
        if (obj != null) {
            return true;
        }
        String format = format(message, args);
        if (throwException) {
            throw new NullPointerException(format);
        }
        Logger.error("ADAD_SDK", format);
        return false;
    }

    private static boolean checkMainThread(boolean throwException, String message, Object... args) {
        // On a thread without a Looper, myLooper returns null, which never equals the main looper,
        // so the check fails.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            return true;
        }
        String format = format(message, args);
        if (throwException) {
            // The thrown exception carries a fixed text; the formatted message is used only on the
            // warning path.
            throw new AdadException("AnetworkError.MUST_BE_CALLED_ON_UI_THREAD");
        }
        Logger.warn("ADAD_SDK", format);
        return false;
    }
}
