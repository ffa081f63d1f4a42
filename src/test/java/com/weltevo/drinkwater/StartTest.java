/*
 * Checks startup in two steps. Right after setup the bundled page is loaded with a JsBridge named
 * "app" and the overlay R.id.l is visible. Once UI tasks, delayed ones included, have run, the
 * overlay is gone and the last page call is js_state.
 */
package com.weltevo.drinkwater;

import android.view.View;

import com.weltevo.drinkwater.prefs.JsBridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void startLoadsThePageWithItsBridgeAndHidesTheOverlayOnceConsentIsDone() {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = shadowOf(app.webView);
        assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("app") instanceof JsBridge);
        assertEquals(View.VISIBLE, app.findViewById(R.id.l).getVisibility());

        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertEquals(View.GONE, app.findViewById(R.id.l).getVisibility());
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:js_state({"));
    }
}
