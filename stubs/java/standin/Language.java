// Stand-in for the game's language table: en_us.json of the game and of every mod on the classpath.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import standin.loader.StandInLoader;

public final class Language {
    private static Map<String, String> table;

    private Language() {
    }

    /** The translation of a key, or the key itself when no file has it. */
    public static synchronized String get(String key) {
        if (table == null) table = load();
        return table.getOrDefault(key, key);
    }

    public static synchronized boolean has(String key) {
        get(key);
        return table.containsKey(key);
    }

    private static Map<String, String> load() {
        Map<String, String> result = new HashMap<>();
        try {
            ClassLoader loader = Language.class.getClassLoader();
            // Only English strings are read; the game loads the chosen language on top of en_us.
            read(loader.getResource("assets/minecraft/lang/en_us.json"), result);
            for (JsonObject mod : StandInLoader.mods()) {
                read(loader.getResource("assets/" + mod.get("id").getAsString() + "/lang/en_us.json"), result);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }

    private static void read(URL file, Map<String, String> into) throws IOException {
        if (file == null) return;
        parse(file).entrySet().forEach(e -> into.put(e.getKey(), e.getValue().getAsString()));
    }

    private static JsonObject parse(URL file) throws IOException {
        try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
