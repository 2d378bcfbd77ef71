/*
 * Moves video tile views between parent view groups and records in the router view model which
 * tile holds the main video slot. replaceMainVideo looks up the target slot before it detaches
 * anything, because detaching the old main view clears the parent it would be found through.
 */
package com.baijiayun.liveuibase.utils

import android.view.ViewGroup
import com.baijiayun.liveuibase.speaklist.PlaceholderItem
import com.baijiayun.liveuibase.speaklist.SpeakItem
import com.baijiayun.liveuibase.speaklist.Switchable
import com.baijiayun.liveuibase.viewmodel.RouterViewModel

fun removeSwitchableFromParent(switchable: Switchable) {
    (switchable.view.parent as? ViewGroup)?.removeView(switchable.view)
}

fun hasParentView(switchable: Switchable): Boolean = switchable.view.parent != null

/** Puts [switchable] in the main video slot of [oldMain]; a speaker there goes back to the speak list. */
fun replaceMainVideo(switchable: Switchable, oldMain: Switchable?, routerViewModel: RouterViewModel) {
    // A placeholder names its slot directly, and any other tile gives its current parent. A null
    // or detached oldMain leaves slot null: the new view is then detached and not added anywhere,
    // but it is still recorded as the main item.
    val slot = if (oldMain is PlaceholderItem) oldMain.container else oldMain?.view?.parent as? ViewGroup
    // The identity check keeps a speaker from being sent back to the list when it is placed again
    // in its own slot.
    if (oldMain is SpeakItem && oldMain !== switchable) {
        removeSwitchableFromParent(oldMain)
        routerViewModel.switch2SpeakList.value = oldMain
    }
    removeSwitchableFromParent(switchable)
    slot?.addView(switchable.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    routerViewModel.setMainVideoItem(switchable)
}
