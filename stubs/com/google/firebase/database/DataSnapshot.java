// Stand-in for the Firebase Realtime Database client (not served here): an immutable JSON subtree with key-ordered children.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null && !x.equals(y)) {
            return x.compareTo(y);
        }
        if ((x == null) != (y == null)) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private final JsonElement node;

    DataSnapshot(JsonElement node) {
        this.node = node == null || node.isJsonNull() ? null : node;
    }

    private static Integer asInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static JsonElement childOf(JsonElement node, String key) {
        if (node != null && node.isJsonObject()) {
            return node.getAsJsonObject().get(key);
        }
        if (node != null && node.isJsonArray()) {
            Integer i = asInt(key);
            JsonArray a = node.getAsJsonArray();
            return i != null && i >= 0 && i < a.size() ? a.get(i) : null;
        }
        return null;
    }

    static List<Map.Entry<String, JsonElement>> children(JsonElement node) {
        List<Map.Entry<String, JsonElement>> out = new ArrayList<>();
        if (node != null && node.isJsonObject()) {
            out.addAll(node.getAsJsonObject().entrySet());
        } else if (node != null && node.isJsonArray()) {
            JsonArray a = node.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                out.add(new AbstractMap.SimpleEntry<>(String.valueOf(i), a.get(i)));
            }
        }
        out.removeIf(e -> e.getValue() == null || e.getValue().isJsonNull());
        out.sort(Map.Entry.comparingByKey(KEY_ORDER));
        return out;
    }

    public long getChildrenCount() {
        return children(node).size();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : children(node)) {
            out.add(new DataSnapshot(e.getValue()));
        }
        return out;
    }

    public <T> T getValue(Class<T> type) {
        // Converts with Gson, so field names and type conversion follow Gson's rules rather than
        // the Firebase client's own class mapper and its annotations.
        return node == null ? null : new Gson().fromJson(node, type);
    }

    public Object getValue() {
        return plain(node);
    }

    private static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> c : children(e)) {
                map.put(c.getKey(), plain(c.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            e.getAsJsonArray().forEach(c -> list.add(plain(c)));
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isString()) {
            return p.getAsString();
        }
        BigDecimal d = p.getAsBigDecimal();
        try {
            return d.longValueExact();
        } catch (ArithmeticException ex) {
            return d.doubleValue();
        }
    }
}
