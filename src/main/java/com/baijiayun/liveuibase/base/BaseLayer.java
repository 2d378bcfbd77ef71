/*
 * Has only the constructor that inflation uses, so it can be built from a layout but not from a
 * context alone.
 */
package com.baijiayun.liveuibase.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layer that windows are shown in.
 */
public class BaseLayer extends FrameLayout {
    public BaseLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
