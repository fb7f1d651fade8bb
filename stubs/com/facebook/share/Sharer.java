// Stand-in for the com.facebook SDK's sharer: the result type of a share that went through.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
