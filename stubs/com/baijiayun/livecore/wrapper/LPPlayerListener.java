// Stand-in for the live core's player listener.
package com.baijiayun.livecore.wrapper;

public interface LPPlayerListener {
    default void onReadyToPlay(String uid) {
    }

    default void onPlayComplete(String uid) {
    }

    default void onBufferingUpdate(String uid, int percent) {
    }
}
