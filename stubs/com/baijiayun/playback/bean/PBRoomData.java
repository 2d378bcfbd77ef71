// Stand-in for the player's Gson bean PBRoomData (a type argument of APIService only).
package com.baijiayun.playback.bean;

public class PBRoomData {
}
