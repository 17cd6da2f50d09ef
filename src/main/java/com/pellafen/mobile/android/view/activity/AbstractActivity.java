/*
 * Base activity for screens that share a bottom tab bar and a swappable content frame. onCreate
 * applies the theme, loads the shared singletons, inflates the container chosen by createLayout,
 * wires the four tabs and highlights the stored active tab. Subclasses then fill the frame through
 * setMainContentView. Back presses walk a view level kept in PGSettings, which subclasses such as
 * AddCardActivity raise on entry. Tab taps restart HomeActivity at a page index, and one lazily
 * built progress dialog backs the AsyncActivity methods.
 */
package com.pellafen.mobile.android.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.enums.ActivityType;
import com.pellafen.mobile.android.util.PGSettings;
import com.pellafen.mobile.android.view.ErrorHandler;
import com.pellafen.mobile.android.view.ThemeResolver;
import com.pellafen.mobile.android.view.widget.ExtendedEditText;
import com.pellafen.mobile.android.view.widget.ViewFlow;
import com.pellafen.mobile.android.wsclient.HttpsHelper;

/**
 * The Class AbstractActivity contains common functions of activity classes.
 */
public abstract class AbstractActivity extends Activity implements AsyncActivity {

    /** The Pref settings. */
    protected static PGSettings settings;

    /** The error handler. */
    protected static ErrorHandler errorHandler;

    /** The https helper. */
    protected static HttpsHelper httpsHelper;

    /**
     * Looked up on every onCreate; onKeyDown moves it to position 1 when the intent carries
     * CARD_CHANGED, so a layout without R.id.viewflow leaves it null.
     */
    protected ViewFlow viewFlow;

    /**
     * Static, so one value is shared by every instance; while true, a back press does not lower
     * the view level.
     */
    protected static boolean isStoreDetailActivity = false;

    private ProgressDialog progressDialog;

    private FrameLayout contentView;

    /**
     * Set by the constructor, but createLayout replaces it with VOUCHER when the vouchers tab is
     * stored, and onCreate reads it after that.
     */
    private ActivityType activityType;

    /**
     * Set after onDestroy, which dismisses a showing dialog first, so dismissProgressDialog stops
     * dismissing once this activity is destroyed.
     */
    private boolean destroyed = false;

    /**
     * The type picks the container layout; HOME also skips tab wiring and the contentView lookup.
     */
    public AbstractActivity(ActivityType activityType) {
        this.activityType = activityType;
    }

    public AbstractActivity() {
        // Subclasses without an explicit type get the card container.
        this(ActivityType.CARD);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // The theme is applied before super.onCreate and before any layout is inflated, so
        // inflated views pick it up.
        ThemeResolver.getInstance(getApplicationContext()).setTheme(this);

        // These statics are refreshed on each creation and must be set before createLayout, which
        // reads the active tab from settings.
        settings = PGSettings.getInstance(getApplicationContext());
        errorHandler = ErrorHandler.getInstance(getApplicationContext());
        httpsHelper = HttpsHelper.getInstance(getApplicationContext());

        super.onCreate(icicle);
        // createLayout may change activityType, so it runs before the HOME check; a HOME activity
        // created while the vouchers tab is stored becomes VOUCHER and gets its tabs wired.
        setContentView(createLayout());

        if (activityType != ActivityType.HOME) {
            findViewById(R.id.tab_home).setOnClickListener(onClickListener);
            findViewById(R.id.tab_cards).setOnClickListener(onClickListener);
            findViewById(R.id.tab_vouchers).setOnClickListener(onClickListener);
            findViewById(R.id.tab_more).setOnClickListener(onClickListener);

            // contentView stays null for HOME activities, so only non-HOME activities can use
            // setMainContentView.
            contentView = (FrameLayout) findViewById(R.id.content_main);
        }
        viewFlow = (ViewFlow) findViewById(R.id.viewflow);
        // With a null previous id, only the stored tab is highlighted and no tab is reset.
        setActiveTab(settings.getActiveTabId(), null);
    }

