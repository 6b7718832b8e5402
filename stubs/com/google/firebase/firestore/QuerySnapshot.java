// Stand-in for Cloud Firestore (not the real SDK): the documents a query matched.
package com.google.firebase.firestore;

import java.util.Iterator;
import java.util.List;

/**
 * getMetadata returns one fixed instance for every snapshot, unlike Firestore, where metadata
 * reflects each snapshot's cache and pending-write state.
 */
public final class QuerySnapshot implements Iterable<DocumentSnapshot> {
    private static final SnapshotMetadata SERVER = new SnapshotMetadata();
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public SnapshotMetadata getMetadata() {
        return SERVER;
    }

    @Override
    public Iterator<DocumentSnapshot> iterator() {
        return documents.iterator();
    }
}
