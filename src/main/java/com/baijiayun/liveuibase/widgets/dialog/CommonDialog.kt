/*
 * Shows a fixed dialog layout whose title, subtitle and two buttons are filled in by setters after
 * construction. The content view is set in init, so the setters can be called before show.
 */
package com.baijiayun.liveuibase.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.TextView
import com.baijiayun.liveuibase.R

/**
 * A title, a subtitle and two buttons; a button runs its listener, then dismisses.
 */
class CommonDialog(context: Context, choiceMode: ChoiceMode) : Dialog(context) {

    enum class ChoiceMode { Double_Blue }

    init {
        // A window feature must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.bjy_base_dialog_common)
        // Clears the window's default background so that only the layout's own shape shows.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setMainDisplayText(text: String) {
        findViewById<TextView>(R.id.bjy_base_common_dialog_title).text = text
    }

    fun setSubtitleDisplayText(text: String) {
        findViewById<TextView>(R.id.bjy_base_common_dialog_subtitle).text = text
    }

    fun setNegative(text: String, listener: ((DialogInterface, Int) -> Unit)?) {
        button(R.id.bjy_base_common_dialog_negative, text, listener, DialogInterface.BUTTON_NEGATIVE)
    }

    fun setPositive(text: String, listener: ((DialogInterface, Int) -> Unit)?) {
        button(R.id.bjy_base_common_dialog_positive, text, listener, DialogInterface.BUTTON_POSITIVE)
    }

    private fun button(id: Int, text: String, listener: ((DialogInterface, Int) -> Unit)?, which: Int) {
        findViewById<TextView>(id).apply {
            this.text = text
            setOnClickListener {
                // The listener gets this dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE; with a
                // null listener, a tap only dismisses the dialog.
                listener?.invoke(this@CommonDialog, which)
                dismiss()
            }
        }
    }
}
