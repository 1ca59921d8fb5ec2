/*
 * Part of the stand-in shop server (see ShopServer): its in-memory state, a JSON tree of lists seeded from
 * the files in stubs/server/data/seed (each an object of named lists; rows of one name from several files
 * join one list), the files uploaded, by the path they are served at, and the acts called so far ("app/act"),
 * which tests may read (its methods hold the lock the server answers under).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ShopState {

    public JsonObject data;
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Acts ("app/act") answered with a server error, as a failed network would leave them; tests may set them. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    ShopState() {
        reset();
    }

    public synchronized void reset() {
        data = new JsonObject();
        try {
            File[] files = new File(ShopState.class.getResource("/seed").toURI()).listFiles();
            Arrays.sort(files);
            for (File file : files) {
                try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> list : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        list(list.getKey()).addAll(list.getValue().getAsJsonArray());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed", e);
        }
        calls.clear();
        files.clear();
        failing.clear();
    }

    public synchronized JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first row of list name whose key field reads value, or null. */
    public synchronized JsonObject find(String name, String key, Object value) {
        for (JsonElement row : list(name)) {
            JsonElement field = row.getAsJsonObject().get(key);
            if (field != null && !field.isJsonNull() && field.getAsString().equals(String.valueOf(value))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** One past the largest key field of list name. */
    public synchronized int nextId(String name, String key) {
        int max = 0;
        for (JsonElement row : list(name)) {
            max = Math.max(max, row.getAsJsonObject().get(key).getAsInt());
        }
        return max + 1;
    }
}
