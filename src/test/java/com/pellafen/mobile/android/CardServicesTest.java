/*
 * Robolectric tests driving the card-service screens against the app's web-service client: balance
 * and statement display, SMS alert registration and its input rules, and the suspend call. Each
 * test sets the session card through PGSettings, then starts the screen with Host. setUp calls
 * Host.reset, adds an interceptor to HttpsHelper's RestTemplate that records each posted body in
 * sent, and selects the cards tab. Waits for replies pass a condition and a 15000 limit to
 * Host.idleUntil.
 */
package com.pellafen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pellafen.mobile.android.model.Card;
import com.pellafen.mobile.android.util.PGSettings;
import com.pellafen.mobile.android.view.activity.CardServicesActivity;
import com.pellafen.mobile.android.view.activity.RegisterSmsConfirmationActivity;
import com.pellafen.mobile.android.view.activity.RegisterSmsDataEntryActivity;
import com.pellafen.mobile.android.view.activity.RegisterSmsTermsActivity;
import com.pellafen.mobile.android.view.activity.SuspendCardActivity;
import com.pellafen.mobile.android.view.activity.ViewBalanceActivity;
import com.pellafen.mobile.android.wsclient.HttpsHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.RestTemplate;

/** Card services: view balance, SMS alerts and suspend card. */
@RunWith(RobolectricTestRunner.class)
public class CardServicesTest {

