// Stand-in for the live core's reward config update.
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel;
import com.baijiayun.livecore.models.livereward.LPRewardDataModel;

public class LPRewardConfigUpdateModel {
    public LPRewardDataModel<String> cashRewardModel;
    public LPRewardDataModel<LPLiveRewardConfigModel> giftRewardModel;
}
