// Stand-in for the live core's user-in notice.
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.IUserModel;

public class LPUserInModel {
    public IUserModel user;
}
