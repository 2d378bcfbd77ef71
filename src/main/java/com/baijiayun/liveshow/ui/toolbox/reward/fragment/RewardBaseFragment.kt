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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init(view)
        observeActions()
    }

    open fun init(view: View) {}

    open fun observeActions() {}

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

    fun isNotBindPhone() = liveShowRouterViewModel.token.isEmpty()

    open fun isNotEnoughBalance(price: Float) = (rewardViewModel.coinBalance.value?.second ?: 0f) < price

    // No reward server here: the balance is charged locally and the dialog closes.
    fun startReward(model: LPLiveRewardConfigModel) {
        rewardViewModel.coinBalance.value = true to (rewardViewModel.coinBalance.value?.second ?: 0f) - model.price
        showToastMessage(getString(R.string.bjy_show_reward_succeed))
        rewardViewModel.notifyDismiss.value = true
    }

    fun showToastMessage(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }
}
