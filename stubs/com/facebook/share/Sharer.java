/* Stand-in for the Facebook SDK's Sharer: holds the result type of a share dialog. */
package com.facebook.share;

public interface Sharer {
    /** A share's result; the stand-in has no post id to give. */
    class Result {
    }
}
