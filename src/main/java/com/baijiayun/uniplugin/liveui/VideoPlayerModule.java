/*
 * Starts the player screens from the uni-app JavaScript side: VideoPlayActivity for a single video
 * and PBRoomActivity for room playback and mixed playback. Each start method checks for a module
 * instance whose context is an Activity and returns silently otherwise. It then puts the ids,
 * tokens and a VideoPlayerConfig into Intent extras under string keys and starts the activity.
 * parseVideoConfigJson builds that config from optional JSON keys.
 */
package com.baijiayun.uniplugin.liveui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baijiayun.videoplayer.ui.activity.PBRoomActivity;
import com.baijiayun.videoplayer.ui.activity.VideoPlayActivity;
import com.baijiayun.videoplayer.ui.bean.VideoPlayerConfig;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class VideoPlayerModule extends UniModule {

    public VideoPlayerModule() {
    }

    /**
     * configJson must be non-null here, since it goes straight to parseVideoConfigJson, which
     * calls containsKey on it; isOffline is always false on this path.
     */
    @UniJSMethod(uiThread = true)
    public void startVideo(long videoId, String videoToken, JSONObject configJson) {
        if (mUniSDKInstance == null || !(mUniSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        Intent intent = new Intent(mUniSDKInstance.getContext(), VideoPlayActivity.class);
        intent.putExtra("isOffline", false);
        intent.putExtra("videoId", videoId);
        intent.putExtra("token", videoToken);
        intent.putExtra("videoPlayerConfig", parseVideoConfigJson(configJson));
        mUniSDKInstance.getContext().startActivity(intent);
    }


    /**
     * configJson is optional: when null, no videoPlayerConfig, session or version extras are
     * added, only room id and token.
     */
    @UniJSMethod(uiThread = true)
    public void startPlayback(String roomId, String roomToken, JSONObject configJson) {
        if (mUniSDKInstance == null || !(mUniSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        Intent intent = new Intent(mUniSDKInstance.getContext(), PBRoomActivity.class);
        intent.putExtra("pb_room_id", roomId);
        intent.putExtra("pb_room_token", roomToken);
        if (configJson != null) {
            VideoPlayerConfig config = parseVideoConfigJson(configJson);
            intent.putExtra("videoPlayerConfig", config);
            // session_id is forwarded only when non-empty, so "" and a missing key both leave
            // pb_room_session_id unset.
            if(!TextUtils.isEmpty(configJson.getString("session_id"))){
                intent.putExtra("pb_room_session_id", configJson.getString("session_id"));
            }
            // clipedVersion is forwarded only when getInteger finds a value; a missing key returns
            // null and skips the extra.
            if (configJson.getInteger("clipedVersion")!=null){
                intent.putExtra("pb_room_version", configJson.getInteger("clipedVersion"));
            }
        }
        mUniSDKInstance.getContext().startActivity(intent);
    }


    /**
     * Mixed playback with no config; it delegates with null, so the default VideoPlayerConfig is
     * sent.
     */
    @UniJSMethod(uiThread = true)
    public void startMixedPlayback(String mixedId,String mixedToken){
        startMixedPlayback2(mixedId,mixedToken,null);
    }

    /**
     * Unlike startPlayback, this path always sends a videoPlayerConfig extra: a new default config
     * when configJson is null, the parsed one otherwise.
     */
    @UniJSMethod(uiThread = true)
    public void startMixedPlayback2(String mixedId,String mixedToken,JSONObject configJson){
        if (mUniSDKInstance == null || !(mUniSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        Intent intent = new Intent(mUniSDKInstance.getContext(), PBRoomActivity.class);
        intent.putExtra("pb_room_mixed_id", mixedId);
        intent.putExtra("pb_room_mixed_token", mixedToken);
        // The pb_room_is_mixed flag goes with the mixed id and token, in place of the pb_room_id
        // and pb_room_token extras set by startPlayback.
        intent.putExtra("pb_room_is_mixed", true);
        VideoPlayerConfig config=new VideoPlayerConfig();
        if(configJson!=null){
            config=parseVideoConfigJson(configJson);
        }
        intent.putExtra("videoPlayerConfig", config);
        mUniSDKInstance.getContext().startActivity(intent);
    }

    /**
     * Starts from a default VideoPlayerConfig and overwrites a field only when its key is present,
     * so {"supportSeek":false,"userId":"u1"} changes just supportSeek and userId and keeps the
     * rest at defaults.
     */
    public VideoPlayerConfig parseVideoConfigJson(JSONObject configJson) {
        VideoPlayerConfig config = new VideoPlayerConfig();
        if(configJson.containsKey("supportBackgroundAudio")){
            config.supportBackgroundAudio = configJson.getBoolean("supportBackgroundAudio");
        }
        if(configJson.containsKey("supportLooping")){
            config.supportLooping = configJson.getBoolean("supportLooping");
        }
        if(configJson.containsKey("supportBreakPointPlay")){
            config.supportBreakPointPlay = configJson.getBoolean("supportBreakPointPlay");
        }
        if(configJson.containsKey("supportSeek")){
            config.supportSeek = configJson.getBoolean("supportSeek");
        }
        if(configJson.containsKey("supportVideoRate")){
            config.supportVideoRate = configJson.getBoolean("supportVideoRate");
        }
        if(configJson.containsKey("isLandscape")){
            config.isLandscape = configJson.getBoolean("isLandscape");
        }
        if(configJson.containsKey("enableToggleScreen")){
            config.enableToggleScreen = configJson.getBoolean("enableToggleScreen");
        }
        // userName and userId are read as strings, so a numeric JSON value such as 42 arrives as
        // "42".
        if(configJson.containsKey("userName")){
            config.userName = configJson.getString("userName");
        }
        if(configJson.containsKey("userId")){
            config.userId = configJson.getString("userId");
        }
        return config;
    }

}
