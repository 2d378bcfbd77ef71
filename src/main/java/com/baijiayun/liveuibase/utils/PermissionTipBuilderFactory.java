/*
 * Builds the tip view shown for one of four Android permissions: camera, microphone, Bluetooth
 * connect or external-storage write. The public method picks a private helper by permission
 * string, and each helper fills the same builder with that permission's icon, title and message
 * from the context's resources. Each helper also passes a flag to the builder that depends on
 * whether the context is currently in landscape.
 */
package com.baijiayun.liveuibase.utils;

import android.Manifest;
import android.content.Context;

import com.baijiahulian.common.permission.PermissionTipsView;
import com.baijiayun.liveuibase.R;

public class PermissionTipBuilderFactory {

    /**
     * Dispatches on the exact permission string, so it must equal one of the four Manifest
     * constants; a null permission throws NullPointerException at the switch.
     */
    public static PermissionTipsView createPermissionTipsView(Context context, String permission) {
        switch (permission) {
            case Manifest.permission.CAMERA:
                return createCameraPermissionTipsView(context);

            case Manifest.permission.RECORD_AUDIO:
                return createMicPermissionTipsView(context);

            case Manifest.permission.BLUETOOTH_CONNECT:
                return createBluetoothPermissionTipsView(context);

            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return createExternalStoragePermissionTipsView(context);

            // Any other permission, for example Manifest.permission.READ_CONTACTS, throws instead
            // of returning null, so callers never get a missing view.
            default:
            throw new IllegalArgumentException("Invalid dialog type: " + permission);
        }
    }

    /**
     * Camera tip: the orientation argument is the negation of UtilsKt.isOrientationLandscape, so
     * it is true while the context is in portrait and false in landscape; the other helpers
     * compute it the same way.
     */
    private static PermissionTipsView createCameraPermissionTipsView(Context context){
        return new PermissionTipsView.Builder(context)
                .setIcon(R.drawable.bjy_base_permission_camera)
                .setTitle(context.getResources().getString(R.string.bjy_base_setting_type_camera))
                .setMessage(context.getResources().getString(R.string.bjy_base_camera_permission_tips))
                .setOrientation(!UtilsKt.isOrientationLandscape(context))
                .build();

    }

    /**
     * Microphone tip, used for RECORD_AUDIO; it differs from the camera helper only in its icon
     * and string resources.
     */
    private static PermissionTipsView createMicPermissionTipsView(Context context){
        return new PermissionTipsView.Builder(context)
                .setIcon(R.drawable.bjy_base_permission_mic)
                .setTitle(context.getResources().getString(R.string.bjy_base_setting_type_mic))
                .setMessage(context.getResources().getString(R.string.bjy_base_mic_permission_tips))
                .setOrientation(!UtilsKt.isOrientationLandscape(context))
                .build();
    }

    /**
     * Bluetooth tip for BLUETOOTH_CONNECT, built from its own drawable and two strings.
     */
    private static PermissionTipsView createBluetoothPermissionTipsView(Context context){
        return new PermissionTipsView.Builder(context)
                .setIcon(R.drawable.bjy_base_permission_bluetooth)
                .setTitle(context.getResources().getString(R.string.bjy_base_bluetooth))
                .setMessage(context.getResources().getString(R.string.bjy_base_bluetooth_permission_tips))
                .setOrientation(!UtilsKt.isOrientationLandscape(context))
                .build();
    }
    /**
     * Tip for WRITE_EXTERNAL_STORAGE; it reads the orientation at build time, so a view built
     * before a rotation keeps the old flag.
     */
    private static PermissionTipsView createExternalStoragePermissionTipsView(Context context){
        return new PermissionTipsView.Builder(context)
                .setIcon(R.drawable.bjy_base_permission_write_external_storage)
                .setTitle(context.getResources().getString(R.string.bjy_base_external_storage))
                .setMessage(context.getResources().getString(R.string.bjy_base_external_storage_permission_tips))
                .setOrientation(!UtilsKt.isOrientationLandscape(context))
                .build();
    }
}
