// Stand-in for Play Games' SnapshotMetadata: what a committed saved game reports.
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
}
