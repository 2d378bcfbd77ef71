/*
 * Tracks which speaker tiles are shown and turns each change into ItemAction records for the main
 * video and the speak list. speakItems holds every shown tile with the presenter moved to its
 * front, and presenterItem marks that entry. The process methods change both while building the
 * actions, so the actions must be applied in the order they are returned.
 */
package com.baijiayun.liveuibase.speaklist;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.liveuibase.speaklist.item.RemoteItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the speakers in order (the presenter first, the others as they came) and tells where a tile
 * goes: the presenter to the main video, the others to the speak list at their index without it.
 */
public class ItemPositionHelper {
    public enum ActionType {
        ADD, REMOVE, FULLSCREEN
    }

    /**
     * value is the position the action refers to; FULLSCREEN always carries 0.
     */
    public static class ItemAction {
        public final ActionType action;
        public final SpeakItem speakItem;
        public final int value;

        public ItemAction(ActionType action, SpeakItem speakItem, int value) {
            this.action = action;
            this.speakItem = speakItem;
            this.value = value;
        }
    }

    private final List<SpeakItem> speakItems = new ArrayList<>();
    private SpeakItem presenterItem;

    public List<SpeakItem> getSpeakItems() {
        return speakItems;
    }

    public SpeakItem getSpeakItemByIdentity(String identity) {
        for (SpeakItem item : speakItems) {
            if (item.getIdentity().equals(identity)) return item;
        }
        return null;
    }

    /**
     * Matches on the user's number, so when one user has two streams the one added earlier wins;
     * returns null when nothing matches.
     */
    public SpeakItem getPlayableItemByUserNumber(String number) {
        for (SpeakItem item : speakItems) {
            if (item.getUser().getNumber().equals(number)) return item;
        }
        return null;
    }

    public void removeAllItem() {
        speakItems.clear();
        presenterItem = null;
    }

    /** A tile with audio or video (or kept alive, or the presenter's) is shown, one with neither is removed. */
    public List<ItemAction> processItemActions(SpeakItem item) {
        boolean playable = item.hasVideo() || item.hasAudio() || item.isKeepAlive();
        // Returns no actions for the presenter, whose slot only presenter changes move. It also
        // returns none when nothing changed, for example a listed item that still has video.
        if (item == presenterItem || playable == speakItems.contains(item)) return Collections.emptyList();
        List<ItemAction> actions = new ArrayList<>();
        if (!playable) {
            // The index is taken before removal, while the item still occupies it.
            actions.add(new ItemAction(ActionType.REMOVE, item, getListIndex(item)));
            speakItems.remove(item);
            return actions;
        }
        speakItems.add(item);
        actions.add(new ItemAction(ActionType.ADD, item, getListIndex(item)));
        // An external screen share with video also asks for full screen, right after its ADD.
        if (item instanceof RemoteItem && item.hasVideo()
                && ((RemoteItem) item).getMediaModel().getMediaSourceType() == LPConstants.MediaSourceType.ExtScreenShare) {
            actions.add(new ItemAction(ActionType.FULLSCREEN, item, 0));
        }
        return actions;
    }

    /** The old presenter leaves the main video (back to the list if it still plays), the new one takes it. */
    public List<ItemAction> processPresenterChangeItemActions(SpeakItem newPresenter) {
        List<ItemAction> actions = new ArrayList<>();
        SpeakItem old = presenterItem;
        if (old == newPresenter) return actions;
        // presenterItem is cleared first, so the old presenter's index below is its raw position.
        // Example: the list is [P, A] and the presenter changes from P to A. This gives REMOVE P 0
        // and ADD P 0, then A moves to the front, giving [A, P] and ADD A 0.
        presenterItem = null;
        if (old != null) {
            actions.add(new ItemAction(ActionType.REMOVE, old, 0));
            if (old.hasVideo() || old.hasAudio() || old.isKeepAlive()) {
                actions.add(new ItemAction(ActionType.ADD, old, getListIndex(old)));
            } else {
                speakItems.remove(old);
            }
        }
        if (newPresenter != null) {
            // Removing and then adding at 0 moves a listed item instead of duplicating it. The new
            // presenter enters speakItems even with no audio or video.
            speakItems.remove(newPresenter);
            speakItems.add(0, newPresenter);
            presenterItem = newPresenter;
            actions.add(new ItemAction(ActionType.ADD, newPresenter, 0));
        }
        return actions;
    }

    /** The own user made presenter gets the main video even before the camera is on. */
    public List<ItemAction> processUnActiveLocalPresenterItemActions(SpeakItem localItem) {
        return processPresenterChangeItemActions(localItem);
    }

    public List<ItemAction> processUserCloseAction(RemoteItem item) {
        // The flag is set even when no action follows, so a later RemoteItem.refreshPlayable keeps
        // the video off.
        item.setVideoClosedByUser(true);
        if (item == presenterItem || !speakItems.remove(item)) return Collections.emptyList();
        return Collections.singletonList(new ItemAction(ActionType.REMOVE, item, 0));
    }

    /** The index in the speak list of an item coming back from the main video or full screen; -1 appends. */
    public int getItemSwitchBackPosition(SpeakItem item) {
        return getListIndex(item);
    }

    /**
     * Raw index minus one when the presenter sits before the item. Example: with P as presenter in
     * [P, A, B], B gets 1; an unlisted item gets -1.
     */
    private int getListIndex(SpeakItem item) {
        int index = speakItems.indexOf(item);
        if (index == -1 || presenterItem == null) return index;
        int presenterIndex = speakItems.indexOf(presenterItem);
        return presenterIndex != -1 && presenterIndex < index ? index - 1 : index;
    }
}
