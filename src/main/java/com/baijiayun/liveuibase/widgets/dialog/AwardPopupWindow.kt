/*
 * Builds a popup row with one white text button per award key, in the map's declared order (like,
 * flower, cup), since mapOf keeps insertion order. The user can be given at construction or later
 * through setUserModel. It is read only at tap time, so the last one set wins.
 */
package com.baijiayun.liveuibase.widgets.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.baijiayun.livecore.models.imodels.IUserModel
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.utils.getDp

/**
 * Offers the award keys; a tap hands the user and the key to the callback and closes the popup.
 */
class AwardPopupWindow(
    context: Context,
    private var user: IUserModel?,
    private val callback: ((IUserModel, String) -> Unit)?
) : PopupWindow(context) {

    constructor(context: Context, callback: (IUserModel, String) -> Unit) : this(context, null, callback)

    init {
        val layout = LinearLayout(context)
        layout.setBackgroundResource(R.drawable.bjy_base_bg_award_popup)
        // A new LinearLayout is horizontal, so the buttons line up side by side.
        for ((key, label) in AWARD_KEYS) {
            layout.addView(TextView(context).apply {
                setText(label)
                setTextColor(Color.WHITE)
                setPadding(getDp(10), getDp(6), getDp(10), getDp(6))
                setOnClickListener {
                    // With no user set, a tap only dismisses the popup; the callback itself may
                    // also be null.
                    user?.let { callback?.invoke(it, key) }
                    dismiss()
                }
            })
        }
        contentView = layout
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        // A background is set along with isOutsideTouchable, so a touch outside the popup
        // dismisses it.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setUserModel(userModel: IUserModel) {
        user = userModel
    }

    fun show(anchor: View) {
        showAsDropDown(anchor)
    }

    companion object {
        /**
         * LiveEERoomActivity also reads this map to label award messages.
         */
        val AWARD_KEYS = mapOf(
            "like" to R.string.bjy_base_award_like,
            "flower" to R.string.bjy_base_award_flower,
            "cup" to R.string.bjy_base_award_cup
        )
    }
}
