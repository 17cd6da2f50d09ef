/*
 * Drives the card screens under Robolectric. Each test seeds state in one of two ways: saved cards
 * go in as content provider rows, and the session card is set through PGSettings. It then opens
 * screens with Host, clicks their views and checks what results: started intents, toasts, dialogs
 * and stored rows. A flow that crosses screens repeats one order: click, take the intent with
 * Host.nextStarted(), then open it with Host.open(). The private helpers at the end hold the steps
 * the tests share, from writing provider rows to waiting on the error dialog an online check ends
 * with.
 */
package com.pellafen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pellafen.mobile.android.cards.DBConstants;
import com.pellafen.mobile.android.model.Card;
import com.pellafen.mobile.android.util.PGSettings;
import com.pellafen.mobile.android.view.activity.AddCardActivity;
import com.pellafen.mobile.android.view.activity.CardDetailEntryActivity;
import com.pellafen.mobile.android.view.activity.CardListActivity;
import com.pellafen.mobile.android.view.activity.CardServicesActivity;
import com.pellafen.mobile.android.view.activity.ChangeCardDetailActivity;
import com.pellafen.mobile.android.view.activity.CscPromptActivity;
import com.pellafen.mobile.android.view.activity.HomeActivity;
import com.pellafen.mobile.android.view.activity.RegisterSmsDataEntryActivity;
import com.pellafen.mobile.android.view.activity.StoreSearchActivity;
import com.pellafen.mobile.android.view.activity.SuspendCardActivity;
import com.pellafen.mobile.android.view.activity.ViewBalanceActivity;
import com.pellafen.mobile.android.view.widget.ExtendedEditText;
import com.pellafen.mobile.android.wsclient.HttpsHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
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

