// Stand-in for Cloud Firestore (not the real SDK): queries over the document ids of one collection,
// run against the JSON file named by the system property "firestore.data", read anew each time.
// Results are delivered on the main looper and are never from cache.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final String path;
    private final boolean descending;
    private final long limit;
    private final String documentId;
    private final String after;

    Query(String path, boolean descending, long limit, String documentId, String after) {
        this.path = path;
        this.descending = descending;
        this.limit = limit;
        this.documentId = documentId;
        this.after = after;
    }

    /**
     * The field argument is ignored and results are always ordered by document id, unlike the SDK,
     * which orders by the given field.
     */
    public Query orderBy(FieldPath field, Direction direction) {
        return new Query(path, direction == Direction.DESCENDING, limit, documentId, after);
    }

    /**
     * Any count is accepted and a negative one means no limit, while the SDK rejects a limit that
     * is not positive.
     */
    public Query limit(long count) {
        return new Query(path, descending, count, documentId, after);
    }

    /**
     * The field is ignored, and the value's string form is matched against document ids only.
     */
    public Query whereEqualTo(FieldPath field, Object value) {
        return new Query(path, descending, limit, String.valueOf(value), after);
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        return new Query(path, descending, limit, documentId, snapshot.getId());
    }

    public Task<QuerySnapshot> get() {
        TaskCompletionSource<QuerySnapshot> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(run());
            } catch (FirebaseFirestoreException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /**
     * The changes argument is ignored and the listener gets one result only, unlike the SDK, which
     * calls it again on every change until removed.
     */
    public ListenerRegistration addSnapshotListener(MetadataChanges changes,
                                                    EventListener<QuerySnapshot> listener) {
        boolean[] removed = {false};
        new Handler(Looper.getMainLooper()).post(() -> {
            if (removed[0]) {
                return;
            }
            try {
                listener.onEvent(run(), null);
            } catch (FirebaseFirestoreException e) {
                listener.onEvent(null, e);
            }
        });
        return () -> removed[0] = true;
    }

    private QuerySnapshot run() throws FirebaseFirestoreException {
        List<DocumentSnapshot> documents = new ArrayList<>();
        JSONObject database = database();
        for (Iterator<String> keys = database.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.startsWith(path + "/") || key.indexOf('/', path.length() + 1) >= 0) {
                continue;
            }
            String id = key.substring(path.length() + 1);
            if (documentId != null && !documentId.equals(id)) {
                continue;
            }
            if (after != null && (descending ? id.compareTo(after) >= 0 : id.compareTo(after) <= 0)) {
                continue;
            }
            Object data = database.opt(key);
            if (!(data instanceof JSONObject)) {
                throw new FirebaseFirestoreException("Document " + key + " is not an object",
                        FirebaseFirestoreException.Code.UNAVAILABLE);
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> fields = (Map<String, Object>) value(data);
            documents.add(new DocumentSnapshot(id, fields));
        }
        documents.sort((left, right) -> descending ? right.getId().compareTo(left.getId())
                : left.getId().compareTo(right.getId()));
        if (limit >= 0 && documents.size() > limit) {
            documents = new ArrayList<>(documents.subList(0, (int) limit));
        }
        return new QuerySnapshot(Collections.unmodifiableList(documents));
    }

    private static JSONObject database() throws FirebaseFirestoreException {
        String file = System.getProperty("firestore.data");
        if (file == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(file)),
                    StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new FirebaseFirestoreException("Cannot read " + file + ": " + e.getMessage(),
                    FirebaseFirestoreException.Code.UNAVAILABLE);
        }
    }

    /** JSON objects become maps in file order, arrays lists, whole numbers Long, null null. */
    private static Object value(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, value(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int index = 0; index < array.length(); index++) {
                list.add(value(array.opt(index)));
            }
            return list;
        }
        if (json instanceof Integer) {
            return ((Integer) json).longValue();
        }
        return json == JSONObject.NULL ? null : json;
    }
}
