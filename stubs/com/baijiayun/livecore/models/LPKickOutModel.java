// Stand-in for the live core's kick-out notice.
package com.baijiayun.livecore.models;

public class LPKickOutModel {
    public int stateCode;
    public String userId;
}
