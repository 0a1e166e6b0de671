/* Stand-in for the Facebook SDK's FacebookException: the unchecked error its login, Graph and share calls report. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
