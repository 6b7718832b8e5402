// Stand-in for Cloud Firestore (not the real SDK): one document's id and fields.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public Object get(String field) {
        // Only top-level keys are read; the SDK follows dotted nested paths.
        return data.get(field);
    }

    public Map<String, Object> getData() {
        return new LinkedHashMap<>(data);
    }
}
