// Stand-in for the live core's login conflict notice.
package com.baijiayun.livecore.models;

public class LPLoginConflictModel {
    public int conflictEndType;
}
