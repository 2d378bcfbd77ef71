// Stand-in for the triple-template live UI SDK: enterRoom opens a plain screen showing the room and user it was given.
package com.baijiayun.live.ui;

import android.content.Context;
import android.content.Intent;

import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.videoplayer.ui.activity.ExtrasActivity;

import java.io.Serializable;

public class LiveSDKWithUI {
    public static void enterRoom(Context context, LPJoinCodeEnterRoomModel model) {
        start(context, model);
    }

    public static void enterRoom(Context context, LPSignEnterRoomModel model) {
        start(context, model);
    }

    private static void start(Context context, Serializable model) {
        context.startActivity(new Intent(context, RoomActivity.class).putExtra("enterRoomModel", model));
    }

    public static class RoomActivity extends ExtrasActivity {
    }
}
