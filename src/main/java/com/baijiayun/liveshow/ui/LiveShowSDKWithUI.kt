/*
 * Starts the live-show screen from either kind of room-entry model and declares the callback
 * interfaces its hosts can implement. Both enterRoom overloads funnel into startLiveShow, and they
 * differ only in the extra key, which names the kind of model carried in the intent. The
 * interfaces hold no state; the conflict and exit listeners both hand over an LPRoomExitCallback
 * that pairs exit with cancel.
 */
package com.baijiayun.liveshow.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel
import com.baijiayun.livecore.models.LPSignEnterRoomModel
import com.baijiayun.liveuibase.base.LiveRoomActivity
import java.io.Serializable

object LiveShowSDKWithUI {

    @JvmStatic
    fun enterRoom(context: Context, joinCodeEnterRoomModel: LPJoinCodeEnterRoomModel) {
        startLiveShow(context, LiveRoomActivity.EXTRA_JOIN_CODE_MODEL, joinCodeEnterRoomModel)
    }

    @JvmStatic
    fun enterRoom(context: Context, signEnterRoomModel: LPSignEnterRoomModel) {
        startLiveShow(context, LiveRoomActivity.EXTRA_SIGN_MODEL, signEnterRoomModel)
    }

    private fun startLiveShow(context: Context, key: String, model: Serializable) {
        val intent = Intent(context, LiveShowActivity::class.java).putExtra(key, model)
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK or Android throws.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    interface RoomEnterConflictListener {
        fun onConflict(context: Context, conflictEndType: Int, callback: LPRoomExitCallback)
    }

    interface LPRoomExitListener {
        fun onRoomExit(context: Context, callback: LPRoomExitCallback)
    }

    interface LPRoomExitCallback {
        fun exit()
        fun cancel()
    }

    interface LPRoomGiftClickListener

    interface LPRoomNewGiftClickListener

    interface LPRoomCashClickListener {
        fun onClick(view: View, liveRoom: LiveRoom, extra: Any?, item: String, position: Int)
    }

    interface LPShopProductCallback
}
