/* Stand-in for the Facebook SDK's FacebookRequestError: the error part of a Graph answer (e() = error message). */
package com.facebook;

public class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The error message. */
    public String e() {
        return errorMessage;
    }
}
