// Stand-in for the live core's chat message.
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

public class LPMessageModel implements IMessageModel {
    public LPConstants.MessageType messageType = LPConstants.MessageType.Text;
    public String content = "";
    public IUserModel from;
    public LPMessageDataModel data;

    public LPConstants.MessageType getMessageType() {
        return messageType;
    }

    public String getContent() {
        return content;
    }

    public IUserModel getFrom() {
        return from;
    }

    public LPMessageDataModel getData() {
        return data;
    }
}
