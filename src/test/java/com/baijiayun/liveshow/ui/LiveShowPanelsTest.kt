/*
 * Robolectric tests of the live-sell room's on-screen panels, each opened through LiveShowRoom as
 * a student or a host: the announcement header, the command lottery and its result panel, red
 * packets, clearing the screen by drag, full screen, the viewer count, student video menus and
 * audio-only PPT mode. Most tests push a model into one of the room's observables, run the main
 * looper with idle, and then check views or fragments. The four private extensions only shorten
 * lookups on the room's activity.
 */
package com.baijiayun.liveshow.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Looper
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livecore.models.LPAnnouncementModel
import com.baijiayun.livecore.models.LPCommandLotteryModel
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel
import com.baijiayun.livecore.models.LPLotteryResultModel
import com.baijiayun.livecore.models.LPMediaModel
import com.baijiayun.livecore.models.LPRedPacketModel
import com.baijiayun.livecore.models.LPUserModel
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel
import com.baijiayun.liveshow.ui.mainvideopanel.StudentVideoMenuDialogFragment
import com.baijiayun.liveshow.ui.ppt.LiveShowPPTFragment
import com.baijiayun.liveshow.ui.toolbox.LiveShowLotteryFragment
import com.baijiayun.liveshow.ui.toolbox.more.setting.LiveShowSettingDialogFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LiveShowPanelsTest {
    /**
     * Reads a TextView's current text as a plain String, with spans dropped.
     */
    private fun LiveShowRoom.text(id: Int) = view<TextView>(id).text.toString()
    private fun LiveShowRoom.shown(id: Int) = view<View>(id).visibility == View.VISIBLE
    /**
     * Clicks a view inside a dialog fragment's own view tree, which the activity's findViewById
     * cannot reach, then runs the looper; it fails at once if the dialog is not open.
     */
    private fun LiveShowRoom.tapIn(f: DialogFragment?, id: Int) = f!!.requireView().findViewById<View>(id).performClick().let { idle() }
    /**
     * Returns whichever fragment the activity's fragment manager has placed in the container with
     * this id, or null when it is empty.
     */
    private fun LiveShowRoom.inSlot(id: Int) = activity.supportFragmentManager.findFragmentById(id)

    @Test
    fun j22_announcementShowsExpandsCollapsesAndOpensItsLink() {
        // With no announcement yet, the header shows the "none" string and keeps the scroll area
        // hidden.
        val s = LiveShowRoom.asStudent()
        assertEquals(s.activity.getString(R.string.live_announcement_none), s.text(R.id.tvAnnouncementContent))
        assertFalse(s.shown(R.id.announcementScroll))
        s.room.observableOfAnnouncementChange.onNext(LPAnnouncementModel("Hi", "http://a.b"))
        s.idle()
        val text = s.view<TextView>(R.id.tvAnnouncementContent).text as Spanned
        assertEquals("Hi\nhttp://a.b", text.toString())
        // Exactly one underline span must exist, and it must start at offset 2, right after the
        // two characters of "Hi".
        assertEquals(2, text.getSpanStart(text.getSpans(0, text.length, UnderlineSpan::class.java).single()))
        assertTrue(s.shown(R.id.announcementScroll))
        // Tapping the header container hides the scroll area and tapping it again shows it, so the
        // two taps together cover both directions.
        s.tap(R.id.headerAnnouncementContainer)
        assertFalse(s.shown(R.id.announcementScroll))
        s.tap(R.id.headerAnnouncementContainer)
        assertTrue(s.shown(R.id.announcementScroll))
        s.tap(R.id.tvAnnouncementContent)
        // Tapping the content starts an activity whose data is the announcement link.
        assertEquals("http://a.b", shadowOf(s.activity).nextStartedActivity.dataString)
    }

    @Test
    fun j23_commandLotteryBubbleSendsTheCommandAndTheResultShowsItsPanel() {
        val s = LiveShowRoom.asStudent()
        s.room.toolBoxVM.observableOfCommandLotteryStart.onNext(LPCommandLotteryModel().apply {
            // beginTime is in seconds, so with a 60 s duration the countdown in the bubble's
            // second child reads 60, or 59 if a second has ticked, which is why the check takes
            // the range 59..60.
            beginTime = System.currentTimeMillis() / 1000; duration = 60; showCommand = true; command = "go"
        })
        s.idle()
        val bubble = s.view<ViewGroup>(R.id.lottery_container)
        val command = bubble.getChildAt(0) as TextView
        assertTrue(bubble.visibility == View.VISIBLE && command.visibility == View.VISIBLE)
        assertEquals("go", command.text.toString())
        assertTrue((bubble.getChildAt(1) as TextView).text.toString().toInt() in 59..60)
        // a lottery that ended long ago is ignored and leaves the running one to be taken part in
        s.room.toolBoxVM.observableOfCommandLotteryStart.onNext(LPCommandLotteryModel().apply {
            // Beginning 600 s ago with 60 s to run, this lottery ended 540 s ago, so the bubble
            // must still show "go".
            beginTime = System.currentTimeMillis() / 1000 - 600; duration = 60; showCommand = true; this.command = "old"
        })
        s.idle()
        assertEquals("go", command.text.toString())
        command.performClick()
        s.idle()
        // Taking part hides the command text and raises the "participated" toast.
        assertEquals(View.GONE, command.visibility)
        assertEquals(s.activity.getString(R.string.live_lottery_command_participated), ShadowToast.getTextOfLatestToast())

        // A result of lotteryType 1 first hides the bubble; the result panel appears in the
        // lottery slot only once 1100 ms of looper time have passed.
        s.room.toolBoxVM.observableOfLottery.onNext(LPLotteryResultModel().apply { lotteryType = 1 })
        s.idle()
        assertEquals(View.GONE, bubble.visibility)
        s.idle(1100)
        assertTrue(s.inSlot(R.id.lottery_anim_container) is LiveShowLotteryFragment)
        s.tap(R.id.bjy_show_lottery_close)
        assertNull(s.inSlot(R.id.lottery_anim_container))
    }

    @Test
    fun j24_redPacketShowsAndTheHostOpensThePublishWindow() {
        val s = LiveShowRoom.asStudent()
        s.room.observableOfRedPacket.onNext(LPRedPacketModel())
        s.idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // The host opens the settings dialog from the menu icon, and its red-packet entry adds
        // exactly one view to the toolbox window layer; the publish window's close button removes
        // it again.
        val t = LiveShowRoom.asTeacher().tap(R.id.menu_iv)
        t.tapIn(t.dialog<LiveShowSettingDialogFragment>(), R.id.bjy_show_setting_red_packet)
        val layer = t.view<ViewGroup>(R.id.live_show_toolbox_window_layer)
        assertEquals(1, layer.childCount)
        t.tap(R.id.bjy_show_red_packet_publish_close)
        assertEquals(0, layer.childCount)
    }

    @Test
    fun j25_dragClearsTheOverlayAndFullScreenMovesTheVideo() {
        val s = LiveShowRoom.asStudent()
        val layout = s.view<ViewGroup>(R.id.clearScreenContainer)
        val drag = s.view<View>(R.id.dragContainer)
        val w = layout.width.toFloat()
        // A swipe from x=10 through w/8 to w/2 and released at w/2, at a fixed y of 300, counts as
        // a clear-screen drag; after 300 ms the drag container has moved a full layout width to
        // the right.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to w / 8,
                MotionEvent.ACTION_MOVE to w / 2, MotionEvent.ACTION_UP to w / 2)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 300f, 0))
        }
        s.idle(300)
        assertEquals(w, drag.translationX, 0f)
        assertTrue(s.shown(R.id.exitClearedTv))
        // The "exit cleared" label brings the container back to translation 0 and hides itself.
        s.tap(R.id.exitClearedTv).idle(300)
        assertEquals(0f, drag.translationX, 0f)
        assertFalse(s.shown(R.id.exitClearedTv))

        // Full screen moves the video view, found here by its button, from mainVideoContainer into
        // full_container and asks for landscape; a second tap moves it back and asks for portrait.
        s.tap(R.id.bjy_show_main_video_full_screen)
        assertNotNull(s.view<ViewGroup>(R.id.full_container).findViewById(R.id.bjy_show_main_video_full_screen))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, s.activity.requestedOrientation)
        s.tap(R.id.bjy_show_main_video_full_screen)
        assertNotNull(s.view<ViewGroup>(R.id.mainVideoContainer).findViewById(R.id.bjy_show_main_video_full_screen))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, s.activity.requestedOrientation)
    }

    @Test
    fun j26_headerShowsTheHostAndTheViewersLessTheHost() {
        val t = LiveShowRoom.asTeacher("Tia")
        // For the host, 10 online users show as "9 人观看" because the host is not counted, and the
        // header carries the host's own name; a student sees all 10 and the fixed label "主播".
        t.room.onlineUserVM.observableOfOnLineUserCount.onNext(10)
        t.idle()
        assertEquals("Tia", t.text(R.id.tvPresenterName))
        assertEquals("9 人观看", t.text(R.id.tvUserCount))
        val s = LiveShowRoom.asStudent()
        s.room.onlineUserVM.observableOfOnLineUserCount.onNext(10)
        s.idle()
        assertEquals("主播", s.text(R.id.tvPresenterName))
        assertEquals("10 人观看", s.text(R.id.tvUserCount))
    }

    @Test
    fun j27_aStudentsVideoOpensItsMenuOneAtATime() {
        val t = LiveShowRoom.asTeacher()
        // Two publish events with video on give two tiles, each tagged with its user id.
        for ((id, name) in listOf("2" to "Ann", "3" to "Ben")) {
            t.room.speakQueueVM.observableOfMediaPublish.onNext(LPMediaModel().apply {
                user = LPUserModel().apply { userId = id; this.name = name }; isVideoOn = true
            })
        }
        val tiles = t.idle().view<ViewGroup>(R.id.bjy_show_main_video_students)
        assertEquals(2, tiles.childCount)
        // The first menu (for Ann) is open when Ben's tile is tapped, yet only one menu fragment
        // remains, and it is Ben's.
        tiles.findViewWithTag<View>("2").performClick()
        t.idle()
        tiles.findViewWithTag<View>("3").performClick()
        val menus = t.idle().activity.supportFragmentManager.fragments.filterIsInstance<StudentVideoMenuDialogFragment>()
        assertEquals("Ben", menus.single().requireView()
            .findViewById<TextView>(R.id.bjy_show_student_video_menu_name).text.toString())
        t.tapIn(menus[0], R.id.bjy_show_student_video_menu_close)
        assertTrue(t.activity.supportFragmentManager.fragments.none { it is StudentVideoMenuDialogFragment })
    }

    @Test
    fun j28_pptModeShowsThePptContainerAndTheBackButton() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        LiveShowSDKWithUI.enterRoom(host, LPJoinCodeEnterRoomModel("c0de", "Bob"))
        // The activity is only created at this point, so audio-only can be set on the router's
        // room before start and resume make the layout pick PPT mode.
        val c = Robolectric.buildActivity(LiveShowActivity::class.java, shadowOf(host).nextStartedActivity).create()
        ViewModelProvider(c.get()).get(LiveShowRouterViewModel::class.java).liveRoom.roomInfo.isAudioOnly = true
        val a = c.start().resume().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        for (id in listOf(R.id.pptContainer, R.id.back_iv)) assertEquals(View.VISIBLE, a.findViewById<View>(id).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.closeIv).visibility)
        // In PPT mode the PPT fragment fills pptContainer, the back icon is shown and the close
        // icon is gone.
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.pptContainer) is LiveShowPPTFragment)
    }
}
