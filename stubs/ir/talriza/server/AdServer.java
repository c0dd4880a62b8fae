package ir.talriza.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad client's ad server, which can't be had: a small HTTP server on 127.0.0.1.
 * /adview/ answers a fetch with a video ad of the type the request names, whose video and tracking
 * URLs point back here; /video.mp4 serves the video; every request is counted by its path.
 */
public class AdServer {
    private final HttpServer server;
    private final byte[] video;
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private final AtomicInteger nextAdId = new AtomicInteger(1);
    private volatile int fetchStatus = 200;

    public AdServer(byte[] video) throws IOException {
        this.video = video;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The address to point the client's "ad_server_url" setting at.
     */
    public String getAdViewUrl() {
        return base() + "/adview/";
    }

    /**
     * How many requests came for the path, for example "/track/start".
     */
    public int getCount(String path) {
        AtomicInteger count = counts.get(path);
        return count == null ? 0 : count.get();
    }

    /**
     * The status the fetch answers with; anything but 200 answers with an error and no ad.
     */
    public void setFetchStatus(int status) {
        fetchStatus = status;
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        counts.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        byte[] body = new byte[0];
        int status = 200;
        try {
            if (path.equals("/adview/")) {
                status = fetchStatus;
                body = (status == 200 ? ad(query(exchange.getRequestURI().getRawQuery(), "video_type")) : "server error")
                        .getBytes("UTF-8");
            } else if (path.equals("/video.mp4")) {
                body = video;
            }
        } catch (JSONException e) {
            status = 500;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String query(String query, String name) {
        if (query != null)
            for (String pair : query.split("&"))
                if (pair.startsWith(name + "="))
                    return pair.substring(name.length() + 1);
        return "V";
    }

    private String ad(String videoType) throws JSONException {
        String base = base();
        JSONObject app = new JSONObject().put("url", base + "/app").put("package_name", "com.example.advertised");
        return new JSONObject()
                .put("ad_id", nextAdId.getAndIncrement())
                .put("content_type", "video")
                .put("width", "300")
                .put("height", "250")
                .put("image", "<html><body>Ad</body></html>")
                .put("refresh_interval", 30)
                .put("skip_offset", 5)
                .put("target", new JSONObject().put("app", app.toString()).put("fallback_url", base + "/landing")
                        .put("markets", new JSONArray()))
                .put("video", base + "/video.mp4")
                .put("video_duration", "10")
                .put("video_type", videoType)
                .put("video_start_url", base + "/track/start")
                .put("video_complete_url", base + "/track/complete")
                .put("video_skip_url", base + "/track/skip")
                .put("video_click_url", base + "/track/click")
                .put("video_view_percent", 50)
                .put("video_view_url", base + "/track/view")
                .toString();
    }
}