    @Override
    protected void onResume() {
        // Zero for both animations turns off the transition, so tab switches that restart
        // activities show no animation.
        overridePendingTransition(0, 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dismissal runs before destroyed is set, because once the flag is true
        // dismissProgressDialog does nothing.
        dismissProgressDialog();
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The extra is removed so only the first back press is consumed here; it moves the
            // ViewFlow to position 1 without touching the view level.
            if (getIntent().hasExtra("CARD_CHANGED") == true) {
                getIntent().removeExtra("CARD_CHANGED");
                viewFlow.setSelection(1);
                handled = true;
            } else {
                if (!isStoreDetailActivity) {
                    settings.decreaseViewLevel();
                }
                // Trace: level 2 lowered to 1 starts the home activity; 1 lowered to 0 clears the
                // card details and finishes; 3 lowered to 2 matches neither branch and falls
                // through to the default back handling.
                int viewLevel = settings.getViewLevel();

                // Level 1 returns to the home screen, level 0 leaves the app.
                if (viewLevel == 1) {
                    startHomeActivity();
                    handled = true;
                } else if (viewLevel == 0) {
                    settings.setCardDetails(null);
                    finish();
                    handled = true;
                }
            }
        }

        if (!handled) {
            // Other keys, and back presses at levels other than 0 or 1, get the platform's default
            // handling.
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    private void startHomeActivity() {
        // The home class comes from settings; CLEAR_TOP finishes the activities above an existing
        // instance instead of stacking another one.
        final Intent lci = new Intent(getApplicationContext(), settings.getHomeActivityClass());
        lci.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(lci);
    }

    /**
     * Create layout.
     *
     * @return the int
     */
    protected int createLayout() {
        // The stored vouchers tab overrides whatever type the constructor gave, including MORE and
        // HOME.
        if (settings.getActiveTabId().intValue() == R.id.tab_vouchers) {
            activityType = ActivityType.VOUCHER;
        }
        int layoutId;
        switch (activityType) {
            case CARD:
                layoutId = R.layout.main_card_container;
                break;
            case VOUCHER:
                layoutId = R.layout.main_voucher_container;
                break;
            case MORE:
                layoutId = R.layout.main_more_container;
                break;
            // HOME, and any type not listed, uses the home container.
            default:
                layoutId = R.layout.main_home_container;
                break;
        }
        return layoutId;
    }

    /**
     * Sets the content.
     *
     * @param resId layout resource id
     */
    protected void setMainContentView(int resId) {
        // Old content is removed first, so the frame holds only the last layout set.
        contentView.removeAllViews();
        LayoutInflater.from(this).inflate(resId, contentView);
    }

    /**
     * Sets the content.
     *
     * @param view  the view
     * @param params layout parameters
     */
    protected void setMainContentView(View view, ViewGroup.LayoutParams params) {
        contentView.removeAllViews();
        contentView.addView(view, params);
    }

    /**
     * Sets the content.
     *
     * @param view the view
     */
    protected void setMainContentView(View view) {
        contentView.removeAllViews();
        contentView.addView(view);
    }
    @Override
    public void showLoadingProgressDialog() {
        showProgressDialog(getString(R.string.progress_dialog_msg));
    }

    @Override
    public void showProgressDialog(CharSequence message) {
        // The dialog is built once and reused; later calls only change the message and show it
        // again. It is not cancelable, so only dismissProgressDialog closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        // Does nothing if no dialog was ever shown, if it is already hidden, or after onDestroy.
        if (progressDialog != null && !destroyed && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sets the active tab.
     *
     * @param nextId    the tab id which will be active
     * @param currentId the tab id which was previously active
     */
    protected void setActiveTab(int nextId, Integer currentId) {
        try {
            // A null currentId means there is no previous tab to reset, as on the first call from
            // onCreate.
            if (currentId != null) {
                TextView tab = (TextView) findViewById(currentId);
                // The home icon is the default for any id not matched below, including tab_home.
                int tabIconId = R.drawable.btn_tab_home_icon;

                switch (currentId.intValue()) {
                    case R.id.tab_cards:
                        tabIconId = R.drawable.btn_tab_card_icon;
                        break;
                    case R.id.tab_vouchers:
                        tabIconId = R.drawable.btn_tab_voucher_icon;
                        break;
                    case R.id.tab_more:
                        tabIconId = R.drawable.btn_tab_more_icon;
                        break;
                    default:
                        break;
                }
                tab.setCompoundDrawablesWithIntrinsicBounds(0, tabIconId, 0, 0);
                // The previous tab returns to the off background and the state-list text color.
                tab.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tab_off));
                tab.setTextColor(getResources().getColorStateList(R.color.btn_tab_text_color));
            }

            TextView tab = (TextView) findViewById(nextId);
            // The same default pattern as above, using the "on" icons.
            int tabIconId = R.drawable.ic_home_on;

            switch (nextId) {
                case R.id.tab_cards:
                    tabIconId = R.drawable.ic_card_on;
                    break;
                case R.id.tab_vouchers:
                    tabIconId = R.drawable.ic_voucher_on;
                    break;
                case R.id.tab_more:
                    tabIconId = R.drawable.ic_more_on;
                    break;
                default:
                    break;
            }
            tab.setCompoundDrawablesWithIntrinsicBounds(0, tabIconId, 0, 0);
            tab.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tab_on));
            tab.setTextColor(getResources().getColor(R.color.dark_text_color));
        } catch (final NullPointerException nexc) {
            startHomeActivity();
        }
    }

    /**
     * Shared by all four tabs; it maps the tapped tab to a page index and restarts HomeActivity on
     * that page.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int viewId = v.getId();
            // Page of the home screen to show: 0 home, 1 cards, 2 vouchers, 3 more.
            int viewOrder = 0;
            switch (viewId) {
                case R.id.tab_cards:
                    viewOrder = 1;
                    break;
                case R.id.tab_vouchers:
                    viewOrder = 2;
                    break;
                case R.id.tab_more:
                    viewOrder = 3;
                    break;
                default:
            }
            // Always HomeActivity here, not the class from settings.getHomeActivityClass.
            final Intent lci = new Intent(getApplicationContext(), HomeActivity.class);
            lci.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            lci.putExtra("VIEW_ORDER", viewOrder);
            startActivity(lci);
            // The stored id is what createLayout and setActiveTab read in activities created
            // later.
            settings.setActiveTabId(viewId);
        }
    };

    protected void hideSoftKeyboard(ExtendedEditText input) {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
    protected void showSoftKeyboard(ExtendedEditText input) {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // A toggle: if the keyboard is already showing, this call hides it. SHOW_FORCED keeps it
        // open until it is hidden explicitly.
        imm.toggleSoftInputFromWindow(input.getApplicationWindowToken(),
                InputMethodManager.SHOW_FORCED, 0);
    }
}
