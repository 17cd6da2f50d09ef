/*
 * Shows the CSC prompt dialog layout as a plain Activity, without the AbstractActivity setup or
 * view-level changes the other screens make.
 */
package com.pellafen.mobile.android.view.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pellafen.mobile.android.R;

/**
 * Card CSC prompt dialog
 */
public class CscPromptActivity extends Activity {
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csc_prompt_dialog);
    }
}
