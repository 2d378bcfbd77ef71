package com.baijiayun.liveshow.ui.toolbox.reward.dialog

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowInsets
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel
import com.baijiayun.liveshow.ui.toolbox.reward.RewardViewModel
import com.baijiayun.liveshow.ui.toolbox.reward.fragment.CashFragment
import com.baijiayun.liveshow.ui.toolbox.reward.fragment.GiftFragment
import com.baijiayun.liveuibase.base.BaseDialogFragment
import com.baijiayun.liveuibase.base.BaseViewModelFactory
import com.baijiayun.liveuibase.utils.RxUtils
import com.baijiayun.liveuibase.widgets.dialog.CommonDialog
import com.google.android.material.tabs.TabLayout
import io.reactivex.disposables.Disposable

class RewardNavigationDialogFragment(val tabs: List<String>, val liveShowRouterViewModel: LiveShowRouterViewModel) : BaseDialogFragment() {

    private lateinit var rewardViewModel: RewardViewModel
    private var disposableOfRequestBalance: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.bjy_show_fragment_reward_navigation
    }

    override fun init(savedInstanceState: Bundle?, arguments: Bundle?) {
        hideTitleBar()
        contentBackgroundColor(android.R.color.transparent)

        rewardViewModel = ViewModelProvider(this, BaseViewModelFactory { RewardViewModel(liveShowRouterViewModel) }).get(RewardViewModel::class.java)

        rewardViewModel.tabs.clear()
        rewardViewModel.tabs.addAll(tabs)

        val viewPager = `$`.id(R.id.reward_view_pager).view() as ViewPager
        val tabLayout = `$`.id(R.id.reward_tab).view() as TabLayout

        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return tabs.size
            }

            override fun getItem(position: Int): Fragment {
                return getFragmentByTab(tabs[position])
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return when (tabs[position]) {
                    "cash" -> getString(R.string.bjy_show_reward_tab_cash)
                    "gift" -> getString(R.string.bjy_show_reward_tab_gift)
                    else -> null
                }
            }
        }

        tabLayout.setupWithViewPager(viewPager)

        `$`.id(R.id.tv_phone_bind).clicked {
            rewardViewModel.notifyPhoneBind.value = Unit
        }
        `$`.id(R.id.reward_window_close).clicked {
            rewardViewModel.notifyDismiss.value = true
        }

        subscribe()
    }

    private fun getFragmentByTab(tab: String): Fragment {
        return when (tab) {
            "cash" -> {
                CashFragment(rewardViewModel)
            }
            "gift" -> {
                GiftFragment(rewardViewModel)
            }
            else -> {
                CashFragment(rewardViewModel)
            }
        }
    }

    private fun subscribe() {
        rewardViewModel.notifyPhoneBind.observe(this, Observer {
            showBindPhoneDialog()
        })

        rewardViewModel.notifyRecharge.observe(this, Observer {
            showRemindDialog()
        })

        rewardViewModel.coinBalance.observe(this, Observer {
            `$`.id(R.id.tv_balance).text(if (it.first) {
                getString(R.string.bjy_show_reward_balance_bind, it.second)
            } else {
                getString(R.string.bjy_show_reward_balance_not_bind)
            })

            if (it.first) {
                `$`.id(R.id.tv_phone_bind).gone()
            } else {
                `$`.id(R.id.tv_phone_bind).visible()
            }
        })

        rewardViewModel.notifyDismiss.observe(this, Observer {
            dismissAllowingStateLoss()
        })

        updateAccountBalance()
    }

    private fun showBindPhoneDialog() {
        rewardViewModel.notifyDismiss.value = true
        liveShowRouterViewModel.showPhoneBindDialog.postValue(Unit)
    }

    private fun showRemindDialog() {
        val remindDialog = CommonDialog(contextReference, CommonDialog.ChoiceMode.Double_Blue).apply {

            val layoutParams = window?.attributes
            layoutParams?.apply {
                width = DisplayUtils.dip2px(contextReference, 330.0f)
                height = DisplayUtils.dip2px(contextReference, 190.0f)
            }

            val title = "充值提示"
            val content = "当前余额不足，请充值"
            setMainDisplayText(title)
            setSubtitleDisplayText(content)
            setNegative("取消", null)
            setPositive("确定") { dialog, which ->
                liveShowRouterViewModel.showRechargeFragment.postValue(true)

                rewardViewModel.notifyDismiss.postValue(true)
            }
        }
        remindDialog.show()

        // keep the system bars visible while the dialog is shown
        val dialogWindow = remindDialog.window
        if (dialogWindow != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val insetsController = dialogWindow.decorView.windowInsetsController
                insetsController?.show(WindowInsets.Type.systemBars())
            } else {
                dialogWindow.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }
    }

    private fun updateAccountBalance() {
        if (TextUtils.isEmpty(rewardViewModel.routerViewModel.token)) {
            return
        }
        RxUtils.dispose(disposableOfRequestBalance)
        val liveShowVM = rewardViewModel.routerViewModel.liveRoom.liveShowVM
        disposableOfRequestBalance = liveShowVM.getAccountBalance(rewardViewModel.routerViewModel.token)
                .subscribe({
                    rewardViewModel.coinBalance.value = true to it.toInt() / 100.0f
                }, {
                    Log.d("RewardNavigationDialogFragment", "请求余额失败: ${it.message}")
                    rewardViewModel.coinBalance.value = false to 0.0f
                })
    }

    private var dismissListener: DialogInterface.OnDismissListener? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        disposableOfRequestBalance?.dispose()
        disposableOfRequestBalance = null
    }

    fun setOnDismissListener(dismissListener: DialogInterface.OnDismissListener) {
        this.dismissListener = dismissListener
    }
}
