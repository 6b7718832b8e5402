// Stand-in for Cloud Firestore (not the real SDK): a small database read from the JSON file named
// by the system property "firestore.data", one object keyed by document path.
package com.google.firebase.firestore;

public final class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        // The path goes unchecked; the SDK rejects null or even-segment collection paths.
        return new CollectionReference(path);
    }
}
