/*
 * Holds state shared across the live-show screen. Plain fields keep session values that handlers
 * read and write directly, such as the binding token and phone, the reward option lists and the
 * effects switch. MutableLiveData fields carry events and counts for observers, such as
 * open-this-panel signals, like and gift actions, and speak request counts.
 */
package com.baijiayun.liveshow.ui.base

import androidx.lifecycle.MutableLiveData

import com.baijiayun.livecore.models.LPLiveGiftModel
import com.baijiayun.livecore.models.LPRedPacketModel
import com.baijiayun.livecore.models.imodels.IMediaModel
import com.baijiayun.livecore.models.imodels.IUserModel
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel
import com.baijiayun.livecore.models.livereward.LPRechargeParamsModel
import com.baijiayun.liveuibase.viewmodel.RouterViewModel

class LiveShowRouterViewModel : RouterViewModel() {

    var lastClickTimeMillis = 0L

    var onlyAudio: Boolean = false

    /**
     * Stays empty until PhoneBindCallback stores the token after a successful binding.
     */
    var token: String = ""
    var userPhoneNumber: String = ""
    var giftModels: ArrayList<LPLiveRewardConfigModel> = ArrayList()
    var cashModels: ArrayList<String> = ArrayList()
    /**
     * Defaults to 0.01.
     */
    var minSetupMoney: Float = 0.01f
    var lastOrderCode: String = ""
    val isTeacherIn = MutableLiveData<IUserModel>()
    val shouldShowTecSupport = MutableLiveData<Boolean>()

    val userCount = MutableLiveData<Int>()
    val actionLiveLikeCount = MutableLiveData<Int>()
    val actionLiveGiftSend = MutableLiveData<LPLiveGiftModel>()
    val actionLiveGiftSendNew = MutableLiveData<LPLiveRewardConfigModel>()
    val actionProductVisible = MutableLiveData<Boolean>()

    var speakStatus = MutableLiveData<Int>()

    var updateTeacherSpeakButton = MutableLiveData<Unit>()

    var speakApplyCount = MutableLiveData<Int>()

    var speakMessage = MutableLiveData<String>()
    var showStudentVideoMenu = MutableLiveData<IMediaModel>()

    //商店
    val actionCloseShopFragment = MutableLiveData<Boolean>()

    val switchFullScreen = MutableLiveData<Boolean>()
    val showShareFragment = MutableLiveData<Unit>()
    /**
     * The Boolean travels with an optional red packet payload, so an observer may receive null
     * data.
     */
    val showRedPacketFragment = MutableLiveData<Pair<Boolean, LPRedPacketModel?>>()//LPRedPacketModel红包数据
    val showRedPacketWindow = MutableLiveData<Unit>()//红包入口点击
    /**
     * When false, the gift and reward effect handlers return before playing any animation or
     * floating entry.
     */
    var showSpecialEffects = true
    val showRechargeFragment = MutableLiveData<Boolean>()
    val showPhoneBindDialog = MutableLiveData<Unit>()
    val notifyRewardConfigChange = MutableLiveData<Unit>()
    val notifyCashConfigChange = MutableLiveData<Unit>()
    val notifyGiftConfigChange = MutableLiveData<Unit>()
    val callUpWePay = MutableLiveData<LPRechargeParamsModel>()
    val clearScreen = MutableLiveData<Boolean>()

    /**
     * Returns true when at least one cash or gift option is configured. With both lists empty it
     * returns false.
     */
    fun isShowRewardEntrance():Boolean{
        return cashModels.size != 0 || giftModels.size !=0
    }
}
