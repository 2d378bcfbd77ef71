// Stand-in for the live core's entry point: builds the room on this machine.
package com.baijiayun.livecore;

import android.content.Context;

import com.baijiayun.livecore.context.LPLaunchListener;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.LPUserModel;

import java.util.Random;

public class LiveSDK {
    public static boolean IS_TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
    public static boolean checkTeacherUnique;
    public static boolean enableDebuggable;
    public static boolean isDarkMode;
    public static boolean isDeepDarkMode;

    public static LiveRoom enterRoom(Context context, LPJoinCodeEnterRoomModel model, LPLaunchListener listener) {
        LPUserModel user = new LPUserModel();
        user.name = model.nickName;
        user.number = String.valueOf(10000000 + new Random().nextInt(90000000));
        LiveRoom room = new LiveRoom(user, 0);
        room.reconnect(listener);
        return room;
    }

    public static LiveRoom enterRoom(Context context, LPSignEnterRoomModel model, LPLaunchListener listener) {
        LiveRoom room = new LiveRoom(model.user, model.roomId);
        room.reconnect(listener);
        return room;
    }
}
