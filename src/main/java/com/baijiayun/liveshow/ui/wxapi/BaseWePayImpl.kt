/*
 * Wraps an IWXAPI for payments. registerApp creates and registers the API, requestWePay turns a
 * SignModel into a PayReq and sends it, and unRegisterApp releases the API. registerApp must be
 * called first; until then every check answers false and no request is sent. Payment results come
 * in through notifyPaymentCallback and go to the callback registered last.
 */
package com.baijiayun.liveshow.ui.wxapi

import android.content.Context
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

abstract class BaseWePayImpl {
    private var api: IWXAPI? = null
    private var callback: WePayAPI.ResultCallback? = null

    abstract fun getAppId(): String

    fun registerApp(context: Context, appId: String) {
        // The application context is passed, so the API does not keep a reference to an activity.
        api = WXAPIFactory.createWXAPI(context.applicationContext, appId, true).also { it.registerApp(appId) }
    }

    fun registerPayCallback(callback: WePayAPI.ResultCallback) {
        this.callback = callback
    }

    fun requestWePay(signModel: SignModel): Boolean {
        // Returns false without building a request when the app is not installed or its API level
        // is below the pay SDK level.
        if (!isWxAppInstalled() || !isWxApiSupported()) return false
        val req = PayReq().apply {
            appId = signModel.appId
            partnerId = signModel.mchId
            prepayId = signModel.prepayId
            packageValue = signModel.orderExtend
            nonceStr = signModel.noncestr
            timeStamp = signModel.timestamp
            sign = signModel.sign
        }
        return api?.sendReq(req) ?: false
    }

    fun isWxAppInstalled(): Boolean = api?.isWXAppInstalled ?: false

    fun isWxApiSupported(): Boolean = (api?.wxAppSupportAPI ?: 0) >= Build.PAY_SUPPORTED_SDK_INT

    fun unRegisterApp() {
        api?.unregisterApp()
        api?.detach()
        api = null
    }

    fun notifyPaymentCallback(errCode: Int, errString: String?) {
        callback?.notifyCheckOrderStatus(errCode, errString)
    }
}
