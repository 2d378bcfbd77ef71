// Stand-in for the live core's user interface.
package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livecore.context.LPConstants;

public interface IUserModel {
    String getUserId();

    String getName();

    String getNumber();

    LPConstants.LPUserType getType();

    String getAvatar();

    int getGroup();
}
