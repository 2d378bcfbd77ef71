// Stand-in for the live core's reward message data.
package com.baijiayun.livecore.models;

public class LPMessageDataModel {
    public String giftName;
    public int isFloat;
    public String giftImg;
}
