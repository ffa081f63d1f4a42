/*
 * Shared setup for the app tests: start() launches MainActivity, runs its pending UI work and
 * takes the JsBridge the page would call. A test then drives the app through that bridge and reads
 * each answer from lastCall(). Calling start() again replaces controller, activity and page with a
 * new launch.
 */
package com.weltevo.drinkwater;

import com.weltevo.drinkwater.prefs.JsBridge;
import com.weltevo.drinkwater.prefs.WaterPrefs;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the device does, and plays its page through the bridge that the page's script calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected JsBridge page;

    /**
     * A new WaterPrefs on the application context, so tests check stored values rather than
     * activity.settings in memory.
     */
    protected static WaterPrefs savedPrefs() {
        return new WaterPrefs(RuntimeEnvironment.getApplication());
    }

    protected void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        page = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("app");
    }

    protected String lastCall() {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }
}
