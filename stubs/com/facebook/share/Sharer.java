// Stand-in for the Facebook SDK's Sharer: the result type of a share.
package com.facebook.share;

public interface Sharer {

    /**
     * A finished share. The stand-in posts nothing, so it carries no post id.
     */
    final class Result {
        Result() {
        }
    }
}
