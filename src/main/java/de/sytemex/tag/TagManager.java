/*
 * Keeps per-player tag data for three displays (tags, tabTags, chatTags), plus remembered player
 * names and UUIDs, tag templates and player groups, all in static state guarded by the class
 * monitor. Each public mutation runs inside runUndoable. That method serializes the state before
 * and after, restores the before-state if the operation throws, records both in the undo history
 * and passes the result to the debounced config writer. load() and undo() swap in a whole parsed
 * snapshot through applySnapshot. Readers get the result of each stored object's copy() rather
 * than the stored object. A shutdown hook writes the current state on exit.
 */
package de.sytemex.tag;

import de.sytemex.storage.DebouncedConfigWriter;
import de.sytemex.storage.SnapshotHistory;
import de.sytemex.util.PlayerNames;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TagManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("custom-tags");
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("custom-tags.json");
    private static final long SAVE_DELAY_MS = 250L;
    /**
     * Write failures are only logged here; callers can inspect them later through saveState() and
     * lastSaveError().
     */
    private static final DebouncedConfigWriter CONFIG_WRITER = new DebouncedConfigWriter(
            CONFIG_PATH,
            SAVE_DELAY_MS,
            error -> LOGGER.error("Could not save custom-tags.json", error)
    );
    /**
     * The three tag maps are keyed by PlayerNames.key of the player name, so lookups by name must
     * go through the same key function.
     */
    private static Map<String, TagData> tags = new HashMap<>();
    private static Map<String, TagData> tabTags = new HashMap<>();
    private static Map<String, TagData> chatTags = new HashMap<>();
    /**
     * Maps a player key to the trimmed display name last seen for it; pruneKnownPlayers drops keys
     * that no tag map or group still references.
     */
    private static Map<String, String> knownPlayers = new HashMap<>();
    /**
     * Maps a player key to a UUID string; it is pruned together with knownPlayers and used by
     * setInMap as the last source for a missing UUID.
     */
    private static Map<String, String> knownPlayerUuids = new HashMap<>();
    /**
     * Starts with the starter templates, so there are templates even when no config file exists or
     * load() returns early.
     */
    private static LinkedHashMap<String, TagTemplate> templates = starterTemplates();
    private static LinkedHashMap<String, PlayerGroup> groups = new LinkedHashMap<>();
    /**
     * Holds the serialized before/after pairs recorded by outermost runUndoable calls; undo()
     * takes from it.
     */
    private static final SnapshotHistory UNDO = new SnapshotHistory(20);
    /**
     * Nesting depth of runUndoable. While it is above zero, save() does nothing, so only the
     * outermost call writes.
     */
    private static int undoDepth;
    /**
     * Set by importSnapshot inside a transaction so that the commit calls CONFIG_WRITER.recover
     * instead of request, even if the text did not change.
     */
    private static boolean recoverAfterTransaction;

    static {
        // flushNow is synchronized, so the shutdown thread waits for any running operation and
        // then writes the finished state.
        Runtime.getRuntime().addShutdownHook(new Thread(TagManager::flushNow, "CustomTags-ShutdownSave"));
    }

    private TagManager() {
    }

    public static synchronized void load() {
        // History is cleared first so undo cannot step back across a reload.
        UNDO.clear();
        // With no file, the current in-memory state (starter templates on first start) is kept,
        // and the writer is neither marked loaded nor failed.
        if (!Files.exists(CONFIG_PATH)) return;
        try {
            // Parsing runs before applySnapshot, so a parse exception leaves every map as it was.
            applySnapshot(TagSnapshotCodec.parse(
                    Files.readString(CONFIG_PATH, StandardCharsets.UTF_8), true, TagManager::starterTemplates));
            CONFIG_WRITER.markLoaded(serialize());
        } catch (Exception error) {
            // Copies the unreadable file aside before the writer is told recovery is needed, so
            // its contents survive a later save over CONFIG_PATH.
            backupBrokenConfig();
            CONFIG_WRITER.markLoadFailed(new IOException(
                    "Could not load custom-tags.json; recovery is required", error));
        }
    }

    /**
     * Replaces all seven references wholesale; nothing from the previous state is merged in.
     */
    private static void applySnapshot(TagSnapshotCodec.Snapshot snapshot) {
        tags = snapshot.tags();
        tabTags = snapshot.tabTags();
        chatTags = snapshot.chatTags();
        knownPlayers = snapshot.knownPlayers();
        knownPlayerUuids = snapshot.knownPlayerUuids();
        templates = snapshot.templates();
        groups = snapshot.groups();
    }

    public static synchronized String exportSnapshot() { return serialize(); }

    /**
     * Parses and discards the result; it only throws whatever the codec throws for bad input.
     */
    public static synchronized void validateSnapshot(String snapshot) {
        TagSnapshotCodec.parse(snapshot, false, TagManager::starterTemplates);
    }

    public static synchronized void importSnapshot(String snapshot) {
        // Parsing happens outside the transaction, so invalid input throws before any state change
        // or undo entry.
        TagSnapshotCodec.Snapshot validated = TagSnapshotCodec.parse(snapshot, false, TagManager::starterTemplates);
        runUndoable(() -> {
            applySnapshot(validated);
            recoverAfterTransaction = true;
        });
    }

    public static synchronized boolean canUndo() { return UNDO.canUndo(); }

    public static synchronized boolean undo() {
        // The restored state goes through save(), not runUndoable, so undoing adds no new history
        // entry.
        String previous = UNDO.take();
        if (previous == null) return false;
        applySnapshot(TagSnapshotCodec.parse(previous, false, TagManager::starterTemplates));
        save();
        return true;
    }

    public static synchronized void runUndoable(Runnable operation) {
        Objects.requireNonNull(operation);
        // Only the outermost call serializes. For example, if an operation itself calls setTag,
        // the inner runUndoable sees depth 1, records nothing and writes nothing.
        boolean outer = undoDepth == 0;
        String before = outer ? serialize() : null;
        boolean previousRecovery = recoverAfterTransaction;
        undoDepth++;
        boolean success = false;
        // The finally block runs on both success and exception; on exception the error still
        // propagates to the caller after the rollback.
        try {
            operation.run();
            success = true;
        } finally {
            undoDepth--;
            if (outer) {
                if (!success) {
                    // Bei Fehler den Zustand von vor der Operation im Speicher wiederherstellen.
                    applySnapshot(TagSnapshotCodec.parse(before, false, TagManager::starterTemplates));
                    // Restoring the flag keeps a failed import from leaving a recovery write
                    // pending for the next transaction.
                    recoverAfterTransaction = previousRecovery;
                } else {
                    String after = serialize();
                    // record is called even when before equals after, for example when removing a
                    // key that does not exist.
                    UNDO.record(before, after);
                    // A recovery write is requested even when the text is unchanged; otherwise the
                    // write is requested only if serialization actually changed.
                    if (recoverAfterTransaction) CONFIG_WRITER.recover(after);
                    else if (!before.equals(after)) CONFIG_WRITER.request(after);
                    recoverAfterTransaction = false;
                }
            }
        }
    }
    public static DebouncedConfigWriter.State saveState() { return CONFIG_WRITER.state(); }
    public static IOException lastSaveError() { return CONFIG_WRITER.lastError(); }
    /**
     * Queues the current state first, so the retry writes up-to-date content rather than whatever
     * failed last time.
     */
    public static synchronized void retrySave() { CONFIG_WRITER.request(serialize()); CONFIG_WRITER.retry(); }
    public static List<Path> listBackups() throws IOException { return CONFIG_WRITER.listBackups(); }
    public static String readBackup(Path path) throws IOException { return CONFIG_WRITER.readBackup(path); }

    /**
     * Builds a fresh map on each call. It is also handed to the codec as a supplier, so every
     * parse gets its own template objects. OG and SMP set fontStyle explicitly before normalize.
     */
    private static LinkedHashMap<String, TagTemplate> starterTemplates() {
        LinkedHashMap<String, TagTemplate> starters = new LinkedHashMap<>();
        TagData dk = new TagData("DK", 0xFF3030, false, "solid", 1.0F);
        dk.normalize();
        TagTemplate dkTemplate = new TagTemplate("DK", "Red DK template", dk);
        starters.put(dkTemplate.id, dkTemplate);

        TagData friends = new TagData("Friends", 0x39D353, false, "solid", 1.0F);
        friends.normalize();
        TagTemplate friendsTemplate = new TagTemplate("Friends", "Green Friends template", friends);
        starters.put(friendsTemplate.id, friendsTemplate);

        TagData og = new TagData("OG", 0xFFD700, false, "solid", 1.0F);
        og.fontStyle = FontStyle.DEFAULT.name();
        og.normalize();
        TagTemplate ogTemplate = new TagTemplate("OG", "Gold OG template", og);
        starters.put(ogTemplate.id, ogTemplate);

        TagData smp = new TagData("SMP", 0x3498DB, false, "solid", 1.0F);
        smp.fontStyle = FontStyle.DEFAULT.name();
        smp.normalize();
        TagTemplate smpTemplate = new TagTemplate("SMP", "Blue SMP template", smp);
        starters.put(smpTemplate.id, smpTemplate);
        return starters;
    }

    private static void backupBrokenConfig() {
        try {
            // The timestamp has second resolution, and REPLACE_EXISTING means two failures within
            // the same second keep only the later copy.
            String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss"));
            Path backup = CONFIG_PATH.resolveSibling("custom-tags.broken-" + stamp + ".json");
            Files.copy(CONFIG_PATH, backup, StandardCopyOption.REPLACE_EXISTING);
            LOGGER.warn("Backed up broken config to {}", backup);
        } catch (IOException backupError) {
            // A failed backup is only logged, so load() still goes on to mark the load as failed.
            LOGGER.error("Could not back up broken custom-tags config", backupError);
        }
    }

    private static String serialize() {
        // Serializing mutates state: pruning runs first, so even exportSnapshot drops unreferenced
        // known players.
        pruneKnownPlayers();
        return TagSnapshotCodec.encode(new TagSnapshotCodec.Snapshot(
                tags, tabTags, chatTags, knownPlayers, knownPlayerUuids, templates, groups));
    }


    public static synchronized void save() {
        // Inside a transaction the outermost runUndoable writes on commit instead.
        if (undoDepth > 0) return;
        CONFIG_WRITER.request(serialize());
    }

    public static synchronized void flushNow() { CONFIG_WRITER.flush(serialize()); }

    public static synchronized void observePlayer(UUID uuid, String currentName) {
        // observe's boolean result decides the write. This path bypasses runUndoable, so it
        // creates no undo entry, and inside a transaction save() skips it.
        if (SavedPlayerIdentity.observe(uuid, currentName, knownPlayerUuids, knownPlayers, groups.values(), List.of(tags, tabTags, chatTags))) {
            save();
        }
    }

    /**
     * For example, if knownPlayers holds "steve" and "alex" but only "alex" has a tag or group
     * membership, "steve" is removed from both name and UUID maps.
     */
    private static void pruneKnownPlayers() {
        Set<String> retained = new HashSet<>(tags.keySet());
        retained.addAll(tabTags.keySet());
        retained.addAll(chatTags.keySet());
        for (PlayerGroup group : groups.values()) retained.addAll(group.players);
        knownPlayers.keySet().retainAll(retained);
        knownPlayerUuids.keySet().retainAll(retained);
    }

    public static synchronized TagData getTag(UUID uuid, String currentName) {
        return getByIdentity(tags, uuid, currentName);
    }

    public static synchronized TagData getTabTag(UUID uuid, String currentName) {
        return getByIdentity(tabTags, uuid, currentName);
    }

    public static synchronized TagData getChatTag(UUID uuid, String currentName) {
        return getByIdentity(chatTags, uuid, currentName);
    }

    /**
     * The UUID scan looks at every value, so a player is found after renaming even though maps are
     * keyed by name. The name fallback rejects an entry bound to another UUID. For example, key
     * "alex" with UUID A, looked up with UUID B, returns null.
     */
    private static TagData getByIdentity(Map<String, TagData> map, UUID uuid, String currentName) {
        if (uuid != null) {
            String id = uuid.toString();
            for (TagData data : map.values()) {
                if (data != null && id.equalsIgnoreCase(data.uuid)) return data.copy();
            }
        }
        if (currentName == null) return null;
        TagData byName = map.get(PlayerNames.key(currentName));
        if (byName == null) return null;
        if (uuid != null && byName.uuid != null && !byName.uuid.isBlank()
                && !uuid.toString().equalsIgnoreCase(byName.uuid)) return null;
        return byName.copy();
    }

    public static void setTag(String playerName, String text, int color, boolean above, String mode, float speed) {
        setTag(playerName, new TagData(text, color, above, mode, speed));
    }

    /**
     * Each setter names a second map as identity fallback: tabTags for tags, tags for tab and
     * chat, so a new entry can inherit an already known UUID and name.
     */
    public static synchronized void setTag(String playerName, TagData data) {
        runUndoable(() -> setInMap(tags, tabTags, playerName, data));
    }

    public static synchronized void setTabTag(String playerName, TagData data) {
        runUndoable(() -> setInMap(tabTags, tags, playerName, data));
    }

    public static synchronized void setChatTag(String playerName, TagData data) {
        runUndoable(() -> setInMap(chatTags, tags, playerName, data));
    }

    private static void setInMap(Map<String, TagData> target, Map<String, TagData> identityFallback, String playerName, TagData data) {
        // A blank name is ignored, but a blank or null text removes the entry, which is how
        // clearing a tag works.
        if (playerName == null || playerName.isBlank()) return;
        rememberKnownPlayer(playerName);
        String key = PlayerNames.key(playerName);
        if (data == null || data.text == null || data.text.isBlank()) {
            target.remove(key);
            return;
        }
        // Normalizing and filling in happen on the result of copy(), not on the object the caller
        // passed.
        data = data.copy();
        TagData previous = target.get(key);
        TagData fallback = identityFallback.get(key);
        data.normalize();
        // UUID source order: the incoming data, the existing entry in this map, the fallback map,
        // knownPlayerUuids, otherwise an empty string.
        if (data.uuid.isBlank()) {
            if (previous != null && !previous.uuid.isBlank()) data.uuid = previous.uuid;
            else if (fallback != null && !fallback.uuid.isBlank()) data.uuid = fallback.uuid;
            else data.uuid = knownPlayerUuids.getOrDefault(key, "");
        }
        if (data.playerName.isBlank()) {
            if (previous != null && !previous.playerName.isBlank()) data.playerName = previous.playerName;
            else if (fallback != null && !fallback.playerName.isBlank()) data.playerName = fallback.playerName;
            else data.playerName = playerName.trim();
        }
        target.put(key, data);
        // Remembers the resolved name, which may come from an earlier entry rather than the name
        // typed here.
        rememberKnownPlayer(data.playerName);
    }

    /**
     * A later call for the same key overwrites the stored name, so the last spelling seen wins.
     */
    private static void rememberKnownPlayer(String playerName) {
        String key = PlayerNames.key(playerName);
        if (key.isEmpty() || playerName == null || playerName.isBlank()) return;
        knownPlayers.put(key, playerName.trim());
    }

    public static synchronized void removeTag(String playerName) {
        if (playerName == null) return;
        // A key that is absent still runs a transaction, but since before equals after, no write
        // is requested.
        runUndoable(() -> tags.remove(PlayerNames.key(playerName)));
    }

    public static synchronized void removeTabTag(String playerName) {
        if (playerName == null) return;
        runUndoable(() -> tabTags.remove(PlayerNames.key(playerName)));
    }

    public static synchronized void removeChatTag(String playerName) {
        if (playerName == null) return;
        runUndoable(() -> chatTags.remove(PlayerNames.key(playerName)));
    }

    public static synchronized void removeAllTags(String playerName) {
        if (playerName == null) return;
        // All three removals share one transaction, so a single undo restores all of them.
        String key = PlayerNames.key(playerName);
        runUndoable(() -> {
            tags.remove(key);
            tabTags.remove(key);
            chatTags.remove(key);
        });
    }

    /**
     * Name-only lookups apply no UUID check, unlike the UUID overloads above.
     */
    public static synchronized TagData getTag(String playerName) {
        if (playerName == null) return null;
        TagData data = tags.get(PlayerNames.key(playerName));
        return data == null ? null : data.copy();
    }

    public static synchronized TagData getTabTag(String playerName) {
        if (playerName == null) return null;
        TagData data = tabTags.get(PlayerNames.key(playerName));
        return data == null ? null : data.copy();
    }

    public static synchronized TagData getChatTag(String playerName) {
        if (playerName == null) return null;
        TagData data = chatTags.get(PlayerNames.key(playerName));
        return data == null ? null : data.copy();
    }

    public static synchronized Map<String, TagData> getAll() { return copyMap(tags); }
    public static synchronized Map<String, TagData> getAllTab() { return copyMap(tabTags); }
    public static synchronized Map<String, TagData> getAllChat() { return copyMap(chatTags); }

    /**
     * Later putAll calls win: for a key present in all three maps the tags entry is returned, then
     * tabTags, then chatTags.
     */
    public static synchronized Map<String, TagData> getAllDisplay() {
        Map<String, TagData> combined = new HashMap<>(chatTags);
        combined.putAll(tabTags);
        combined.putAll(tags);
        return copyMap(combined);
    }

    public static synchronized Map<String, String> getAllKnownPlayers() {
        pruneKnownPlayers();
        Map<String, String> merged = new HashMap<>(knownPlayers);
        // Names stored in tag data override knownPlayers, and group members without any entry fall
        // back to displayNameForKeyInternal. The TreeMap orders the result by key.
        mergeIntoKnownPlayerCopy(merged, tags);
        mergeIntoKnownPlayerCopy(merged, tabTags);
        mergeIntoKnownPlayerCopy(merged, chatTags);
        for (PlayerGroup group : groups.values()) {
            for (String key : group.players) {
                merged.putIfAbsent(key, displayNameForKeyInternal(key));
            }
        }
        return new TreeMap<>(merged);
    }

    private static void mergeIntoKnownPlayerCopy(Map<String, String> copy, Map<String, TagData> source) {
        for (Map.Entry<String, TagData> entry : source.entrySet()) {
            TagData data = entry.getValue();
            if (data == null) continue;
            // Uses the trimmed playerName when present; otherwise the map key itself stands in as
            // the name.
            String name = data.playerName != null && !data.playerName.isBlank()
                    ? data.playerName.trim() : entry.getKey();
            copy.put(entry.getKey(), name);
        }
    }

    public static synchronized String getDisplayNameForKey(String playerKey) {
        return displayNameForKeyInternal(PlayerNames.key(playerKey));
    }

    public static synchronized List<TagTemplate> getTemplates() {
        List<TagTemplate> copy = new ArrayList<>();
        for (TagTemplate template : templates.values()) copy.add(template.copy());
        return copy;
    }

    public static synchronized TagTemplate getTemplate(String templateId) {
        TagTemplate template = templates.get(templateId);
        return template == null ? null : template.copy();
    }

    public static synchronized void saveTemplate(TagTemplate template) {
        if (template == null) return;
        template = template.copy();
        template.normalize();
        // Validation runs before the transaction, so rejected templates leave no undo entry.
        if (template.name.isBlank() || template.data == null || template.data.text.isBlank()) return;
        // The template's own id is excluded, so saving an unchanged name keeps it instead of
        // adding a counter.
        template.name = uniqueTemplateName(template.name, template.id);
        TagTemplate saved = template;
        runUndoable(() -> templates.put(saved.id, saved));
    }

    public static synchronized void removeTemplate(String templateId) {
        if (templateId == null) return;
        runUndoable(() -> templates.remove(templateId));
    }

    public static synchronized List<PlayerGroup> getGroups() {
        List<PlayerGroup> copy = new ArrayList<>();
        for (PlayerGroup group : groups.values()) copy.add(group.copy());
        return copy;
    }

    public static synchronized PlayerGroup getGroup(String groupId) {
        PlayerGroup group = groups.get(groupId);
        return group == null ? null : group.copy();
    }

    public static synchronized String createGroup(String name) {
        // The id comes from the PlayerGroup constructor and is returned so the caller can edit the
        // new group.
        PlayerGroup group = new PlayerGroup(uniqueGroupName(name == null || name.isBlank() ? "Neue Gruppe" : name, null));
        runUndoable(() -> groups.put(group.id, group));
        return group.id;
    }

    public static synchronized void saveGroup(PlayerGroup group) {
        if (group == null) return;
        group = group.copy();
        group.normalize();
        if (group.name.isBlank()) return;
        group.name = uniqueGroupName(group.name, group.id);
        PlayerGroup saved = group;
        runUndoable(() -> groups.put(saved.id, saved));
    }

    public static synchronized void removeGroup(String groupId) {
        if (groupId == null) return;
        runUndoable(() -> groups.remove(groupId));
    }

    /**
     * The group object is mutated in place inside the transaction. On failure, rollback replaces
     * the whole groups map from the before-snapshot, undoing that mutation.
     */
    public static synchronized void setPlayerInGroup(String groupId, String playerName, boolean inGroup) {
        if (groupId == null || playerName == null || playerName.isBlank()) return;
        PlayerGroup group = groups.get(groupId);
        if (group == null) return;
        runUndoable(() -> {
            rememberKnownPlayer(playerName);
            group.setContains(playerName, inGroup);
            group.normalize();
        });
    }

    public static synchronized List<PlayerGroup> getGroupsForPlayer(String playerName) {
        List<PlayerGroup> result = new ArrayList<>();
        String key = PlayerNames.key(playerName);
        for (PlayerGroup group : groups.values()) if (group.players.contains(key)) result.add(group.copy());
        // Sorted case-insensitively by name, so "alpha" comes before "Beta".
        result.sort(Comparator.comparing(g -> g.name, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    public static synchronized String uniqueTemplateName(String preferred, String excludeId) {
        // Each entry is encoded as id, a NUL character, then name, so uniqueName can skip the
        // entry whose id equals excludeId.
        return uniqueName(preferred, excludeId, templates.values().stream().map(t -> t.id + "\0" + t.name).toList());
    }

    public static synchronized String uniqueGroupName(String preferred, String excludeId) {
        return uniqueName(preferred, excludeId, groups.values().stream().map(g -> g.id + "\0" + g.name).toList());
    }

    /**
     * Case-insensitive. With "Friends" taken, "friends" becomes "friends 2", then "friends 3". A
     * blank preference starts from "Neu".
     */
    private static String uniqueName(String preferred, String excludeId, List<String> existing) {
        String base = preferred == null || preferred.isBlank() ? "Neu" : preferred.trim();
        String candidate = base;
        int counter = 2;
        while (true) {
            boolean used = false;
            for (String entry : existing) {
                int sep = entry.indexOf('\0');
                // An entry without a separator is treated as a bare name with an empty id.
                String id = sep >= 0 ? entry.substring(0, sep) : "";
                String name = sep >= 0 ? entry.substring(sep + 1) : entry;
                if (excludeId != null && excludeId.equals(id)) continue;
                if (name.equalsIgnoreCase(candidate)) { used = true; break; }
            }
            if (!used) return candidate;
            // For example, with "Neu" and "Neu 2" taken, the loop tries "Neu", then "Neu 2", then
            // returns "Neu 3". It ends because the list is finite.
            candidate = base + " " + counter++;
        }
    }

    /**
     * Lookup order is knownPlayers, then the playerName in tags, tabTags and chatTags. Otherwise
     * the argument is returned as given, not its normalized key.
     */
    private static String displayNameForKeyInternal(String playerKey) {
        if (playerKey == null || playerKey.isBlank()) return "";
        String key = PlayerNames.key(playerKey);
        String name = knownPlayers.get(key);
        if (name != null && !name.isBlank()) return name;
        TagData data = tags.get(key);
        if (data == null) data = tabTags.get(key);
        if (data == null) data = chatTags.get(key);
        if (data != null && data.playerName != null && !data.playerName.isBlank()) return data.playerName;
        return playerKey;
    }


    private static Map<String, TagData> copyMap(Map<String, TagData> source) {
        Map<String, TagData> copy = new HashMap<>();
        // Every value is passed through copy(), so the returned map shares no TagData objects with
        // the stored ones.
        source.forEach((name, data) -> copy.put(name, data.copy()));
        return copy;
    }
}
