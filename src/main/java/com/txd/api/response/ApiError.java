/*
 * Holds a title and message, both fixed at construction. call builds one from a failed response's
 * error object, or uses its fixed connection-error text.
 */
package com.txd.api.response;

/**
 * A failed API call, as a title and a message to show.
 */
public class ApiError {

    private final String title;
    private final String message;

    public ApiError(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
