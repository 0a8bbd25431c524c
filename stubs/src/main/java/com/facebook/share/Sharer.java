/* Stand-in for the Facebook SDK (com.facebook.share): holds the Result type that ShareDialog's callback receives. */
package com.facebook.share;

public interface Sharer {

    /** Result of a stand-in share: the id the stand-in gave the shared post. */
    final class Result {
        /**
         * The SDK's Result offers getPostId(); this stub has no getter, so the id cannot be read
         * back.
         */
        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }
    }
}
