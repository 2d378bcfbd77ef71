// Stand-in for the player's Gson bean PBMixedInfoModel (a type argument of APIService only).
package com.baijiayun.playback.bean.mixplayback;

public class PBMixedInfoModel {
}
