// Stand-in for Play Games' SnapshotsClient (saved games). There is no Play Games server here: the
// saved games are kept in memory for the run, by name. open hands out a copy of the saved bytes
// (empty for a new one), and commitAndClose saves the bytes written to it.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    private static final Map<String, byte[]> saved = new HashMap<>();

    SnapshotsClient() {
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        synchronized (saved) {
            if (!saved.containsKey(fileName) && !createIfNotFound) {
                return Tasks.forException(new FileNotFoundException(fileName));
            }
            byte[] bytes = saved.containsKey(fileName) ? saved.get(fileName) : new byte[0];
            return Tasks.forResult(new DataOrConflict<Snapshot>(new OpenSnapshot(fileName, bytes.clone())));
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        OpenSnapshot opened = (OpenSnapshot) snapshot;
        synchronized (saved) {
            saved.put(opened.name, opened.bytes.clone());
        }
        return Tasks.forResult((SnapshotMetadata) new SnapshotMetadata() {
        });
    }

    /** Closes the snapshot without saving: the bytes written to it since open are dropped. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    /** The opened data (conflicts are resolved by the open call's policy). */
    public static final class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    private static final class OpenSnapshot implements Snapshot, SnapshotContents {
        final String name;
        byte[] bytes;

        OpenSnapshot(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }

        @Override
        public SnapshotContents getSnapshotContents() {
            return this;
        }

        @Override
        public byte[] readFully() {
            return bytes.clone();
        }

        @Override
        public boolean writeBytes(byte[] content) {
            bytes = content.clone();
            return true;
        }
    }
}