    /** The XML bodies the app posted to the web service, in order. */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // Record what the app sends, on the app's own client.
        Field f = HttpsHelper.class.getDeclaredField("restTemplate");
        // restTemplate is private, so setAccessible is needed to reach the instance getInstance
        // returns for the app.
        f.setAccessible(true);
        ((RestTemplate) f.get(HttpsHelper.getInstance(Host.app()))).setInterceptors(
                Collections.<ClientHttpRequestInterceptor>singletonList(new ClientHttpRequestInterceptor() {
                    // Records the body and then passes the request on unchanged, so the screens
                    // still get the service's replies.
                    public ClientHttpResponse intercept(HttpRequest r, byte[] body, ClientHttpRequestExecution e)
                            throws IOException {
                        // Decoded as UTF-8. sent is a synchronized list because the interceptor
                        // may run off the test thread.
                        sent.add(new String(body, "UTF-8"));
                        return e.execute(r, body);
                    }
                }));
        // Stored in the shared settings before any screen opens, so screens that read the active
        // tab see the cards tab.
        PGSettings.getInstance(Host.app()).setActiveTabId(R.id.tab_cards);
    }

    /** Chooses the session card and opens a card service as CardServicesActivity does. */
    private static <T extends Activity> T open(Class<T> screen, String pan, String csc) throws Exception {
        // Only the number and security code are set; rowId stays 0 and encryptedPan stays null.
        Card card = new Card();
        card.setCardNumber(pan);
        card.setCsc(csc);
        // Set before the start call, so the card is already in place when the screen is created.
        PGSettings.getInstance(Host.app()).setCardDetails(card);
        return Host.open(new Intent(Host.app(), screen));
    }

    private static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    private static String error(Activity a, int id) {
        CharSequence e = text(a, id).getError();
        // Null when the field carries no error, so a clean field can be checked with assertNull.
        return e == null ? null : e.toString();
    }

    private static String string(int id) {
        return Host.app().getString(id);
    }

    private static void waitForToast() throws Exception {
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Any toast ends the wait. The callers reset ShadowToast between cases, so an old
                // toast cannot end a later wait early.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }, 15000);
    }

    /** Waits for the statement, then gives the texts of the header and each row, a line each. */
    private static String balanceShown(ViewBalanceActivity a) throws Exception {
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A non-null adapter is taken as the sign that the screen has finished loading.
                return list.getAdapter() != null;
            }
        }, 15000);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row view is built fresh with no convertView, then its texts are collected depth
            // first.
            texts(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) {
            // Each text ends with a newline. Children are visited in order, so the output reads
            // like the screen from top to bottom.
            out.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Types into a focused field a key at a time, as the user would. */
    private static void type(TextView field, String keys) {
        field.requestFocus();
        // Cleared, then filled one character at a time so input filters see single keystrokes.
        // Typing 071234567890 this way stops at 07123456789.
        field.setText("");
        for (char c : keys.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    @Test
    public void viewBalanceShowsBalanceInItsCurrencyAndStatementRows() throws Exception {
        String screen = balanceShown(open(ViewBalanceActivity.class, "6338450100000000012", "123"));
        // The lines follow the order in which texts visits views: the header label and amount,
        // then for each row the date, retailer or type, and signed amount.
        assertTrue(screen, screen.contains("Your balance\n£25.50\n"));
        assertTrue(screen, screen.contains("2026-12-10\nCanal Leisure\n-£5.00\n"));
        assertTrue(screen, screen.contains("2026-11-30\nHilltop Fashion\n-£12.50\n"));
        // No retailer: the row shows the transaction type.
        assertTrue(screen, screen.contains("2026-11-01\nLOAD\n£50.00\n"));
        // No toast means neither enquiry failed.
        assertNull(ShadowToast.getTextOfLatestToast());

        // A second card whose replies are in euros, checking that the symbol follows the reply's
        // currency.
        screen = balanceShown(open(ViewBalanceActivity.class, "6338450100000000020", "234"));
        assertTrue(screen, screen.contains("Your balance\n€100.00\n"));
        assertTrue(screen, screen.contains("2026-12-01\nLOAD\n€100.00\n"));
    }

    @Test
    public void failedEnquiriesShowTheErrorToast() throws Exception {
        // Unknown card: the balance enquiry fails, so neither balance nor statement is shown.
        ViewBalanceActivity a = open(ViewBalanceActivity.class, "6338450100000000099", "123");
        waitForToast();
        assertEquals(string(R.string.view_balance_error), ShadowToast.getTextOfLatestToast());
        // The amount stays empty because the balance enquiry itself failed.
        assertEquals("", text(a, R.id.tevViewBalanceAmount).getText().toString());
        // Cleared so that the next waitForToast needs a new toast and does not return at once on
        // this one.
        ShadowToast.reset();

        // Wrong security code: the balance is shown, the statement enquiry fails.
        a = open(ViewBalanceActivity.class, "6338450100000000012", "999");
        waitForToast();
        assertEquals(string(R.string.view_balance_error), ShadowToast.getTextOfLatestToast());
        assertEquals("£25.50", text(a, R.id.tevViewBalanceAmount).getText().toString());
        // A count of 1 means no statement rows were added under the header.
        assertEquals(1, ((ListView) a.findViewById(android.R.id.list)).getCount()); // the header only
    }

    /** Fills the data entry screen, continues, and returns the intent for the terms. */
    private Intent enter(String mobile, String threshold) throws Exception {
        RegisterSmsDataEntryActivity entry = open(RegisterSmsDataEntryActivity.class, "6338450100000000012", "123");
        // Masked to the last four digits and 19 characters in all, 15 of them X.
        assertEquals("XXXXXXXXXXXXXXX0012", text(entry, R.id.rse_card_number).getText().toString());
        text(entry, R.id.rse_mobile_number).setText(mobile);
        if (threshold != null) {
            // Choosing the threshold alert reveals the amount field before it is filled.
            entry.findViewById(R.id.rse_alert_type_threshold).performClick();
            text(entry, R.id.rse_threshold_amount).setText(threshold);
        }
        entry.findViewById(R.id.rse_continue).performClick();
        // The intent the continue button started, returned unopened so that callers can check or
        // alter its extras.
        return Host.nextStarted();
    }

    /** Agrees to the terms, registers, and returns the body sent. */
    private String register(Intent terms) throws Exception {
        RegisterSmsTermsActivity t = Host.open(terms);
        t.findViewById(R.id.rst_checkbox).performClick();
        // The checkbox is ticked first; without it the register button only sets an error.
        t.findViewById(R.id.rst_register).performClick();
        Intent next = Host.nextStarted();
        assertEquals(RegisterSmsConfirmationActivity.class.getName(), next.getComponent().getClassName());
        RegisterSmsConfirmationActivity done = Host.open(next);
        done.findViewById(R.id.rsc_continue).performClick();
        Intent back = Host.nextStarted();
        assertEquals(CardServicesActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP returns to the existing card services screen and removes the SMS screens above
        // it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The registration is the latest post, so it is the last recorded body.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void registersBalanceAlertAndThresholdAlert() throws Exception {
        Intent terms = enter("07123456789", null);
        assertEquals(RegisterSmsTermsActivity.class.getName(), terms.getComponent().getClassName());
        // The leading 0 of an 07 number is replaced by 44 before the terms screen: 07123456789
        // becomes 447123456789.
        assertEquals("447123456789", terms.getStringExtra("SMS_PHONE"));
        String body = register(terms);
        assertTrue(body, body.contains("<pan>6338450100000000012</pan>"));
        assertTrue(body, body.contains("<phoneNumber>447123456789</phoneNumber>"));
        // No threshold chosen: a balance alert plus payment notification.
        assertTrue(body, body.contains("ON_DEMAND_BALANCE_ENQUIRY,PAYMENT_NOTIFICATION"));

        // A number already in 447 form passes unchanged, here with a threshold of 25 pounds.
        terms = enter("447987654321", "25");
        // 25 pounds in pence: 25 × 100 = 2500, carried as text.
        assertEquals("2500", terms.getStringExtra("SMS_THRESHOLD_AMT"));
        body = register(terms);
        assertTrue(body, body.contains("<phoneNumber>447987654321</phoneNumber>"));
        assertTrue(body, body.contains("ON_DEMAND_BALANCE_ENQUIRY,THRESHOLD_NOTIFICATION"));
        assertTrue(body, body.contains("<thresholdAmount>2500</thresholdAmount>"));
    }

    @Test
    public void mobileNumberMustBe07With11DigitsOr447With12() throws Exception {
        RegisterSmsDataEntryActivity entry = open(RegisterSmsDataEntryActivity.class, "6338450100000000012", "123");
        TextView mobile = text(entry, R.id.rse_mobile_number);
        entry.findViewById(R.id.rse_continue).performClick();
        // With an empty field the required message appears, not the format rule.
        assertEquals(string(R.string.msg_required_mobile_number), error(entry, R.id.rse_mobile_number));
        // Each number breaks one rule: 10 digits with 07, 11 digits with 447, 44 followed by 1, an
        // 08 prefix, and no prefix at all.
        for (String bad : new String[] {"0712345678", "44712345678", "441234567890", "08123456789", "7123456789"}) {
            type(mobile, bad);
            // Cleared so that the assertion sees the message set by this click rather than one
            // left from the previous case.
            mobile.setError(null);
            entry.findViewById(R.id.rse_continue).performClick();
            assertEquals(bad, string(R.string.msg_mobile_number_rule), error(entry, R.id.rse_mobile_number));
        }
        // Longer numbers cannot be typed: the prefix sets the length.
        type(mobile, "071234567890");
        assertEquals("07123456789", mobile.getText().toString());
        type(mobile, "4471234567890");
        assertEquals("447123456789", mobile.getText().toString());
        // No screen was started across all the attempts.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void thresholdTakesOnlyWholePoundsOneTo9999AndIsRequired() throws Exception {
        RegisterSmsDataEntryActivity entry = open(RegisterSmsDataEntryActivity.class, "6338450100000000012", "123");
        View layout = entry.findViewById(R.id.rse_threshold_amount_layout);
        TextView threshold = text(entry, R.id.rse_threshold_amount);
        // Hidden until the threshold alert type is chosen.
        assertFalse(layout.isShown());
        entry.findViewById(R.id.rse_alert_type_threshold).performClick();
        assertTrue(layout.isShown());

        // Each pair holds the text typed and what the field keeps. Zero, a leading zero, decimals
        // and signs are refused entirely, and 12345 is cut to 1234, so only whole pounds from 1 to
        // 9999 remain.
        String[][] typed = {{"0", ""}, {"012", ""}, {"1.5", ""}, {"-3", ""}, {"12345", "1234"}, {"9999", "9999"}};
        for (String[] t : typed) {
            threshold.setText(t[0]);
            assertEquals(t[0], t[1], threshold.getText().toString());
        }
        // Emptied, with a valid mobile number entered, so that the required-threshold check is the
        // one continue reaches.
        threshold.setText("");
        text(entry, R.id.rse_mobile_number).setText("07123456789");
        entry.findViewById(R.id.rse_continue).performClick();
        assertEquals(string(R.string.msg_required_card_threshold), error(entry, R.id.rse_threshold_amount));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        // Back to a balance alert: the threshold is hidden, cleared and not sent.
        threshold.setText("50");
        entry.findViewById(R.id.rse_alert_type_balance).performClick();
        assertFalse(layout.isShown());
        // Switching back clears the typed amount as well as hiding it.
        assertEquals("", threshold.getText().toString());
        entry.findViewById(R.id.rse_continue).performClick();
        // Without a threshold the extra is absent, not empty.
        assertFalse(Host.nextStarted().hasExtra("SMS_THRESHOLD_AMT"));
    }

    @Test
    public void termsMustBeAgreedAndARefusedRegistrationIsShown() throws Exception {
        RegisterSmsTermsActivity t = Host.open(enter("07123456789", null));
        assertTrue(Host.screen(t), Host.screen(t).startsWith("SMS alerts\nAlerts are sent"));
        CheckBox agree = (CheckBox) t.findViewById(R.id.rst_checkbox);
        t.findViewById(R.id.rst_register).performClick();
        // Register without agreement sets an error on the checkbox and posts nothing, as the empty
        // sent list below confirms.
        assertEquals(string(R.string.msg_required_term_and_condition), agree.getError().toString());
        agree.performClick();
        assertNull(agree.getError());
        assertTrue(sent.isEmpty());

        // A card the service does not know: the invalid card dialog, no confirmation.
        Intent unknown = new Intent(t.getIntent()).putExtra("SMS_PAN", "6338450100000000099");
        t = Host.open(unknown);
        t.findViewById(R.id.rst_checkbox).performClick();
        t.findViewById(R.id.rst_register).performClick();
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // ProgressDialog is itself an AlertDialog, so it is skipped; the wait ends on the
                // first other dialog.
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
            }
        }, 15000);
        assertEquals(string(R.string.cdee_card_invalid_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // No confirmation screen was started.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void suspendCallsTheNumberAndComesBackWhenTheCallEnds() throws Exception {
        SuspendCardActivity s = open(SuspendCardActivity.class, "6338450100000000012", "123");
        assertTrue(Host.screen(s), Host.screen(s).contains("Lost or stolen card?\nCall us now"));
        TelephonyManager phone = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);

        s.findViewById(R.id.suc_call).performClick();
        Intent call = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // ACTION_CALL places the call directly, rather than opening a dialler with the number
        // filled in.
        assertEquals("tel:01210000000", call.getDataString());
        // Idle before the call is under way does not bring the screen back.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // OFFHOOK followed by IDLE is a call that started and ended, which brings the screen back
        // once.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // the screen under the call comes back, not a second one over it
        Intent back = Host.nextStarted();
        assertEquals(SuspendCardActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        // Once back, later calls leave the screen alone.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }
}
