/*
 * Checks the intents VideoPlayerModule starts from the Activity held by mUniSDKInstance.
 * startVideo must open VideoPlayActivity with the video id, token and a VideoPlayerConfig parsed
 * from JSON. The playback methods must open PBRoomActivity with room or mixed-room extras.
 * Optional session and version extras appear only when a config supplies usable values, and mixed
 * playback always attaches a config. Calls made without an Activity context must start nothing.
 */
package com.baijiayun.uniplugin.liveui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.baijiayun.videoplayer.ui.activity.PBRoomActivity;
import com.baijiayun.videoplayer.ui.activity.VideoPlayActivity;
import com.baijiayun.videoplayer.ui.bean.VideoPlayerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerModuleTest {
    /**
     * Robolectric builds and resumes a plain activity, and its shadow records every intent the
     * module starts.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private VideoPlayerModule module() {
        VideoPlayerModule module = new VideoPlayerModule();
        module.mUniSDKInstance = new UniSDKInstance(host);
        return module;
    }

    /**
     * Each call consumes the next recorded intent, so the checks follow launch order.
     */
    private Intent started() {
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void startVideoOpensThePlayerWithTheParsedConfig() {
        // Only userName and supportLooping are given, so the assertions below show that absent
        // keys leave supportSeek false and userId null.
        module().startVideo(1001L, "tok", JSON.parseObject("{\"userName\":\"Ann\",\"supportLooping\":true}"));
        Intent intent = started();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        // The default passed is true, so a false result means the extra was set to false.
        assertFalse(intent.getBooleanExtra("isOffline", true));
        assertEquals(1001L, intent.getLongExtra("videoId", 0));
        assertEquals("tok", intent.getStringExtra("token"));
        VideoPlayerConfig config = (VideoPlayerConfig) intent.getSerializableExtra("videoPlayerConfig");
        assertEquals("Ann", config.userName);
        assertTrue(config.supportLooping);
        assertFalse(config.supportSeek);
        assertNull(config.userId);
    }

    @Test
    public void startPlaybackSendsSessionAndVersionOnlyFromAConfig() {
        // session_id and clipedVersion become the session and version extras, and isLandscape is
        // carried inside the config.
        module().startPlayback("r1", "t1", JSON.parseObject("{\"session_id\":\"s9\",\"clipedVersion\":3,\"isLandscape\":true}"));
        Intent intent = started();
        assertEquals(PBRoomActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("r1", intent.getStringExtra("pb_room_id"));
        assertEquals("t1", intent.getStringExtra("pb_room_token"));
        assertEquals("s9", intent.getStringExtra("pb_room_session_id"));
        assertEquals(3, intent.getIntExtra("pb_room_version", 0));
        assertTrue(((VideoPlayerConfig) intent.getSerializableExtra("videoPlayerConfig")).isLandscape);

        // An empty session_id and a null clipedVersion both cause those extras to be left out.
        module().startPlayback("r1", "t1", JSON.parseObject("{\"session_id\":\"\",\"clipedVersion\":null}"));
        intent = started();
        assertFalse(intent.hasExtra("pb_room_session_id"));
        assertFalse(intent.hasExtra("pb_room_version"));

        // A null config omits the config extra entirely, but the room id and token are still sent.
        module().startPlayback("r1", "t1", null);
        intent = started();
        assertFalse(intent.hasExtra("videoPlayerConfig"));
        assertEquals("r1", intent.getStringExtra("pb_room_id"));
    }

    @Test
    public void mixedPlaybackAlwaysCarriesAConfig() {
        module().startMixedPlayback("m1", "mt");
        Intent intent = started();
        assertEquals(PBRoomActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("m1", intent.getStringExtra("pb_room_mixed_id"));
        assertEquals("mt", intent.getStringExtra("pb_room_mixed_token"));
        assertTrue(intent.getBooleanExtra("pb_room_is_mixed", false));
        // startMixedPlayback takes no config argument, yet the intent still carries a
        // VideoPlayerConfig.
        assertNotNull(intent.getSerializableExtra("videoPlayerConfig"));

        module().startMixedPlayback2("m1", "mt", JSON.parseObject("{\"userId\":\"u7\"}"));
        // startMixedPlayback2 parses its JSON into that config, so userId comes through.
        assertEquals("u7", ((VideoPlayerConfig) started().getSerializableExtra("videoPlayerConfig")).userId);
    }

    @Test
    public void withoutAnActivityContextNothingStarts() {
        Application app = RuntimeEnvironment.getApplication();
        VideoPlayerModule module = new VideoPlayerModule();
        // mUniSDKInstance is unset for this call. The later calls use an Application context, and
        // in both cases the test requires that no activity be recorded.
        module.startVideo(1L, "t", JSON.parseObject("{}"));
        module.mUniSDKInstance = new UniSDKInstance(app);
        module.startPlayback("r", "t", null);
        module.startMixedPlayback("m", "t");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
