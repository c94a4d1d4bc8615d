package com.welveto.hacksla_android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONTokener;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Robolectric does from the manifest and talks to it as the page would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static MainActivity start() {
        // setup drives the activity through create, start and resume, as a launch would.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    static HSScriptHandler bridge(MainActivity activity) {
        return (HSScriptHandler) shadowOf(webView(activity)).getJavascriptInterface("HSAndroidHandlers");
    }

    static void idle() {
        // Work that the bridge posts runs only when the main looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The string that the page function named function was last called with. */
    static String pageResult(MainActivity activity, String function) throws JSONException {
        idle();
        String script = shadowOf(webView(activity)).getLastEvaluatedJavascript();
        // Only the last evaluated script is checked, so each call should name its own function.
        assertTrue(script, script != null && script.startsWith(function + "(") && script.endsWith(")"));
        // Strips "function(" and ")" and parses the literal back, e.g. onRewarded("succeed") gives
        // succeed.
        return (String) new JSONTokener(script.substring(function.length() + 1, script.length() - 1)).nextValue();
    }
}
