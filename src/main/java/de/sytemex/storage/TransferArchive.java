/*
 * Builds and reads a versioned JSON envelope that carries either the full settings (a tag snapshot
 * plus appearance and clan strings) or a list of tag templates. Both writers start from header(),
 * which stamps format, formatVersion and kind, and read checks those same fields before choosing a
 * branch by kind. The "all" branch runs validateAll both when writing and when reading, so an
 * archive is only built from, and only accepted as, data that passes the snapshot, appearance and
 * clan checks. Gson parse and type-conversion errors inside read are rethrown as
 * IllegalArgumentException with the cause attached.
 */
package de.sytemex.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.sytemex.tag.TagSnapshotCodec;
import de.sytemex.tag.TagTemplate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** Versioned JSON transfer envelope for full settings and templates. */
public final class TransferArchive {
    /**
     * Pretty printing makes the output indented multi-line JSON; read does not depend on that
     * layout.
     */
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Written by header() and required verbatim by read, together with FORMAT_VERSION.
     */
    private static final String FORMAT = "custom-tags-transfer";
    private static final int FORMAT_VERSION = 1;

    private TransferArchive() {}

    /**
     * Validation runs first, so bad input throws before anything is built; tagsJson is embedded as
     * a parsed JSON tree, while appearance and clans are stored as plain JSON strings.
     */
    public static String all(String tagsJson, String appearance, String clans) {
        validateAll(tagsJson, appearance, clans);
        JsonObject root = header("all");
        root.add("tags", JsonParser.parseString(tagsJson));
        root.addProperty("appearance", appearance);
        root.addProperty("clans", clans);
        return JSON.toJson(root);
    }

    /**
     * When templatesOnly is true, only templates is filled and the three strings are empty; when
     * false, the strings are filled and templates is empty.
     */
    public record Contents(
            boolean templatesOnly,
            String tags,
            String ui,
            String clans,
            List<TagTemplate> templates
    ) {
        /**
         * Copies each template into an unmodifiable list, so later changes to the caller's list or
         * template objects do not reach the record; a null list throws NullPointerException here.
         */
        public Contents {
            templates = templates.stream().map(TagTemplate::copy).toList();
        }

        /**
         * Returns fresh copies on every call, so a caller can modify the result without changing
         * the record.
         */
        @Override
        public List<TagTemplate> templates() {
            return templates.stream().map(TagTemplate::copy).toList();
        }
    }

    public static String templates(List<TagTemplate> templates) {
        JsonObject root = header("templates");
        // Serializes copies rather than the caller's objects; Gson writes the TagTemplate fields
        // reflectively.
        root.add("templates", JSON.toJsonTree(templates.stream().map(TagTemplate::copy).toList()));
        return JSON.toJson(root);
    }

