/*
 * Immutable error value whose three getters give a JSON serializer a status, error and message
 * field. The tests expect this body for unknown license ids.
 */
package com.cytatix.rpc.central.Error;

/**
 * Error answered as a JSON body.
 */
public class ApiError {

    /**
     * HTTP status code for a missing resource.
     */
    public static final int NOT_FOUND = 404;

    private final int status;
    private final String error;
    private final String message;

    public ApiError(int status, String error, String message) {
        this.status = status;
        this.error = error;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
