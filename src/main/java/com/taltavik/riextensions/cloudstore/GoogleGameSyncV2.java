/*
 * Reads and writes one Play Games saved-game snapshot named "gameKVStorage" whose contents are
 * DataBlob JSON text. GPGSV2 calls onSignIn with the account; it builds the snapshots client,
 * fetches, tells CloudSyncManager and closes the snapshot, while onSignOut drops client and
 * account. fetch and commit block their worker thread on Tasks.await, and syncState makes each
 * start only from IDLE. reset must run first so executor and dataBlob are set, and commit fetches
 * first to get an open snapshot, then overwrites it with a freshly built blob.
 */
package com.taltavik.riextensions.cloudstore;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;

public class GoogleGameSyncV2 {

    public static GoogleSignInAccount account;

    public enum GameSyncStates {
        IDLE,
        FETCHING,
        COMMITING,
    }

    /**
     * Any value other than IDLE makes fetch and commit return false at once.
     */
    public static GameSyncStates syncState = GameSyncStates.IDLE;

    public static void log(String msg) {
        Debug.log("<<GameSyncV2>> " + msg);
    }

    /**
     * Takes the executor from GPGSV2's pool for fetch's task listeners, and starts dataBlob as an
     * empty JSON object so getData has something to convert before any fetch.
     */
    public static void reset() {
        syncState = GameSyncStates.IDLE;
        executor = GPGSV2.getExecutor();
        snapshot = null;
        try {
            dataBlob = new DataBlob("{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void onSignOut() {
        snapshotsClient = null;
        account = null;
    }

    public static void onSignIn(GoogleSignInAccount googleSignInAccount) {

        if (googleSignInAccount != null) {
            account = googleSignInAccount;
            snapshotsClient = Games.getSnapshotsClient((Context)ExtensionManager.context, account);
            // A successful fetch leaves the snapshot open and the state FETCHING; after
            // CloudSyncManager reads the data, the snapshot is discarded and the state set to
            // IDLE, since nothing is committed here.
            boolean isFetched = fetch();
            if (isFetched) {
                CloudSyncManager.onCloudDataFetched();
                snapshotsClient.discardAndClose(snapshot);
                setSnapshot(null);
                syncState = GameSyncStates.IDLE;
            }
        }
    }


    public static SnapshotsClient snapshotsClient;
    public static Snapshot snapshot;
    public static DataBlob dataBlob;
    public static ThreadPoolExecutor executor;

    public static boolean fetch() {
        if (Utility.isMainThread() || syncState != GameSyncStates.IDLE) {
            return false;
        }

        syncState = GameSyncStates.FETCHING;

        // With no client or account this falls through to IDLE and false.
        if (snapshotsClient != null && account != null) {

            Task<SnapshotsClient.DataOrConflict<Snapshot>> task = snapshotsClient
                    .open("gameKVStorage", true, 3);

            // Clears the snapshot on failure; the continuation's getResult then throws, which
            // Tasks.await surfaces as an ExecutionException.
            task.addOnFailureListener(executor, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    setSnapshot(null);
                    e.printStackTrace();
                }
            });

            task.addOnCompleteListener(executor, new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    logMessage("onComplete()" + Utility.isMainThread());
                }
            });

            Task<byte[]> dataOrConflictTask = task.continueWith(executor, new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                @Override
                public byte[] then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                    setSnapshot(task.getResult().getData());

                    try {
                        // The snapshot stays open for commit or discard; a read error gives null,
                        // which leads to IDLE and false.
                        return getSnapshot().getSnapshotContents().readFully();
                    } catch (IOException e) {
                        // Failed to read the contents
                        return null;
                    }
                }
            });

            try {

                // Tasks.await throws when called on the main thread, which is why fetch refuses it
                // at the start.
                Tasks.await(dataOrConflictTask);
                byte[] data = dataOrConflictTask.getResult();

                if(data!=null)
                    dataBlob = new DataBlob(new String(data));

                log("Fetch Snapshot = " + dataBlob.toString());
                // On success syncState is left as FETCHING; callers reset it
                if (data == null)
                    syncState = GameSyncStates.IDLE;
                return data != null;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

        }
        // Reached when the client or account is missing or any caught exception occurs.
        syncState = GameSyncStates.IDLE;
        return false;
    }

    public static boolean commit() {
        if (Utility.isMainThread() || syncState != GameSyncStates.IDLE) {
            return false;
        }

        if (snapshotsClient == null || account == null) {
            syncState = GameSyncStates.IDLE;
            return false;
        }

        // syncState is still IDLE here, as fetch requires; a successful fetch leaves it FETCHING,
        // which the next step replaces with COMMITING.
        boolean isFetched = fetch();
        if (!isFetched || snapshot == null) {
            syncState = GameSyncStates.IDLE;
            return false;
        }

        syncState = GameSyncStates.COMMITING;


        // The blob just fetched is replaced by a locally built one, so remote contents are
        // overwritten, not merged.
        dataBlob = new Utility().createDataBlob();
        dataBlob.prepare();

        String data = dataBlob.toString();
        log("Sending data : " + data);
        snapshot.getSnapshotContents().writeBytes(data.getBytes());


        SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
        builder.setDescription("Default");
        SnapshotMetadataChange metadataChange = builder.build();

        // commitAndClose closes the snapshot that fetch opened, using a client built from the
        // current context and account.
        Task<SnapshotMetadata> task = Games.getSnapshotsClient((Context)ExtensionManager.context, account).commitAndClose(snapshot, metadataChange);

        try {

            Tasks.await(task);
            // On this return syncState is set back to IDLE.
            syncState = GameSyncStates.IDLE;
            // Returns the task outcome; a failed task makes await throw, which leads to the catch
            // and false.
            return task.isSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        }

        syncState = GameSyncStates.IDLE;
        return false;
    }

    /**
     * Returns null when conversion throws, for example if dataBlob is null because reset has not
     * run.
     */
    public static Map<String, String> getData() {

        try {
            return dataBlob.toMap();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /*getter n setter*/

    public static Snapshot getSnapshot() {
        return snapshot;
    }

    public static Snapshot setSnapshot(Snapshot snapshot) {
        GoogleGameSyncV2.snapshot = snapshot;
        return GoogleGameSyncV2.snapshot;
    }

    public static void logMessage(String msg) {
        log(msg);
    }
}
