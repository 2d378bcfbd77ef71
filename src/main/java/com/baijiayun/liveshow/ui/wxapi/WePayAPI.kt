/*
 * Holds only ResultCallback, which notifyPaymentCallback calls with a payment's error code and
 * text.
 */
package com.baijiayun.liveshow.ui.wxapi

interface WePayAPI {
    fun interface ResultCallback {
        fun notifyCheckOrderStatus(errCode: Int, errString: String?)
    }
}
