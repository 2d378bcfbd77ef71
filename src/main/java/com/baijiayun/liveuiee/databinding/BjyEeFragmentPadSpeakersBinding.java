/*
 * Looks up two image views in a root that is already inflated. bind does no inflation and no
 * checks, so a field is null when the root lacks that id.
 */
package com.baijiayun.liveuiee.databinding;

import android.view.View;
import android.widget.ImageView;

import com.baijiayun.liveuiee.R;

/** View binding of layout bjy_ee_fragment_pad_speakers. */
public final class BjyEeFragmentPadSpeakersBinding {
    public final ImageView speaksSwitchIvClose;
    public final ImageView speaksSwitchIvOpen;

    private BjyEeFragmentPadSpeakersBinding(View root) {
        speaksSwitchIvClose = root.findViewById(R.id.speaks_switch_iv_close);
        speaksSwitchIvOpen = root.findViewById(R.id.speaks_switch_iv_open);
    }

    public static BjyEeFragmentPadSpeakersBinding bind(View rootView) {
        return new BjyEeFragmentPadSpeakersBinding(rootView);
    }
}
