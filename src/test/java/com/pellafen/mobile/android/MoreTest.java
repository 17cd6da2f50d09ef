/*
 * Exercises the retailer-list download service, the buttons that hand the downloaded PDFs to a
 * viewer through content providers, the purchase web pages and the More screens, all under
 * Robolectric with StubServer answering the app's requests. Before each test, Host resets the
 * app's singletons and a fresh PGSettings is taken; the service and screens read and write this
 * object for recorded download dates and the active tab. Helpers compare the same bytes three
 * ways: the server's file on disk, the copy in the app's files directory, and what a content URI
 * serves. Expected dates come from the server's own Last-Modified header rather than from
 * constants.
 */
package com.pellafen.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.WebView;

import com.pellafen.mobile.android.service.RetrieveRetailerListsService;
import com.pellafen.mobile.android.util.PGSettings;
import com.pellafen.mobile.android.view.activity.CardListActivity;
import com.pellafen.mobile.android.view.activity.HomeActivity;
import com.pellafen.mobile.android.view.activity.RetailerListActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

/** Retailer lists, purchase pages and the More screens. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /**
     * Each name is used four ways: appended to the server's base URL, as a file under
     * stubs/server, as a file in the app's files directory, and as the path of the content URI.
     */
    private static final String CARD_PDF = "card_retailers.pdf";
    private static final String VOUCHER_PDF = "voucher_retailers.pdf";

    /**
     * Shared with the app under test, so dates set here are the ones the service compares against.
     */
    private PGSettings settings;

    @Before
    public void setUp() throws Exception {
        // Must run before getInstance, because reset nulls the singleton's instance field; taken
        // the other way round, this field would hold an object the app no longer uses.
        Host.reset();
        settings = PGSettings.getInstance(Host.app());
    }

    @Test
    public void retailerListsServiceDownloadsBothListsAndRecordsTheirDates() throws Exception {
        runService();

        // Both lists must arrive byte for byte, not just exist.
        assertArrayEquals(served(CARD_PDF), stored(CARD_PDF));
        assertArrayEquals(served(VOUCHER_PDF), stored(VOUCHER_PDF));
        assertEquals(lastModified(CARD_PDF), settings.getLastUpdatedDateOfCardRetailer());
        // The voucher getter returns a boxed Long; longValue makes the call resolve to the long
        // overload instead of being ambiguous between (long, long) and (Object, Object).
        assertEquals(lastModified(VOUCHER_PDF), settings.getLastUpdatedDateOfVoucherRetailer().longValue());
    }

    @Test
    public void retailerListSentWithoutItsLengthIsDownloadedWhole() throws Exception {
        // The server now sends the body without a Content-Length, so a download that sizes its
        // buffer or loop from the length would come up short.
        StubServer.chunked = true;
        runService();
        assertArrayEquals(served(CARD_PDF), stored(CARD_PDF));
        assertEquals(lastModified(CARD_PDF), settings.getLastUpdatedDateOfCardRetailer());
    }

    @Test
    public void retailerListIsFetchedOnlyWhenNewerThanTheRecordedDateAndOnline() throws Exception {
        // A recorded date equal to the server's counts as up to date; one 1000 ms older counts as
        // stale. For example, with Last-Modified T, the card is recorded as T and skipped, while
        // the voucher is recorded as T−1000 and fetched, after which its date becomes T.
        final long card = lastModified(CARD_PDF);
        final long voucher = lastModified(VOUCHER_PDF);
        settings.setLastUpdatedDateOfCardRetailer(card);
        settings.setLastUpdatedDateOfVoucherRetailer(voucher - 1000);
        runService();
        assertFalse(file(CARD_PDF).exists());
        assertArrayEquals(served(VOUCHER_PDF), stored(VOUCHER_PDF));
        assertEquals(voucher, settings.getLastUpdatedDateOfVoucherRetailer().longValue());

        // offline: nothing is fetched, even though the card list is newer than the recorded date
        settings.setLastUpdatedDateOfCardRetailer(0);
        // Clears the active network info, which is what the service's online check sees.
        Host.offline();
        runService();
        assertFalse(file(CARD_PDF).exists());
        // Nothing was downloaded, so the recorded date is left at 0 rather than moved forward.
        assertEquals(0, settings.getLastUpdatedDateOfCardRetailer());
    }

    @Test
    public void retailerListButtonsOpenTheDownloadedPdfsOrAlertWithoutAViewer() throws Exception {
        // launch also runs the service that the splash started, so both PDFs are on disk before
        // any button is clicked.
        final Activity home = Host.launch(); // the splash starts the service, which downloads the lists

        home.findViewById(R.id.tab_cards).performClick();
        home.findViewById(R.id.cho_retailer_list).performClick();
        // The tab must be selected first, because the retailer-list button belongs to that tab's
        // content.
        assertPdfServed(shadowOf(Host.app()).getNextStartedActivity(), R.string.card_content_provider_authorities, CARD_PDF);

        home.findViewById(R.id.tab_vouchers).performClick();
        home.findViewById(R.id.vho_retailer_list).performClick();
        assertPdfServed(shadowOf(Host.app()).getNextStartedActivity(), R.string.voucher_content_provider_authorities, VOUCHER_PDF);

        // the card list's retailer button opens a PDF of the card provider too
        Host.open(new Intent(Host.app(), CardListActivity.class)).findViewById(R.id.retailersButton).performClick();
        final Intent fromCardList = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("application/pdf", fromCardList.getType());
        assertEquals(home.getString(R.string.card_content_provider_authorities), fromCardList.getData().getAuthority());

        // no app resolves the intent: the alert asks for a PDF viewer
        shadowOf(Host.app()).checkActivities(true);
        home.findViewById(R.id.vho_retailer_list).performClick();
        // The failed start leaves nothing queued, which shows the alert replaced the viewer
        // intent.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals(home.getString(R.string.pdf_viewer_required_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // with a viewer installed the PDF opens
        final ComponentName viewer = new ComponentName("pdf.viewer", "pdf.viewer.ViewActivity");
        // Registers an activity with a filter for VIEW, DEFAULT and application/pdf, so that the
        // same intent now resolves.
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(viewer);
        final IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        home.findViewById(R.id.cho_retailer_list).performClick();
        assertPdfServed(shadowOf(Host.app()).getNextStartedActivity(), R.string.card_content_provider_authorities, CARD_PDF);
    }

    @Test
    public void purchaseOpensTheCardPageOrTheNoNetworkDialog() throws Exception {
        final Activity home = home();
        home.findViewById(R.id.tab_cards).performClick();
        home.findViewById(R.id.cho_purchase_card).performClick();
        // The click starts the browser activity; it is opened here so that its WebView loads the
        // purchase URL.
        assertEquals(home.getString(R.string.purchase_cards_url), loadedUrl(Host.open(Host.nextStarted()), R.id.web_browser));

        Host.offline();
        home.findViewById(R.id.cho_purchase_card).performClick();
        // Offline, the button queues no start and shows the network alert instead.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals(home.getString(R.string.network_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void retailerListActivityShowsTheCardsImage() throws Exception {
        // Selecting the cards tab is what decides which image the list screen below loads.
        home().findViewById(R.id.tab_cards).performClick();
        // nothing in the app starts RetailerListActivity; it reads no extras, only the active tab
        final Activity list = Host.open(new Intent(Host.app(), RetailerListActivity.class));
        assertAsset(loadedUrl(list, R.id.web_browser), "file:///android_asset/images/l2s-cards-flexecash-list.jpg");
    }

    @Test
    public void voucherTabPicksTheVoucherPurchasePageAndImage() throws Exception {
        final Activity home = home();
        home.findViewById(R.id.tab_vouchers).performClick();
        home.findViewById(R.id.vho_purchase_voucher).performClick();
        assertEquals(home.getString(R.string.purchase_vouchers_url), loadedUrl(Host.open(Host.nextStarted()), R.id.web_browser));

        // Same activity as in the cards test; only the voucher tab chosen above changes the image.
        final Activity list = Host.open(new Intent(Host.app(), RetailerListActivity.class));
        assertAsset(loadedUrl(list, R.id.web_browser), "file:///android_asset/images/l2s-voucher-retail-list.png");
    }

    @Test
    public void moreShowsAboutHelpTermsAndOpensDeals() throws Exception {
        final Activity home = home();
        home.findViewById(R.id.tab_more).performClick();

        home.findViewById(R.id.more_about).performClick();
        final String about = Host.screen(Host.open(Host.nextStarted()));
        // screen() writes one line per shown text in view-tree order, so the title followed
        // directly by the content means they are adjacent TextViews.
        assertTrue(about, about.contains(home.getString(R.string.about_title) + "\n" + home.getString(R.string.about_content)));

        home.findViewById(R.id.more_help).performClick();
        final String help = Host.screen(Host.open(Host.nextStarted()));
        assertTrue(help, help.contains(home.getString(R.string.help_title) + "\n" + home.getString(R.string.help_content)));

        home.findViewById(R.id.more_terms).performClick();
        final String terms = assertAsset(loadedUrl(Host.open(Host.nextStarted()), R.id.ter_browser),
                "file:///android_asset/terms/user_terms_and_conditions.html");
        assertTrue(terms, terms.contains("Terms and conditions"));

        home.findViewById(R.id.more_deals).performClick();
        // The deals screen is opened so its button can be clicked; that button then starts an
        // external VIEW intent.
        Host.open(Host.nextStarted()).findViewById(R.id.deal_see_current).performClick();
        final Intent deals = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, deals.getAction());
        assertEquals(Uri.parse(home.getString(R.string.deal_url)), deals.getData());
    }

    /**
     * Opens Home directly, skipping the splash, so no service runs and no PDFs are downloaded.
     */
    private static Activity home() throws Exception {
        return Host.open(new Intent(Host.app(), HomeActivity.class));
    }

    private static void runService() throws Exception {
        Host.runRetailerListsService(new Intent(Host.app(), RetrieveRetailerListsService.class));
    }

    /**
     * Reads the URL the WebView was last asked to load, without needing any page to render.
     */
    private static String loadedUrl(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    /** The URL is the expected asset page, and the asset exists; returns its text. */
    private static String assertAsset(String url, String expected) throws Exception {
        assertEquals(expected, url);
        // Strips the scheme prefix to get the asset path, e.g.
        // terms/user_terms_and_conditions.html; open throws if the asset is missing, which also
        // fails the test.
        final byte[] asset = read(Host.app().getAssets().open(url.substring("file:///android_asset/".length())));
        assertTrue(asset.length > 0);
        return new String(asset, "UTF-8");
    }

    private static void assertPdfServed(Intent view, int authority, String fileName) throws Exception {
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://" + Host.app().getString(authority) + "/" + fileName, view.getData().toString());
        final ParcelFileDescriptor fd = Host.app().getContentResolver().openFileDescriptor(view.getData(), "r");
        // closing the stream closes the descriptor (ParcelFileDescriptor.close needs java.io opened on JDK 17)
        assertArrayEquals(served(fileName), read(new FileInputStream(fd.getFileDescriptor())));
    }

    /** Last-Modified as the stand-in server reports it. */
    private static long lastModified(String fileName) throws Exception {
        // Asks the server itself via URLConnection, so the expected value follows whatever date
        // the server reports; getLastModified gives 0 if the header is absent.
        return new URL(Host.app().getString(R.string.base_retailer_pdf_url) + fileName).openConnection().getLastModified();
    }

    private static byte[] served(String fileName) throws Exception {
        // A relative path, so the test must run with the project directory as its working
        // directory.
        return Files.readAllBytes(Paths.get("stubs/server", fileName));
    }

    private static File file(String fileName) {
        return new File(Host.app().getFilesDir(), fileName);
    }

    private static byte[] stored(String fileName) throws Exception {
        return read(new FileInputStream(file(fileName)));
    }

    /**
     * Reads until read returns -1, then closes the stream; callers pass freshly opened streams and
     * must not use them afterwards.
     */
    private static byte[] read(InputStream in) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
