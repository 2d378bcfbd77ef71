// Stand-in for the live core's media (a user's published stream).
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

public class LPMediaModel implements IMediaModel {
    public IUserModel user;
    public LPConstants.MediaSourceType mediaSourceType = LPConstants.MediaSourceType.MainCamera;
    public String mediaId = "";
    public boolean isVideoOn;
    public boolean isAudioOn;
    public boolean isWarmingUpVideo;

    public IUserModel getUser() {
        return user;
    }

    public LPConstants.MediaSourceType getMediaSourceType() {
        return mediaSourceType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public boolean isVideoOn() {
        return isVideoOn;
    }

    public boolean isAudioOn() {
        return isAudioOn;
    }

    public boolean isWarmingUpVideo() {
        return isWarmingUpVideo;
    }
}
