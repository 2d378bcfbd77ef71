/*
 * Robolectric tests of rewarding the host: cash and gift tabs, phone binding, the WeChat recharge
 * flow and the checks a cash reward must pass. Each test opens a student room, sends a reward
 * config through config, and then drives the reward dialog through reward and send. The balance is
 * set directly on the live core's view model in cents, and the dialog shows it in yuan. Outcomes
 * are read from the latest toast or the latest dialog.
 */
package com.baijiayun.liveshow.ui

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.baijiayun.livecore.models.LPRewardConfigUpdateModel
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel
import com.baijiayun.livecore.models.livereward.LPRewardDataModel
import com.baijiayun.liveshow.ui.toolbox.reward.dialog.PhoneBindDialog
import com.baijiayun.liveshow.ui.toolbox.reward.dialog.RechargeDialogFragment
import com.baijiayun.liveshow.ui.toolbox.reward.dialog.RewardNavigationDialogFragment
import com.baijiayun.liveshow.ui.toolbox.reward.fragment.GiftFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LiveShowRewardTest : ClockedRoomTest() {
    /**
     * Emits a reward config with cash rewarding open, fixed amounts "1" and "5" and the given
     * minimum; a gift tab is configured only when a gift is passed in. Returns the room after the
     * looper has run.
     */
    private fun LiveShowRoom.config(min: Float = 0f, gift: LPLiveRewardConfigModel? = null): LiveShowRoom {
        room.liveShowVM.observableOfRewardConfigUpdate.onNext(LPRewardConfigUpdateModel().apply {
            cashRewardModel = LPRewardDataModel<String>().apply { isOpen = true; configs.addAll(listOf("1", "5")); minMoney = min }
            if (gift != null) giftRewardModel = LPRewardDataModel<LPLiveRewardConfigModel>().apply { isOpen = true; configs.add(gift) }
        })
        return idle()
    }

    private fun rewardRoom(min: Float = 0f, gift: LPLiveRewardConfigModel? = null) = LiveShowRoom.asStudent().config(min, gift)

    /**
     * Opens the reward dialog from the gift icon and returns its root view; the !! fails the test
     * if the icon does not open it.
     */
    private fun LiveShowRoom.reward() = tap(R.id.gift_menu_iv).dialog<RewardNavigationDialogFragment>()!!.requireView()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    // the token of a phone bound through the live core
    private fun LiveShowRoom.login() {
        // Uses the number and code that the later binding test shows to succeed, so the router
        // holds a valid token without going through the bind dialog.
        router.token = room.liveShowVM.requestPhoneBind("13800000000", "1234").blockingFirst()
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    // taps item i of the open reward dialog's cash (or gift) list, then its send button
    private fun LiveShowRoom.send(i: Int, gift: Boolean = false): LiveShowRoom {
        // The reward dialog's child fragments hold one list per tab; the first fragment whose
        // GiftFragment-ness matches the gift flag is taken, and its root view is the RecyclerView.
        val list = dialog<RewardNavigationDialogFragment>()!!.childFragmentManager.fragments
            .first { (it is GiftFragment) == gift }.requireView() as RecyclerView
        // The item is looked up again after the click and idle, so the send button is taken from
        // the item as it is bound after selection.
        val item = { list.findViewHolderForAdapterPosition(i)!!.itemView }
        item().performClick()
        idle()
        item().findViewById<View>(R.id.tvCashSend).performClick()
        return idle()
    }

    /**
     * Goes through the bind link of the reward dialog, which must be visible because no phone is
     * bound yet, then fills and confirms PhoneBindDialog.
     */
    private fun bind(r: LiveShowRoom, phone: String) {
        val v = r.reward()
        assertTrue(v.findViewById<View>(R.id.tv_phone_bind).isShown)
        v.tap(R.id.tv_phone_bind)
        r.idle()
        val d = dialog() as PhoneBindDialog
        d.findViewById<EditText>(R.id.phone_bind_phone).setText(phone)
        d.findViewById<EditText>(R.id.phone_bind_code).setText("1234")
        d.findViewById<View>(R.id.phone_bind_confirm).performClick()
        r.idle()
    }

    @Test fun j14GiftIconOpensTheRewardDialogAndACashRewardIsSent() {
        assertFalse(LiveShowRoom.asStudent().shown(R.id.gift_menu_iv))
        val r = rewardRoom(gift = LPLiveRewardConfigModel("u", false).apply { isShow = true; price = 2f })
        assertTrue(r.shown(R.id.gift_menu_iv))
        r.login()
        // 1000 cents shows as "¥10.00"; sending item 1 (the "5" amount) leaves 500 cents, "¥5.00".
        r.room.liveShowVM.accountBalance = 1000
        val v = r.reward()
        // While the reward dialog is open the chat container is hidden; it comes back once the
        // reward is sent and the dialog is gone.
        assertFalse(r.shown(R.id.chatContainer))
        assertEquals(2, v.findViewById<TabLayout>(R.id.reward_tab).tabCount)
        assertEquals("余额：¥10.00", v.findViewById<TextView>(R.id.tv_balance).text.toString())
        assertTrue(v.hidden(R.id.tv_phone_bind))
        r.send(1)
        assertEquals("打赏成功", toast())
        assertNull(r.dialog<RewardNavigationDialogFragment>())
        assertTrue(r.shown(R.id.chatContainer))
        // the room shows the user's own reward; the live core charged the account
        assertEquals("Bob", r.pass(500).view<View>(R.id.giftContainer).findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("余额：¥5.00", r.reward().findViewById<TextView>(R.id.tv_balance).text.toString())
        // A host never gets the gift icon, and neither does a student when the partner config
        // turns live-sell gifts off.
        assertFalse(LiveShowRoom.asTeacher().config().shown(R.id.gift_menu_iv))
        val off = LiveShowRoom.asStudent()
        off.room.partnerConfig.enableLiveSellInteractionGift = false
        assertFalse(off.config().shown(R.id.gift_menu_iv))
    }

    @Test fun j15PhoneBindStoresPhoneAndTokenOrToastsTheRetry() {
        val r = rewardRoom()
        // This ten-digit number is refused: the retry toast shows and the token stays empty.
        bind(r, "2380000000")
        assertEquals("绑定失败，请重试", toast())
        assertEquals("", r.router.token)
        // 250 cents shows as "¥2.50" once the second bind, with an accepted number, has succeeded.
        r.room.liveShowVM.accountBalance = 250
        bind(r, "13800000000")
        assertEquals("13800000000", r.router.userPhoneNumber)
        val v = r.reward()
        assertTrue(v.hidden(R.id.tv_phone_bind))
        assertEquals("余额：¥2.50", v.findViewById<TextView>(R.id.tv_balance).text.toString())
    }

    /**
     * With a token but no balance, sending "5" raises a confirm dialog whose positive button opens
     * the recharge dialog; returns that dialog's view.
     */
    private fun recharge(r: LiveShowRoom): View {
        r.login()
        r.reward()
        r.send(1)
        dialog().findViewById<View>(R.id.bjy_base_common_dialog_positive).performClick()
        return r.idle().dialog<RechargeDialogFragment>()!!.requireView()
    }

    private fun payResult(r: LiveShowRoom, code: Int): String {
        // Delivers a WeChat pay result as a new intent, and the pause and resume make the activity
        // handle it; returns the toast it raised.
        r.controller.newIntent(Intent().putExtra("wx_pay_not_handle", true).putExtra("wx_pay_error_code", code).putExtra("wx_pay_err_msg", "e"))
        r.controller.pause().resume()
        r.idle()
        return toast()
    }

    @Test fun j16RechargeStartsAWeChatOrderAndPayResultsEndIt() {
        val r = rewardRoom()
        val v = recharge(r)
        // Confirming with no amount only toasts the hint; with "10" the dialog closes, an order
        // code is stored and the progress dialog is created but not shown, since WeChat is not
        // installed.
        v.findViewById<View>(R.id.recharge_confirm).performClick()
        assertEquals(r.activity.getString(R.string.bjy_show_recharge_amount_hint), toast())
        v.findViewById<EditText>(R.id.recharge_amount).setText("10")
        v.findViewById<View>(R.id.recharge_confirm).performClick()
        r.idle()
        assertNull(r.dialog<RechargeDialogFragment>())
        assertTrue(r.router.lastOrderCode.isNotEmpty())
        assertNotNull(dialog().findViewById<View>(R.id.bjy_show_progressbar_tip))
        assertFalse(dialog().isShowing)
        assertEquals("未安装微信", toast())
        // Code -2 reads as cancelled, -1 as failed with the error message "e" appended, and 0 as
        // not completed.
        assertEquals("已取消支付", payResult(r, -2))
        assertEquals("支付失败：e", payResult(r, -1))
        assertEquals("充值未完成", payResult(r, 0))
        val s = LiveShowRoom.asStudent()
        // A fresh student with no order code gets the invalid-order toast with an empty code; once
        // an order code is set, the missing login token is reported instead.
        assertEquals("订单号无效：", payResult(s, 0))
        s.router.lastOrderCode = "7"
        assertEquals("登录信息无效", payResult(s, 0))
    }

    @Test fun cashChecksRefuseNoneBelowMinimumAndRepeatsThenAskForPhoneThenRecharge() {
        // With amounts "1" and "5" and a minimum of 2, item 2 is the custom-amount entry. Its
        // first send opens the custom dialog, and after a cancel a second send has no amount and
        // asks for one.
        val r = rewardRoom(min = 2f)
        r.reward()
        r.send(2)
        dialog().findViewById<View>(R.id.custom_cash_cancel).performClick()
        r.send(2)
        assertEquals("请选择打赏金额", toast())
        // Amount "1" is below the minimum of 2, so the toast names ¥2.0.
        r.send(0)
        assertEquals("自定义金额低于最低额度¥2.0", toast())
        // Without a token, "5" opens the phone bind dialog in place of the reward dialog.
        r.send(1)
        assertTrue(dialog() is PhoneBindDialog)
        assertNull(r.dialog<RewardNavigationDialogFragment>())
        dialog().dismiss()
        recharge(r).findViewById<View>(R.id.recharge_close).performClick()
        r.room.liveShowVM.accountBalance = 1000
        r.idle().reward()
        r.send(2)
        // A custom amount of 3 is confirmed, and then item 2 sends it.
        dialog().findViewById<EditText>(R.id.custom_cash_input).setText("3")
        dialog().findViewById<View>(R.id.custom_cash_confirm).performClick()
        r.idle().send(2)
        assertEquals("打赏成功", toast())
        r.reward()
        r.send(1)
        // A second send straight after a success is refused as too frequent; moving
        // lastClickTimeMillis back 10 s clears that check, so the next refusal is for the zero
        // balance.
        assertEquals("请勿频繁打赏", toast())
        r.router.lastClickTimeMillis -= 10_000
        r.room.liveShowVM.accountBalance = 0
        r.send(1)
        assertEquals("打赏失败：余额不足", toast())
    }

    @Test fun giftTabSendsTheChosenGift() {
        val r = rewardRoom(gift = LPLiveRewardConfigModel("u", false).apply { isShow = true; price = 2f })
        r.login()
        r.room.liveShowVM.accountBalance = 300
        val v = r.reward()
        // Page 1 of the pager is the gift tab; the gift costs 2 yuan, so 300 cents drop to 100,
        // "¥1.00".
        v.findViewById<ViewPager>(R.id.reward_view_pager).currentItem = 1
        r.idle().send(0, gift = true)
        assertEquals("打赏成功", toast())
        assertEquals("余额：¥1.00", v.findViewById<TextView>(R.id.tv_balance).text.toString())
    }
}
