// Stand-in for the back end's database: the seed data (server/seed.json on the class path) held in
// memory as JSON, changed by what the app sends, plus a data folder on disk for stored files
// (S3 objects, uploaded pictures and attachments: system property pivot.server.dir, else a
// temporary folder removed at stop). Keys starting with "_" are the server's own and
// never leave it.
package pivot.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {
    private static final Pattern TIME = Pattern.compile("(iso:)?(now|today)((?:[+-]\\d+[dhm])*)");
    private static final Pattern TIME_PART = Pattern.compile("([+-])(\\d+)([dhm])");

    public final JsonObject root;
    public final File dataDir;
    /** True when the data folder is a temporary one, removed when the server stops. */
    final boolean temporary;

    Store() throws IOException {
        String dir = System.getProperty("pivot.server.dir");
        temporary = dir == null;
        dataDir = dir != null ? new File(dir) : Files.createTempDirectory("pivot-server").toFile();
        dataDir.mkdirs();
        InputStream in = Store.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            in = Files.newInputStream(new File("stubs/server/data/seed.json").toPath());
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            root = resolveTimes(new JsonParser().parse(r)).getAsJsonObject();
        }
        for (JsonObject object : list(arr("s3Objects"))) {
            String[] lines = new com.google.gson.Gson().fromJson(object.get("lines"), String[].class);
            String key = str(object, "key");
            writeFile("s3/" + str(object, "bucket"), key, key.endsWith(".pdf") ? ServiceApi.pdf(lines)
                    : String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Seed times are written relative to the start: "now-2d", "today+3d+9h", "iso:today+30d". */
    private static JsonElement resolveTimes(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                en.setValue(resolveTimes(en.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, resolveTimes(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = TIME.matcher(e.getAsString());
            if (m.matches()) {
                Calendar cal = Calendar.getInstance();
                if (m.group(2).equals("today")) {
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                }
                cal.set(Calendar.MILLISECOND, 0);
                Matcher p = TIME_PART.matcher(m.group(3));
                while (p.find()) {
                    int n = Integer.parseInt(p.group(2)) * (p.group(1).equals("-") ? -1 : 1);
                    cal.add(p.group(3).equals("d") ? Calendar.DAY_OF_MONTH
                            : p.group(3).equals("h") ? Calendar.HOUR_OF_DAY : Calendar.MINUTE, n);
                }
                return m.group(1) != null ? new JsonPrimitive(iso(cal.getTimeInMillis()))
                        : new JsonPrimitive(cal.getTimeInMillis());
            }
        }
        return e;
    }

    static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(ms);
    }

    public JsonArray arr(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonArray());
        }
        return root.getAsJsonArray(name);
    }

    JsonObject obj(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonObject());
        }
        return root.getAsJsonObject(name);
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    List<JsonObject> where(String name, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : list(arr(name))) {
            if (p.test(o)) {
                l.add(o);
            }
        }
        return l;
    }

    JsonObject first(String name, String key, String value) {
        for (JsonObject o : list(arr(name))) {
            if (value != null && value.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    boolean remove(String name, JsonObject o) {
        return arr(name).remove(o);
    }

    /** The next number of a counter, above every id the seed holds. */
    long nextId(String counter) {
        JsonObject counters = obj("_counters");
        long next = counters.has(counter) ? counters.get(counter).getAsLong() + 1 : 1000;
        counters.addProperty(counter, next);
        return next;
    }

    /** A user by user name or e-mail, case-insensitively, as the app sends either. */
    JsonObject findUser(String name) {
        for (JsonObject u : list(arr("users"))) {
            if (name.equalsIgnoreCase(str(u, "userName")) || name.equalsIgnoreCase(str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    JsonObject user(int userId) {
        return first("users", "userId", String.valueOf(userId));
    }

    JsonObject customer(int customerId) {
        return first("customers", "customerId", String.valueOf(customerId));
    }

    /** An equipment of the customer by its id (or tag), tolerating an id encoded once more. */
    JsonObject equipment(int customerId, String id) {
        if (id == null) {
            return null;
        }
        for (int pass = 0; pass < 2; pass++) {
            for (JsonObject e : list(arr("equipments"))) {
                if (num(e, "_customerId") == customerId
                        && (id.equals(str(e, "equipment_Id")) || id.equalsIgnoreCase(str(e, "PKI_Tag")))) {
                    return e;
                }
            }
            try {
                id = java.net.URLDecoder.decode(id, "UTF-8");
            } catch (IOException | IllegalArgumentException ex) {
                return null;
            }
        }
        return null;
    }

    List<JsonObject> equipments(int customerId) {
        return where("equipments", e -> num(e, "_customerId") == customerId);
    }

    // ---- files in the data folder ----

    File file(String area, String name) {
        File f = new File(new File(dataDir, area), name.replace("..", "_"));
        f.getParentFile().mkdirs();
        return f;
    }

    void writeFile(String area, String name, byte[] data) throws IOException {
        Files.write(file(area, name).toPath(), data);
    }

    byte[] readFile(String area, String name) throws IOException {
        File f = file(area, name);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    // ---- JSON helpers ----

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String str(JsonObject o, String k, String def) {
        String s = str(o, k);
        return s == null ? def : s;
    }

    static int num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static long lng(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) {
            o.add(k, new JsonArray());
        }
        return o.getAsJsonArray(k);
    }

    static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (e.isJsonPrimitive() && e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** A deep copy without the server's own ("_") keys. */
    static JsonElement clean(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject c = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (!en.getKey().startsWith("_")) {
                    c.add(en.getKey(), clean(en.getValue()));
                }
            }
            return c;
        } else if (e.isJsonArray()) {
            JsonArray c = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                c.add(clean(x));
            }
            return c;
        }
        return e;
    }

    static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) {
                o.add(k, com.google.gson.JsonNull.INSTANCE);
            } else if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }
}
