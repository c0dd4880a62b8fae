/*
 * Static helpers for the ad client: converting dp to pixels, computing retry delays, creating and
 * keeping a random device id, assembling request parameters, and copying a stream or a downloaded
 * URL into the app cache directory. getUuid links most of them. Its first call generates an id
 * with generateRandomId and stores it under the "uuid" preference. buildRequestParams and
 * getHashedDeviceId both read that stored id, so later calls see the same value. downloadToCache
 * fetches through the HttpClient singleton and passes the response stream to writeToCache, which
 * closes it once the copy ends.
 */
package ir.talriza.client.reborn;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import ir.talriza.client.AdadConfig;
import ir.talriza.client.Preferences;
import ir.talriza.client.SdkUtils;

public class AdadUtils {
    /**
     * Scales dp by the display density through TypedValue, then truncates toward zero. For
     * example, 4 dp at density 2.0 gives 8 pixels, and 3 dp at density 1.5 gives 4.5, which
     * becomes 4.
     */
    public static int dpToPixels(Context context, int dp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());
    }

    /**
     * The delay doubles with each attempt, starting at 100 ms: attempts 0, 1 and 3 give 100, 200
     * and 800 ms. A negative count gives a fraction that the cast to long turns into 0 ms.
     */
    public static long backoffMillis(int attempts) {
        return (long) Math.pow(2, attempts) * 100;
    }

    /**
     * Builds 28 lowercase letters in groups of 8, 4, 4 and 12, joined by three hyphens, for 31
     * characters in all. Each letter is drawn on its own; floor(random()*26) always falls in 0..25
     * because random() is below 1.
     */
    public static String generateRandomId() {
        String s = "";
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "-";
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "-";
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "-";
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        s += "abcdefghijklmnopqrstuvwxyz".charAt((int) Math.floor(Math.random() * "abcdefghijklmnopqrstuvwxyz".length()));
        return s;
    }

    /**
     * Generates and stores an id only when none is saved under "uuid". From then on, each call
     * returns that same saved value.
     */
    public static String getUuid() {
        String uuid = Preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = generateRandomId();
            Preferences.setString("uuid", uuid);
        }
        return uuid;
    }

    /**
     * The entries are put into the map returned by getDefaultParams, and that same map is
     * returned. Device id, time, orientation and js_version 2 overwrite any keys of the same name.
     */
    public static Map<String,Object> buildRequestParams() {
        Map<String, Object> params = AdadConfig.getInstance().getDefaultParams();
        params.put("deviceid", getUuid());
        params.put("time", SdkUtils.getInfo("TIME"));
        params.put("orientation", SdkUtils.getInfo("SCREEN_ORIENTATION"));
        params.put("js_version", 2);
        return params;
    }

    /**
     * Writes to <cacheDir>/<name><ext> and returns the absolute path. No dot is added, so ext must
     * include one: name "video_reward" with ext ".mp4" gives .../video_reward.mp4.
     */
    public static String writeToCache(Context context, InputStream inputStream, String name, String ext) throws IOException {
        String fileLocation = context.getCacheDir().getAbsolutePath() + "/" + name + ext;
        File file = new File(fileLocation);
        // An existing file is deleted first; if the delete fails, a RuntimeException is thrown
        // before any copying starts.
        if (file.exists()) {
            if (!file.delete())
                throw new RuntimeException("can't delete file in cache directory " + fileLocation);
        }
        FileOutputStream fileOutputStream = new FileOutputStream(fileLocation);
        // Copies in 2048-byte chunks, writing only as many bytes as each read returned, until read
        // reports end of stream with -1.
        byte[] buffer = new byte[2048];
        int bufferLength;
        try {
            while ((bufferLength = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bufferLength);
            }
            file.setReadable(true);
        } finally {
            // Both streams are closed, also when copying fails.
            inputStream.close();
            fileOutputStream.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * HttpClient.init must have run first, because the engine this uses is set only there. The
     * response body content is cast to InputStream and handed to writeToCache, which closes it.
     */
    public static String downloadToCache(Context context, String url, String name, String ext) throws IOException {
        InputStream inputStream = (InputStream) HttpClient.getInstance().getHttpClient().get(url).execute().getBody().getContent();
        return writeToCache(context, inputStream, name, ext);
    }

    /**
     * Hashes the stored uuid, then ANDROID_ID, then the suffix, all concatenated. A null suffix
     * counts as empty, so the result equals the hash of the two ids alone.
     */
    public static String getHashedDeviceId(String from) {
        if (from == null)
            from = "";
        return SdkUtils.hash(getUuid() + SdkUtils.getInfo("ANDROID_ID") + from);
    }
}
