/*
 * Shown after SMS registration succeeds; its continue button returns to CardServicesActivity with
 * CLEAR_TOP, so the screens opened above that one are closed.
 */
package com.pellafen.mobile.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pellafen.mobile.android.R;

/**
 * Action activity, after successfully register SMS
 */
public class RegisterSmsConfirmationActivity extends AbstractActivity implements View.OnClickListener {
    /*
     * (non-Javadoc)
     * @see com.pellafen.mobile.android.view.activity.AbstractActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setMainContentView(R.layout.register_sms_confirmation);
        findViewById(R.id.rsc_continue).setOnClickListener(this);
        // Raises the view level on entry like the other sub-screens.
        settings.increaseViewLevel();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.rsc_continue) {
            final Intent intent = new Intent(getApplicationContext(), CardServicesActivity.class);
            // CLEAR_TOP reuses the CardServicesActivity already in the task and removes this
            // screen and any others above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
