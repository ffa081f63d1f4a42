/*
 * Checks the menu actions the page triggers through the bridge: the intent each key starts and the
 * js_info reply. It also checks how the back key closes open dialogs before letting the activity
 * finish, when the rating prompt appears, and the one-minute limit on loading an interstitial.
 */
package com.weltevo.drinkwater;

import android.content.Intent;

import com.weltevo.drinkwater.prefs.WaterPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestBase {

    /**
     * Returns the next intent the activity started after the key, or null if it started none.
     */
    private Intent started(String key) {
        page.call(key, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Sets a known last call with "i" so the check sees exactly what back sent; an expected
     * js_info therefore means back sent nothing.
     */
    private void back(String expectedCall) {
        page.call("i", 0);
        activity.onBackPressed();
        assertEquals(expectedCall, lastCall());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theMenuActionsOpenTheirPages() {
        start();
        Intent share = started("sh");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Drink Water\nhttps://play.google.com/store/apps/details?id=com.weltevo.drinkwater", shared.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("market://details?id=com.weltevo.drinkwater", started("ra").getDataString());
        // "ra" also marks the in-memory settings as rated.
        assertTrue(activity.settings.rated);
        assertEquals("mailto:support@app-maker.example?subject=&body=", started("fe").getDataString());
        assertEquals("http://app.app-maker.example/privacy-policy/?l=en", started("pp").getDataString());
        assertEquals("market://apps/developer?id=example-developer", started("ma").getDataString());
        Intent battery = started("bso");
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", battery.getAction());
        assertEquals("package:com.weltevo.drinkwater", battery.getDataString());
        Intent settings = started("bso2");
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.weltevo.drinkwater", settings.getDataString());
    }

    @Test
    public void infoShowsTheAppsNameAndVersionAndPrivacyOptionsShowTheConsentForm() {
        start();
        page.call("i", 0);
        assertEquals("javascript:js_info('Drink Water','1.0')", lastCall());
        page.call("cs", 0);
        // Idling the main looper lets queued work run, after which the last call is js_state.
        ShadowLooper.idleMainLooper();
        assertTrue(lastCall(), lastCall().startsWith("javascript:js_state("));
    }

    @Test
    public void theBackKeyClosesTheOpenDialogOrLeaves() {
        start();
        page.call2("mo", 1);
        // Each dialog opened with value 1 closes on one back press, which sends js_back_menu or
        // js_back and keeps the activity running. Once "pc" and "mc" have closed every dialog,
        // back finishes it.
        back("javascript:js_back_menu()");
        assertFalse(activity.actions.menuDialogOpen);
        page.call2("do", 1);
        back("javascript:js_back()");
        assertFalse(activity.actions.backDialogOpen);
        page.call2("po", 1);
        back("javascript:js_back()");
        page.call2("po", 1);
        page.call2("pc", 1);
        page.call2("mo", 1);
        page.call2("mc", 1);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        start();
        page.call2("po", 1);
        // On a fresh start, "ap" with "1" lets back finish the activity even with "po" opened.
        page.call3("ap", "1");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBackKeyDoesNothingWhileTheOverlayIsUp() {
        // Without start() the delayed startup tasks never run, so the overlay stays up and back is
        // ignored.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theFifthPauseAsksForARatingOnceAndTheBackKeyWaitsForIt() {
        start();
        assertTrue(lastCall().startsWith("javascript:js_state("));
        controller.pause();
        start();
        // After a pause, the next start ends with js_rate2 instead of js_state, and back sends
        // nothing until "rla" is called.
        assertEquals("javascript:js_rate2()", lastCall());
        back("javascript:js_info('Drink Water','1.0')");
        page.call("rla", 0);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // With appRate 7 and rated stored, a later start shows no prompt.
        WaterPrefs prefs = savedPrefs();
        prefs.appRate = 7;
        prefs.rated = true;
        prefs.savePreferences();
        start();
        assertTrue(lastCall().startsWith("javascript:js_state("));
    }

    @Test
    public void anInterstitialLoadsAtMostOnceAMinuteAndShowsOnce() {
        start();
        page.call("as", 0);
        assertTrue(activity.interstitialAds.adShown);

        WaterPrefs prefs = savedPrefs();
        // With appTime set to now in seconds, "al" within a minute loads nothing, so "as" shows no
        // ad. Moving the in-memory time back 61 seconds lets the next load succeed.
        prefs.appTime = System.currentTimeMillis() / 1000;
        prefs.savePreferences();
        start();
        page.call("al", 0);
        ShadowLooper.idleMainLooper();
        page.call("as", 0);
        assertFalse(activity.interstitialAds.adShown);
        activity.settings.appTime -= 61;
        page.call("al", 0);
        ShadowLooper.idleMainLooper();
        page.call("as", 0);
        assertTrue(activity.interstitialAds.adShown);
    }
}
