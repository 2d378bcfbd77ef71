// Stand-in for the live core's reward config list.
package com.baijiayun.livecore.models.livereward;

import java.util.ArrayList;
import java.util.List;

public class LPRewardDataModel<T> {
    public boolean isOpen;
    public List<T> configs = new ArrayList<>();
    public float minMoney;
}
