// Stand-in for the player's Gson bean VideoItem (a type argument of APIService only).
package com.baijiayun.videoplayer.bean;

public class VideoItem {
}
