// Stand-in for Cloud Firestore (not the real SDK): a collection is a query over its documents.
package com.google.firebase.firestore;

public final class CollectionReference extends Query {
    CollectionReference(String path) {
        super(path, false, -1, null, null);
    }

    public DocumentReference document(String id) {
        // The id goes unchecked, while the SDK rejects a null path.
        return new DocumentReference(path + "/" + id);
    }
}
