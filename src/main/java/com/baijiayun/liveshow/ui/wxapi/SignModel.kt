/*
 * Plain holder of the pay fields that requestWePay copies one by one into a PayReq.
 */
package com.baijiayun.liveshow.ui.wxapi

class SignModel {
    var appId: String = ""
    var mchId: String = ""
    var prepayId: String = ""
    var orderExtend: String = ""
    var noncestr: String = ""
    var timestamp: String = ""
    var sign: String = ""
}
