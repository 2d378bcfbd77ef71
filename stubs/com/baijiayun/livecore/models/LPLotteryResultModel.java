// Stand-in for the live core's lottery result.
package com.baijiayun.livecore.models;

public class LPLotteryResultModel {
    public int lotteryType;
}
