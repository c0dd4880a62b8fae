/*
 * Lazily created singleton that wraps the shared HttpEngine. init must run before fetch or
 * getHttpClient, because the engine field stays null until then. init sets the User-Agent header
 * to the device id and applies a 5-second connect timeout and a 20-second read timeout.
 */
package ir.talriza.client.reborn;

import android.content.Context;

import com.sdk.http.HttpEngine;
import com.sdk.http.HttpResponse;

public class HttpClient {
    private HttpEngine engine;
    private static volatile HttpClient instance;
    /**
     * Double-checked locking: the volatile field ensures a thread outside the lock sees a fully
     * constructed instance.
     */
    public static HttpClient getInstance() {
        if (instance == null)
            synchronized (HttpClient.class) {
                if(instance == null)
                    instance = new HttpClient();
            }
        return instance;
    }

    public HttpResponse<String> fetch(String url) {
        return this.engine.get(url).asString();
    }

    public void init(Context context) {
        HttpEngine.setDefaultHeader("User-Agent", DeviceIdProvider.getDeviceId(context));
        this.engine = HttpEngine.getInstance();
        HttpEngine.setConnectTimeout(5000);
        HttpEngine.setReadTimeout(20000);
    }

    public HttpEngine getHttpClient() {
        return this.engine;
    }
}
