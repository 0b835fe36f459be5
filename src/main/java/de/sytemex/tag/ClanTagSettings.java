/*
 * Keeps the clan switch, the sort mode and per-tag name and color overrides in static state. The
 * state is loaded lazily from a properties file in the Fabric config directory, and each change
 * passes the full encoded text to a DebouncedConfigWriter. Overrides are keyed by the lower-cased
 * inner tag text, so '[ABC]' and '[abc]' share one entry. Turning the switch off or importing a
 * snapshot also clears ClanTagManager's detected tags.
 */
package de.sytemex.tag;

import de.sytemex.storage.DebouncedConfigWriter;
import de.sytemex.storage.SettingsSnapshots;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Persistente Einstellungen für GommeHD-Clan-/Tab-Namen-Tags. */
public final class ClanTagSettings {
    private static final Logger LOG = LoggerFactory.getLogger("custom-tags");

    public enum SortMode { NAME, CLAN }
    public record Override(String displayName, Integer color) {}
    public record SavedOverride(String originalTag, String displayName, Integer color) {}

    private static boolean enabled = true;
    private static SortMode sortMode = SortMode.NAME;
    /**
     * Insertion order is the order encode writes and overridesSnapshot returns.
     */
    private static final Map<String, Override> OVERRIDES = new LinkedHashMap<>();
    /**
     * Set at the start of load, so a failed read is not retried and load runs once per process.
     */
    private static boolean loaded;
    private static DebouncedConfigWriter writer;

    private ClanTagSettings() {}

    public synchronized static void load() {
        if (loaded) return;
        loaded = true;
        Path path = FabricLoader.getInstance().getConfigDir().resolve("custom-tags-clans.properties");
        writer = new DebouncedConfigWriter(path, 250L,
                error -> LOG.error("Could not save Custom Tags clan settings", error));
        try {
            if (Files.exists(path)) {
                Properties p = new Properties();
                String raw = Files.readString(path, StandardCharsets.UTF_8);
                p.load(new StringReader(raw));
                // A file without 'enabled' counts as unreadable: defaults stay, and the writer
                // gets markLoadFailed instead of markLoaded.
                if (!p.containsKey("enabled")) throw new IOException("Missing clan setting");
                // Format '3' must pass SettingsSnapshots.validateClans; '1', '2' or a missing
                // format are read without it; any other value is rejected.
                String format = p.getProperty("format", "1");
                if ("3".equals(format)) {
                    validateSnapshot(raw);
                } else if (!"1".equals(format) && !"2".equals(format)) {
                    throw new IOException("Unsupported clan settings");
                }
                // Any value except 'false' in any case turns the feature on, unlike
                // importSnapshot, which uses Boolean.parseBoolean.
                enabled = !"false".equalsIgnoreCase(p.getProperty("enabled", "true"));
                sortMode = parseSort(p.getProperty("sort", "name"));
                readOverrides(p);
            }
            // markLoaded gets the re-encoded current state, which is the defaults when no file
            // exists.
            writer.markLoaded(encode());
        } catch (IOException | IllegalArgumentException exception) {
            writer.markLoadFailed(new IOException("Could not read clan settings", exception));
            LOG.warn("Could not read Custom Tags clan settings; using defaults", exception);
        }
        // Registered only on the first load; writes the latest state through flush at JVM
        // shutdown.
        Runtime.getRuntime().addShutdownHook(new Thread(ClanTagSettings::flush, "CustomTags-ClanSave"));
    }

    public synchronized static boolean enabled() { if (!loaded) load(); return enabled; }
    public synchronized static void setEnabled(boolean value) {
        if (!loaded) load(); if (enabled == value) return; enabled = value; saveSoon();
        if (!enabled) ClanTagManager.clear();
    }

    public synchronized static SortMode sortMode() { if (!loaded) load(); return sortMode; }
    public synchronized static void setSortMode(SortMode value) {
        // A null mode is stored as NAME, and an unchanged mode triggers no save.
        if (!loaded) load(); SortMode next = value == null ? SortMode.NAME : value;
        if (sortMode == next) return; sortMode = next; saveSoon();
    }

