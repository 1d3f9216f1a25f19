package com.belberio.miniequalizer.pages;

import android.view.View;

/**
 * A screen of the main activity. The host shows one page at a time and tells it when it is shown
 * and hidden.
 */
public interface Page {

    View getView();

    void onShow();

    void onHide();

    /**
     * @return true when the page used the back press.
     */
    boolean onBackPressed();
}
