// Stand-in for Cloud Firestore (not the real SDK).
package com.google.firebase.firestore;

public final class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public CollectionReference collection(String id) {
        return new CollectionReference(path + "/" + id);
    }
}
