// Stand-in for the player screen PBRoomActivity: it shows the extras it was given.
package com.baijiayun.videoplayer.ui.activity;

public class PBRoomActivity extends ExtrasActivity {
}
