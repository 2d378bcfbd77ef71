// Stand-in for the player's Gson bean RoomOutlineListBean (a type argument of APIService only).
package com.baijiayun.playback.bean.roomOutline;

public class RoomOutlineListBean {
}
