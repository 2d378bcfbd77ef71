// Stand-in for the live core's reward config (a gift or cash reward and its effects).
package com.baijiayun.livecore.models.livereward;

public class LPLiveRewardConfigModel {
    public String imgUrl;
    public boolean isFloat;
    public String sendUserName;
    public boolean specialEffects;
    public boolean isShow;
    public float price;

    public LPLiveRewardConfigModel(String imgUrl, boolean isFloat) {
        this(imgUrl, isFloat, null);
    }

    public LPLiveRewardConfigModel(String imgUrl, boolean isFloat, String sendUserName) {
        this.imgUrl = imgUrl;
        this.isFloat = isFloat;
        this.sendUserName = sendUserName;
    }
}
