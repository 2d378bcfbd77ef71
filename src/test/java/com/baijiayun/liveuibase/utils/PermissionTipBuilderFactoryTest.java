/*
 * Checks that createPermissionTipsView builds a tips view for the camera, microphone,
 * Bluetooth-connect and external-storage permissions, and rejects every other permission with
 * IllegalArgumentException. For each handled permission, the title string must sit in child 1 and
 * the message string in child 2. The view's orientation follows the configuration: vertical by
 * default, horizontal when Robolectric applies the land qualifier to one test through Config.
 */
package com.baijiayun.liveuibase.utils;

import android.Manifest;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.common.permission.PermissionTipsView;
import com.baijiayun.liveuibase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PermissionTipBuilderFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Resolves both string resources and compares them with the text of children 1 and 2. The
     * casts make the test fail if either position holds something other than a TextView; child 0
     * is not examined.
     */
    private void assertTips(String permission, int title, int message) {
        PermissionTipsView view = PermissionTipBuilderFactory.createPermissionTipsView(context, permission);
        assertEquals(context.getString(title), ((TextView) view.getChildAt(1)).getText().toString());
        assertEquals(context.getString(message), ((TextView) view.getChildAt(2)).getText().toString());
    }

    @Test
    public void eachHandledPermissionGetsItsTips() {
        assertTips(Manifest.permission.CAMERA, R.string.bjy_base_setting_type_camera, R.string.bjy_base_camera_permission_tips);
        assertTips(Manifest.permission.RECORD_AUDIO, R.string.bjy_base_setting_type_mic, R.string.bjy_base_mic_permission_tips);
        assertTips(Manifest.permission.BLUETOOTH_CONNECT, R.string.bjy_base_bluetooth, R.string.bjy_base_bluetooth_permission_tips);
        assertTips(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.bjy_base_external_storage,
                R.string.bjy_base_external_storage_permission_tips);
        // This runs with no qualifier, so it pins the default, portrait layout to a vertical
        // LinearLayout.
        assertEquals(LinearLayout.VERTICAL,
                PermissionTipBuilderFactory.createPermissionTipsView(context, Manifest.permission.CAMERA).getOrientation());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeBuildsTheTipsAcross() {
        assertEquals(LinearLayout.HORIZONTAL,
                PermissionTipBuilderFactory.createPermissionTipsView(context, Manifest.permission.CAMERA).getOrientation());
    }

    /**
     * The test passes only if the call throws. READ_CONTACTS is simply a permission outside the
     * four handled ones.
     */
    @Test(expected = IllegalArgumentException.class)
    public void anyOtherPermissionThrows() {
        PermissionTipBuilderFactory.createPermissionTipsView(context, Manifest.permission.READ_CONTACTS);
    }
}
