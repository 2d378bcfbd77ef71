/*
 * Holds reward-panel state for observers: the tab titles, signals for phone binding, recharge and
 * dismissal, and the coin balance; nothing here changes them itself.
 */
package com.baijiayun.liveshow.ui.toolbox.reward

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel

class RewardViewModel(val routerViewModel: LiveShowRouterViewModel) : ViewModel() {
    val tabs: MutableList<String> = ArrayList()
    val notifyPhoneBind = MutableLiveData<Unit>()
    val notifyRecharge = MutableLiveData<Unit>()
    val notifyDismiss = MutableLiveData<Boolean>()
    /** first: phone bound (balance known), second: balance in yuan */
    val coinBalance = MutableLiveData<Pair<Boolean, Float>>()
}
