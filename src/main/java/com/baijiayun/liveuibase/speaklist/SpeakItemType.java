/*
 * Tile roles: the presenter, the own recorded user, or a played remote stream.
 */
package com.baijiayun.liveuibase.speaklist;

public enum SpeakItemType {
    Presenter, Record, Play
}
