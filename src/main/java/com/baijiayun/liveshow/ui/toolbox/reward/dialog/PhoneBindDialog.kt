package com.baijiayun.liveshow.ui.toolbox.reward.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.EditText
import com.baijiayun.livecore.viewmodels.LiveShowVM
import com.baijiayun.liveshow.ui.R

class PhoneBindDialog(context: Context, private val callback: BindPhoneCallback) : Dialog(context, R.style.bjy_show_CommonDialog) {

    interface BindPhoneCallback {
        fun bindSucceed(phone: String, token: String)
        fun bindFailed(errMessage: String)
    }

    private var liveShowVM: LiveShowVM? = null

    fun setViewModel(liveShowVM: LiveShowVM) {
        this.liveShowVM = liveShowVM
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.bjy_show_dialog_phone_bind)
        findViewById<View>(R.id.phone_bind_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.phone_bind_confirm).setOnClickListener {
            val phone = findViewById<EditText>(R.id.phone_bind_phone).text.toString().trim()
            val code = findViewById<EditText>(R.id.phone_bind_code).text.toString().trim()
            if (!phone.matches(Regex("1\\d{10}")) || code.isEmpty()) {
                callback.bindFailed(context.getString(R.string.bjy_show_phone_bind_invalid))
            } else {
                // No account server here: the token is made locally from the phone number.
                callback.bindSucceed(phone, "local_$phone")
            }
            dismiss()
        }
    }
}
