/*
 * Gives a dialog fragment its layout, a QueryHelper over that layout and an init hook.
 * onCreateView inflates getLayoutId, wraps the view in $ and then calls init, so init can look up
 * views through $ but runs before onViewCreated. hideTitleBar and contentBackgroundColor act on
 * the dialog only when it exists and otherwise do nothing.
 */
package com.baijiayun.liveuibase.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment built from getLayoutId(). init runs when the view is inflated, before the
 * dialog takes it as content, so hideTitleBar may be called there.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected QueryHelper $;

    protected abstract int getLayoutId();

    protected abstract void init(Bundle savedInstanceState, Bundle arguments);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // $ is created before init, because init reads views through it.
        $ = new QueryHelper(view);
        // getArguments is null when no arguments were set, and init receives that null.
        init(savedInstanceState, getArguments());
        return view;
    }

    protected void hideTitleBar() {
        if (getDialog() != null) getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void contentBackgroundColor(int colorRes) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(requireContext(), colorRes)));
        }
    }

    public Context getContextReference() {
        // requireContext throws when the fragment is not attached, unlike getContext.
        return requireContext();
    }

    /**
     * Finds a view of the layout by id and acts on it.
     */
    public static class QueryHelper {
        private final View root;
        /**
         * Holds the view found by the last id call. It starts as the root, so actions taken before
         * any id call apply to the whole layout.
         */
        private View view;

        public QueryHelper(View root) {
            this.root = root;
            this.view = root;
        }

        public QueryHelper id(int id) {
            // The search covers only views under root, and a missing id leaves view null.
            view = root.findViewById(id);
            return this;
        }

        public View view() {
            return view;
        }

        public QueryHelper clicked(View.OnClickListener listener) {
            view.setOnClickListener(listener);
            return this;
        }

        public QueryHelper text(CharSequence text) {
            ((TextView) view).setText(text);
            return this;
        }

        public QueryHelper gone() {
            view.setVisibility(View.GONE);
            return this;
        }

        public QueryHelper visible() {
            view.setVisibility(View.VISIBLE);
            return this;
        }
    }
}
