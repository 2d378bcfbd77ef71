// Stand-in for the maker's repackaged dialog library: the button a dialog callback was called for.
package com.baijia.bjydialog;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
