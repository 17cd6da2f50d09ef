package com.pellafen.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellafen.mobile.android.service.RetrieveRetailerListsService;
import com.pellafen.mobile.android.util.PGSettings;
import com.pellafen.mobile.android.view.ErrorHandler;
import com.pellafen.mobile.android.view.ThemeResolver;
import com.pellafen.mobile.android.wsclient.HttpsHelper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Plays the host under Robolectric: starts what the app asks to start, as a device would.
 */
public final class Host {

    private Host() {}

    /** A new process: the app's singletons start empty, and the stand-in server listens. */
    public static void reset() throws Exception {
        StubServer.start();
        StubServer.chunked = false;
        for (Class<?> c : new Class<?>[] { PGSettings.class, ErrorHandler.class, ThemeResolver.class, HttpsHelper.class }) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device loses its network. */
    public static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Idles the main looper until the condition holds, for at most the given time. */
    public static void idleUntil(Callable<Boolean> condition, long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** The next activity the app started, once it has started one. */
    public static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(app()).getNextStartedActivity();
                return next[0] != null;
            }
        }, 15000);
        return next[0];
    }

    /** Builds and shows the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the app from its launcher intent and returns the screen the splash leads to. */
    public static Activity launch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        open(launcher);
        Intent home = nextStarted();
        Intent service = shadowOf(app()).getNextStartedService();
        if (service != null) {
            runRetailerListsService(service);
        }
        return open(home);
    }

    /** Runs the retailer-list service, which downloads in the background, until it stops itself. */
    public static void runRetailerListsService(Intent intent) throws Exception {
        final Service service = Robolectric.buildService(RetrieveRetailerListsService.class, intent).create().startCommand(0, 1).get();
        idleUntil(() -> shadowOf(service).isStoppedBySelf(), 15000);
    }

    /** Each text shown on the activity's screen, a line each. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
