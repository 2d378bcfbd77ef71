// Stand-in for the live core's speak-apply countdown listener.
package com.baijiayun.livecore.listener;

public interface OnSpeakApplyCountDownListener {
    void onTimeOut();

    void onTimeCountDown(int counter, int timeOut);
}
