// Stand-in for the player's Gson bean ExpressionData (a type argument of APIService only).
package com.baijiayun.playback.bean;

public class ExpressionData {
}
