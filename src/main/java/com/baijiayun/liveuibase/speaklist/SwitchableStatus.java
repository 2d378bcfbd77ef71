/*
 * Where a tile shows: the speak list, the main video or full screen.
 */
package com.baijiayun.liveuibase.speaklist;

public enum SwitchableStatus {
    SpeakList, MainVideo, MaxScreen
}
