// Stand-in for Cloud Firestore (not the real SDK): remove() stops a delivery still pending.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
