// Stand-in for Cloud Firestore (not the real SDK).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    /**
     * Only three codes exist here; the SDK's enum has many more.
     */
    public enum Code {
        PERMISSION_DENIED,
        FAILED_PRECONDITION,
        UNAVAILABLE
    }

    private final Code code;

    public FirebaseFirestoreException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
