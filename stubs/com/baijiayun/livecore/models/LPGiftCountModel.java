// Stand-in for the live core's per-gift count.
package com.baijiayun.livecore.models;

public class LPGiftCountModel {
    public int count;
}
