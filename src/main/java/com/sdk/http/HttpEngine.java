/*
 * Performs HTTP GET requests through HttpURLConnection. The static headers and timeouts are read
 * each time a request opens its connection, so changes apply to later requests, including ones
 * already created. asString reads the whole body into text and reports failures as a result, while
 * execute hands back the raw stream and throws on a non-2xx status.
 */
package com.sdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small HTTP client: GET requests with the default headers and timeouts.
 */
public class HttpEngine {
    private static final HttpEngine instance = new HttpEngine();
    /**
     * A concurrent map, so headers can be added while open() is iterating them.
     */
    private static final Map<String, String> defaultHeaders = new ConcurrentHashMap<>();
    private static int connectTimeout = 10000;
    private static int readTimeout = 10000;

    public static HttpEngine getInstance() {
        return instance;
    }

    public static void setDefaultHeader(String name, String value) {
        defaultHeaders.put(name, value);
    }

    public static void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public static void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    public Request get(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        private HttpURLConnection open() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            for (Map.Entry<String, String> header : defaultHeaders.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            return connection;
        }

        /**
         * The body as text; a failure's value is the error body or the exception's message.
         */
        public HttpResponse<String> asString() {
            try {
                HttpURLConnection connection = open();
                int status = connection.getResponseCode();
                // Only 2xx counts as success, so 204 reads the input stream and 404 reads the
                // error stream.
                boolean success = status >= 200 && status < 300;
                InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The error stream can be null when there is no error body, which leaves the text
                // empty.
                if (in != null) {
                    byte[] buffer = new byte[4096];
                    for (int n = in.read(buffer); n != -1; n = in.read(buffer))
                        body.write(buffer, 0, n);
                    in.close();
                }
                // The bytes are decoded as UTF-8 whatever charset the response declares, and the
                // message is the status, e.g. "HTTP 404".
                return new HttpResponse<>(success, body.toString("UTF-8"), "HTTP " + status);
            } catch (IOException e) {
                // String.valueOf turns a null exception message into the text "null" rather than a
                // null value.
                return new HttpResponse<>(false, String.valueOf(e.getMessage()), String.valueOf(e));
            }
        }

        /**
         * The body as a stream; throws when the request fails.
         */
        public HttpResponse<InputStream> execute() throws IOException {
            HttpURLConnection connection = open();
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300)
                throw new IOException("HTTP " + status + " for " + url);
            // The caller receives the open stream and must close it.
            return new HttpResponse<>(true, connection.getInputStream(), null);
        }
    }
}
