// Stand-in for the live core's partner config; the live-sell switches are on.
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;

public class LPPartnerConfig {
    public boolean enableLiveSellInteractionGift = true;
    public boolean enableSellLiveStudentSpeak = true;
    public boolean enableLiveSellInteractionLike = true;
    public int liveDefaultCdnResolution;

    public LPConstants.LPResolutionType getDefaultDefinition(boolean isLive) {
        return LPConstants.LPResolutionType._720;
    }
}
