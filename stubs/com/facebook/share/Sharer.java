/* Stand-in for the Facebook SDK's Sharer: holds the result type of a share dialog. */
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        /** The id of the post, or null when Facebook did not give one (the stand-in never does). */
        public String getPostId() {
            return postId;
        }
    }
}
