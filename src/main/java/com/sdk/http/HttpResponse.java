/*
 * An HTTP result whose Body wraps the value untyped, so getContent returns the text or the stream
 * as an Object. A new Body is made on each getBody call.
 */
package com.sdk.http;

import com.toolkit.result.Result;

/**
 * The result of an HTTP request, with its body.
 */
public class HttpResponse<T> extends Result<T> {

    HttpResponse(boolean success, T value, String message) {
        super(success, value, message);
    }

    public Body getBody() {
        return new Body(getValue());
    }

    public static class Body {
        private final Object content;

        Body(Object content) {
            this.content = content;
        }

        public Object getContent() {
            return content;
        }
    }
}
