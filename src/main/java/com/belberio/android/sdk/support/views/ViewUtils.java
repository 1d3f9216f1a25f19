/*
 * Static helpers for views: findView looks up a view in an activity by id and throws when it is
 * missing. The bind methods attach a click listener, an adapter or an editor-action listener to a
 * view. Each bind method does nothing and returns false when either argument is null, and returns
 * true once the listener or adapter is set.
 */
package com.belberio.android.sdk.support.views;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Helper class for views.
 */
public final class ViewUtils {

    /**
     * Throws NullPointerException instead of returning null, so callers can use the result without
     * checking it.
     */
    public static View findView(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) throw new NullPointerException("Don't find the view.");

        return view;
    }

    public static boolean bindClickListener(View view, View.OnClickListener onClickListener) {
        if (view == null || onClickListener == null) return false;

        view.setOnClickListener(onClickListener);

        return true;
    }

    public static <T extends Adapter> boolean bindAdapter(AdapterView<T> adapterView, T adapter) {
        if (adapterView == null || adapter == null) return false;

        adapterView.setAdapter(adapter);

        return true;
    }

    public static boolean bindEditorActionListener(TextView textView, TextView.OnEditorActionListener onEditorActionListener) {
        if (textView == null || onEditorActionListener == null) return false;

        textView.setOnEditorActionListener(onEditorActionListener);

        return true;
    }
}