    public synchronized static Override overrideFor(String token) {
        if (!loaded) load();
        return OVERRIDES.get(key(token));
    }

    public synchronized static String displayName(String token) {
        Override o = overrideFor(token);
        // E.g. '[§aABC]' with no override name gives 'ABC'.
        return o != null && o.displayName() != null && !o.displayName().isBlank() ? o.displayName() : inner(token);
    }

    public synchronized static Integer colorOverride(String token) {
        Override o = overrideFor(token); return o == null ? null : o.color();
    }

    public synchronized static void setOverride(String token, String displayName, Integer color) {
        // Tokens whose inner text is blank are ignored.
        if (!loaded) load(); String key = key(token); if (key.isBlank()) return;
        // The name loses § pairs, brackets and line breaks and is cut to 24 characters.
        String name = sanitizeName(displayName); String fallback = inner(token);
        Integer rgb = color == null ? null : color & 0xFFFFFF;
        // An override equal to the default, or with a blank name, and no color is removed rather
        // than stored. The name comparison is case-sensitive.
        if ((name.equals(fallback) || name.isBlank()) && rgb == null) OVERRIDES.remove(key); else OVERRIDES.put(key, new Override(name, rgb));
        saveSoon();
    }

    public synchronized static void resetOverride(String token) {
        // A save is requested only when an entry was actually removed.
        if (!loaded) load(); if (OVERRIDES.remove(key(token)) != null) saveSoon();
    }

    public synchronized static boolean hasOverride(String token) { if (!loaded) load(); return OVERRIDES.containsKey(key(token)); }

    public synchronized static List<SavedOverride> overridesSnapshot() {
        if (!loaded) load(); ArrayList<SavedOverride> result = new ArrayList<>();
        for (Map.Entry<String, Override> e : OVERRIDES.entrySet()) {
            Override v = e.getValue();
            // Brackets are put back around the stored key, so originalTag is lower-case, e.g.
            // '[abc]'; a blank name falls back to the key.
            result.add(new SavedOverride("[" + e.getKey() + "]", v.displayName() == null || v.displayName().isBlank()
                    ? e.getKey() : v.displayName(), v.color()));
        }
        return List.copyOf(result);
    }

    public synchronized static int overrideCount() { if (!loaded) load(); return OVERRIDES.size(); }

    public synchronized static void flush() {
        // Does nothing before load has created the writer.
        if (writer != null) writer.flush(encode());
    }

    public synchronized static String exportSnapshot() { load(); return encode(); }

    public static void validateSnapshot(String snapshot) { SettingsSnapshots.validateClans(snapshot); }

    public synchronized static void importSnapshot(String snapshot) {
        // Validation runs first, so an invalid snapshot throws before any state changes.
        validateSnapshot(snapshot); Properties p = new Properties();
        try { p.load(new StringReader(snapshot)); } catch (IOException impossible) { throw new IllegalArgumentException(impossible); }
        load();
        // 'enabled' is true only for 'true' in any case; then all overrides are replaced, detected
        // tags cleared and the new text passed to writer.recover.
        enabled = Boolean.parseBoolean(p.getProperty("enabled"));
        sortMode = parseSort(p.getProperty("sort"));
        readOverrides(p); ClanTagManager.clear(); writer.recover(encode());
    }

    public synchronized static DebouncedConfigWriter.State saveState() { load(); return writer.state(); }
    public synchronized static void retrySave() { load(); writer.request(encode()); writer.retry(); }
    public synchronized static List<Path> listBackups() throws IOException { load(); return writer.listBackups(); }
    public synchronized static String readBackup(Path backup) throws IOException { load(); return writer.readBackup(backup); }

    /**
     * Trims, removes one outer bracket pair only when both ends are brackets, strips § pairs and
     * trims again; e.g. ' [ AB ] ' gives 'AB', and null gives ''.
     */
    public static String inner(String token) {
        if (token == null) return ""; String s = token.trim();
        if (s.length() >= 2 && s.charAt(0) == '[' && s.charAt(s.length() - 1) == ']') s = s.substring(1, s.length() - 1);
        return stripLegacyFormatting(s).trim();
    }

