/*
 * Maps the views of the video tile layout to typed fields, so tile code reaches them without its
 * own lookups. bind wraps an already inflated root, and the private constructor looks every view
 * up once by id. The fields never change for the binding's life.
 */
package com.baijiayun.liveuibase.databinding;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.liveuibase.R;

/** View binding of layout bjy_base_layout_item_video. */
public final class BjyBaseLayoutItemVideoBinding {
    public final FrameLayout itemLocalSpeakerAvatarContainer;
    public final TextView itemLocalSpeakerName;
    public final TextView itemSpeakSpeakerLoadingTip;
    public final LinearLayout itemSpeakSpeakerLoadingContainer;
    public final ImageView itemSpeakSpeakerLoadingImg;
    public final ImageView itemAwardIcon;
    public final LinearLayout itemAwardContainer;
    public final TextView itemAwardCount;
    /**
     * A ViewStub has no content until it is inflated, and inflating replaces the stub in the
     * hierarchy, so this field keeps pointing at the stub and not at the inflated cover.
     */
    public final ViewStub coverViewStub;
    public final LinearLayout itemStatusPlaceholderLl;
    public final TextView itemStatusPlaceholderTv;
    public final ImageView itemStatusPlaceholderIv;
    public final TextView itemCdnResolution;

    /**
     * Each lookup searches the root's hierarchy. An id that is absent from the inflated layout
     * leaves its field null instead of failing here.
     */
    private BjyBaseLayoutItemVideoBinding(View root) {
        itemLocalSpeakerAvatarContainer = root.findViewById(R.id.item_local_speaker_avatar_container);
        itemLocalSpeakerName = root.findViewById(R.id.item_local_speaker_name);
        itemSpeakSpeakerLoadingTip = root.findViewById(R.id.item_speak_speaker_loading_tip);
        itemSpeakSpeakerLoadingContainer = root.findViewById(R.id.item_speak_speaker_loading_container);
        itemSpeakSpeakerLoadingImg = root.findViewById(R.id.item_speak_speaker_loading_img);
        itemAwardIcon = root.findViewById(R.id.item_award_icon);
        itemAwardContainer = root.findViewById(R.id.item_award_container);
        itemAwardCount = root.findViewById(R.id.item_award_count);
        coverViewStub = root.findViewById(R.id.cover_view_stub);
        itemStatusPlaceholderLl = root.findViewById(R.id.item_status_placeholder_ll);
        itemStatusPlaceholderTv = root.findViewById(R.id.item_status_placeholder_tv);
        itemStatusPlaceholderIv = root.findViewById(R.id.item_status_placeholder_iv);
        itemCdnResolution = root.findViewById(R.id.item_cdn_resolution);
    }

    /**
     * Builds a new binding on every call with no caching, so a caller keeps the result instead of
     * binding the same root again.
     */
    public static BjyBaseLayoutItemVideoBinding bind(View rootView) {
        return new BjyBaseLayoutItemVideoBinding(rootView);
    }
}
