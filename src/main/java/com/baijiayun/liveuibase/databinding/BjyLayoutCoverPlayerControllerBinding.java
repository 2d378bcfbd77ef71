/*
 * Gives typed access to the playback controls of a cover player layout: play state and zoom icons,
 * the seek bar, and the current and total time labels. bind wraps an inflated root, and the
 * private constructor fills every field once by id lookup.
 */
package com.baijiayun.liveuibase.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baijiayun.liveuibase.R;

/** View binding of layout bjy_layout_cover_player_controller. */
public final class BjyLayoutCoverPlayerControllerBinding {
    public final ImageView coverPlayerControllerImageViewPlayState;
    public final ImageView coverPlayerControllerImageViewPlayZoom;
    public final SeekBar coverPlayerControllerSeekBar;
    public final TextView coverPlayerControllerTextViewCurrTime;
    public final TextView coverPlayerControllerTextViewTotalTime;

    /**
     * A missing id gives a null field instead of an error, so the problem only shows when that
     * control is used.
     */
    private BjyLayoutCoverPlayerControllerBinding(View root) {
        coverPlayerControllerImageViewPlayState = root.findViewById(R.id.cover_player_controller_image_view_play_state);
        coverPlayerControllerImageViewPlayZoom = root.findViewById(R.id.cover_player_controller_image_view_play_zoom);
        coverPlayerControllerSeekBar = root.findViewById(R.id.cover_player_controller_seek_bar);
        coverPlayerControllerTextViewCurrTime = root.findViewById(R.id.cover_player_controller_text_view_curr_time);
        coverPlayerControllerTextViewTotalTime = root.findViewById(R.id.cover_player_controller_text_view_total_time);
    }

    public static BjyLayoutCoverPlayerControllerBinding bind(View rootView) {
        return new BjyLayoutCoverPlayerControllerBinding(rootView);
    }
}
