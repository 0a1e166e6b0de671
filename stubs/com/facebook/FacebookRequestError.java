/* Stand-in for the Facebook SDK's FacebookRequestError: the error part of a Graph answer. */
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** The error message. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
