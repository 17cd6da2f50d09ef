/*
 * Application object holding per-process session state in memory: the chosen card, the card list,
 * the selected tab, a depth counter and the screen to go to next. It also answers two
 * system-service queries, network connectivity and whether a named service is running. Nothing
 * here persists these values, so they last only as long as the process.
 */
package com.pellafen.mobile.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pellafen.mobile.android.model.Card;
import com.pellafen.mobile.android.view.activity.HomeActivity;

import java.util.List;

/**
 * Holds the state of one app session, which PGSettings hands on.
 */
public class PGApplication extends Application {

    private Card cardDetails;

    private List<Card> cardList;

    /**
     * The home tab until something sets another.
     */
    private Integer activeTabId = R.id.tab_home;

    /**
     * Starts at 0; each increase or decrease moves it by exactly one, and nothing here keeps it
     * within any range.
     */
    private int viewLevel;

    private Class<?> destinationActivity;

    public Card getCardDetails() {
        return cardDetails;
    }

    public void setCardDetails(final Card cardDetails) {
        this.cardDetails = cardDetails;
    }

    public List<Card> getCardList() {
        return cardList;
    }

    public void setCardList(final List<Card> cardList) {
        this.cardList = cardList;
    }

    public Integer getActiveTabId() {
        return activeTabId;
    }

    public void setActiveTabId(final Integer activeTabId) {
        this.activeTabId = activeTabId;
    }

    public int getViewLevel() {
        return viewLevel;
    }

    public void setViewLevel(final int viewLevel) {
        this.viewLevel = viewLevel;
    }

    public void increaseViewLevel() {
        viewLevel++;
    }

    public void decreaseViewLevel() {
        viewLevel--;
    }

    public Class<?> getHomeActivityClass() {
        return HomeActivity.class;
    }

    public Class<?> getDestinationActivity() {
        return destinationActivity;
    }

    public void setDestinationActivity(final Class<?> destinationActivity) {
        this.destinationActivity = destinationActivity;
    }

    public boolean isInternetConnectionAvailable() {
        final NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the manager returns null, which counts as no connection.
        return info != null && info.isConnected();
    }

    public boolean isServiceRunning(final String className) {
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The argument must be a fully qualified
        // class name, as Class.getName returns, to match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
