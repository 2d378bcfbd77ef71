/*
 * Adds nothing to MaterialDialog.Builder; its constructor only forwards the context.
 */
package com.baijiayun.liveuibase.widgets.dialog;

import android.content.Context;

import com.baijia.bjydialog.MaterialDialog;

/**
 * The dialog builder the room screens use.
 */
public class ThemeMaterialDialogBuilder extends MaterialDialog.Builder {
    public ThemeMaterialDialogBuilder(Context context) {
        super(context);
    }
}
