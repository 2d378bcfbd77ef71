/*
 * Receives phone-binding results from the dialog. On success it stores the phone and token for
 * later requests; on failure it shows a fixed retry toast.
 */
package com.baijiayun.liveshow.ui

import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel
import com.baijiayun.liveshow.ui.toolbox.reward.dialog.PhoneBindDialog

class PhoneBindCallback internal constructor(private val activity: LiveShowActivity, private val viewModel: LiveShowRouterViewModel) : PhoneBindDialog.BindPhoneCallback {

    override fun bindSucceed(phone: String, token: String) {
        // Writes through the activity's view model, not the viewModel passed to the constructor.
        activity.liveShowRouterViewModel.userPhoneNumber = phone
        activity.liveShowRouterViewModel.token = token
    }

    override fun bindFailed(errMessage: String) {
        viewModel.showToast("绑定失败，请重试")
    }

}
