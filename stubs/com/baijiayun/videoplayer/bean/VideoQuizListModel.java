// Stand-in for the player's Gson bean VideoQuizListModel (a type argument of APIService only).
package com.baijiayun.videoplayer.bean;

public class VideoQuizListModel {
}
