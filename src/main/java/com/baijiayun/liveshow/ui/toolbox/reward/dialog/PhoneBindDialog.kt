/*
 * Collects a phone number and a code, then asks the view model given to setViewModel to bind them.
 * The outcome is reported through BindPhoneCallback. Confirm trims both fields, starts the request
 * and closes the dialog straight away, so the result reaches only the callback and never the
 * dialog's views.
 */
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

    /**
     * This stays null until setViewModel is called. While it is null, Confirm sends nothing and
     * only closes the dialog.
     */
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
            liveShowVM?.requestPhoneBind(phone, code)
                ?.subscribe({ callback.bindSucceed(phone, it) }, { callback.bindFailed(it.message ?: "") })
            dismiss()
        }
    }
}
