/*
 * Common view of a speaker tile, local or remote, as ItemPositionHelper sees it: identity, user
 * and media state.
 */
package com.baijiayun.liveuibase.speaklist;

import android.view.View;

import com.baijiayun.livecore.models.imodels.IUserModel;

public interface SpeakItem {
    SpeakItemType getItemType();

    View getView();

    String getIdentity();

    IUserModel getUser();

    boolean hasVideo();

    boolean hasAudio();

    boolean isKeepAlive();

    void notifyAwardChange(int count);
}
