/*
 * Test fixture that enters the live-sell room the way an app would: a plain host activity calls
 * LiveShowSDKWithUI.enterRoom, and the LiveShowActivity is built from the intent that call
 * started. It gives tests the activity, its router view model and the live room, plus helpers that
 * click, look up views and dialogs, and advance the main looper. Every action that changes the UI
 * returns the fixture after idling, so calls can be chained.
 */
package com.baijiayun.liveshow.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel
import com.baijiayun.livecore.models.LPSignEnterRoomModel
import com.baijiayun.livecore.models.LPUserModel
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Opens the live-sell room as the program does: LiveShowSDKWithUI.enterRoom from a host activity. */
class LiveShowRoom private constructor(val controller: ActivityController<LiveShowActivity>) {
    val activity: LiveShowActivity get() = controller.get()
    /**
     * The router and room are fetched again on every access, so after the activity re-enters a
     * room they return the current objects and not the first ones.
     */
    val router: LiveShowRouterViewModel
        get() = ViewModelProvider(activity).get(LiveShowRouterViewModel::class.java)
    val room: LiveRoom get() = router.liveRoom

    fun idle(millis: Long = 0): LiveShowRoom {
        // Advances the paused main looper by millis of virtual time, running every task due by
        // then; with 0 it runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        return this
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun tap(id: Int): LiveShowRoom {
        view<View>(id).performClick()
        return idle()
    }

    /**
     * Finds a dialog fragment by a tag equal to its class name; null when no such dialog is
     * attached.
     */
    inline fun <reified T : DialogFragment> dialog(): T? =
        activity.supportFragmentManager.findFragmentByTag(T::class.java.name) as T?

    companion object {
        // Builds and sets up a throwaway host activity, lets enter start the room from it, and
        // then fully sets up LiveShowActivity from the captured intent before idling once.
        private fun open(enter: (Activity) -> Unit): LiveShowRoom {
            val host = Robolectric.buildActivity(Activity::class.java).setup().get()
            enter(host)
            val intent = shadowOf(host).nextStartedActivity
            return LiveShowRoom(Robolectric.buildActivity(LiveShowActivity::class.java, intent).setup()).idle()
        }

        // A student enters with join code "c0de" and the given name.
        fun asStudent(name: String = "Bob") = open { LiveShowSDKWithUI.enterRoom(it, LPJoinCodeEnterRoomModel("c0de", name)) }

        // A host enters by signature into room 1001 as a user of type Teacher with number "1".
        fun asTeacher(name: String = "Tia") = open {
            val user = LPUserModel().apply { this.name = name; number = "1"; type = LPConstants.LPUserType.Teacher }
            LiveShowSDKWithUI.enterRoom(it, LPSignEnterRoomModel(1001L, user, "sig"))
        }
    }
}
