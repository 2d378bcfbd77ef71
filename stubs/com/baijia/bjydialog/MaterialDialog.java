// Stand-in for the maker's repackaged dialog library: a builder that hands on to androidx AlertDialog.
package com.baijia.bjydialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private final Builder builder;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setTitle(builder.title);
        setMessage(builder.content);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        button(BUTTON_POSITIVE, builder.positiveText, builder.onPositive, DialogAction.POSITIVE);
        button(BUTTON_NEGATIVE, builder.negativeText, builder.onNegative, DialogAction.NEGATIVE);
        button(BUTTON_NEUTRAL, builder.neutralText, builder.onNeutral, DialogAction.NEUTRAL);
    }

    private void button(int which, CharSequence text, SingleButtonCallback callback, DialogAction action) {
        if (text == null) return;
        setButton(which, text, (dialog, w) -> {
            if (callback != null) callback.onClick(this, action);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        color(findViewById(android.R.id.message), builder.contentColor);
        color(getButton(BUTTON_POSITIVE), builder.positiveColor);
        color(getButton(BUTTON_NEGATIVE), builder.negativeColor);
        color(getButton(BUTTON_NEUTRAL), builder.neutralColor);
    }

    private static void color(TextView view, Integer color) {
        if (view != null && color != null) view.setTextColor(color);
    }

    public static class Builder {
        protected final Context context;
        CharSequence title, content, positiveText, negativeText, neutralText;
        Integer contentColor, positiveColor, negativeColor, neutralColor;
        SingleButtonCallback onPositive, onNegative, onNeutral;
        boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        private int res(int colorRes) {
            return ContextCompat.getColor(context, colorRes);
        }

        public Builder title(CharSequence title) { this.title = title; return this; }
        public Builder content(CharSequence content) { this.content = content; return this; }
        public Builder contentColorRes(int colorRes) { contentColor = res(colorRes); return this; }
        public Builder positiveText(CharSequence text) { positiveText = text; return this; }
        public Builder positiveText(int textRes) { return positiveText(context.getText(textRes)); }
        public Builder positiveColor(int color) { positiveColor = color; return this; }
        public Builder positiveColorRes(int colorRes) { return positiveColor(res(colorRes)); }
        public Builder negativeText(CharSequence text) { negativeText = text; return this; }
        public Builder negativeText(int textRes) { return negativeText(context.getText(textRes)); }
        public Builder negativeColor(int color) { negativeColor = color; return this; }
        public Builder negativeColorRes(int colorRes) { return negativeColor(res(colorRes)); }
        public Builder neutralText(CharSequence text) { neutralText = text; return this; }
        public Builder neutralColorRes(int colorRes) { neutralColor = res(colorRes); return this; }
        public Builder onPositive(SingleButtonCallback callback) { onPositive = callback; return this; }
        public Builder onNegative(SingleButtonCallback callback) { onNegative = callback; return this; }
        public Builder onNeutral(SingleButtonCallback callback) { onNeutral = callback; return this; }
        public Builder canceledOnTouchOutside(boolean canceled) { canceledOnTouchOutside = canceled; return this; }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
