// Stand-in for the live core's award config.
package com.baijiayun.livecore.models.launch;

public class LPAwardConfig {
    public int isEnable;
}
