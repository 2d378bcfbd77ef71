// Stand-in screen for the player activities: it shows the extras it was started with.
package com.baijiayun.videoplayer.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baijiayun.videoplayer.ui.bean.VideoPlayerConfig;

public class ExtrasActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder(getClass().getSimpleName());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append('\n').append(key).append(" = ")
                        .append(value instanceof VideoPlayerConfig ? JSON.toJSONString(value) : value);
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
