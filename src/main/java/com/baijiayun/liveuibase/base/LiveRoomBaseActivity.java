package com.baijiayun.liveuibase.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common supertype of the live room screens.
 */
public class LiveRoomBaseActivity extends AppCompatActivity {
}
