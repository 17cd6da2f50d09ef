package com.pellafen.mobile.android.view.activity;

/**
 * The Interface AsyncActivity is an interface which consists of methods for
 * asynchronous tasks.
 */
public interface AsyncActivity {

    /**
     * Dismiss progress dialog.
     */
    void dismissProgressDialog();

    /**
     * Show loading progress dialog.
     */
    void showLoadingProgressDialog();

    /**
     * Shows a reusable progress dialog with this message until dismissProgressDialog.
     */
    void showProgressDialog(CharSequence message);
}
