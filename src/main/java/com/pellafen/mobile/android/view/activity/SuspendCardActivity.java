package com.pellafen.mobile.android.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pellafen.mobile.android.R;

/**
 * Places a call to the card suspension number and reopens this screen when that call hangs up.
 */
public class SuspendCardActivity extends AbstractActivity implements View.OnClickListener {
    
    private transient PhoneStateListener phoStaListener;
    
    private transient TelephonyManager telManager;

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        
        setMainContentView(R.layout.suspend_card);
        
        TextView suspendCardIntro = (TextView) findViewById(R.id.suc_intro);
        suspendCardIntro.setText(Html.fromHtml(getString(R.string.suc_intro)));
        
        findViewById(R.id.suc_call).setOnClickListener(this);
        
        // Phone state listener, registered when the call is placed
        phoStaListener = new CallEndedListener();
        telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        
        settings.increaseViewLevel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A call that never went off-hook leaves the listener registered; it goes with the screen.
        telManager.listen(phoStaListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.suc_call) {
            // Start listening for call state changes
            telManager.listen(phoStaListener, PhoneStateListener.LISTEN_CALL_STATE);
            // Place the call
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.suc_phone_number))));
        }
    }
    
    /**
     * Listens to the call state.
     * This will capture the hang up event of a call, and bring this screen back.
     *
     */
    private class CallEndedListener extends PhoneStateListener {
        /**
         * Set on off-hook, so an idle report that comes before the call has started is ignored.
         */
        private transient boolean called = false;
        
        @Override
        public void onCallStateChanged(final int state, final String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                called = true;
            }
            
            if (called && state == TelephonyManager.CALL_STATE_IDLE) {
                called = false;
                
                // Unregistered so later calls do not reopen this screen.
                telManager.listen(this, PhoneStateListener.LISTEN_NONE);
                // Brings this screen back to the front.
                startActivity(new Intent(getApplicationContext(),
                        SuspendCardActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        }
    }
}
