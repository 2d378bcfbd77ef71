package com.baijiayun.liveshow.ui

import android.app.Dialog
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.baijiayun.livecore.models.LPRedPacketModel
import com.baijiayun.livecore.models.livereward.LPRechargeParamsModel
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.liveshow.ui.drawable.DrawableBuilder
import com.baijiayun.liveshow.ui.toolbox.more.redpacket.LiveShowRedPacketPublishWindow
import com.baijiayun.liveshow.ui.wxapi.BaseWePayImpl
import com.baijiayun.liveshow.ui.wxapi.SignModel
import com.baijiayun.liveuibase.base.BaseLayer
import com.baijiayun.liveuibase.base.BaseWindow
import com.baijiayun.liveuibase.base.LiveRoomActivity
import com.baijiayun.liveuibase.utils.RxUtils
import com.baijiayun.liveuibase.utils.convertLikeCount
import com.baijiayun.liveuibase.utils.showToastMessage
import io.reactivex.disposables.Disposable

open class LiveShowActivity : LiveRoomActivity() {


    private var waitDialog: Dialog? = null
    private var disposableOfCheckOrderStatus: Disposable? = null

    private var wePayImpl: BaseWePayImpl? = null

    private fun generateProgressDialog(): Dialog {
        val generateDialog = Dialog(this)
        // The dialog cannot be cancelled, so it stays up until wxPayRelease dismisses it.
        generateDialog.setCancelable(false)
        generateDialog.window?.also { window ->
            val contentLayout = ConstraintLayout(window.context)
            // -1 means MATCH_PARENT and -2 means WRAP_CONTENT.
            contentLayout.layoutParams =  ViewGroup.LayoutParams(-1, -1)
            val progressBar = ProgressBar(window.context, null, android.R.attr.progressBarStyleInverse)
            progressBar.isIndeterminate = true
            progressBar.indeterminateTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                    window.context,
                    R.color.live_blue))
            progressBar.layoutParams = ConstraintLayout.LayoutParams(-2, -2).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }
            // The bar needs an id because the tip below it is anchored with topToBottom.
            progressBar.id = View.generateViewId()
            contentLayout.addView(progressBar)
            val progressTip = TextView(window.context)
            progressTip.text = "正在调起支付客户端..."
            progressTip.textSize = 15F
            progressTip.layoutParams = ConstraintLayout.LayoutParams(-2, -2).apply {
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToBottom = progressBar.id
            }
            progressTip.setPadding(10, 0, 10, 0)  //设置padding
            // A fixed id lets startWePay find this view and change its text.
            progressTip.id = R.id.bjy_show_progressbar_tip
            contentLayout.addView(progressTip)  //把静态的文本tv添加进这个默认的布局中
            //设置这个布局到当前window窗口
            window.setContentView(contentLayout)  //添加我们自定义布局
            //设置自定义dialog的背景(设置了4个角的圆角半径)
            window.setBackgroundDrawable(
                    DrawableBuilder()
                            .solidColor(ContextCompat.getColor(window.context, R.color.live_white))
                            .strokeWidth(DisplayUtils.dip2px(window.context, 1f))
                            .strokeColor(ContextCompat.getColor(window.context, R.color.base_progress_gray))
                            .cornerRadius(20)
                            .build())
            //修改布局的宽高
            window.attributes = window.attributes.apply {
                // The dialog window is a fixed 120dp by 100dp.
                width = DisplayUtils.dip2px(window.context, 120F)
                height = DisplayUtils.dip2px(window.context, 100F)
            }
        }
        return generateDialog
    }

    /**
     * Field names differ between the two models: partnerId goes to mchId and packageField goes to
     * orderExtend.
     */
    private fun convertToSignModel(lpRechargeParamsModel: LPRechargeParamsModel): SignModel {
        val signModel = SignModel()
        signModel.appId = lpRechargeParamsModel.appId
        signModel.mchId = lpRechargeParamsModel.partnerId
        signModel.prepayId = lpRechargeParamsModel.prepayId
        signModel.orderExtend = lpRechargeParamsModel.packageField
        signModel.noncestr = lpRechargeParamsModel.noncestr
        signModel.timestamp = lpRechargeParamsModel.timestamp
        signModel.sign = lpRechargeParamsModel.sign
        return signModel
    }

    /**
     * 开启微信支付
     */
    private fun startWePay(signModel: SignModel) {
        // A new instance is made on each call, and its app id always comes from this sign model.
        wePayImpl = object : BaseWePayImpl() {
            override fun getAppId(): String = signModel.appId
        }
        wePayImpl?.also {
            with(it){
                registerApp(this@LiveShowActivity, getAppId())
                registerPayCallback(resultCallback)
                // When the request fails, the message checks the causes in order: app not
                // installed, then API not supported, and otherwise an unknown error.
                if (!requestWePay(signModel)) {
                    val msg = if (!isWxAppInstalled()) {
                        getString(R.string.bjy_show_recharge_not_install_wx)
                    } else if (!isWxApiSupported()) {
                        getString(R.string.bjy_show_recharge_wx_version_not_support)
                    } else {
                        getString(R.string.bjy_show_recharge_wx_callup_unknown_error)
                    }
                    wxPayRelease(msg)
                } else {
                    // If the request went out, only the tip text changes. The dialog stays open
                    // until wxPayRelease closes it.
                    waitDialog?.findViewById<TextView>(R.id.bjy_show_progressbar_tip)?.text = getString(R.string.bjy_show_recharge_dialog_wait)
                }
            }
        }
    }

    /**
     * 释放微信API，关闭wait dialog, 弹出toast
     */
    private fun wxPayRelease(msg: String) {
        // Dismiss first, then clear the field, so a later tip update finds no dialog to change.
        waitDialog?.dismiss()
        waitDialog = null
        wePayImpl?.unRegisterApp()
        showToastMessage(this@LiveShowActivity, msg)
    }
    private fun queryLastOrderStatus(orderCode: String, token: String) {
        // An empty order code or token ends the flow at once, closing the wait dialog and
        // releasing the API before any query is made.
        if (orderCode.isEmpty()) {
            wxPayRelease(getString(R.string.bjy_show_query_order_invalid, orderCode))
            return
        }
        if (token.isEmpty()) {
            wxPayRelease(getString(R.string.bjy_show_query_token_invalid))
            return
        }

        // Dispose any earlier status check first, so only one query can end the payment flow and
        // call wxPayRelease.
        RxUtils.dispose(disposableOfCheckOrderStatus)
        disposableOfCheckOrderStatus = liveShowRouterViewModel.liveRoom.liveShowVM.checkLastOrderStatus(orderCode, token)
                .subscribe({
                    val msg = if (it) {
                        getString(R.string.bjy_show_recharge_succeed)
                    } else {
                        getString(R.string.bjy_show_recharge_failed)
                    }
                    wxPayRelease(msg)
                }, {
                    wxPayRelease(getString(R.string.bjy_show_query_order_failed, it.message))
                })
    }

    override fun showRedPacketPublish() {
        // A new window is created only when none exists or the old one is destroyed, so repeated
        // calls do nothing while it is open.
        if (redPacketPublishWindow == null || redPacketPublishWindow?.isDestroy() == true) {
            redPacketPublishWindow = LiveShowRedPacketPublishWindow(this)
            redPacketPublishWindow?.setAllowTouch(false)
            showWindow(redPacketPublishWindow, 0, DisplayUtils.dip2px(this, 380f))
        }
    }

    override fun switchRedPacketUI(isShow: Boolean, lpRedPacketModel: LPRedPacketModel?) {
        liveShowRouterViewModel.showRedPacketFragment.value = Pair(isShow, lpRedPacketModel)
    }

    override fun onRepublishRedPacket() {
        liveShowRouterViewModel.showRedPacketWindow.value = Unit
    }

    override fun showWindow(window: BaseWindow?, windowWidth: Int, windowHeight: Int, center: Boolean) {
        val layout = RelativeLayout(this)
        val p = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                windowHeight)
        // In landscape the window fills the right half of the screen at full height. Otherwise it
        // spans the full width at the bottom with the given height.
        if (this.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            p.width = getScreenWidth(this) / 2
            p.height = RelativeLayout.LayoutParams.MATCH_PARENT
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        } else {
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
        // Tapping the half-black backdrop around the window closes it.
        layout.setOnClickListener { this.destroyWindow(window) }
        layout.addView(window?.view, p)
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.base_half_black))
        findViewById<BaseLayer>(R.id.live_show_toolbox_window_layer).addView(layout, FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT))
    }

    override fun destroyWindow(window: BaseWindow?) {
        if (window != null) {
            findViewById<BaseLayer>(R.id.live_show_toolbox_window_layer).removeView(window.parentViewGroup)
            window.onDestroy()
        }
    }

    private fun showRealLikeCount(remoteLikeCount: Int) {
        // The label is shown only when the server count plus likes already sent plus likes still
        // waiting is above zero, so a total of zero hides it.
        findViewById<TextView>(R.id.like_count_tv).visibility = when (remoteLikeCount + hasSendLike + waitingSendLike > 0) {
            true -> View.VISIBLE
            else -> View.GONE
        }
        findViewById<TextView>(R.id.like_count_tv).text = convertLikeCount(remoteLikeCount + hasSendLike + waitingSendLike)
    }

    private var hasSendLike: Int = 0
    private var waitingSendLike: Int = 0
}
