package com.pellafen.mobile.android.view.activity;

import android.os.Bundle;

import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.enums.ActivityType;

/**
 * The Class AboutActivity is an activity displays about app information
 * to the users.
 */
public class AboutActivity extends AbstractActivity {

    /**
     * MORE selects the more-tab container layout, unless the vouchers tab is active, which forces
     * the voucher container.
     */
    public AboutActivity() {
        super(ActivityType.MORE);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setMainContentView(R.layout.about);
        settings.increaseViewLevel();
    }
}
