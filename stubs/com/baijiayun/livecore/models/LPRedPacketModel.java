// Stand-in for the live core's red packet.
package com.baijiayun.livecore.models;

public class LPRedPacketModel {
}
