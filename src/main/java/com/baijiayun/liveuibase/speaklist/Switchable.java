/*
 * Something that can take the main video slot or go full screen, placeholders included.
 */
package com.baijiayun.liveuibase.speaklist;

import android.view.View;

public interface Switchable {
    SwitchableType getSwitchableType();

    View getView();

    String getIdentity();

    boolean isPlaceholderItem();

    void replaceVideoSync(Switchable oldMain);

    void switchToMaxScreen();
}
