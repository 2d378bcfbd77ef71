/*
 * Whether a switchable sits in the speak list or the main slot.
 */
package com.baijiayun.liveuibase.speaklist;

public enum SwitchableType {
    SpeakItem, MainItem
}
