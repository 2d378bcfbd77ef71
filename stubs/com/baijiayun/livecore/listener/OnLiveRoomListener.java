// Stand-in for the live core's room error listener.
package com.baijiayun.livecore.listener;

import com.baijiayun.livecore.context.LPError;

public interface OnLiveRoomListener {
    void onError(LPError error);
}
