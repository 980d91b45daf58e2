/*
 * Tests that GPGS.connect ends with STATUS_FAILED for a signed-out player. It fails at once when
 * no activity resolves the sign-in intent, and after the host forwards a cancelled sign-in result
 * when one does. setUp clears the lifecycle listeners before GPGSV2.init, so only this init's
 * listeners are registered. connect runs on a background thread because it blocks until a result
 * arrives.
 */
package com.taltavik.riextensions.gpgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.cloudstore.GPGSV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GPGSTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.context = ExtensionManager.activity = activity;
        ExtensionManager.appContext = activity.getApplicationContext();
        ExtensionManager.lifeCycleListeners.clear();
        GPGSV2.init();
        GPGSV2.signInClient.signOut();   // a device whose player has signed out
    }

    private static Future<Integer> connectInBackground() {
        // Each call gets a new single-thread executor, and the callers' get timeouts turn a hung
        // connect into a failure.
        return Executors.newSingleThreadExecutor().submit(GPGS::connect);
    }

    @Test
    public void connectFailsAtOnceWithoutASignInActivity() throws Exception {
        assertEquals(GPGS.STATUS_FAILED, (int) connectInBackground().get(5, TimeUnit.SECONDS));
    }

    @Test
    public void failedSignInResultEndsConnectWithFailure() throws Exception {
        ResolveInfo hub = new ResolveInfo();
        hub.activityInfo = new ActivityInfo();
        hub.activityInfo.packageName = activity.getPackageName();
        hub.activityInfo.name = "SignInHubActivity";
        // Registering an activity for the sign-in intent lets connect start it instead of failing
        // at once.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(GPGSV2.signInClient.getSignInIntent(), hub);

        Future<Integer> status = connectInBackground();
        long end = System.currentTimeMillis() + 5000;
        // Polls until connect has started the sign-in activity, so the result below is not sent
        // before connect is waiting for it.
        while (shadowOf(activity).getNextStartedActivityForResult() == null) {
            assertTrue("sign-in activity not started", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        ExtensionManager.onActivityResult(9001, Activity.RESULT_CANCELED, null);   // as the host forwards it

        assertEquals(GPGS.STATUS_FAILED, (int) status.get(5, TimeUnit.SECONDS));
        // The failure also shows an alert dialog posted to the main looper, so the looper is idled
        // before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