    public static Contents read(String json) {
        try {
            JsonElement parsed = JsonParser.parseString(json);
            if (!parsed.isJsonObject()) throw new IllegalArgumentException("Expected a Custom Tags export");
            JsonObject root = parsed.getAsJsonObject();
            // The version is compared as text against "1", so a numerically equal 1.0 is rejected
            // because its string form is "1.0".
            if (!FORMAT.equals(string(root, "format"))
                    || !root.has("formatVersion")
                    || !root.get("formatVersion").isJsonPrimitive()
                    || !root.get("formatVersion").getAsJsonPrimitive().isNumber()
                    || !Integer.toString(FORMAT_VERSION).equals(root.get("formatVersion").getAsString())) {
                throw new IllegalArgumentException("Unsupported Custom Tags export format");
            }
            // string() throws IllegalArgumentException for a missing or non-string kind. That
            // exception type is not among those caught below, so it passes through unwrapped.
            String kind = string(root, "kind");
            // Any kind other than "all" or "templates", including a non-matching case, falls
            // through to "Unknown export type".
            if (kind.equals("all")) {
                if (!root.has("tags") || !root.get("tags").isJsonObject()) {
                    throw new IllegalArgumentException("Missing tag settings");
                }
                // The tags object is serialized back to a string with the pretty-printing Gson and
                // then checked again by validateAll, exactly as on write.
                String tags = JSON.toJson(root.get("tags"));
                String appearance = string(root, "appearance");
                String clans = string(root, "clans");
                validateAll(tags, appearance, clans);
                return new Contents(false, tags, appearance, clans, List.of());
            }
            // A "templates" kind whose templates field is missing or not an array also ends at
            // "Unknown export type" rather than a more specific message.
            if (kind.equals("templates") && root.has("templates") && root.get("templates").isJsonArray()) {
                JsonArray values = root.getAsJsonArray("templates");
                // The size limit is checked before any element is decoded, so an oversized array
                // costs no binding work.
                if (values.size() > 5000) {
                    throw new IllegalArgumentException("Too many templates");
                }
                List<TagTemplate> templates = new ArrayList<>();
                for (JsonElement value : values) {
                    if (!value.isJsonObject()) {
                        throw new IllegalArgumentException("Invalid template");
                    }
                    JsonObject object = value.getAsJsonObject();
                    // string() throws for a missing or non-string name or text, so these checks
                    // both reject blank values and enforce the field types before Gson binding.
                    if (string(object, "name").isBlank() || !object.has("data") || !object.get("data").isJsonObject()
                            || string(object.getAsJsonObject("data"), "text").isBlank()) {
                        throw new IllegalArgumentException("Template has no name or tag text");
                    }
                    TagTemplate template = JSON.fromJson(object, TagTemplate.class);
                    // normalize() runs on the freshly bound object, and the Contents constructor
                    // copies it again.
                    template.normalize();
                    templates.add(template);
                }
                return new Contents(true, "", "", "", templates);
            }
            throw new IllegalArgumentException("Unknown export type");
        } catch (JsonParseException | IllegalStateException | ClassCastException error) {
            throw new IllegalArgumentException("Invalid Custom Tags export", error);
        }
    }

    /**
     * read() expects exactly these three fields, so any new envelope kind must use this header to
     * be readable.
     */
    private static JsonObject header(String kind) {
        JsonObject root = new JsonObject();
        root.addProperty("format", FORMAT);
        root.addProperty("formatVersion", FORMAT_VERSION);
        root.addProperty("kind", kind);
        return root;
    }

    /**
     * Accepts only a JSON string primitive; for example {"name": 5} or "name": null throws
     * "Missing or invalid field: name".
     */
    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            return value.getAsString();
        }
        throw new IllegalArgumentException("Missing or invalid field: " + key);
    }

    /**
     * Checks the shape first: five object sections, two array sections, and a configVersion that
     * textually equals TagSnapshotCodec.VERSION. It then does a full codec parse and the
     * appearance and clan checks, and any failure propagates as an exception.
     */
    private static void validateAll(String tagsJson, String appearance, String clans) {
        JsonElement parsed = JsonParser.parseString(tagsJson);
        if (!parsed.isJsonObject()) throw new IllegalArgumentException("Invalid tag settings");
        JsonObject data = parsed.getAsJsonObject();
        for (String key : new String[] {"tags", "tabTags", "chatTags", "knownPlayers", "knownPlayerUuids"}) {
            if (!data.has(key) || !data.get(key).isJsonObject()) throw new IllegalArgumentException("Missing tag section: " + key);
        }
        for (String key : new String[] {"templates", "groups"}) {
            if (!data.has(key) || !data.get(key).isJsonArray()) throw new IllegalArgumentException("Missing tag section: " + key);
        }
        if (!data.has("configVersion") || !data.get("configVersion").isJsonPrimitive()
                || !data.get("configVersion").getAsJsonPrimitive().isNumber()
                || !Integer.toString(TagSnapshotCodec.VERSION).equals(data.get("configVersion").getAsString())) {
            throw new IllegalArgumentException("Unsupported tag settings version");
        }
        // The parse result is discarded, so this call serves only as a content check on the
        // snapshot.
        TagSnapshotCodec.parse(tagsJson, false, LinkedHashMap::new);
        SettingsSnapshots.validateUi(appearance);
        SettingsSnapshots.validateClans(clans);
    }
}
