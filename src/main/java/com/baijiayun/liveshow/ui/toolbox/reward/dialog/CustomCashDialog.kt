/*
 * Asks the user for a custom amount. Cancel closes the dialog. Confirm parses the typed text and
 * passes the dialog and the amount to onConfirm, so onConfirm must dismiss the dialog itself.
 */
package com.baijiayun.liveshow.ui.toolbox.reward.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.EditText
import com.baijiayun.liveshow.ui.R

class CustomCashDialog(context: Context, private val onConfirm: (Dialog, Float) -> Unit) : Dialog(context, R.style.bjy_show_CommonDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.bjy_show_dialog_custom_cash)
        findViewById<android.view.View>(R.id.custom_cash_cancel).setOnClickListener { dismiss() }
        findViewById<android.view.View>(R.id.custom_cash_confirm).setOnClickListener {
            // toFloatOrNull gives null for text such as "abc" or an empty field, while "12.5"
            // becomes 12.5f.
            val price = findViewById<EditText>(R.id.custom_cash_input).text.toString().toFloatOrNull()
            // A null, zero or negative amount is ignored without any message, and the dialog stays
            // open.
            if (price != null && price > 0) onConfirm(this, price)
        }
    }
}
