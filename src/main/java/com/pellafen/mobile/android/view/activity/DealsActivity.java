/*
 * Shows the deals screen under the MORE activity type and, when its button is tapped, hands the
 * deal URL from string resources to whichever app handles an ACTION_VIEW intent.
 */
package com.pellafen.mobile.android.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.enums.ActivityType;

/**
 * Card deals screen
 */
public class DealsActivity extends AbstractActivity {
    /**
     * Constructor
     */
    public DealsActivity() {
        // MORE ties this screen to the same activity type as the help screen.
        super(ActivityType.MORE);
    }

    /*
     * (non-Javadoc)
     * @see com.pellafen.mobile.android.view.activity.AbstractActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setMainContentView(R.layout.deals);
        findViewById(R.id.deal_see_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The link opens outside the app through an implicit view intent; the URL is read
                // from resources on each tap.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.deal_url))));
            }
        });
        // Raises the view level like the other screens opened from the home view.
        settings.increaseViewLevel();
    }
}
