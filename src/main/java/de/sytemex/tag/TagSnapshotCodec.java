/*
 * Converts the tag configuration to and from pretty-printed JSON with Gson. encode writes a
 * versioned object with the player maps sorted by key and templates and groups as arrays. parse
 * reads that layout or, when allowed, a legacy object that is itself the world tag map. It then
 * normalizes every entry, rebuilds the template and group maps by ID, and prunes the name and UUID
 * maps to players still referenced.
 */
package de.sytemex.tag;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import de.sytemex.util.PlayerNames;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Supplier;

public final class TagSnapshotCodec {
    /**
     * Written as configVersion; parse rejects a larger stored value, while a smaller or absent one
     * is read as the current layout.
     */
    public static final int VERSION = 10;

    /**
     * Player maps are keyed by PlayerNames.key; templates and groups are keyed by their id, and
     * their insertion order becomes array order in encode.
     */
    public record Snapshot(
        Map<String, TagData> tags,
        Map<String, TagData> tabTags,
        Map<String, TagData> chatTags,
        Map<String, String> knownPlayers,
        Map<String, String> knownPlayerUuids,
        LinkedHashMap<String, TagTemplate> templates,
        LinkedHashMap<String, PlayerGroup> groups
    ) {
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type TAGS = new TypeToken<Map<String, TagData>>() { }.getType();
    private static final Type NAMES = new TypeToken<Map<String, String>>() { }.getType();
    private static final Type TEMPLATES = new TypeToken<List<TagTemplate>>() { }.getType();
    private static final Type GROUPS = new TypeToken<List<PlayerGroup>>() { }.getType();

    private TagSnapshotCodec() {
    }

    public static String encode(Snapshot snapshot) {
        JsonObject root = new JsonObject();
        root.addProperty("configVersion", VERSION);
        // Copying into a TreeMap sorts players by key, so saving the same data twice produces
        // identical text.
        root.add("tags", GSON.toJsonTree(new TreeMap<>(snapshot.tags()), TAGS));
        root.add("tabTags", GSON.toJsonTree(new TreeMap<>(snapshot.tabTags()), TAGS));
        root.add("chatTags", GSON.toJsonTree(new TreeMap<>(snapshot.chatTags()), TAGS));
        root.add("knownPlayers", GSON.toJsonTree(new TreeMap<>(snapshot.knownPlayers()), NAMES));
        root.add("knownPlayerUuids", GSON.toJsonTree(new TreeMap<>(snapshot.knownPlayerUuids()), NAMES));
        // Only the values are written; the map keys are rebuilt from each element's id when
        // parsing.
        root.add("templates", GSON.toJsonTree(new ArrayList<>(snapshot.templates().values()), TEMPLATES));
        root.add("groups", GSON.toJsonTree(new ArrayList<>(snapshot.groups().values()), GROUPS));
        return GSON.toJson(root);
    }

    public static Snapshot parse(String text, boolean allowLegacy, Supplier<LinkedHashMap<String, TagTemplate>> defaults) {
        try {
            JsonElement parsed = JsonParser.parseString(Objects.requireNonNull(text));
            if (!parsed.isJsonObject()) {
                throw new IllegalArgumentException("Expected a configuration object");
            }
            JsonObject root = parsed.getAsJsonObject();
            // Without a tags member the whole root object is treated as the legacy world tag map.
            boolean modern = root.has("tags");
            if (!modern && !allowLegacy) {
                throw new IllegalArgumentException("Missing tags configuration");
            }
            // getAsInt throws on a non-numeric value, which the outer catch turns into the generic
            // configuration error.
            if (modern && root.has("configVersion") && root.get("configVersion").getAsInt() > VERSION) {
                throw new IllegalArgumentException("Configuration was created by a newer version");
            }

            Map<String, TagData> world = tags(modern ? root.get("tags") : root);
            // In legacy mode tab, chat, names and UUIDs start empty, because tags and strings
            // return an empty map for null.
            Map<String, TagData> tab = tags(modern ? root.get("tabTags") : null);
            Map<String, TagData> chat = tags(modern ? root.get("chatTags") : null);
            Map<String, String> names = strings(modern ? root.get("knownPlayers") : null);
            Map<String, String> ids = SavedPlayerIdentity.normalize(strings(modern ? root.get("knownPlayerUuids") : null));
            // Defaults are used only when the file is legacy or lacks a templates member; an empty
            // or null templates value restores to an empty map instead.
            LinkedHashMap<String, TagTemplate> templates = modern && root.has("templates")
                ? TemplateStoragePolicy.restore(GSON.fromJson(root.get("templates"), TEMPLATES))
                : defaults.get();
            LinkedHashMap<String, PlayerGroup> groups = new LinkedHashMap<>();
            // A missing groups member makes fromJson return null, which leaves groups empty.
            List<PlayerGroup> loadedGroups = modern ? GSON.fromJson(root.get("groups"), GROUPS) : null;
            if (loadedGroups != null) {
                for (PlayerGroup group : loadedGroups) {
                    if (group == null) continue;
                    group.normalize();
                    // Groups with a blank name after normalization are dropped, and a second named
                    // group with the same id aborts the whole parse rather than replacing the
                    // first.
                    if (!group.name.isBlank() && groups.putIfAbsent(group.id, group) != null) {
                        throw new IllegalArgumentException("Duplicate group ID");
                    }
                }
            }

            // Collects every player key referenced by any tag map or group, so identity entries
            // for anyone else can be pruned.
            Set<String> retained = new HashSet<>();
            for (Map<String, TagData> map : List.of(world, tab, chat)) {
                map.forEach((key, data) -> {
                    retained.add(key);
                    // The tag's display name overwrites any saved knownPlayers name for the same
                    // key.
                    names.put(key, data.playerName);
                    if (data.uuid != null && !data.uuid.isBlank()) {
                        try {
                            // A saved UUID takes precedence, so the tag's UUID only fills a gap;
                            // round-tripping through UUID stores the canonical form, and an
                            // unparseable value is skipped instead of failing the load.
                            ids.putIfAbsent(key, UUID.fromString(data.uuid).toString());
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                });
            }
            // Group members stay retained even without any tag, which keeps their names and UUIDs.
            for (PlayerGroup group : groups.values()) retained.addAll(group.players);
            names.keySet().retainAll(retained);
            ids.keySet().retainAll(retained);
            return new Snapshot(world, tab, chat, names, ids, templates, groups);
        } catch (RuntimeException error) {
            throw new IllegalArgumentException("Invalid Custom Tags configuration", error);
        }
    }

    /**
     * Reads a player tag map under normalized keys, dropping null entries, empty keys and blank
     * text.
     */
    private static Map<String, TagData> tags(JsonElement value) {
        Map<String, TagData> result = new HashMap<>();
        if (value == null || value.isJsonNull()) return result;
        if (!value.isJsonObject()) throw new IllegalArgumentException("Expected a player tag map");
        Map<String, TagData> loaded = GSON.fromJson(value, TAGS);
        for (Map.Entry<String, TagData> entry : loaded.entrySet()) {
            if (entry.getValue() == null) continue;
            String key = PlayerNames.key(entry.getKey());
            TagData data = entry.getValue();
            data.normalize();
            // Falls back to the trimmed raw JSON key when the stored display name is blank.
            if (data.playerName.isBlank()) data.playerName = entry.getKey().trim();
            // Two raw names that normalize to the same key and both have text make the load fail.
            if (!key.isEmpty() && !data.text.isBlank() && result.putIfAbsent(key, data) != null) {
                throw new IllegalArgumentException("Duplicate player name");
            }
        }
        return result;
    }

    /**
     * Unlike tags, values are trimmed, null or blank ones are dropped, and a duplicate normalized
     * key silently replaces the earlier value.
     */
    private static Map<String, String> strings(JsonElement value) {
        Map<String, String> result = new HashMap<>();
        if (value == null || value.isJsonNull()) return result;
        if (!value.isJsonObject()) throw new IllegalArgumentException("Expected an identity map");
        Map<String, String> loaded = GSON.fromJson(value, NAMES);
        loaded.forEach((name, saved) -> {
            String key = PlayerNames.key(name);
            if (!key.isEmpty() && saved != null && !saved.isBlank()) result.put(key, saved.trim());
        });
        return result;
    }
}
