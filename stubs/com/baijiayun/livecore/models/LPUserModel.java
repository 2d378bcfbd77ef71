// Stand-in for the live core's user.
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IUserModel;

import java.io.Serializable;

public class LPUserModel implements IUserModel, Serializable {
    public String userId = "";
    public String name = "";
    public String number = "";
    public LPConstants.LPUserType type = LPConstants.LPUserType.Student;
    public String avatar = "";
    public int groupId;
    public String cameraCover;
    public LPConstants.MediaState audioState;
    public LPConstants.MediaState videoState;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public LPConstants.LPUserType getType() {
        return type;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGroup() {
        return groupId;
    }
}
