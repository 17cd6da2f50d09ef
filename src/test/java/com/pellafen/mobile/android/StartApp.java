package com.pellafen.mobile.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (not a test: run it with -Dtest=StartApp): launches the
 * launcher intent with the stand-in server up, and prints the screen it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.reset();
        Activity shown = Host.launch();
        System.out.println("=== " + shown.getClass().getSimpleName() + " ===\n" + Host.screen(shown));
    }
}
