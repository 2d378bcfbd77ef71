/*
 * Drives a student or teacher room through taps and the room view models' subjects: like hearts
 * and batching, the chat input, the shop panel, applying to speak, and the teacher's apply list
 * and badge. ClockedRoomTest swaps the Rx computation scheduler for a TestScheduler around every
 * test, so timeouts and intervals move only when a test advances clock. It also adds small view
 * helpers.
 */
package com.baijiayun.liveshow.ui

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.models.LPMediaModel
import com.baijiayun.livecore.models.LPUserModel
import com.baijiayun.liveshow.ui.chat.MessageSendFragment
import com.baijiayun.liveshow.ui.shop.ShopContainerFragment
import com.baijiayun.liveshow.ui.shop.ShopExplainFragment
import com.baijiayun.liveshow.ui.toolbox.speak.SpeakListDialogFragment
import com.baijiayun.liveshow.ui.toolbox.speak.StudentSpeakMenuDialogFragment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** Room tests whose Rx timers (computation scheduler) run on [clock]. */
@RunWith(RobolectricTestRunner::class)
abstract class ClockedRoomTest {
    val clock = TestScheduler()

    /**
     * Installed before each test so that Rx timers the room creates use clock; reset afterwards so
     * later tests get the real schedulers back.
     */
    @Before fun useClock() = RxJavaPlugins.setComputationSchedulerHandler { clock }

    @After fun resetRx() = RxJavaPlugins.reset()

    /**
     * Rx time and the room's idle step advance together by ms, as the 3 s and 30 s waits in j12
     * need.
     */
    fun LiveShowRoom.pass(ms: Long): LiveShowRoom {
        clock.advanceTimeBy(ms, TimeUnit.MILLISECONDS)
        return idle(ms)
    }

    fun LiveShowRoom.text(id: Int) = view<TextView>(id).text.toString()

    /**
     * Checks VISIBLE on the view itself; unlike isShown, it ignores whether ancestors are visible.
     */
    fun LiveShowRoom.shown(id: Int) = view<View>(id).visibility == View.VISIBLE

    fun View.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * True only for GONE; an INVISIBLE view counts as neither hidden nor shown.
     */
    fun View.hidden(id: Int) = findViewById<View>(id).visibility == View.GONE

    /**
     * Names are "u" plus the id, as the banner and apply-list checks expect.
     */
    fun user(id: String) = LPUserModel().apply { userId = id; name = "u$id" }
}

class LiveShowInteractionTest : ClockedRoomTest() {
    // idle() runs animations to their end, which moves the looper clock on by seconds
    @Test fun j9TapsFloatHeartsAndGoOutAsOneBatch() {
        val r = LiveShowRoom.asStudent()
        // test() records every like count the room view model sends.
        val sent = r.room.liveShowVM.observableOfLiveLikeCountChange.test()
        repeat(2) { r.view<View>(R.id.like_menu_iv).performClick() }
        // Each tap floats a heart at once and raises the label without waiting for a send.
        assertEquals(2, r.view<ViewGroup>(R.id.heartLayout).childCount)
        assertEquals("2", r.text(R.id.like_count_tv))
        r.idle()
        // The two taps go out as one value, 2, and the label keeps it.
        sent.assertValues(2)
        assertEquals("2", r.text(R.id.like_count_tv))
    }

