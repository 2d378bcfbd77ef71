/*
 * Shows or hides the shop menu icon for student users when product visibility changes; other user
 * types never see the icon change.
 */
package com.baijiayun.liveshow.ui

import android.view.View
import androidx.appcompat.widget.AppCompatImageView

import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel

internal class ShopMenuVisibilityHandler(private val viewModel: LiveShowRouterViewModel, private val activity: LiveShowActivity) : (Boolean?) -> Unit {

    override fun invoke(productVisible: Boolean?) {
        if (viewModel.liveRoom.currentUser.type == LPConstants.LPUserType.Student) {
            // Only an explicit false hides the icon. A null value counts as visible.
            activity.findViewById<AppCompatImageView>(R.id.shop_menu_iv).visibility = if (productVisible != false)  View.VISIBLE else View.GONE
        }
    }

}
