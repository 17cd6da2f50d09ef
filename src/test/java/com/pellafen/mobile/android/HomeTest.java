/*
 * Checks launch and Home navigation under Robolectric. The launcher intent opens the splash, which
 * starts the retailer-list service and then Home. Home's tabs switch pages in a ViewFlow, light
 * their own tab, and record the active tab id in PGSettings. Screens are opened from the intents
 * the previous screen fired, or built directly with Robolectric.
 */
package com.pellafen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pellafen.mobile.android.service.RetrieveRetailerListsService;
import com.pellafen.mobile.android.util.PGSettings;
import com.pellafen.mobile.android.view.activity.HomeActivity;
import com.pellafen.mobile.android.view.activity.SplashScreenActivity;
import com.pellafen.mobile.android.view.activity.SuspendCardActivity;
import com.pellafen.mobile.android.view.widget.ViewFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from Host.reset(), including the two that build their activity
        // directly.
        Host.reset();
    }

    /** The launcher intent shows the themed splash, starts the retailer-list service, then Home. */
    @Test
    public void launcherLeadsThroughSplashToHome() throws Exception {
        // Uses the app's own launcher intent, so the manifest decides which activity opens first.
        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity splash = Host.open(launcher);
        assertTrue(splash instanceof SplashScreenActivity);
        assertEquals(R.style.Theme_PellaFen_Love2ShopBrand, (int) shadowOf(splash).callGetThemeResId());

        Intent home = Host.nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The service intent comes from the application's started-service queue, separate from the
        // Home activity intent above.
        assertEquals(RetrieveRetailerListsService.class.getName(),
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Activity shown = Host.open(home);
        assertTrue(Host.screen(shown).contains(shown.getString(R.string.home_title)));
        assertTrue(shown.findViewById(R.id.tab_home).isShown());
    }

    /** A touch on the splash goes Home at once instead of after five seconds. */
    @Test
    public void touchSkipsTheSplashWait() throws Exception {
        Activity splash = Host.open(Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
        long start = System.currentTimeMillis();
        // A single ACTION_DOWN at 0,0 is enough: no move or up event is sent.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(HomeActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // The 4000 ms bound is below the five-second wait, so a Home started only by the timer
        // would fail it.
        assertTrue(System.currentTimeMillis() - start < 4000);
    }

    /** Each tab shows its page and lights only its own tab; Back follows the view level. */
    @Test
    public void tabsSwitchPagesAndBackFollowsViewLevel() throws Exception {
        // Built directly with Robolectric, so the splash is skipped.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewFlow flow = (ViewFlow) home.findViewById(R.id.viewflow);
        int[] tabs = { R.id.tab_home, R.id.tab_cards, R.id.tab_vouchers, R.id.tab_more };
        int[] pageViews = { R.id.home_content, R.id.cho_card_services, R.id.vho_purchase_voucher, R.id.more_deals };
        // Pages are visited in the order 2, 3, 1, 0, so none is reached just by stepping forward
        // from its neighbour.
        for (int page : new int[] { 2, 3, 1, 0 }) {
            home.findViewById(tabs[page]).performClick();
            for (int i = 0; i < 4; i++) {
                // For each of the four pages, only the clicked one is visible in the flow with its
                // content view shown. Its tab alone uses btn_tab_on and the other three use
                // btn_tab_off.
                assertEquals(i == page, flow.getChildAt(i).getVisibility() == View.VISIBLE);
                assertEquals(i == page, home.findViewById(pageViews[i]).isShown());
                int background = shadowOf(home.findViewById(tabs[i]).getBackground()).getCreatedFromResId();
                assertEquals(i == page ? R.drawable.btn_tab_on : R.drawable.btn_tab_off, background);
            }
            // The clicked tab's id is stored in PGSettings as the active tab.
            assertEquals(tabs[page], PGSettings.getInstance(home).getActiveTabId().intValue());
        }

        // On the cards page (level 2) Back returns Home; on Home (level 1) Back leaves the app.
        home.findViewById(R.id.tab_cards).performClick();
        // On the cards page onKeyDown returns true, so Back is consumed and starts Home rather
        // than leaving.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.tab_home).performClick();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    /** A tab on another screen returns Home at that tab's page. */
    @Test
    public void tabOnAnotherScreenReturnsHomeAtThatPage() throws Exception {
        // A tab on SuspendCardActivity starts Home with VIEW_ORDER 2, the vouchers page index used
        // above.
        Robolectric.buildActivity(SuspendCardActivity.class).setup().get().findViewById(R.id.tab_vouchers).performClick();
        Intent intent = Host.nextStarted();
        assertEquals(2, intent.getIntExtra("VIEW_ORDER", 0));
        Activity home = Host.open(intent);
        // The vouchers page content is shown, so Home opened at the page VIEW_ORDER names.
        assertTrue(home.findViewById(R.id.vho_where_can_i_spend).isShown());
        assertEquals(R.id.tab_vouchers, PGSettings.getInstance(home).getActiveTabId().intValue());
        // The active tab's text uses dark_text_color.
        assertTrue(((TextView) home.findViewById(R.id.tab_vouchers)).getCurrentTextColor()
                == home.getResources().getColor(R.color.dark_text_color));
    }
}
