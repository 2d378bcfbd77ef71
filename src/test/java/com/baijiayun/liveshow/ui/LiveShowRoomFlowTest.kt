/*
 * Robolectric tests of the room's lifecycle flows: leaving through the exit dialog, starting
 * class, the error pad and its buttons, kick-out, login conflicts, the mobile-network warning and
 * re-entering after errors or a WebRTC change. Errors are raised two ways, through the router's
 * actionShowError value or through the room listener's onError, and each test reads the result
 * from the latest AlertDialog, the latest toast or the error pad's views. Exit and conflict
 * listeners are static on LiveShowActivity, so they are cleared after every test.
 */
package com.baijiayun.liveshow.ui

import android.content.Context
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.models.LPKickOutModel
import com.baijiayun.livecore.models.LPLoginConflictModel
import com.baijiayun.livecore.models.LPRoomReloadModel
import com.baijiayun.liveshow.ui.LiveShowSDKWithUI.LPRoomExitCallback
import com.baijiayun.liveshow.ui.loading.LoadingPadFragment
import com.baijiayun.liveshow.ui.mainvideopanel.MainVideoFragment
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LiveShowRoomFlowTest {
    @After
    fun resetListeners() {
        // Without this reset a listener set in one test would still catch exits and conflicts in
        // the next.
        LiveShowActivity.lpRoomExitListener = null
        LiveShowActivity.roomEnterConflictListener = null
    }

    private fun LiveShowRoom.str(id: Int) = activity.getString(id)
    private fun LiveShowRoom.text(id: Int) = view<TextView>(id).text?.toString()
    private fun LiveShowRoom.startButton() = view<View>(R.id.btnStartClass).visibility
    private fun latest() = ShadowDialog.getLatestDialog() as AlertDialog?
    private fun LiveShowRoom.exitDialog() = tap(R.id.closeIv).let { latest()!! }
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()
    /**
     * Lists the positive, negative and neutral labels in that order, with null for any button that
     * is not visible.
     */
    private fun AlertDialog.labels() = listOf(BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL)
        .map { b -> getButton(b).takeIf { it.visibility == View.VISIBLE }?.text?.toString() }
    private fun LiveShowRoom.press(d: AlertDialog, which: Int) = d.getButton(which).performClick().let { idle() }
    /**
     * Posts the error to the router's actionShowError value; the message is "m" plus the code, so
     * -23 gives "m-23".
     */
    private fun LiveShowRoom.showError(code: Long) = apply { router.actionShowError.value = LPError(code, "m$code"); idle() }
    /**
     * Passes the error to the room listener's onError, the path the live core uses.
     */
    private fun LiveShowRoom.roomError(code: Long) = apply { room.onLiveRoomListener.onError(LPError(code, "m$code")); idle() }
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun j19_closeOpensTheExitDialogAndConfirmLeaves() {
        val s = LiveShowRoom.asStudent()
        var d = s.exitDialog()
        assertEquals(s.str(R.string.live_show_student_exit_hint_content), d.message())
        assertEquals(listOf(s.str(R.string.live_show_exit_hint_confirm), s.str(R.string.live_cancel), null), d.labels())
        // For a student the negative button is cancel: the dialog closes and the activity stays.
        // Back then reopens the dialog, and its positive button finishes the activity.
        s.press(d, BUTTON_NEGATIVE)
        assertFalse(d.isShowing || s.activity.isFinishing)
        s.activity.onBackPressed()
        d = s.idle().let { latest()!! }
        assertTrue(d.isShowing)
        s.press(d, BUTTON_POSITIVE)
        assertTrue(s.activity.isFinishing)
    }

    @Test
    fun j20_hostStartsTheClassAndTheButtonHides() {
        val t = LiveShowRoom.asTeacher()
        assertEquals(View.VISIBLE, t.startButton())
        t.tap(R.id.btnStartClass)
        assertTrue(t.room.isClassStarted)
        assertEquals(View.GONE, t.startButton())
    }

    @Test
    fun j21_launchErrorShowsThePadAndItsButtonReEnters() {
        val s = LiveShowRoom.asStudent()
        // Code -23 shows the error pad with the override title and the raw message. Re-entering
        // quits the first room, builds a new one, removes the pad and the loading fragment, and
        // leaves exactly one main video fragment.
        val first = s.showError(-23).room
        assertEquals(s.str(R.string.live_override_error), s.text(R.id.bjy_show_error_title))
        assertEquals("m-23", s.text(R.id.bjy_show_error_content))
        s.tap(R.id.bjy_show_error_button)
        assertTrue(first.isQuit)
        assertNotSame(first, s.room)
        assertNull(s.activity.findViewById(R.id.bjy_show_error_title))
        assertTrue(s.activity.supportFragmentManager.fragments.none { it is LoadingPadFragment })
        assertEquals(1, s.activity.supportFragmentManager.fragments.count { it is MainVideoFragment })
    }

    @Test
    fun exitDialogOfTheHostInClassEndsTheClassOrJustLeaves() {
        val t = LiveShowRoom.asTeacher()
        // Before class the host's exit dialog has no neutral button.
        assertNull(t.exitDialog().labels()[2])
        t.tap(R.id.btnStartClass)
        val d = t.exitDialog()
        assertEquals(t.str(R.string.live_show_exit_hint_content), d.message())
        // In class there are three buttons: positive ends the class and exits, negative exits but
        // leaves the class running, and neutral is cancel.
        assertEquals(listOf(R.string.live_show_exit_hint_end_class_and_exit, R.string.live_show_exit_hint_just_exit,
            R.string.live_cancel).map { t.str(it) }, d.labels())
        t.press(d, BUTTON_NEUTRAL)
        assertFalse(d.isShowing || t.activity.isFinishing)
        t.press(t.exitDialog(), BUTTON_NEGATIVE)
        assertTrue(t.activity.isFinishing && t.room.isClassStarted)

        val u = LiveShowRoom.asTeacher().tap(R.id.btnStartClass)
        u.press(u.exitDialog(), BUTTON_POSITIVE)
        assertTrue(u.activity.isFinishing)
        assertFalse(u.room.isClassStarted)
    }

    @Test
    fun anExitListenerDecidesWhetherTheRoomCloses() {
        // With an exit listener set, "just exit" asks the listener instead of finishing; cancel
        // keeps the room and the class, and exit both finishes and ends the class.
        val t = LiveShowRoom.asTeacher().tap(R.id.btnStartClass)
        val asked = ArrayList<LPRoomExitCallback>()
        LiveShowActivity.setRoomExitListener(object : LiveShowSDKWithUI.LPRoomExitListener {
            override fun onRoomExit(context: Context, callback: LPRoomExitCallback) {
                asked.add(callback)
            }
        })
        t.press(t.exitDialog(), BUTTON_NEGATIVE)
        assertEquals(1, asked.size)
        asked[0].cancel()
        assertFalse(t.activity.isFinishing)
        assertTrue(t.room.isClassStarted)
        t.press(t.exitDialog(), BUTTON_NEGATIVE)
        asked[1].exit()
        assertTrue(t.activity.isFinishing)
        assertFalse(t.room.isClassStarted)
    }

    @Test
    fun startButtonHidesInFullScreenAndComesBackOnlyBeforeClass() {
        val t = LiveShowRoom.asTeacher()
        // Full screen hides the start button, and leaving full screen brings it back only while
        // class has not started; a student never sees it.
        t.tap(R.id.bjy_show_main_video_full_screen)
        assertEquals(View.GONE, t.startButton())
        t.tap(R.id.bjy_show_main_video_full_screen)
        assertEquals(View.VISIBLE, t.startButton())
        t.room.observableOfClassStart.onNext(0)
        t.idle()
        assertEquals(View.GONE, t.startButton())
        t.tap(R.id.bjy_show_main_video_full_screen).tap(R.id.bjy_show_main_video_full_screen)
        assertEquals(View.GONE, t.startButton())
        assertEquals(View.GONE, LiveShowRoom.asStudent().startButton())
    }

    @Test
    fun errorPadTypeByCodeAndWhatItsButtonDoes() {
        val s = LiveShowRoom.asStudent()
        // code, title, checkTeacherUnique on re-entry
        for ((code, title, unique) in listOf(
            Triple(-39L, R.string.bjy_show_error_conflict, false),
            Triple(-23L, R.string.live_override_error, false),
            Triple(-10L, R.string.live_override_error, false),
            Triple(-24L, R.string.live_override_error, false),
            Triple(-48L, R.string.live_host_unknow, false),
            Triple(-7L, R.string.live_override_error, true))) {
            val old = s.showError(code).room
            assertEquals("$code", s.str(title), s.text(R.id.bjy_show_error_title))
            if (code != -39L) assertEquals("m$code", s.text(R.id.bjy_show_error_content))
            assertEquals("$code", s.str(R.string.bjy_show_error_reenter), s.text(R.id.bjy_show_error_button))
            s.view<View>(R.id.bjy_show_error_button).performClick()
            // Read right after the click and before idling, so the flag set by the re-enter button
            // is seen before the new entry runs.
            assertEquals("$code", unique, LiveSDK.checkTeacherUnique)
            s.idle()
            assertTrue(old.isQuit)
            assertNull(s.activity.findViewById(R.id.bjy_show_error_title))
        }
        // Codes -66 and -52 show the "enter denied" pad, whose button exits and finishes the
        // activity.
        for (code in listOf(-66L, -52L)) {
            val r = LiveShowRoom.asStudent().showError(code)
            assertEquals(r.str(R.string.live_enter_deny), r.text(R.id.bjy_show_error_title))
            assertEquals(r.str(R.string.bjy_show_error_exit), r.text(R.id.bjy_show_error_button))
            r.tap(R.id.bjy_show_error_button)
            assertTrue(r.activity.isFinishing)
        }
        // An error from the room listener with code -1 also shows the override pad.
        LiveShowRoom.asStudent().roomError(-1).run {
            assertEquals(str(R.string.live_override_error), text(R.id.bjy_show_error_title))
        }
    }

    @Test
    fun kickOutAndCode21ShowTheEndDialog() {
        val s = LiveShowRoom.asStudent()
        val kick = s.room.onlineUserVM.observableOfKickOut
        // A kick-out aimed at another user id is ignored; one aimed at the current user shows the
        // "show ended" dialog, and its positive button finishes the activity.
        kick.onNext(LPKickOutModel().apply { stateCode = 200; userId = "someone else" })
        s.idle()
        assertNull(latest())
        kick.onNext(LPKickOutModel().apply { stateCode = 200; userId = s.room.currentUser.userId })
        val d = s.idle().let { latest()!! }
        assertEquals(s.str(R.string.live_show_show_end), d.message())
        s.press(d, BUTTON_POSITIVE)
        assertTrue(s.activity.isFinishing)

        // Code -21 shows the same end dialog and no error pad.
        val r = LiveShowRoom.asStudent().showError(-21)
        assertEquals(r.str(R.string.live_show_show_end), latest()!!.message())
        assertNull(r.activity.findViewById(R.id.bjy_show_error_title))
    }

    @Test
    fun loginConflictGoesToTheHostListenerOrFinishes() {
        val s = LiveShowRoom.asStudent()
        // With no conflict listener a login conflict finishes the activity at once; with one, the
        // listener gets the end type and the callback, and the activity stays until the callback's
        // exit is called.
        s.room.observableOfLoginConflict.onNext(LPLoginConflictModel())
        s.idle()
        assertTrue(s.activity.isFinishing)

        val r = LiveShowRoom.asStudent()
        var answer: LPRoomExitCallback? = null
        var endType = 0
        LiveShowActivity.setEnterRoomConflictListener(object : LiveShowSDKWithUI.RoomEnterConflictListener {
            override fun onConflict(context: Context, conflictEndType: Int, callback: LPRoomExitCallback) {
                endType = conflictEndType
                answer = callback
            }
        })
        r.room.observableOfLoginConflict.onNext(LPLoginConflictModel().apply { conflictEndType = 3 })
        r.idle()
        assertEquals(3, endType)
        assertFalse(r.activity.isFinishing)
        answer!!.exit()
        assertTrue(r.activity.isFinishing)

        // the conflict dialog shows its message on the activity that stays
        val c = LiveShowRoom.asStudent()
        // Called directly, the handler opens a dialog that carries the given text and leaves the
        // activity running.
        c.activity.handleLoginConflict("elsewhere")
        val dialog = c.idle().let { ShadowDialog.getLatestDialog() }
        assertTrue(dialog.isShowing && !c.activity.isFinishing)
        assertEquals("elsewhere", dialog.findViewById<TextView>(R.id.bjy_show_content_description).text.toString())
    }

    @Test
    fun mobileNetworkDialogOnceThenMessages() {
        // Code -2 shows the mobile-network dialog once; the next -2 leaves the same dialog as the
        // latest and only toasts the shorter hint.
        val s = LiveShowRoom.asStudent().roomError(-2)
        val d = latest()!!
        assertEquals(s.str(R.string.live_mobile_network_hint), d.message())
        s.press(d, BUTTON_POSITIVE)
        assertFalse(d.isShowing)
        s.roomError(-2)
        assertSame(d, latest())
        assertEquals(s.str(R.string.live_mobile_network_hint_less), toast())
    }

    @Test
    fun codes11And35ReEnterTheSameRoomOtherCodesShowAMessage() {
        val s = LiveShowRoom.asStudent()
        val room = s.room
        // Codes -11 and -35 toast "code:<code>, message:<message>" and replace the router, yet
        // keep the same live room, which is not quit.
        for (code in listOf(-11L, -35L)) {
            val router = s.router
            s.roomError(code)
            assertEquals("code:$code, message:m$code", toast())
            assertNotSame(router, s.router)
            assertSame(room, s.room)
            assertFalse(room.isQuit)
        }
        // Any other code, such as -100, only toasts, and no error pad appears.
        s.roomError(-100)
        assertEquals("code:-100, message:m-100", toast())
        assertNull(s.activity.findViewById(R.id.bjy_show_error_title))
    }

    @Test
    fun webrtcChangeReEntersWithANewRoom() {
        val s = LiveShowRoom.asStudent()
        val first = s.room
        // A reload event of any other type is ignored; only "webrtc_type_change" quits the room,
        // enters a new one and toasts the switch message.
        first.observableOfRoomReload.onNext(LPRoomReloadModel().apply { eventType = "other" })
        s.idle()
        assertSame(first, s.room)
        first.observableOfRoomReload.onNext(LPRoomReloadModel().apply { eventType = "webrtc_type_change" })
        val second = s.idle().room
        assertTrue(first.isQuit)
        assertNotSame(first, second)
        assertEquals(s.str(R.string.switch_webrtc_type), toast())
        // A WebRTC change on the second room re-enters the same way and quits that room too.
        second.observableOfWebrtcChange.onNext(1)
        s.idle()
        assertTrue(second.isQuit)
        assertNotSame(second, s.room)
    }
}
