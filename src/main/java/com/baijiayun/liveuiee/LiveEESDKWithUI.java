/*
 * Starts the room activity with the enter-room model stored under one of two extras, one per
 * overload. The activity reads the join-code extra first.
 */
package com.baijiayun.liveuiee;

import android.content.Context;
import android.content.Intent;

import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.liveuibase.base.LiveRoomActivity;

/** Entry of the EE template: opens its room screen, which enters the room. */
public class LiveEESDKWithUI {
    public static void enterRoom(Context context, LPJoinCodeEnterRoomModel model) {
        // The model travels inside the Intent, so it has to be Serializable or Parcelable.
        context.startActivity(new Intent(context, LiveEERoomActivity.class).putExtra(LiveRoomActivity.EXTRA_JOIN_CODE_MODEL, model));
    }

    public static void enterRoom(Context context, LPSignEnterRoomModel model) {
        context.startActivity(new Intent(context, LiveEERoomActivity.class).putExtra(LiveRoomActivity.EXTRA_SIGN_MODEL, model));
    }
}
