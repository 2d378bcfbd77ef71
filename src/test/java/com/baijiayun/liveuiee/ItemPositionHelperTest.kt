/*
 * Drives ItemPositionHelper with minimal SpeakItem objects and pins down its placement rules by
 * rendering each returned ItemAction list as "ACTION id value". An item with video or audio is
 * added at the next list index, an item with neither is ignored, and resubmitting an unchanged
 * item yields no action. Presenter changes move the presenter to index 0 of speakItems and send
 * the previous presenter back among the others. Each test owns a fresh helper, and the order of
 * calls within a test matters because the helper keeps the item list between calls.
 */
package com.baijiayun.liveuiee

import android.view.View
import com.baijiayun.livecore.models.LPUserModel
import com.baijiayun.livecore.models.imodels.IUserModel
import com.baijiayun.liveuibase.speaklist.ItemPositionHelper
import com.baijiayun.liveuibase.speaklist.SpeakItem
import com.baijiayun.liveuibase.speaklist.SpeakItemType
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules of ItemPositionHelper: where tiles go and which actions the speak list applies. */
class ItemPositionHelperTest {
    /**
     * Identity is the id and the user number is "n" plus the id, so item "b" is found by the
     * number "nb". video and audio are vars so that a test can flip them and resubmit the same
     * object.
     */
    private class Item(val id: String, var video: Boolean = true, var audio: Boolean = false) : SpeakItem {
        override fun getItemType() = SpeakItemType.Play
        override fun getView(): View? = null
        override fun getIdentity() = id
        override fun getUser(): IUserModel = LPUserModel().apply { number = "n$id" }
        override fun hasVideo() = video
        override fun hasAudio() = audio
        override fun isKeepAlive() = false
        override fun notifyAwardChange(count: Int) {}
    }

    private val helper = ItemPositionHelper()

    /**
     * Formats a list of actions as, for example, "ADD a 0, REMOVE b 1". An empty list joins to "",
     * which is what the no-op assertions compare against.
     */
    private fun List<ItemPositionHelper.ItemAction>.text() =
        joinToString { "${it.action} ${(it.speakItem as Item).id} ${it.value}" }

    private fun ids() = helper.speakItems.joinToString { (it as Item).id }

    @Test
    fun playableTilesComeInOrderAndSilentOnesLeave() {
        // c has neither video nor audio, because audio defaults to false, so c never gets a place
        // in the list.
        val (a, b, c) = listOf(Item("a"), Item("b", video = false, audio = true), Item("c", video = false))
        assertEquals("ADD a 0", helper.processItemActions(a).text())
        assertEquals("ADD b 1", helper.processItemActions(b).text())
        assertEquals("", helper.processItemActions(c).text())
        // a is already placed and unchanged, so resubmitting it produces no action.
        assertEquals("", helper.processItemActions(a).text())
        a.video = false
        // a held index 0, so it is removed from 0 and b is the only item left.
        assertEquals("REMOVE a 0", helper.processItemActions(a).text())
        assertEquals("b", ids())
        assertEquals(b, helper.getSpeakItemByIdentity("b"))
        assertEquals(b, helper.getPlayableItemByUserNumber("nb"))
    }

    @Test
    fun presenterTakesTheMainVideoAndTheOldOneGoesBack() {
        val (a, b, c) = listOf(Item("a"), Item("b"), Item("c"))
        listOf(a, b, c).forEach { helper.processItemActions(it) }
        // b was at index 1 and is reported as added at 0, with the list reordered to b, a, c.
        assertEquals("ADD b 0", helper.processPresenterChangeItemActions(b).text())
        assertEquals("b, a, c", ids())
        // list indexes leave the presenter out; the presenter stays without media
        assertEquals(1, helper.getItemSwitchBackPosition(c))
        b.video = false
        assertEquals("", helper.processItemActions(b).text())
        // b had lost its media, so when the presenter moves to c, b leaves the list entirely. c is
        // moved to the front, leaving c, a.
        assertEquals("REMOVE b 0, ADD c 0", helper.processPresenterChangeItemActions(c).text())
        assertEquals("c, a", ids())
        // The old presenter c is taken out of index 0 and added back at 0 as an ordinary item
        // before a is added at 0 as presenter.
        assertEquals("REMOVE c 0, ADD c 0, ADD a 0", helper.processPresenterChangeItemActions(a).text())
        // Naming the current presenter again changes nothing.
        assertEquals("", helper.processPresenterChangeItemActions(a).text())
        // A null presenter sends a back to the ordinary items: it is removed from 0 and added
        // again at 0.
        assertEquals("REMOVE a 0, ADD a 0", helper.processPresenterChangeItemActions(null).text())
        helper.removeAllItem()
        assertEquals("", ids())
    }
}
