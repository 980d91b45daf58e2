package com.taltavik.riextensions.gpgs;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnFailureListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.cloudstore.GPGSV2;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Play Games front for the game: a blocking connect through GPGSV2's sign-in, and achievements and
 * scores for the signed-in account. Without an account they are dropped.
 */
public class GPGS {

    /** connect() results. The game stops connecting at startup once it gets STATUS_FAILED. */
    public static final int STATUS_SIGNED_IN = 0;
    /** GPGSV2 is not initialized yet, or connect was called on the main thread. */
    public static final int STATUS_NOT_READY = 1;
    /** Sign-in failed, was cancelled, or this device has no sign-in activity. */
    public static final int STATUS_FAILED = 3;

    public static void log(String message) {
        Debug.log("GPGS>> " + message);
    }

    /**
     * Blocks until GPGSV2 has signed in or is back to signed out, so it must run off the main
     * thread.
     */
    public static int connect() {
        if (GPGSV2.signInClient == null || Utility.isMainThread()) {
            return STATUS_NOT_READY;
        }
        Context context = (Context) ExtensionManager.context;
        if (GPGSV2.connectionState == GPGSV2.GPGSConnectionStates.SIGNED_OUT) {
            // Without a signed-in account the sign-in activity has to answer; when nothing can
            // start it, the result would never come.
            if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(context), GPGSV2.signInOptions.getScopeArray())
                    && GPGSV2.signInClient.getSignInIntent().resolveActivity(context.getPackageManager()) == null) {
                log("no sign-in activity on this device");
                return STATUS_FAILED;
            }
            GPGSV2.signIn();
        }
        while (GPGSV2.connectionState == GPGSV2.GPGSConnectionStates.SIGNING_IN
                || GPGSV2.connectionState == GPGSV2.GPGSConnectionStates.SIGNING_OUT) {
            Utility.sleepMillis(100);
        }
        return GPGSV2.connectionState == GPGSV2.GPGSConnectionStates.SIGNED_IN ? STATUS_SIGNED_IN : STATUS_FAILED;
    }

    public static void unlockAchievement(final String id) {
        GoogleSignInAccount account = GPGSV2.getAccount();
        if (account == null) {
            log("not signed in, achievement dropped: " + id);
            return;
        }
        Games.getAchievementsClient((Context) ExtensionManager.context, account).unlockImmediate(id)
                .addOnFailureListener(GPGSV2.getExecutor(), failureLogger("unlock " + id));
    }

    public static void submitScore(final String board, final int score) {
        GoogleSignInAccount account = GPGSV2.getAccount();
        if (account == null) {
            log("not signed in, score dropped: " + board + " " + score);
            return;
        }
        Games.getLeaderboardsClient((Context) ExtensionManager.context, account).submitScoreImmediate(board, score)
                .addOnFailureListener(GPGSV2.getExecutor(), failureLogger("submit " + board));
    }

    private static OnFailureListener failureLogger(final String what) {
        return new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                log(what + " failed: " + e.getMessage());
            }
        };
    }

    public static void onSignIn() {
        log("signed in");
    }

    public static void onSignOut() {
        log("signed out");
    }
}
