// Stand-in screen for the player and template activities: it shows the extras it was started with.
package com.baijiayun.videoplayer.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

public class ExtrasActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder(getClass().getName());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append('\n').append(key).append(" = ")
                        .append(value instanceof String || value instanceof Number || value instanceof Boolean ? value : JSON.toJSONString(value));
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
