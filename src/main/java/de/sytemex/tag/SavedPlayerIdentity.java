/*
 * Ties saved player name keys to UUIDs and moves stored data when a known UUID shows up under a
 * new name. normalize cleans a loaded name-to-UUID map. observe takes four shared structures: the
 * identity map, the display-name map, the groups and the tag maps. It migrates entries only when
 * no stored UUID disagrees, then prunes both name maps to keys still used by a group or tag map.
 * Its return value reports whether anything was modified.
 */
package de.sytemex.tag;

import de.sytemex.util.PlayerNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Konservative Auflösung stabiler Spieler-UUIDs. Gespeicherte Namen werden nur bei einer
 * widerspruchsfreien UUID auf den aktuellen Namen migriert.
 */
public final class SavedPlayerIdentity {
    private SavedPlayerIdentity() {}

    /**
     * Each entry is stored under PlayerNames.key of its name, with the UUID rewritten in
     * UUID.toString form. Entries with an empty key, a null UUID or text that UUID.fromString
     * rejects are dropped. When two names give the same key, whichever the source yields last
     * wins.
     */
    public static Map<String, String> normalize(Map<String, String> saved) {
        Map<String, String> normalized = new HashMap<>();
        if (saved == null) return normalized;
        saved.forEach((name, uuid) -> {
            String key = PlayerNames.key(name);
            if (key.isEmpty() || uuid == null) return;
            try { normalized.put(key, UUID.fromString(uuid).toString()); } catch (IllegalArgumentException ignored) {}
        });
        return normalized;
    }

    /**
     * Returns true only if it modified one of the passed maps, groups or tag entries. Example:
     * identities {a=U}, one tag map {a=data with uuid U}, and the call observe(U, "B") whose key
     * is b. Then previous is {a}, and b is unused, so the data moves to b with playerName "B".
     * identities gains b=U, and a is then pruned because nothing keeps it.
     */
    public static boolean observe(UUID uuid, String currentName, Map<String, String> identities,
                                  Map<String, String> names, Collection<PlayerGroup> groups,
                                  List<Map<String, TagData>> tagMaps) {
        if (uuid == null || currentName == null || currentName.isBlank()) return false;

        String id = uuid.toString();
        String key = PlayerNames.key(currentName);
        // Keys present in any tag map or group; names outside this set are ignored when collecting
        // previous keys and are removed at the end.
        Set<String> retained = retainedKeys(groups, tagMaps);
        Set<String> previous = new LinkedHashSet<>();
        identities.forEach((name, savedId) -> {
            if (retained.contains(name) && id.equalsIgnoreCase(savedId)) previous.add(name);
        });
        for (Map<String, TagData> map : tagMaps) {
            map.forEach((name, data) -> { if (data != null && id.equalsIgnoreCase(data.uuid)) previous.add(name); });
        }
        // A UUID with no stored data and an unused current key is not recorded at all.
        if (previous.isEmpty() && !retained.contains(key)) return false;

        // Eine bereits gespeicherte abweichende Zuordnung wird nicht überschrieben.
        if (conflicts(key, id, identities, tagMaps)) return false;
        for (String old : previous) {
            if (conflicts(old, id, identities, tagMaps)) return false;
        }

        boolean renamed = previous.stream().anyMatch(old -> !old.equals(key));
        if (renamed && retained.contains(key)) {
            // Der Ziel-Bezeichner darf nur von derselben UUID besetzt sein. Ein vorbelegter Legacy-
            // Eintrag wird nicht still vermischt oder überschrieben.
            if (!ownedBy(key, id, identities, tagMaps)) return false;
        }
        for (Map<String, TagData> map : tagMaps) {
            // Two old keys of the same UUID in one map would have to merge into one entry, so the
            // whole migration stops instead.
            if (previous.stream().filter(map::containsKey).count() > 1) return false;
            TagData destination = map.get(key);
            if (destination == null) continue;
            for (String old : previous) {
                // An existing entry at the target key may only be the same object as the one being
                // moved, otherwise one of them would be lost.
                if (!old.equals(key) && map.containsKey(old) && map.get(old) != destination) return false;
            }
        }
        // Adding the current key makes its own entries get the UUID and display name refreshed
        // below and keeps it in the groups.
        if (retained.contains(key)) previous.add(key);

        boolean changed = false;
        for (Map<String, TagData> map : tagMaps) {
            for (String old : previous) {
                TagData data = map.get(old);
                if (data == null) continue;
                if (!id.equals(data.uuid)) { data.uuid = id; changed = true; }
                if (!currentName.equals(data.playerName)) { data.playerName = currentName; changed = true; }
                if (!old.equals(key)) { map.remove(old); map.put(key, data); changed = true; }
            }
        }

        for (PlayerGroup group : groups) {
            if (group.players.stream().noneMatch(previous::contains)) continue;
            LinkedHashSet<String> members = new LinkedHashSet<>();
            // Every old key is replaced by the current key and the set drops the duplicates, so a
            // group holding both a and b ends with a single b at a's position.
            for (String member : group.players) members.add(previous.contains(member) ? key : member);
            List<String> next = new ArrayList<>(members);
            if (!next.equals(group.players)) { group.players = next; changed = true; }
        }
        // Map.put returns the previous value, or null when there was none; a null or different
        // previous value counts as a change.
        if (!id.equals(identities.put(key, id))) changed = true;
        if (!currentName.equals(names.put(key, currentName))) changed = true;
        // Alte Namen ohne Daten oder Gruppen werden nicht weiter mitgeführt.
        Set<String> remaining = retainedKeys(groups, tagMaps);
        // retainAll on a key set removes those entries from the backing map and reports whether it
        // removed any.
        changed |= identities.keySet().retainAll(remaining);
        changed |= names.keySet().retainAll(remaining);
        return changed;
    }

    /**
     * A blank or missing stored UUID never counts as a conflict; only a present, different UUID in
     * the identity map or any tag map blocks migration.
     */
    private static boolean conflicts(String key, String id, Map<String, String> identities,
                                     List<Map<String, TagData>> tagMaps) {
        String saved = identities.get(key);
        if (saved != null && !saved.isBlank() && !id.equalsIgnoreCase(saved)) return true;
        for (Map<String, TagData> map : tagMaps) {
            TagData data = map.get(key);
            if (data != null && data.uuid != null && !data.uuid.isBlank() && !id.equalsIgnoreCase(data.uuid)) return true;
        }
        return false;
    }

    /**
     * True only if the identity map or some tag map already links this key to the same UUID; an
     * unclaimed key therefore does not count as owned.
     */
    private static boolean ownedBy(String key, String id, Map<String, String> identities,
                                   List<Map<String, TagData>> tagMaps) {
        if (id.equalsIgnoreCase(identities.get(key))) return true;
        for (Map<String, TagData> map : tagMaps) {
            TagData data = map.get(key);
            if (data != null && id.equalsIgnoreCase(data.uuid)) return true;
        }
        return false;
    }

    private static Set<String> retainedKeys(Collection<PlayerGroup> groups, List<Map<String, TagData>> maps) {
        Set<String> retained = new HashSet<>();
        for (Map<String, TagData> map : maps) retained.addAll(map.keySet());
        for (PlayerGroup group : groups) retained.addAll(group.players);
        return retained;
    }
}
