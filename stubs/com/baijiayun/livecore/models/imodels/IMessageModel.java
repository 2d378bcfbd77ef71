// Stand-in for the live core's chat message interface.
package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPMessageDataModel;

public interface IMessageModel {
    LPConstants.MessageType getMessageType();

    String getContent();

    IUserModel getFrom();

    LPMessageDataModel getData();
}
