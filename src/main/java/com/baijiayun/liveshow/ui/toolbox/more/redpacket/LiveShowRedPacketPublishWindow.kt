/*
 * Red-packet publishing window whose only action is a close button asking the hosting
 * LiveRoomActivity to destroy this window.
 */
package com.baijiayun.liveshow.ui.toolbox.more.redpacket

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveuibase.base.BaseWindow
import com.baijiayun.liveuibase.base.LiveRoomActivity

class LiveShowRedPacketPublishWindow(context: Context) : BaseWindow(context) {

    override fun onCreateView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.bjy_show_window_red_packet_publish, null)
        // The context must be a LiveRoomActivity, or the cast throws when the button is tapped.
        view.findViewById<View>(R.id.bjy_show_red_packet_publish_close).setOnClickListener {
            (context as LiveRoomActivity).destroyWindow(this)
        }
        return view
    }
}
