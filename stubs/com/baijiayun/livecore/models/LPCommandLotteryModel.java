// Stand-in for the live core's command lottery; beginTime in seconds, duration in seconds.
package com.baijiayun.livecore.models;

public class LPCommandLotteryModel {
    public long beginTime;
    public int duration;
    public boolean showCommand;
    public String command = "";
}
