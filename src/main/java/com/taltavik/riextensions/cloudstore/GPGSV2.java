/*
 * Manages Google Play Games sign-in through a static GoogleSignInClient, account and connection
 * state. init must run first: it builds sign-in options with email, app-folder Drive and
 * games-lite scopes, creates the client and shared thread pool, and registers an instance as a
 * lifecycle listener so onActivityResult receives the interactive sign-in result. signIn reuses a
 * last signed-in account that already holds the scopes or else launches the sign-in intent.
 * Sign-in, sign-out and the activity result update connectionState and account and then call GPGS
 * and GoogleGameSyncV2, which opens its snapshot client with the account.
 */
package com.taltavik.riextensions.cloudstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.gpgs.GPGS;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GPGSV2 implements LifeCycleEventListener {


    public static GoogleSignInOptions signInOptions;
    public static GoogleSignInAccount account;
    public static GoogleSignInClient signInClient;

    /**
     * Sizes the pool: with 4 cores, getExecutor builds 8 core and 8 maximum threads.
     */
    public static final int processorCount = Runtime.getRuntime().availableProcessors();
    /**
     * Shared with GoogleGameSyncV2 for its task listeners; the unbounded queue makes extra tasks
     * wait rather than add threads.
     */
    public static ThreadPoolExecutor executor = null;

    public enum GPGSConnectionStates {
        SIGNING_IN,
        SIGNING_OUT,
        SIGNED_IN,
        SIGNED_OUT
    }

    /**
     * signIn acts only from SIGNED_OUT and signOut only from SIGNED_IN, so calls made during a
     * pending transition are ignored. After launching the intent the state stays SIGNING_IN until
     * onActivityResult handles code 9001.
     */
    public static GPGSConnectionStates connectionState = GPGSConnectionStates.SIGNED_OUT;

    public static void log(String message) {
        Debug.log("GPGSV2>> " + message);
    }


    /**
     * Returns silently on the main thread, and does nothing before init has created signInClient.
     */
    public static void signIn() {
        if (Utility.isMainThread())
            return;

        if (signInClient != null && connectionState == GPGSConnectionStates.SIGNED_OUT) {

            connectionState = GPGSConnectionStates.SIGNING_IN;
            log("Trying to connect...");

            GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount((Context)ExtensionManager.context);
            if (GoogleSignIn.hasPermissions(signedInAccount, signInOptions.getScopeArray())) {

                {
                    connectionState = GPGSConnectionStates.SIGNED_IN;

                    account = signedInAccount;
                    // Here the callbacks run on the calling worker thread, so signIn blocks until
                    // GoogleGameSyncV2.onSignIn finishes its fetch.
                    GPGS.onSignIn();
                    GoogleGameSyncV2.onSignIn(account);
                    log("Player Singed in successfully " + account.getDisplayName());
                }

            } else {

                // The context must be an Activity; the result comes back through onActivityResult
                // with the same request code.
                Intent intent = signInClient.getSignInIntent();

                ((Activity)ExtensionManager.context).startActivityForResult(intent, 9001);

            }
        }

    }


    /**
     * Returns silently on the main thread. The completion listener runs on the pool whether or not
     * the task succeeded, and clears the account and sync client in both classes.
     */
    public static void signOut() {
        if (Utility.isMainThread())
            return;

        if (connectionState == GPGSConnectionStates.SIGNED_IN && signInClient != null) {

            connectionState = GPGSConnectionStates.SIGNING_OUT;

            signInClient.signOut().addOnCompleteListener( getExecutor(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    GPGSV2.connectionState = GPGSConnectionStates.SIGNED_OUT;
                    GPGSV2.setAccount(null);
                    GPGS.onSignOut();
                    GoogleGameSyncV2.onSignOut();
                    logMessage("Player Singed out successfully");

                }
            });
        }

    }

    /**
     * Creates the pool lazily on first call and returns the same one afterwards.
     */
    public static ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(processorCount * 2,
                    processorCount * 2, 10L,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
        return executor;
    }

    /**
     * STATIC SETTER GETTER
     **/

    public static GoogleSignInAccount getAccount() {
        return GPGSV2.account;
    }

    public static GoogleSignInAccount setAccount(GoogleSignInAccount account) {
        GPGSV2.account = account;
        return GPGSV2.account;
    }

    public static GPGSConnectionStates setConnectionState(GPGSConnectionStates connectionState) {
        GPGSV2.connectionState = connectionState;
        return GPGSV2.connectionState;
    }

    public static void logMessage(String msg) {
        log(msg);
    }

    /**
     * Each call registers another listener instance, so calling init twice would handle each
     * sign-in result twice.
     */
    public static void init() {
        connectionState = GPGSConnectionStates.SIGNED_OUT;
        ExtensionManager.lifeCycleListeners.add(new GPGSV2());
        getExecutor();

        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestEmail()
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .requestScopes(Games.SCOPE_GAMES_LITE);

        signInOptions = builder.build();
        signInClient = GoogleSignIn.getClient((Context) ExtensionManager.context, signInOptions);
        InitTracker.onModuleInitSuccess("GPGS");
    }


    @Override
    public void onActivityResult(int req, int res, Object i) {
        // Only the request code used by signIn is handled; other results are ignored.
        if (req == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent((Intent) i);
            if (result != null && result.isSuccess()) {
                account = result.getSignInAccount();
                connectionState = GPGSConnectionStates.SIGNED_IN;

                // Running the callbacks on the pool keeps GoogleGameSyncV2.onSignIn off the main
                // thread, where fetch would return false at once.
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        GPGS.onSignIn();
                        GoogleGameSyncV2.onSignIn(getAccount());
                    }
                });


                log("Connected..." + account);
            } else {
                // The status message may be null; a dialog shows only when there is one. The state
                // returns to SIGNED_OUT either way, so signIn can be tried again.
                String statusMessage = result != null ? result.getStatus().getStatusMessage() : null;
                log(" " + statusMessage);
                if (statusMessage != null) {
                    new AlertDialog.Builder((Context)ExtensionManager.context)
                            .setMessage(statusMessage)
                            .setNeutralButton(android.R.string.ok, null)
                            .show();
                }
                connectionState = GPGSConnectionStates.SIGNED_OUT;
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        GPGS.onSignOut();
                        GoogleGameSyncV2.onSignOut();
                    }
                });
            }
        }

    }

    /**
     * The other lifecycle hooks need no work; only onActivityResult matters to sign-in.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume(Object activity) {

    }

    @Override
    public void onPause(Object activity) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy(Object activity) {

    }

    @Override
    public void onNewIntent(Object intent) {

    }
}
