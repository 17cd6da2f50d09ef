/*
 * Shows the static help layout under the MORE activity type and raises the view level on entry.
 */
package com.pellafen.mobile.android.view.activity;

import android.os.Bundle;

import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.enums.ActivityType;

/**
 * Card help screen
 */
public class HelpActivity extends AbstractActivity {
    /**
     * Constructor
     */
    public HelpActivity() {
        super(ActivityType.MORE);
    }

    /*
     * (non-Javadoc)
     * @see com.pellafen.mobile.android.view.activity.AbstractActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setMainContentView(R.layout.help);
        settings.increaseViewLevel();
    }
}
