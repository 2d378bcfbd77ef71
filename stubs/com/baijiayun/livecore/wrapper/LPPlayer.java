// Stand-in for the live core's remote stream player: a video plays as a plain coloured view.
package com.baijiayun.livecore.wrapper;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LPPlayer {
    private final List<LPPlayerListener> listeners = new ArrayList<>();

    public void addPlayerListener(LPPlayerListener listener) {
        listeners.add(listener);
    }

    public void removePlayerListener(LPPlayerListener listener) {
        listeners.remove(listener);
    }

    public void playVideo(String uid, ViewGroup container) {
        View video = new View(container.getContext());
        video.setBackgroundColor(Color.GRAY);
        container.removeAllViews();
        container.addView(video, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (LPPlayerListener listener : new ArrayList<>(listeners)) listener.onReadyToPlay(uid);
    }

    public void playAudio(String uid) {
    }

    public void playAVClose(String uid) {
    }

    public void seekRtmpStream(String uid, int position) {
    }

    public void resumeRtmpStream(String uid) {
    }

    public void pauseRtmpStream(String uid) {
    }

    public int getDurationOfRtmpStream(String uid) {
        return 0;
    }

    public int getCurrentPositionOfRtmpStream(String uid) {
        return 0;
    }
}
