/*
 * Launches MainActivity under Robolectric and prints without asserting anything. It prints the
 * page URL loaded at creation, then, after queued and delayed UI tasks have run, the JavaScript
 * bridge registered as "app", whether the overlay view R.id.l is visible, and the last call into
 * the page.
 */
package com.weltevo.drinkwater;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app in its host, Robolectric, and prints what it shows. Run by the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        System.out.println("page: " + web.getLastLoadedUrl());
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        System.out.println("bridge 'app': " + web.getJavascriptInterface("app"));
        System.out.println("overlay visible: " + (activity.findViewById(R.id.l).getVisibility() == View.VISIBLE));
        System.out.println("last call into the page: " + web.getLastLoadedUrl());
    }
}
