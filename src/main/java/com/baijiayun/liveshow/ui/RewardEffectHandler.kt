/*
 * Plays the effect for a reward config when effects are enabled. If specialEffects is set, the
 * gift view loads the image from imgUrl and animates it. If isFloat is set, a floating entry is
 * also added.
 */
package com.baijiayun.liveshow.ui

import android.view.View

import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel
import com.baijiayun.liveshow.ui.view.CustomerGiftView

internal class RewardEffectHandler(private val viewModel: LiveShowRouterViewModel, private val activity: LiveShowActivity) : (LPLiveRewardConfigModel) -> Unit {

    override fun invoke(model: LPLiveRewardConfigModel) {
        if (!viewModel.showSpecialEffects) {
            return
        }
        if (model.specialEffects) {
            activity.findViewById<CustomerGiftView>(R.id.giftView).visibility = View.VISIBLE
            activity.findViewById<CustomerGiftView>(R.id.giftView).loadImage(model.imgUrl)
            activity.findViewById<CustomerGiftView>(R.id.giftView).startAnim()
        }
        // This check is separate from the specialEffects branch, so one model can trigger both
        // effects. The image resource argument is null because the image comes from the URL.
        if(model.isFloat) {
            activity.addGiftAnim(model.sendUserName,model.imgUrl, null)
        }
    }

}
