/*
 * Drives CheckCardStatusTask end to end against StubServer and checks the fields of the response
 * it hands back. Each test goes through check(), which runs the task, catches its result in
 * onPostExecute and idles Host until that result arrives or 20 seconds pass. setUp resets Host
 * before every test. The network test stops the stub server and starts it again afterwards, so the
 * tests that follow still find it listening.
 */
package com.pellafen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pellafen.mobile.android.enums.ErrorType;
import com.pellafen.mobile.android.enums.ServiceResultType;
import com.pellafen.mobile.android.model.BalanceEnquiryAndStatusResponse;
import com.pellafen.mobile.android.service.CheckCardStatusTask;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * The app's calls to the web service, through CheckCardStatusTask as the card screens run it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    private static BalanceEnquiryAndStatusResponse check(String pan, String csc) throws Exception {
        // A one-element array lets the anonymous subclass store its result, since an inner class
        // can only capture effectively final locals.
        final BalanceEnquiryAndStatusResponse[] result = new BalanceEnquiryAndStatusResponse[1];
        new CheckCardStatusTask(Host.app(), pan, csc) {
            @Override
            protected void onPostExecute(BalanceEnquiryAndStatusResponse response) {
                result[0] = response;
            }
        }.execute();
        // A non-null result is the only sign that the task is done, so a task that delivers null
        // cannot be told apart from one still running.
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        }, 20000);
        return result[0];
    }

    @Test
    public void goodCardGivesItsStatusAndBalance() throws Exception {
        BalanceEnquiryAndStatusResponse response = check("6338450100000000012", "123");
        assertNull(response.getErrorCode());
        assertEquals(ServiceResultType.SUCCESSFUL, response.getResultCode());
        assertEquals("ACTIVE", response.getCardStatus());
        assertEquals(2550, response.getAvailableBalance());
        assertEquals("GBP", response.getCurrencyCode());
        // A second card shows that the status comes from the card data and not from a fixed reply.
        assertEquals("IN_STOCK", check("6338450100000000038", "345").getCardStatus());
    }

    @Test
    public void wrongSecurityCodeStopsAtTheBalanceCheck() throws Exception {
        // Only the security code differs from the good card, so the failure and the missing status
        // come from that code alone.
        BalanceEnquiryAndStatusResponse response = check("6338450100000000012", "124");
        assertEquals(ServiceResultType.FAILED_INVALID_CARD_DETAILS, response.getResultCode());
        assertNull(response.getCardStatus());
    }

    @Test
    public void nothingListeningGivesANetworkError() throws Exception {
        StubServer.stop();
        try {
            BalanceEnquiryAndStatusResponse response = check("6338450100000000012", "123");
            assertEquals(ErrorType.BAD_NETWORK, response.getErrorCode());
            // The message must equal the app's own string resource, not some text from the
            // exception.
            assertEquals(Host.app().getString(R.string.msg_bad_network), response.getErrorMessage());
        } finally {
            // This runs in finally so that a failed assertion still leaves a listening server for
            // later tests; stop() clears the started flag, so start() binds the port again.
            StubServer.start();
        }
    }
}
