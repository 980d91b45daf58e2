/*
 * Checks that DynamicLinks.init, given a VIEW intent, hands the link's query parameters to the
 * listener as string values.
 */
package com.taltavik.riextensions.firebase.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DynamicLinksTest {

    @Test
    public void linkQueryParamsReachTheListener() throws Exception {
        final CountDownLatch received = new CountDownLatch(1);
        // A one-element array lets the lambda store the dictionary it receives.
        final DictionaryKeyValue[] params = new DictionaryKeyValue[1];
        DynamicLinks.setListener((link, queryParams) -> {
            params[0] = queryParams;
            received.countDown();
        });

        DynamicLinks.init(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/open?level=4&promo=spring")));
        // Idling the main looper runs callbacks posted to the main thread, and the latch limits
        // the wait for the listener to five seconds.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(received.await(5, TimeUnit.SECONDS));
        assertEquals("4", params[0].get("level"));
        assertEquals("spring", params[0].get("promo"));
    }
}
