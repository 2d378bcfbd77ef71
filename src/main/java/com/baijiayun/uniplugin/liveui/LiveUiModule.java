/*
 * Exposes to the uni-app JavaScript side eight methods that enter a live room under one of four UI
 * kits: the triple, EE, sell and professional templates. Each kit offers a join-code entry, built
 * from room id and nickname, and a sign entry, built from a numeric room id, a signature and user
 * fields read by parseUserModel. Every method runs on the UI thread. Each first checks that the
 * module instance exists and its context is an Activity, and returns with no call or error
 * otherwise.
 */
package com.baijiayun.uniplugin.liveui;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.baijiayun.groupclassui.InteractiveClassUI;
import com.baijiayun.live.ui.LiveSDKWithUI;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.liveshow.ui.LiveShowSDKWithUI;
import com.baijiayun.liveuiee.LiveEESDKWithUI;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class LiveUiModule extends UniModule {

    public LiveUiModule() {
    }

    /**
     * Join-code entry: roomId here is the code string, wrapped with nickName in an
     * LPJoinCodeEnterRoomModel and passed to LiveSDKWithUI.
     */
    @UniJSMethod(uiThread = true)
    public void startLiveTripleTemplateWithCode(String roomId, String nickName) {
        // enterRoom gets this context, so a missing instance or a context that is not an Activity
        // ends the call silently; JavaScript gets no callback either way.
        if (mUniSDKInstance == null || !(mUniSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        LiveSDKWithUI.enterRoom(mUniSDKInstance.getContext(), new LPJoinCodeEnterRoomModel(roomId, nickName));
    }

    /**
     * Sign entry: userJson must be non-null, because parseUserModel calls containsKey on it before
     * any check.
     */
    @UniJSMethod(uiThread = true)
    public void startLiveTripleTemplateWithSign(long roomId, String sign, JSONObject userJson) {
        if (mUniSDKInstance == null || !(mUniSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        LPSignEnterRoomModel signModel = new LPSignEnterRoomModel(roomId, parseUserModel(userJson), sign);
        LiveSDKWithUI.enterRoom(mUniSDKInstance.getContext(), signModel);
    }


    /**
     * Same join-code flow as the triple template, routed to LiveEESDKWithUI.
     */
    @UniJSMethod(uiThread = true)
    public void startLiveEETemplateWithCode(String roomId, String nickName) {
        if (mUniSDKInstance == null || !(mUniSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        LiveEESDKWithUI.enterRoom(mUniSDKInstance.getContext(), new LPJoinCodeEnterRoomModel(roomId, nickName));
    }

    /**
     * EE sign entry; it builds the sign model exactly as the triple variant does.
     */
    @UniJSMethod(uiThread = true)
    public void startLiveEETemplateWithSign(long roomId, String sign,JSONObject userJson) {
        if (mUniSDKInstance == null || !(mUniSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        LPSignEnterRoomModel signModel = new LPSignEnterRoomModel(roomId, parseUserModel(userJson), sign);
        LiveEESDKWithUI.enterRoom(mUniSDKInstance.getContext(), signModel);
    }


    /**
     * Join-code entry for the LiveShowSDKWithUI kit.
     */
    @UniJSMethod(uiThread = true)
    public void startLiveSellTemplateWithCode(String roomId, String nickName) {
        if (mUniSDKInstance == null || !(mUniSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        LiveShowSDKWithUI.enterRoom(mUniSDKInstance.getContext(), new LPJoinCodeEnterRoomModel(roomId, nickName));
    }

    /**
     * Sign entry for LiveShowSDKWithUI, same model building as the others.
     */
    @UniJSMethod(uiThread = true)
    public void startLiveSellTemplateWithSign(long roomId, String sign,JSONObject userJson) {
        if (mUniSDKInstance == null || !(mUniSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        LPSignEnterRoomModel model = new LPSignEnterRoomModel(roomId, parseUserModel(userJson), sign);
        LiveShowSDKWithUI.enterRoom(mUniSDKInstance.getContext(), model);
    }


    /**
     * Join-code entry for InteractiveClassUI.
     */
    @UniJSMethod(uiThread = true)
    public void startProfessionalLiveTemplateWithCode(String roomId, String nickName) {
        if (mUniSDKInstance == null || !(mUniSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        InteractiveClassUI.enterRoom(mUniSDKInstance.getContext(), new LPJoinCodeEnterRoomModel(roomId, nickName));
    }

    /**
     * Sign entry for InteractiveClassUI; the guard and model building match the other sign
     * methods.
     */
    @UniJSMethod(uiThread = true)
    public void startProfessionalLiveTemplateWithSign(long roomId, String sign,JSONObject userJson) {
        if (mUniSDKInstance == null || !(mUniSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        LPSignEnterRoomModel signModel = new LPSignEnterRoomModel(roomId, parseUserModel(userJson), sign);
        InteractiveClassUI.enterRoom(mUniSDKInstance.getContext(), signModel);
    }

    /**
     * Only keys present in userJson overwrite fields of a fresh LPUserModel, so
     * {"name":"n1","type":1} sets name and a type from LPUserType.from(1) and leaves number,
     * avatar and groupId at their defaults; a key present with a null value gives 0 for the two
     * int reads.
     */
    public LPUserModel parseUserModel(JSONObject userJson){
        LPUserModel userModel=new LPUserModel();
        if(userJson.containsKey("name")){
            userModel.name=userJson.getString("name");
        }
        if(userJson.containsKey("number")){
            userModel.number=userJson.getString("number");
        }
        if(userJson.containsKey("type")){
            userModel.type= LPConstants.LPUserType.from( userJson.getIntValue("type"));
        }
        if(userJson.containsKey("avatar")){
            userModel.avatar= userJson.getString("avatar");
        }
        if(userJson.containsKey("groupId")){
            userModel.groupId= userJson.getIntValue("groupId");
        }
        return userModel;
    }
}
