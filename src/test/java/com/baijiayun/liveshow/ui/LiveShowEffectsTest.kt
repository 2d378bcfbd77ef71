/*
 * Checks gift and reward effects in a student room: banners in giftContainer and the big effect in
 * giftView, fed through the room view models' subjects. Effects leave the queue only on a 500 ms
 * tick of the test clock, so the tests step forward with tick and let idle finish the animations.
 * The last test covers the settings dialog clearing the screen and the settings rows each role
 * sees.
 */
package com.baijiayun.liveshow.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.LPLiveGiftModel
import com.baijiayun.livecore.models.LPMessageDataModel
import com.baijiayun.livecore.models.LPMessageModel
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel
import com.baijiayun.liveshow.ui.toolbox.more.setting.LiveShowSettingDialogFragment
import com.baijiayun.liveshow.ui.toolbox.more.share.ShareDialogFragment
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LiveShowEffectsTest : ClockedRoomTest() {
    /**
     * Gifts come from user "9" unless a test passes the current user's id.
     */
    private fun gift(id: Int, name: String, from: String = "9") =
        LPLiveGiftModel(id, 0, 0, false).apply { this.name = name; userId = from }

    /**
     * Banner names in child order, one per child of giftContainer.
     */
    private fun LiveShowRoom.banners() = view<ViewGroup>(R.id.giftContainer).let { c ->
        (0 until c.childCount).map { c.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
    }

    // the next 500 ms tick of the effect queues, run before any animation frame
    private fun LiveShowRoom.tick(): LiveShowRoom {
        clock.advanceTimeBy(500, java.util.concurrent.TimeUnit.MILLISECONDS)
        // runOneTask runs just the next queued main-looper task and leaves later ones pending.
        shadowOf(Looper.getMainLooper()).runOneTask()
        return this
    }

    private fun LiveShowRoom.bigShown() = shown(R.id.giftView)

    @Test fun j17GiftsAndRewardsShowBannersAndBigEffectsUntilEffectsAreTurnedOff() {
        val r = LiveShowRoom.asStudent()
        val vm = r.room.liveShowVM
        vm.observableOfSendGift.onNext(listOf(gift(5, "a")))
        // Before any tick, nothing has left the queue.
        r.idle()
        assertTrue(r.banners().isEmpty())
        assertTrue(r.tick().bigShown())
        assertEquals(listOf("a"), r.banners())
        // Running the animations to their end takes the big effect away again.
        r.idle()
        assertFalse(r.bigShown())
        // A reward config with specialEffects on shows both a big effect and a banner under its
        // name.
        vm.observableOfSpecialEffectsDisplay.onNext(LPLiveRewardConfigModel("u", true, "Ann").apply { specialEffects = true })
        r.idle()
        assertTrue(r.tick().bigShown())
        assertEquals(listOf("a", "Ann"), r.banners())
        r.idle()
        // A floating reward chat message adds a banner named after its sender but no big effect.
        r.room.chatVM.observableOfReceiveMessage.onNext(LPMessageModel().apply {
            messageType = LPConstants.MessageType.Reward
            data = LPMessageDataModel().apply { giftName = "g"; isFloat = 1 }
            from = user("5")
        })
        r.idle()
        assertFalse(r.tick().bigShown())
        assertEquals(listOf("a", "Ann", "u5"), r.banners())
        r.idle().tap(R.id.menu_iv)
        // Turning the special-effects switch off stops both banners and big effects for the gifts
        // and rewards that follow.
        r.dialog<LiveShowSettingDialogFragment>()!!.requireView().findViewById<Switch>(R.id.bjy_show_setting_special_effects).performClick()
        vm.observableOfSendGift.onNext(listOf(gift(5, "b")))
        vm.observableOfSpecialEffectsDisplay.onNext(LPLiveRewardConfigModel("u", true, "Bo").apply { specialEffects = true })
        r.idle()
        assertFalse(r.tick().bigShown())
        assertEquals(listOf("a", "Ann", "u5"), r.idle().banners())
    }

    /**
     * Of 25 gifts only the newest 20 (g5 to g24) are kept, and one shows per tick. A single own
     * gift shows without waiting, and at most three banners show at once, the oldest leaving
     * first.
     */
    @Test fun giftQueueKeepsTheNewest20ShowsOneEach500msAndTheUsersOwnSingleGiftAtOnce() {
        val r = LiveShowRoom.asStudent()
        val me = r.room.currentUser.userId
        val gifts = r.room.liveShowVM.observableOfSendGift
        gifts.onNext((0 until 25).map { gift(1, "g$it") })
        r.idle()
        assertEquals(listOf("g5"), r.tick().idle().banners())
        gifts.onNext(listOf(gift(1, "me", me)))
        assertEquals(listOf("g5", "me"), r.idle().banners())
        assertEquals(listOf("g5", "me", "g6"), r.tick().idle().banners())
        // g7 makes four banners, so g5, the oldest, leaves.
        assertEquals(listOf("me", "g6", "g7"), r.tick().idle().banners())
        // Two own gifts sent in one list are not shown at once; they wait behind g8 to g24.
        gifts.onNext(listOf(gift(1, "m1", me), gift(1, "m2", me)))
        assertEquals(listOf("me", "g6", "g7"), r.idle().banners())
        repeat(17) { r.tick().idle() }
        // Seventeen ticks show g8 to g24, and only the last three remain.
        assertEquals(listOf("g22", "g23", "g24"), r.banners())
        repeat(3) { r.tick().idle() }
        assertEquals(listOf("g24", "m1", "m2"), r.banners())
    }

    @Test fun j18SettingsAndShareClearTheScreenWhileTheyShow() {
        val r = LiveShowRoom.asStudent()
        r.tap(R.id.menu_iv)
        val v = r.dialog<LiveShowSettingDialogFragment>()!!.requireView()
        // Opening settings hides the chat while the dialog shows, and the effects switch starts
        // on.
        assertFalse(r.shown(R.id.chatContainer))
        assertTrue(v.findViewById<Switch>(R.id.bjy_show_setting_special_effects).isChecked)
        assertTrue(v.hidden(R.id.bjy_show_setting_red_packet))
        // Share closes settings and opens the share dialog, with the chat still hidden until that
        // dialog is cancelled.
        v.tap(R.id.bjy_show_setting_share)
        r.idle()
        assertNull(r.dialog<LiveShowSettingDialogFragment>())
        assertFalse(r.shown(R.id.chatContainer))
        r.dialog<ShareDialogFragment>()!!.requireView().tap(R.id.bjy_show_share_cancel)
        assertTrue(r.idle().shown(R.id.chatContainer))
        // Clear screen hides the chat and shows exitClearedTv until that view is tapped.
        r.tap(R.id.menu_iv).dialog<LiveShowSettingDialogFragment>()!!.requireView().tap(R.id.bjy_show_setting_clear_screen)
        r.idle()
        assertFalse(r.shown(R.id.chatContainer))
        assertTrue(r.shown(R.id.exitClearedTv))
        assertTrue(r.tap(R.id.exitClearedTv).idle(300).shown(R.id.chatContainer))
        // A teacher sees the red-packet row but not the clear-screen row.
        val t = LiveShowRoom.asTeacher().tap(R.id.menu_iv).dialog<LiveShowSettingDialogFragment>()!!.requireView()
        assertTrue(t.findViewById<View>(R.id.bjy_show_setting_red_packet).isShown)
        assertTrue(t.hidden(R.id.bjy_show_setting_clear_screen))
    }
}