/**
 * The card flows: saved cards, adding and choosing a card, card services, changing the card, card
 * detail entry and the security-code prompt, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * Nineteen-digit card numbers. The tests rely on the result each gets from the online check:
     * ACTIVE and ACTIVE_EUR pass. IN_STOCK, SHIPPED and SUSPENDED are each refused with their own
     * dialog title. The codes paired with them in the tests are 123, 234, 345, 456 and 567.
     */
    private static final String ACTIVE = "6338450100000000012", ACTIVE_EUR = "6338450100000000020",
            IN_STOCK = "6338450100000000038", SHIPPED = "6338450100000000046", SUSPENDED = "6338450100000000053";

    @Before
    public void setUp() throws Exception {
        // Every test begins from Host.reset(). Later asserts expect no saved cards and no session
        // card at the start, such as the empty-list text and the null card details.
        Host.reset();
    }

    /** The saved cards are listed masked, newest first; a tick shows Delete, which deletes. */
    @Test
    public void savedCardsAreListedMaskedAndTickedOnesDeleted() throws Exception {
        // Saved in this order, so the newest-first list shows ACTIVE_EUR at row 0 and ACTIVE at
        // row 1.
        save(ACTIVE, "123");
        save(ACTIVE_EUR, "234");
        CardListActivity list = cardList(R.id.cho_card_services);
        // Masking keeps only the last four digits: 19 digits become 15 X characters followed by
        // 0020.
        assertEquals("XXXXXXXXXXXXXXX0020", text(row(list, 0), R.id.pan));
        assertEquals("XXXXXXXXXXXXXXX0012", text(row(list, 1), R.id.pan));
        // a focusable box in the row would take the row's clicks on a device
        assertFalse(row(list, 0).findViewById(R.id.check).isFocusable());

        View delete = list.findViewById(R.id.delete_button);
        // Delete stays hidden until a box is ticked. A second click on the same box clears the
        // tick and hides Delete again.
        assertEquals(View.INVISIBLE, delete.getVisibility());
        row(list, 0).findViewById(R.id.check).performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        row(list, 0).findViewById(R.id.check).performClick();
        assertEquals(View.INVISIBLE, delete.getVisibility());
        // Keeps this row view so the adapter can be made to rebind it to another position below.
        View ticked = row(list, 0);
        ticked.findViewById(R.id.check).performClick();
        // the row scrolls away, is reused for the other card, and comes back showing its tick
        listView(list).getAdapter().getView(1, ticked, listView(list));
        // Bound to position 1, the reused view must drop the tick. Bound back to position 0, it
        // must show the tick again. So the tick follows the card's position, not the view object.
        assertFalse(((CheckBox) ticked.findViewById(R.id.check)).isChecked());
        listView(list).getAdapter().getView(0, ticked, listView(list));
        assertTrue(((CheckBox) ticked.findViewById(R.id.check)).isChecked());
        // Deletes only the ticked card, row 0 (ACTIVE_EUR). The screen then finishes and starts a
        // fresh list.
        delete.performClick();

        assertTrue(list.isFinishing());
        // The reloaded list is opened from the intent the old one started, so its rows come from a
        // new query.
        CardListActivity reloaded = Host.open(Host.nextStarted());
        assertEquals(1, listView(reloaded).getCount());
        assertEquals("XXXXXXXXXXXXXXX0012", text(row(reloaded, 0), R.id.pan));
        // savedCount reads the provider directly, so this shows the row left storage and not just
        // the view.
        assertEquals(1, savedCount());
    }

    /** An added card is checked online, stored encrypted with its last four digits, and becomes the session card. */
    @Test
    public void addedCardIsStoredEncryptedAndBecomesTheSessionCard() throws Exception {
        CardListActivity list = cardList(R.id.cho_card_services);
        // With no saved cards, the list shows its empty text.
        assertTrue(Host.screen(list).contains("No cards saved yet."));
        list.findViewById(R.id.add_card).performClick();
        AddCardActivity add = Host.open(Host.nextStarted());
        enter(add, R.id.cce_card_number, ACTIVE, R.id.cce_card_csc, "123", R.id.cce_change_card_detail);

        // A successful add returns to the card list instead of opening a service.
        Intent back = Host.nextStarted();
        assertEquals(CardListActivity.class.getName(), back.getComponent().getClassName());
        // Reads the stored row straight from the provider. card_number holds only the last four
        // digits, while encrypted_pan must not contain the plain number and must decrypt with the
        // code that was entered.
        Cursor c = Host.app().getContentResolver().query(DBConstants.CONTENT_URI,
                new String[] { "card_number", "encrypted_pan" }, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("0012", c.getString(0));
        assertFalse(c.getString(1).contains(ACTIVE));
        assertEquals(ACTIVE, Jackal.decrypt(c.getString(1), "123"));
        c.close();
        // The added card also becomes the session card in PGSettings.
        assertEquals(ACTIVE, settings().getCardDetails().getCardNumber());

        // the session card skips the security-code prompt
        CardListActivity shown = Host.open(back);
        assertEquals("XXXXXXXXXXXXXXX0012", text(row(shown, 0), R.id.pan));
        shadowOf(listView(shown)).performItemClick(0);
        assertEquals(CardServicesActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    /** A tapped card asks for its security code, is checked online and opens the destination. */
    @Test
    public void chosenCardAsksForItsCodeAndOpensTheDestination() throws Exception {
        save(ACTIVE_EUR, "234");
        // Entered through cho_where_can_i_spend, so a chosen card leads to store search rather
        // than card services.
        CardListActivity list = cardList(R.id.cho_where_can_i_spend);
        // No session card yet, so the tap has to ask for the code.
        assertNull(settings().getCardDetails());
        AlertDialog prompt = tapCard(list, 0);
        assertEquals("Security code", shadowOf(prompt).getTitle().toString());
        answer(prompt, "234");
        assertEquals(StoreSearchActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // After the check, both the number and the code typed into the dialog are kept as session
        // details.
        assertEquals(ACTIVE_EUR, settings().getCardDetails().getCardNumber());
        assertEquals("234", settings().getCardDetails().getCsc());
    }

    /** The prompt's rules: three digits that decrypt the card, and a card that is not ACTIVE is refused. */
    @Test
    public void chosenCardWithWrongCodeOrInactiveStatusIsRefused() throws Exception {
        // Newest first makes IN_STOCK row 0 and SUSPENDED row 1.
        save(SUSPENDED, "567");
        save(IN_STOCK, "345");
        CardListActivity list = cardList(R.id.cho_card_services);
        // Empty and two-digit codes both fail the length rule with the same toast.
        answer(tapCard(list, 1), "");
        assertEquals("Security code must be 3 digits", ShadowToast.getTextOfLatestToast());
        answer(tapCard(list, 1), "56");
        assertEquals("Security code must be 3 digits", ShadowToast.getTextOfLatestToast());
        // 566 has the right length but does not decrypt the saved number, so the mismatch toast
        // comes instead.
        answer(tapCard(list, 1), "566");
        assertEquals("Security code does not match card", ShadowToast.getTextOfLatestToast());

        // The right code passes the local checks. The refusal comes only from the online check,
        // which dialogAfter waits for.
        answer(tapCard(list, 1), "567");
        assertEquals("Card unavailable", dialogAfter(list).getTitle().toString());
        answer(tapCard(list, 0), "345");
        assertEquals("Card not active", dialogAfter(list).getTitle().toString());
        // Neither refusal starts a screen or sets the session card.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertNull(settings().getCardDetails());
    }

    /** The card services menu opens balance (after a network check), SMS alerts and suspension. */
    @Test
    public void cardServicesMenuOpensEachService() throws Exception {
        save(ACTIVE, "123");
        // Answering the prompt sets the session card and opens card services.
        answer(tapCard(cardList(R.id.cho_card_services), 0), "123");
        CardServicesActivity services = Host.open(Host.nextStarted());
        String[] names = { ViewBalanceActivity.class.getName(), RegisterSmsDataEntryActivity.class.getName(),
                SuspendCardActivity.class.getName() };
        int[] boxes = { R.id.cas_view_balance, R.id.cas_register_sms, R.id.cas_suspend_card };
        // The box at index i must start the activity named at the same index in names.
        for (int i = 0; i < boxes.length; i++) {
            services.findViewById(boxes[i]).performClick();
            assertEquals(names[i], Host.nextStarted().getComponent().getClassName());
        }
        // With Host offline, balance is refused by a No connection dialog and no screen starts.
        Host.offline();
        services.findViewById(R.id.cas_view_balance).performClick();
        assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    /** Change card shows the session card masked; the switch checks the new card and returns Home on the cards page. */
    @Test
    public void changedCardReturnsHomeOnTheCardsPageWithTheConfirmation() throws Exception {
        // Sets the session card directly in PGSettings instead of choosing it from the list.
        Card session = new Card();
        session.setCardNumber(ACTIVE);
        session.setCsc("123");
        settings().setCardDetails(session);
        ChangeCardDetailActivity change = Host.open(new Intent(Host.app(), ChangeCardDetailActivity.class));
        // This mask groups characters differently from the list: ACTIVE shows as XXXXXX XX XXX
        // XXXX001 2, with the last four digits split into 001 and 2.
        assertEquals("Your current card is XXXXXX XX XXX XXXX001 2.", text(change.getWindow().getDecorView(), R.id.ccd_card_details));
        change.findViewById(R.id.ccd_switch).performClick();
        // The switch opens an entry screen that uses the same cce field ids as add card.
        Activity entry = Host.open(Host.nextStarted());
        enter(entry, R.id.cce_card_number, ACTIVE_EUR, R.id.cce_card_csc, "234", R.id.cce_change_card_detail);

        // Unlike add card, a switched card goes to Home, not back to the card list.
        Intent home = Host.nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(ACTIVE_EUR, settings().getCardDetails().getCardNumber());
        HomeActivity shown = Host.open(home);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.cho_confirmation).getVisibility());
        assertTrue(Host.screen(shown).contains("Your new card is now the card in use."));
    }

    /** Card detail entry checks the card and opens store search or card services as SELECTED_ACTIVITY says. */
    @Test
    public void cardDetailEntryOpensTheSelectedDestination() throws Exception {
        // selected and opened are paired by index: the SELECTED_ACTIVITY extra picks the screen
        // started after a successful check.
        int[] selected = { R.id.cho_where_can_i_spend, R.id.cho_card_services };
        String[] opened = { StoreSearchActivity.class.getName(), CardServicesActivity.class.getName() };
        for (int i = 0; i < selected.length; i++) {
            Intent intent = new Intent(Host.app(), CardDetailEntryActivity.class).putExtra("SELECTED_ACTIVITY", selected[i]);
            Activity entry = Host.open(intent);
            enter(entry, R.id.cde_card_number, ACTIVE, R.id.cde_card_csc, "123", R.id.cde_btn_continue);
            assertEquals(opened[i], Host.nextStarted().getComponent().getClassName());
            // Every successful entry finishes its screen, so each case opens a fresh one.
            assertTrue(entry.isFinishing());
        }
        // The session card is the one from the last successful entry.
        assertEquals(ACTIVE, settings().getCardDetails().getCardNumber());
    }

    /** The security-code prompt screen shows its field. */
    @Test
    public void cscPromptScreenShowsTheCodeField() throws Exception {
        CscPromptActivity prompt = Host.open(new Intent(Host.app(), CscPromptActivity.class));
        View csc = prompt.findViewById(R.id.csc);
        assertTrue(csc instanceof ExtendedEditText && csc.isShown());
        assertEquals("3 digits on the back", ((TextView) csc).getHint().toString());
    }

    /** The card number is kept only encrypted with its code; another code cannot read it. */
    @Test
    public void jackalRoundTripsAndRefusesAWrongCode() {
        // Encrypting with 123 then decrypting with 124 returns null, not a wrong number. A
        // one-digit change in the code is enough.
        String encrypted = Jackal.encrypt(ACTIVE, "123");
        assertFalse(encrypted.contains(ACTIVE));
        assertEquals(ACTIVE, Jackal.decrypt(encrypted, "123"));
        assertNull(Jackal.decrypt(encrypted, "124"));
    }

    /** Add card refuses an empty or wrong-length number or code, and a card already saved. */
    @Test
    public void addCardValidatesItsFields() throws Exception {
        // Saving ACTIVE first lets the last case reach the duplicate rule.
        save(ACTIVE, "123");
        AddCardActivity add = addCard();
        ExtendedEditText number = (ExtendedEditText) add.findViewById(R.id.cce_card_number);
        ExtendedEditText csc = (ExtendedEditText) add.findViewById(R.id.cce_card_csc);
        // Each row holds the number, the code, the expected error text, and which field carries
        // it: n for the number field, c for the code field.
        String[][] cases = {
            { "", "123", "Enter the card number", "n" },
            { ACTIVE.substring(1), "123", "The card number must be 19 digits", "n" },
            { ACTIVE, "", "Enter the security code", "c" },
            { ACTIVE, "1234", "The security code must be 3 digits", "c" },
            { ACTIVE, "123", "This card is already saved", "n" } };
        for (String[] k : cases) {
            // Errors are cleared before each case, so an error left from the previous row cannot
            // satisfy the assertion.
            number.setError(null);
            csc.setError(null);
            enter(add, R.id.cce_card_number, k[0], R.id.cce_card_csc, k[1], R.id.cce_change_card_detail);
            // String.valueOf turns a missing error into the text null, so a case that sets no
            // error fails with a readable mismatch.
            assertEquals(k[2], String.valueOf((k[3].equals("n") ? number : csc).getError()));
        }
        // Field errors only: no case may raise a dialog or start a screen.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    /** An invalid, in-stock or shipped card gets its own dialog and is not saved. */
    @Test
    public void addCardShowsTheDialogOfEachRefusedStatus() throws Exception {
        AddCardActivity add = addCard();
        // Each pair must be refused online with its own dialog title. ACTIVE with 999 is the
        // wrong-code case.
        String[][] cases = { { ACTIVE, "999", "Card not recognised" }, { IN_STOCK, "345", "Card not active" },
            { SHIPPED, "456", "Card not activated" } };
        for (String[] k : cases) {
            enter(add, R.id.cce_card_number, k[0], R.id.cce_card_csc, k[1], R.id.cce_change_card_detail);
            assertEquals(k[2], dialogAfter(add).getTitle().toString());
        }
        assertEquals(0, savedCount());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    /** A network failure shows a toast; without a connection add card says so. */
    @Test
    public void addCardReportsNetworkFailureAndNoConnection() throws Exception {
        AddCardActivity add = addCard();
        // Reaches the private restTemplate of the instance HttpsHelper.getInstance returns,
        // through reflection, so its requests can be made to fail.
        Field f = HttpsHelper.class.getDeclaredField("restTemplate");
        f.setAccessible(true);
        ((RestTemplate) f.get(HttpsHelper.getInstance(Host.app()))).setInterceptors(
                Collections.<ClientHttpRequestInterceptor>singletonList(new ClientHttpRequestInterceptor() {
                    public ClientHttpResponse intercept(HttpRequest r, byte[] b, ClientHttpRequestExecution e) throws IOException {
                        // Throws before any request is sent, so every call through this template
                        // fails with IOException.
                        throw new IOException("unreachable");
                    }
                }));
        enter(add, R.id.cce_card_number, ACTIVE, R.id.cce_card_csc, "123", R.id.cce_change_card_detail);
        // Idles until any toast has been shown, with 15000 ms passed to Host.idleUntil as the
        // limit.
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }, 15000);
        assertEquals("The service could not be reached. Please try again later.", ShadowToast.getTextOfLatestToast());

        // While offline, the No connection dialog is checked right after the click, with no idling
        // in between.
        Host.offline();
        enter(add, R.id.cce_card_number, ACTIVE, R.id.cce_card_csc, "123", R.id.cce_change_card_detail);
        assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Neither failure saves a card or starts a screen.
        assertEquals(0, savedCount());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    // helpers

    private static PGSettings settings() {
        return PGSettings.getInstance(Host.app());
    }

    /**
     * Writes a row in the shape add card stores: the last four digits in card_number and the full
     * number encrypted with the code in encrypted_pan.
     */
    private static void save(String pan, String csc) {
        ContentValues cv = new ContentValues();
        // For a 19-digit number this keeps characters 15 to 18, for example 0012 from ACTIVE.
        cv.put("card_number", pan.substring(pan.length() - 4));
        cv.put("encrypted_pan", Jackal.encrypt(pan, csc));
        Host.app().getContentResolver().insert(DBConstants.CONTENT_URI, cv);
    }

    private static int savedCount() {
        // A null projection and selection count every saved row.
        Cursor c = Host.app().getContentResolver().query(DBConstants.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Home, then the card-page button that leads to the saved cards. */
    private static CardListActivity cardList(int homeButton) throws Exception {
        // Clicks homeButton on the activity Host.launch returns, then opens the screen that click
        // started.
        Host.launch().findViewById(homeButton).performClick();
        return Host.open(Host.nextStarted());
    }

    private static AddCardActivity addCard() throws Exception {
        cardList(R.id.cho_card_services).findViewById(R.id.add_card).performClick();
        return Host.open(Host.nextStarted());
    }

    private static ListView listView(Activity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    private static View row(Activity a, int i) {
        // Robolectric does not lay out the list by itself, so populateItems builds the child rows
        // before getChildAt can return one.
        shadowOf(listView(a)).populateItems();
        return listView(a).getChildAt(i);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Sets both fields before the single click, so the button handler sees the pair together. It
     * works for any screen whose ids are passed.
     */
    private static void enter(Activity a, int numberId, String number, int cscId, String csc, int buttonId) {
        ((TextView) a.findViewById(numberId)).setText(number);
        ((TextView) a.findViewById(cscId)).setText(csc);
        a.findViewById(buttonId).performClick();
    }

    private static AlertDialog tapCard(CardListActivity list, int i) throws Exception {
        shadowOf(listView(list)).performItemClick(i);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Having a csc field is what marks the latest dialog as the code prompt.
        assertNotNull(prompt.findViewById(R.id.csc));
        return prompt;
    }

    private static void answer(AlertDialog prompt, String csc) throws Exception {
        ((TextView) prompt.findViewById(R.id.csc)).setText(csc);
        // Clears the last toast first, so a check after answer sees only a toast this answer
        // produced.
        ShadowToast.reset();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-looper work so anything posted by the click finishes before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // Every answer, accepted or refused, must close the prompt. A refusal is reported by a
        // toast or a dialog.
        assertFalse(prompt.isShowing());
    }

    /** The error dialog the activity shows once its online check ends. */
    private static ShadowAlertDialog dialogAfter(final Activity a) throws Exception {
        // A one-cell array lets the anonymous Callable hand the dialog back, since an inner class
        // can only capture final locals.
        final AlertDialog[] shown = new AlertDialog[1];
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // Only a showing dialog with a visible neutral button counts, which passes over
                // the code prompt and any dialog already dismissed.
                if (d != null && d.isShowing() && d.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE) {
                    shown[0] = d;
                }
                return shown[0] != null;
            }
        }, 15000);
        // Dismissed so a later call cannot pick this dialog up again, because it is no longer
        // showing.
        shown[0].dismiss();
        return shadowOf(shown[0]);
    }
}
