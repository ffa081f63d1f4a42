/*
 * Reads the bundled index.html and checks by plain text search that it declares every function
 * Java calls through loadUrl and that it calls the bridge's wtadd key.
 */
package com.weltevo.drinkwater;

import org.junit.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertTrue;

public class PageTest extends AppTestBase {

    @Test
    public void theAppsPageHoldsEveryFunctionThatJavaCallsAndCallsTheBridge() throws Exception {
        start();
        String html;
        try (InputStream in = activity.getAssets().open("index.html")) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String[] calledByJava = {"js_chart", "js_calendar", "js_today_save", "js_sound", "js_sound_list", "js_back",
                "js_back_menu", "js_rate2", "js_npd", "js_cs", "js_state", "js_info"};
        for (String name : calledByJava) {
            // The search needs the exact form "function name(", so a function defined in any other
            // form fails here.
            assertTrue(name, html.contains("function " + name + "("));
        }
        assertTrue(html.contains("app.call3('wtadd'"));
    }
}
