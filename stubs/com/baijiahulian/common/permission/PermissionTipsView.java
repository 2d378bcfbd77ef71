// Stand-in for the maker's permission tips view: a plain view showing the icon, title and message it was given.
package com.baijiahulian.common.permission;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PermissionTipsView extends LinearLayout {
    public PermissionTipsView(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private int icon;
        private String title;
        private String message;
        private boolean portrait;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOrientation(boolean portrait) {
            this.portrait = portrait;
            return this;
        }

        public PermissionTipsView build() {
            PermissionTipsView view = new PermissionTipsView(context);
            view.setOrientation(portrait ? VERTICAL : HORIZONTAL);
            ImageView iconView = new ImageView(context);
            iconView.setImageResource(icon);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            view.addView(iconView);
            view.addView(titleView);
            view.addView(messageView);
            return view;
        }
    }
}