    private static String sanitizeName(String value) {
        if (value == null) return "";
        String s = stripLegacyFormatting(value).replace("[", "").replace("]", "")
                .replace("\r", " ").replace("\n", " ").trim();
        // 24 matches the longest token the parser accepts.
        return s.length() > 24 ? s.substring(0, 24) : s;
    }

    /**
     * Drops each § with the character after it, whatever that is; a § at the very end is kept,
     * e.g. 'a§xb§' gives 'ab§'.
     */
    public static String stripLegacyFormatting(String value) {
        if (value == null || value.isEmpty()) return "";
        StringBuilder result = new StringBuilder(value.length());
        for (int index = 0; index < value.length(); index++) {
            char current = value.charAt(index);
            if (current == '§' && index + 1 < value.length()) {
                index++;
                continue;
            }
            result.append(current);
        }
        return result.toString();
    }
    private static String key(String token) { return inner(token).toLowerCase(Locale.ROOT); }
    private static SortMode parseSort(String value) { return "clan".equalsIgnoreCase(value) ? SortMode.CLAN : SortMode.NAME; }

    /**
     * Properties look like 'override.<base64url tag>.name' or '.color'. Tags are decoded and
     * turned into keys, so spellings with the same key merge. Colors are hex masked to 24 bits,
     * and unparsable ones are skipped. A key with only a color gets the key as its name.
     */
    private static void readOverrides(Properties p) {
        OVERRIDES.clear(); Map<String, String> names = new LinkedHashMap<>(); Map<String, Integer> colors = new LinkedHashMap<>();
        for (String property : p.stringPropertyNames()) {
            if (!property.startsWith("override.")) continue;
            // Base64url text has no '.', so the last dot splits off the suffix; an empty tag
            // segment is skipped.
            int dot = property.lastIndexOf('.'); if (dot <= "override.".length()) continue;
            String token = decodeToken(property.substring("override.".length(), dot));
            String clanKey = key(token); if (clanKey.isBlank()) continue;
            String suffix = property.substring(dot + 1);
            if (suffix.equals("name")) names.put(clanKey, sanitizeName(decodeToken(p.getProperty(property, ""))));
            else if (suffix.equals("color")) try { colors.put(clanKey, Integer.parseInt(p.getProperty(property, ""), 16) & 0xFFFFFF); } catch (NumberFormatException ignored) {}
        }
        LinkedHashSet<String> keys = new LinkedHashSet<>(); keys.addAll(names.keySet()); keys.addAll(colors.keySet());
        for (String clanKey : keys) OVERRIDES.put(clanKey, new Override(names.getOrDefault(clanKey, clanKey), colors.get(clanKey)));
    }

    /**
     * Always writes format=3. Names are written only when not blank, and colors as six upper-case
     * hex digits. Keys and names are base64url without padding, so any character fits into a
     * property line.
     */
    private static String encode() {
        StringBuilder b = new StringBuilder("format=3\nenabled=").append(enabled).append("\nsort=")
                .append(sortMode == SortMode.CLAN ? "clan" : "name").append('\n');
        for (Map.Entry<String, Override> e : OVERRIDES.entrySet()) {
            String token = encodeToken(e.getKey()); Override v = e.getValue();
            if (v.displayName() != null && !v.displayName().isBlank()) b.append("override.").append(token).append(".name=").append(encodeToken(v.displayName())).append('\n');
            if (v.color() != null) b.append("override.").append(token).append(".color=").append(String.format(Locale.ROOT, "%06X", v.color() & 0xFFFFFF)).append('\n');
        }
        return b.toString();
    }

    private static String encodeToken(String token) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(token.getBytes(StandardCharsets.UTF_8));
    }
    private static String decodeToken(String token) {
        if (token == null || token.isBlank()) return "";
        try { return new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8); }
        catch (IllegalArgumentException ignored) { return ""; }
    }
    /**
     * Before load has created the writer, changes are kept in memory only.
     */
    private static void saveSoon() { if (writer != null) writer.request(encode()); }
}
