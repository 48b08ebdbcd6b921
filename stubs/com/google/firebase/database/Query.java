// Stand-in for the Firebase Realtime Database client (not served here): immutable key-ordered query read from the JSON file named by -Dfirebase.database.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Reads each single-value query from the local JSON file named by the firebase.database system
 * property, not from a server or cache as the real client does.
 */
public class Query {
    final String path;
    private final String start;
    private final int limit;

    Query(String path, String start, int limit) {
        this.path = path;
        this.start = start;
        this.limit = limit;
    }

    static String join(String base, String more) {
        StringBuilder sb = new StringBuilder(base);
        for (String s : String.valueOf(more).split("/")) {
            if (!s.isEmpty()) {
                sb.append(sb.length() > 0 ? "/" : "").append(s);
            }
        }
        return sb.toString();
    }

    public Query orderByKey() {
        return new Query(path, start, limit);
    }

    public Query startAt(String key) {
        return new Query(path, key, limit);
    }

    /**
     * Accepts any n, including zero or negative, unlike the real client, which throws
     * IllegalArgumentException for a limit below one.
     */
    public Query limitToFirst(int n) {
        return new Query(path, start, n);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Runnable result;
        String file = System.getProperty("firebase.database");
        if (file == null || file.isEmpty()) {
            result = fail(listener, "system property firebase.database is not set");
        } else if (!Files.isRegularFile(Path.of(file))) {
            result = fail(listener, "database file not found: " + file);
        } else {
            try (Reader r = Files.newBufferedReader(Path.of(file), StandardCharsets.UTF_8)) {
                DataSnapshot snap = apply(JsonParser.parseReader(r));
                result = () -> listener.onDataChange(snap);
            } catch (Exception e) {
                result = fail(listener, "cannot read database file " + file + ": " + e.getMessage());
            }
        }
        new Handler(Looper.getMainLooper()).post(result);
    }

    private static Runnable fail(ValueEventListener listener, String message) {
        DatabaseError error = new DatabaseError(message);
        return () -> listener.onCancelled(error);
    }

    DataSnapshot apply(JsonElement node) {
        for (String seg : path.isEmpty() ? new String[0] : path.split("/")) {
            node = DataSnapshot.childOf(node, seg);
        }
        if ((start == null && limit < 0) || node == null || !(node.isJsonObject() || node.isJsonArray())) {
            return new DataSnapshot(node);
        }
        JsonObject kept = new JsonObject();
        for (Map.Entry<String, JsonElement> e : DataSnapshot.children(node)) {
            if ((start == null || DataSnapshot.KEY_ORDER.compare(e.getKey(), start) >= 0)
                    && (limit < 0 || kept.size() < limit)) {
                kept.add(e.getKey(), e.getValue());
            }
        }
        return new DataSnapshot(kept.size() == 0 ? null : kept);
    }
}
