/*
 * Answers a few device facts by name and gives the SHA-1 digest of text as hex. The orientation
 * and Android ID lookups read through Adad.context, so that context must be set before those names
 * are asked for.
 */
package ir.talriza.client;

import android.content.res.Configuration;
import android.provider.Settings;

import java.security.MessageDigest;

public class SdkUtils {

    /**
     * "TIME" (ms since the epoch), "SCREEN_ORIENTATION" (portrait or landscape) or "ANDROID_ID".
     */
    public static String getInfo(String name) {
        switch (name) {
            case "TIME":
                return String.valueOf(System.currentTimeMillis());
            case "SCREEN_ORIENTATION":
                return Adad.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? "landscape" : "portrait";
            case "ANDROID_ID":
                return Settings.Secure.getString(Adad.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            default:
                throw new IllegalArgumentException("unknown info " + name);
        }
    }

    /**
     * The SHA-1 of the text, in hex.
     */
    public static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, so the 20-byte SHA-1 gives 40
            // characters; %02x keeps leading zeros (0x0a gives 0a) and prints a negative byte
            // unsigned (-1 gives ff).
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            // Checked failures from the digest lookup or the UTF-8 encoding are rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
