// Stand-in for Cloud Firestore (not the real SDK): every result comes from the data file.
package com.google.firebase.firestore;

public final class SnapshotMetadata {
    SnapshotMetadata() {
    }

    /**
     * Always false here, while the SDK reports true for cached results.
     */
    public boolean isFromCache() {
        return false;
    }
}
