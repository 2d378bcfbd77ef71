/*
 * Checks that each template-start method of LiveUiModule starts the right room activity from the
 * Activity held by mUniSDKInstance. Each method takes either a join code and nickname or a room
 * id, sign and JSON user, and the enter-room model serialized into the started intent must match
 * them. When mUniSDKInstance is absent or wraps an Application, nothing is started. The tests also
 * pin how parseUserModel maps JSON keys and type numbers onto LPUserModel, keeping the model's
 * defaults for keys that are missing.
 */
package com.baijiayun.uniplugin.liveui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.baijiayun.groupclassui.InteractiveClassUI;
import com.baijiayun.live.ui.LiveSDKWithUI;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.liveshow.ui.LiveShowActivity;
import com.baijiayun.liveuibase.base.LiveRoomActivity;
import com.baijiayun.liveuiee.LiveEERoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveUiModuleTest {
    /**
     * Type 1 is expected to map to Teacher. The other tests show 2 mapping to Assistant and 0 to
     * Student.
     */
    private static final String USER = "{\"name\":\"Ann\",\"number\":\"7\",\"type\":1,\"avatar\":\"a.png\",\"groupId\":2}";
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private LiveUiModule module() {
        LiveUiModule module = new LiveUiModule();
        // The module launches through the context of this instance, so it has to wrap the host
        // activity for intents to be recorded.
        module.mUniSDKInstance = new UniSDKInstance(host);
        return module;
    }

    /**
     * getNextStartedActivity consumes the intent, so consecutive calls check consecutive launches
     * in order.
     */
    private Intent started(Class<?> activity) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertCode(LPJoinCodeEnterRoomModel model) {
        assertEquals("c0de", model.code);
        assertEquals("Bob", model.nickName);
    }

    private static void assertSign(LPSignEnterRoomModel model) {
        assertEquals(1001L, model.roomId);
        assertEquals("sig", model.sign);
        assertEquals("Ann", model.user.name);
        assertEquals(LPConstants.LPUserType.Teacher, model.user.type);
    }

    @Test
    public void liveSellTemplateOpensTheLiveShowRoom() {
        module().startLiveSellTemplateWithCode("c0de", "Bob");
        assertCode((LPJoinCodeEnterRoomModel) started(LiveShowActivity.class)
                .getSerializableExtra(LiveRoomActivity.EXTRA_JOIN_CODE_MODEL));
        module().startLiveSellTemplateWithSign(1001L, "sig", JSON.parseObject(USER));
        assertSign((LPSignEnterRoomModel) started(LiveShowActivity.class).getSerializableExtra(LiveRoomActivity.EXTRA_SIGN_MODEL));
    }

    @Test
    public void eeTemplateOpensTheEERoom() {
        module().startLiveEETemplateWithCode("c0de", "Bob");
        assertCode((LPJoinCodeEnterRoomModel) started(LiveEERoomActivity.class)
                .getSerializableExtra(LiveRoomActivity.EXTRA_JOIN_CODE_MODEL));
        module().startLiveEETemplateWithSign(1001L, "sig", JSON.parseObject(USER));
        assertSign((LPSignEnterRoomModel) started(LiveEERoomActivity.class).getSerializableExtra(LiveRoomActivity.EXTRA_SIGN_MODEL));
    }

    @Test
    public void tripleAndProfessionalTemplatesOpenTheirScreens() {
        module().startLiveTripleTemplateWithCode("c0de", "Bob");
        assertCode((LPJoinCodeEnterRoomModel) started(LiveSDKWithUI.RoomActivity.class).getSerializableExtra("enterRoomModel"));
        module().startLiveTripleTemplateWithSign(1001L, "sig", JSON.parseObject(USER));
        assertSign((LPSignEnterRoomModel) started(LiveSDKWithUI.RoomActivity.class).getSerializableExtra("enterRoomModel"));
        module().startProfessionalLiveTemplateWithCode("c0de", "Bob");
        assertCode((LPJoinCodeEnterRoomModel) started(InteractiveClassUI.RoomActivity.class).getSerializableExtra("enterRoomModel"));
        module().startProfessionalLiveTemplateWithSign(1001L, "sig", JSON.parseObject(USER));
        assertSign((LPSignEnterRoomModel) started(InteractiveClassUI.RoomActivity.class).getSerializableExtra("enterRoomModel"));
    }

    @Test
    public void withoutAnActivityContextNothingStarts() {
        Application app = RuntimeEnvironment.getApplication();
        LiveUiModule module = new LiveUiModule();
        // mUniSDKInstance is still unset here. The test passes only if these calls return without
        // throwing and the application records no started activity.
        module.startLiveSellTemplateWithCode("c0de", "Bob");
        module.mUniSDKInstance = new UniSDKInstance(app);
        module.startLiveEETemplateWithCode("c0de", "Bob");
        module.startProfessionalLiveTemplateWithSign(1L, "sig", JSON.parseObject(USER));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void parseUserModelKeepsDefaultsForMissingKeys() {
        LPUserModel full = new LiveUiModule().parseUserModel(JSON.parseObject(USER));
        assertEquals("7", full.number);
        assertEquals("a.png", full.avatar);
        assertEquals(2, full.groupId);
        // name and type are present, so they are mapped, while number, avatar and groupId must
        // equal a fresh LPUserModel's values.
        LPUserModel partial = new LiveUiModule().parseUserModel(JSON.parseObject("{\"name\":\"Cy\",\"type\":2}"));
        LPUserModel defaults = new LPUserModel();
        assertEquals("Cy", partial.name);
        assertEquals(LPConstants.LPUserType.Assistant, partial.type);
        assertEquals(defaults.number, partial.number);
        assertEquals(defaults.avatar, partial.avatar);
        assertEquals(defaults.groupId, partial.groupId);
        // Type 0 maps to Student.
        assertEquals(LPConstants.LPUserType.Student,
                new LiveUiModule().parseUserModel(JSON.parseObject("{\"type\":0}")).type);
    }
}