    @Test fun likeCountAddsUnsentTapsAndRoomChangesQueueAtMost100Hearts() {
        val r = LiveShowRoom.asStudent()
        var hearts = 0
        // Counts every view added to the like animation layer.
        r.view<ViewGroup>(R.id.rl_like_anim).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) { hearts++ }
            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })
        repeat(3) { r.view<View>(R.id.like_menu_iv).performClick() }
        r.room.liveShowVM.observableOfLiveLikeCountChange.onNext(10)
        r.idle()
        // The room's 10 plus the user's 3 unsent taps gives 13.
        assertEquals(13, r.room.liveShowVM.liveLikeCount)
        assertEquals("13", r.text(R.id.like_count_tv))
        r.pass(1000)
        // two views a heart: the 10 likes of others, not the user's own 3
        assertEquals(20, hearts)
        r.room.liveShowVM.observableOfLiveLikeCountChange.onNext(513)
        // The jump from 13 to 513 is 500 likes, but at most 100 hearts queue, so 100 × 2 views add
        // 200 to the earlier 20, giving 220.
        r.idle().pass(20_000)
        assertEquals(220, hearts)
        // The label shows the room's 513 as it arrived.
        assertEquals("513", r.text(R.id.like_count_tv))
    }

    @Test fun j10ChatBarOpensInputAndASentMessageShowsInThePad() {
        val r = LiveShowRoom.asStudent()
        r.tap(R.id.open_chat_rl)
        val input = r.dialog<MessageSendFragment>()!!.requireView()
        // The chat bar opens the input without the emoji bar; open_chat_iv opens it with the bar.
        assertTrue(input.hidden(R.id.bjy_show_message_emoji_bar))
        input.findViewById<EditText>(R.id.bjy_show_message_input).setText("hi")
        input.tap(R.id.bjy_show_message_send)
        r.idle()
        assertNull(r.dialog<MessageSendFragment>())
        // Sending closes the input, and the pad shows the sender's name and the text.
        assertEquals("Bob: hi", r.text(R.id.bjy_show_chat_messages))
        r.tap(R.id.open_chat_iv)
        assertTrue(r.dialog<MessageSendFragment>()!!.requireView().findViewById<View>(R.id.bjy_show_message_emoji_bar).isShown)
    }

    @Test fun j11ShopPanelOpensClosesAndTheIconFollowsProductVisibility() {
        val r = LiveShowRoom.asStudent()
        val fm = r.activity.supportFragmentManager
        // A student room shows the explain fragment, while a teacher room has none.
        assertTrue(fm.findFragmentById(R.id.productExplainContainer) is ShopExplainFragment)
        // The shop fragment slot is set on the class, so it is cleared before use and again
        // afterwards, keeping it from leaking into other tests. With none set, the shop icon opens
        // the built-in ShopContainerFragment.
        LiveShowActivity.setLiveShowShopFragment(null)
        r.tap(R.id.shop_menu_iv)
        val shop = fm.findFragmentById(R.id.shopContainer)
        assertTrue(shop is ShopContainerFragment)
        shop!!.requireView().tap(R.id.bjy_show_shop_close)
        r.idle()
        assertNull(fm.findFragmentById(R.id.shopContainer))
        val host = Fragment()
        // A fragment set by the host is shown instead, and clearing the slot afterwards leaves the
        // shown fragment in place.
        LiveShowActivity.setLiveShowShopFragment(host)
        r.tap(R.id.shop_menu_iv)
        LiveShowActivity.setLiveShowShopFragment(null)
        assertSame(host, fm.findFragmentById(R.id.shopContainer))
        // Product visibility from the room shows or hides the shop icon.
        r.room.liveShowVM.observableOfProductVisible.onNext(false)
        r.idle()
        assertFalse(r.shown(R.id.shop_menu_iv))
        r.room.liveShowVM.observableOfProductVisible.onNext(true)
        r.idle()
        assertTrue(r.shown(R.id.shop_menu_iv))
        val t = LiveShowRoom.asTeacher()
        assertNull(t.activity.supportFragmentManager.findFragmentById(R.id.productExplainContainer))
    }

    private fun applyToSpeak(r: LiveShowRoom) {
        r.tap(R.id.speak_apply_iv)
        r.dialog<StudentSpeakMenuDialogFragment>()!!.requireView().tap(R.id.bjy_show_speak_menu_apply)
        r.idle()
    }

    @Test fun j12StudentAppliesToSpeakWithdrawsTimesOutAndStops() {
        val r = LiveShowRoom.asStudent()
        val msg = { id: Int -> r.activity.getString(id) }
        applyToSpeak(r)
        // Before class start, an apply only shows the not-started message: status stays 0, and the
        // message goes after 3 s.
        assertEquals(msg(R.string.bjy_show_speak_apply_class_not_start), r.text(R.id.speakMessage))
        assertEquals(0, r.router.speakStatus.value)
        r.pass(3000)
        assertFalse(r.shown(R.id.speakMessage))
        r.room.observableOfClassStart.onNext(0)
        applyToSpeak(r)
        assertEquals(msg(R.string.bjy_show_speak_apply_applying), r.text(R.id.speakMessage))
        // A second tap on the icon while applying withdraws the apply.
        r.tap(R.id.speak_apply_iv)
        assertEquals(0, r.router.speakStatus.value)
        // the room's answer to the user's own withdraw shows no refusal
        assertEquals(msg(R.string.bjy_show_speak_apply_applying), r.text(R.id.speakMessage))
        // After 30 s the withdrawn apply's message is gone, with no failure text.
        r.pass(30_000)
        assertFalse(r.shown(R.id.speakMessage))
        applyToSpeak(r)
        // An apply that gets no answer for 30 s ends in the failed message and status 0.
        r.pass(30_000)
        assertEquals(msg(R.string.bjy_show_speak_apply_failed), r.text(R.id.speakMessage))
        assertEquals(0, r.router.speakStatus.value)
        val me = r.room.currentUser as LPUserModel
        applyToSpeak(r)
        r.room.speakQueueVM.observableOfSpeakApplyDeny.onNext(me)
        r.idle()
        assertEquals(msg(R.string.bjy_show_speak_apply_refuse), r.text(R.id.speakMessage))
        assertEquals(0, r.router.speakStatus.value)
        applyToSpeak(r)
        // Publishing the user's own media with video on moves status to 2. A tap then stops
        // speaking at once, without opening the menu.
        r.room.speakQueueVM.observableOfMediaPublish.onNext(LPMediaModel().apply { user = me; isVideoOn = true })
        r.idle()
        assertEquals(2, r.router.speakStatus.value)
        r.tap(R.id.speak_apply_iv)
        assertEquals(0, r.router.speakStatus.value)
        assertNull(r.dialog<StudentSpeakMenuDialogFragment>())
        // With this room type and this error the apply icon hides, and a teacher room never shows
        // it.
        r.room.roomInfo.webRTCType = 1
        r.room.onLiveRoomListener.onError(LPError(-11, "x"))
        r.idle()
        assertFalse(r.shown(R.id.speak_apply_iv))
        assertFalse(LiveShowRoom.asTeacher().shown(R.id.speak_apply_iv))
    }

    @Test fun j13TeacherSeesAppliesInTheSpeakListAndAnswersThem() {
        val t = LiveShowRoom.asTeacher()
        // Two applies show badge 2 and select the manage icon; opening the list clears both.
        listOf("7", "8").forEach { t.room.speakQueueVM.observableOfSpeakApply.onNext(user(it)) }
        t.idle()
        assertEquals("2", t.text(R.id.speak_apply_number_tv))
        assertTrue(t.view<View>(R.id.call_manage_ic).isSelected)
        t.tap(R.id.call_manage_ic)
        assertFalse(t.shown(R.id.speak_apply_number_tv))
        assertFalse(t.view<View>(R.id.call_manage_ic).isSelected)
        val dialog = t.dialog<SpeakListDialogFragment>()!!.requireView()
        val rows = dialog.findViewById<LinearLayout>(R.id.bjy_show_speak_list)
        // Rows are tagged with the applicant's user id.
        assertEquals("u7", rows.findViewWithTag<View>("7").findViewById<TextView>(R.id.bjy_show_speak_apply_name).text)
        // Accepting removes the row, and the empty hint stays hidden while one row remains.
        rows.findViewWithTag<View>("7").tap(R.id.bjy_show_speak_apply_accept)
        assertNull(rows.findViewWithTag<View>("7"))
        assertTrue(dialog.hidden(R.id.bjy_show_speak_list_empty))
        // Refusing the last row empties the list and shows the hint.
        rows.findViewWithTag<View>("8").tap(R.id.bjy_show_speak_apply_refuse)
        assertEquals(0, rows.childCount)
        assertTrue(dialog.findViewById<View>(R.id.bjy_show_speak_list_empty).isShown)
    }

    @Test fun speakApplyBadgeCountsUpAndDownAndCapsAt99Plus() {
        val t = LiveShowRoom.asTeacher()
        val vm = t.room.speakQueueVM
        // 99 applies show "99", and the 100th shows "99+".
        repeat(99) { vm.observableOfSpeakApply.onNext(user("$it")) }
        t.idle()
        assertEquals("99", t.text(R.id.speak_apply_number_tv))
        vm.observableOfSpeakApply.onNext(user("x"))
        t.idle()
        assertEquals("99+", t.text(R.id.speak_apply_number_tv))
        // 101 denials against 100 applies hide the badge and unselect the icon, even though ids 99
        // and 100 never applied.
        repeat(101) { vm.observableOfSpeakApplyDeny.onNext(user("$it")) }
        t.idle()
        assertFalse(t.shown(R.id.speak_apply_number_tv))
        assertFalse(t.view<View>(R.id.call_manage_ic).isSelected)
    }
}
