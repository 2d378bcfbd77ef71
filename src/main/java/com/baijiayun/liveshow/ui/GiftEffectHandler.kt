/*
 * Plays the effect for a received gift when effects are enabled. It finds the first local gift
 * with the same id, copies that entry's image resources onto the incoming model, and plays the big
 * animation if that entry asks for it. It then adds a floating entry using the copied small image.
 */
package com.baijiayun.liveshow.ui

import android.view.View

import com.baijiayun.livecore.models.LPLiveGiftModel
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel
import com.baijiayun.liveshow.ui.view.CustomerGiftView

internal class GiftEffectHandler(private val viewModel: LiveShowRouterViewModel, private val activity: LiveShowActivity) : (LPLiveGiftModel) -> Unit {

    override fun invoke(model: LPLiveGiftModel) {
            if (!viewModel.showSpecialEffects) {
                return
            }
            // Gifts whose id matches no local entry produce no effect at all. The break makes only
            // the first match count.
            for (localGift in LiveShowActivity.giftModelsOld) {
                if (localGift.giftId == model.giftId) {
                    model.imgResId = localGift.imgResId
                    model.bigImgResId = localGift.bigImgResId
                    if (localGift.isShowBig) {
                        activity.findViewById<CustomerGiftView>(R.id.giftView).visibility = View.VISIBLE
                        activity.findViewById<CustomerGiftView>(R.id.giftView).setImageResource(model.bigImgResId)
                        activity.findViewById<CustomerGiftView>(R.id.giftView).startAnim()
                    }
                    activity.addGiftAnim(model.name,"", model.imgResId)
                    break
                }
            }
    }

}
