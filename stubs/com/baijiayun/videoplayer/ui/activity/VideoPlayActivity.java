// Stand-in for the player screen VideoPlayActivity: it shows the extras it was given.
package com.baijiayun.videoplayer.ui.activity;

public class VideoPlayActivity extends ExtrasActivity {
}
