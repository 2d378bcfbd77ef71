package com.baijiayun.liveshow.ui.toolbox.reward.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel
import com.baijiayun.liveuibase.base.BaseDialogFragment

class RechargeDialogFragment(private val liveShowRouterViewModel: LiveShowRouterViewModel) : BaseDialogFragment() {
    private var dismissListener: DialogInterface.OnDismissListener? = null

    override fun getLayoutId() = R.layout.bjy_show_dialog_recharge

    override fun init(savedInstanceState: Bundle?, arguments: Bundle?) {
        hideTitleBar()
        contentBackgroundColor(android.R.color.transparent)
        `$`.id(R.id.recharge_close).clicked { dismissAllowingStateLoss() }
        `$`.id(R.id.recharge_confirm).clicked {
            val amount = (`$`.id(R.id.recharge_amount).view() as EditText).text.toString().toFloatOrNull()
            if (amount == null || amount <= 0) {
                Toast.makeText(contextReference, R.string.bjy_show_recharge_amount_hint, Toast.LENGTH_SHORT).show()
                return@clicked
            }
            // The live core makes the order for the amount; the activity pays it.
            liveShowRouterViewModel.liveRoom.liveShowVM.requestRechargeOrder(liveShowRouterViewModel.token, amount)
                .subscribe({
                    liveShowRouterViewModel.callUpWePay.value = it
                    dismissAllowingStateLoss()
                }, {
                    Toast.makeText(contextReference, getString(R.string.bjy_show_recharge_order_failed, it.message), Toast.LENGTH_SHORT).show()
                })
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }
}
