// Stand-in for Cloud Firestore (not the real SDK): only the document id can be ordered or matched.
package com.google.firebase.firestore;

public final class FieldPath {
    private static final FieldPath DOCUMENT_ID = new FieldPath();

    private FieldPath() {
    }

    public static FieldPath documentId() {
        return DOCUMENT_ID;
    }
}
