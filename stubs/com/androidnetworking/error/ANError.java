/*
 * Stand-in for Fast Android Networking's error: the HTTP code (0 when no response came) and cause.
 */
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;

    public ANError(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return getMessage();
    }
}
