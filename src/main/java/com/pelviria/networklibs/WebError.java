package com.pelviria.networklibs;

/**
 * A failed request: the message and the HTTP status or the client's own code.
 */
public class WebError extends Exception {

    public int statusCode;

    public WebError(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }
}
