/*
 * Drives ExtensionManager's consent flow under Robolectric. Each test resets the static consent
 * and start flags, clears the cached preferences and points remote config at a closed loopback
 * port. It then starts with a configured age and checks the stored userConsent answer and whether
 * the modules started. Adult cases depend on the network country, so those tests pump the main
 * looper until the expected state appears.
 */
package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.taltavik.riextensions.permissionManager.PermissionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private Activity activity;
    private RelativeLayout gameLayout;

    /**
     * Every flag and singleton the flow reads is static, so each one is reset here. Without the
     * reset, a consent granted in one test would carry into the next.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.context = ExtensionManager.activity = activity;
        ExtensionManager.appContext = activity.getApplicationContext();
        gameLayout = new RelativeLayout(activity);
        activity.setContentView(gameLayout);
        ExtensionManager.gameLayout = gameLayout;
        ExtensionManager.consentChecked = ExtensionManager.modulesStarted = false;
        ExtensionManager.ageConsentGranted = ExtensionManager.userConsent = false;
        AgeConsentPolicy.instance = null;
        Utility.defaultPrefs = null;
        // The modules started after consent talk only to a closed loopback port.
        Utility.putStoredString("appInitializeJson", "{\"analyticsUrl\":\"https://127.0.0.1:9/a\",\"adServerUrl\":\"https://127.0.0.1:9/ad\"}");
        AppInitializeConfig.getInstance().refresh();
    }

    /**
     * Builds a one-entry configuration, such as consent_age mapped to 12, and hands it to
     * initialize together with the test activity.
     */
    private void start(String key, Object value) {
        DictionaryKeyValue configuration = new DictionaryKeyValue();
        configuration.put(key, value);
        ExtensionManager.initialize(activity, configuration);
    }

    /**
     * Sets the network country ISO code on the shadow TelephonyManager; the adult tests choose
     * their branch of the consent decision this way.
     */
    private void setCountry(String iso) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkCountryIso(iso);
    }

    /** Runs main-thread work until the condition holds (the country lookup is on a worker thread). */
    private static void awaitOnMain(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for at most 10 s and idles the main looper between checks, so results
        // posted back to the main thread can run. The timeout turns a hang into a test failure.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void underageWithholdsConsentAndStillInitializes() {
        // With age 12, consent is stored as "false" yet the modules still start, and the asserts
        // need no wait.
        start("consent_age", 12);

        assertFalse(ExtensionManager.ageConsentGranted);
        assertFalse(ExtensionManager.userConsent);
        assertEquals("false", Utility.getStoredString("userConsent", "NA"));
        assertTrue(ExtensionManager.modulesStarted);
    }

    @Test
    public void adultOutsideGdprCountryConsents() throws Exception {
        setCountry("in");
        start("consent_age", 20);

        awaitOnMain(() -> ExtensionManager.modulesStarted);
        assertTrue(ExtensionManager.userConsent);
        assertEquals("true", Utility.getStoredString("userConsent", "NA"));
    }

    @Test
    public void adultInGdprCountryIsAskedAndAccepting() throws Exception {
        setCountry("de");
        start("consent_age", 20);

        // The dialog appears only after the country lookup comes back. Until its positive button
        // is clicked, the modules stay unstarted.
        awaitOnMain(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(ExtensionManager.modulesStarted);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ExtensionManager.userConsent);
        assertEquals("true", Utility.getStoredString("userConsent", "NA"));
        assertTrue(ExtensionManager.modulesStarted);
    }

    @Test
    public void ageDialogConfirmingAdultGrantsAgeConsent() throws Exception {
        setCountry("in");
        AgeConsentPolicy policy = AgeConsentPolicy.getInstance();
        ExtensionManager.consentChecked = true;   // as inside the first initialize call
        policy.showDialog(false);
        assertSame(policy.dialogLayout, gameLayout.getChildAt(0));

        policy.onValueChange(policy.agePicker, 0, 5);   // the picker's callback for "18+"
        // Confirming stores age 18, grants age consent and takes the dialog layout off the game
        // layout. With a country that gets no dialog, user consent then follows once the modules
        // start.
        policy.confirmButton.performClick();

        assertTrue(ExtensionManager.ageConsentGranted);
        assertEquals("18", Utility.getStoredString("userAge", "0"));
        assertEquals(0, gameLayout.getChildCount());
        awaitOnMain(() -> ExtensionManager.modulesStarted);
        assertTrue(ExtensionManager.userConsent);
    }

    @Test
    public void privacyPageFromSettingsShowsThePageAndItsAnswerIsStoredAndApplied() {
        // Declining on this page stores "false" and applies it to userConsent. The modules stay
        // unstarted because nothing in this test called initialize.
        PermissionManager.openPermissionPage("https://privacy.example/p", true);
        WebView page = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("https://privacy.example/p", shadowOf(page).getLastLoadedUrl());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ExtensionManager.userConsent);
        assertEquals("false", Utility.getStoredString("userConsent", "NA"));
        assertFalse(ExtensionManager.modulesStarted);
    }
}
