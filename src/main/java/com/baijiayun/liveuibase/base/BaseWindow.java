/*
 * Holds a window's view and a destroyed flag. onDestroy only sets the flag and leaves the view and
 * its place in a layout untouched.
 */
package com.baijiayun.liveuibase.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view shown by LiveRoomActivity.showWindow in a layer of the room screen. The view is created
 * on first use by onCreateView.
 */
public abstract class BaseWindow {
    protected final Context context;
    private View view;
    private boolean destroyed;

    public BaseWindow(Context context) {
        this.context = context;
    }

    protected abstract View onCreateView(Context context);

    public View getView() {
        // The view is built on the first call and reused afterwards, so every caller sees the same
        // view.
        if (view == null) view = onCreateView(context);
        return view;
    }

    public ViewGroup getParentViewGroup() {
        // This is null until the view has been added to a layout.
        return (ViewGroup) getView().getParent();
    }

    /**
     * false keeps taps on the window from reaching the views behind it.
     */
    public void setAllowTouch(boolean allowTouch) {
        getView().setClickable(!allowTouch);
    }

    public void onDestroy() {
        destroyed = true;
    }

    public boolean isDestroy() {
        return destroyed;
    }
}
