/*
 * Fills the main video container with a centered white text while no speaker is in it.
 * replaceVideoSync detaches the previous main view, adds the text to fill the container and
 * registers this item as the router's main video item; onRemove takes the text out again.
 */
package com.baijiayun.liveuibase.speaklist;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.viewmodel.RouterViewModel;

import static com.baijiayun.liveuibase.utils.SwitchableUtilsKt.removeSwitchableFromParent;

/** Holds the main video slot while no speaker is in it. */
public class PlaceholderItem implements Switchable {
    private final ViewGroup container;
    private final RouterViewModel routerViewModel;
    private final TextView view;

    public PlaceholderItem(ViewGroup container, RouterViewModel routerViewModel) {
        this.container = container;
        this.routerViewModel = routerViewModel;
        view = new TextView(container.getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setText(R.string.bjy_base_main_placeholder);
    }

    public ViewGroup getContainer() {
        return container;
    }

    @Override
    public SwitchableType getSwitchableType() {
        return SwitchableType.MainItem;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public String getIdentity() {
        // Returns null, so callers tell the placeholder apart through isPlaceholderItem.
        return null;
    }

    @Override
    public boolean isPlaceholderItem() {
        return true;
    }

    @Override
    public void replaceVideoSync(Switchable oldMain) {
        // The old main view is detached first so the container holds only this text. The router is
        // updated last, once the view is in place.
        if (oldMain != null) removeSwitchableFromParent(oldMain);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        routerViewModel.setMainVideoItem(this);
    }

    @Override
    public void switchToMaxScreen() {
    }

    public void onRemove() {
        container.removeView(view);
    }
}
