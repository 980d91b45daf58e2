// Stand-in for Play Games' Snapshot: one opened saved game.
package com.google.android.gms.games.snapshot;

public interface Snapshot {
    SnapshotContents getSnapshotContents();
}
