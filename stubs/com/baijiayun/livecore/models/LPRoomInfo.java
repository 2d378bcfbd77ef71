// Stand-in for the live core's room info.
package com.baijiayun.livecore.models;

public class LPRoomInfo {
    public long roomId;
    public int webRTCType;
    public boolean isAudioOnly;
}
