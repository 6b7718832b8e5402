// Stand-in for Cloud Firestore (not the real SDK).
package com.google.firebase.firestore;

public enum MetadataChanges {
    /**
     * The SDK's EXCLUDE is absent here.
     */
    INCLUDE
}
