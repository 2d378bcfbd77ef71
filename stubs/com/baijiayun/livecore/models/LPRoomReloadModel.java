// Stand-in for the live core's room reload notice.
package com.baijiayun.livecore.models;

public class LPRoomReloadModel {
    public String eventType;
}
