// Stand-in for the live core's media interface.
package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livecore.context.LPConstants;

public interface IMediaModel {
    IUserModel getUser();

    LPConstants.MediaSourceType getMediaSourceType();

    String getMediaId();

    boolean isVideoOn();

    boolean isAudioOn();

    boolean isWarmingUpVideo();
}
