/*
 * Base of the reward pages. It inflates the layout, runs init and then observeActions, and turns a
 * chosen price into a reward request. clickToStartReward runs its checks in order. Through the
 * reward view model it sends the user to phone binding or to recharge when needed, and otherwise
 * it calls startReward with the model from rewardModelOf. The last send time is kept in the router
 * view model, so pages that share that view model are throttled together.
 */
package com.baijiayun.liveshow.ui.toolbox.reward.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel
import com.baijiayun.liveshow.ui.LiveShowActivity
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel
import com.baijiayun.liveshow.ui.toolbox.reward.RewardViewModel

abstract class RewardBaseFragment(val rewardViewModel: RewardViewModel) : Fragment() {

    val liveShowRouterViewModel: LiveShowRouterViewModel
        get() = rewardViewModel.routerViewModel

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    /**
     * init runs first, so the views it sets up exist before the observers that update them are
     * registered.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init(view)
        observeActions()
    }

    open fun init(view: View) {}

    open fun observeActions() {}

    /**
     * The checks run in this order: a missing or non-positive price, then the minimum amount, then
     * the throttle, each ending with a toast. Phone binding and balance are checked only after
     * these.
     */
    open fun clickToStartReward(price: Float?) {
        if (price == null || price <= 0) {
            showToastMessage(getString(R.string.bjy_show_reward_choose_gift))
            return
        }
        if (price < liveShowRouterViewModel.minSetupMoney) {
            showToastMessage(getString(R.string.bjy_show_reward_below_min, liveShowRouterViewModel.minSetupMoney))
            return
        }
        val now = System.currentTimeMillis()
        // The time is stored only when a reward actually starts, so a rejected or redirected click
        // does not restart the wait.
        if (now - liveShowRouterViewModel.lastClickTimeMillis < LiveShowActivity.getGiftSendTimeOut()) {
            showToastMessage(getString(R.string.bjy_show_reward_too_often))
            return
        }
        if (isNotBindPhone()) {
            rewardViewModel.notifyPhoneBind.value = Unit
        } else if (isNotEnoughBalance(price)) {
            rewardViewModel.notifyRecharge.value = Unit
        } else {
            liveShowRouterViewModel.lastClickTimeMillis = now
            startReward(rewardModelOf(price))
        }
    }

    protected open fun rewardModelOf(price: Float) = LPLiveRewardConfigModel(null, false).also { it.price = price }

    /**
     * An empty token means no phone is bound.
     */
    fun isNotBindPhone() = liveShowRouterViewModel.token.isEmpty()

    /**
     * A balance that is not yet known counts as 0, so any positive price leads to recharge.
     */
    open fun isNotEnoughBalance(price: Float) = (rewardViewModel.coinBalance.value?.second ?: 0f) < price

    // The live core charges the account and answers the balance left; the dialog then closes.
    fun startReward(model: LPLiveRewardConfigModel) {
        liveShowRouterViewModel.liveRoom.liveShowVM.requestSendReward(liveShowRouterViewModel.token, model)
            .subscribe({
                // The answered balance is divided by 100, so 2550 becomes 25.5.
                rewardViewModel.coinBalance.value = true to it / 100.0f
                showToastMessage(getString(R.string.bjy_show_reward_succeed))
                rewardViewModel.notifyDismiss.value = true
            }, {
                showToastMessage(getString(R.string.bjy_show_reward_failed, it.message))
            })
    }

    fun showToastMessage(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }
}
