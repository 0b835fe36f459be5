package de.sytemex.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Pure player list policy with no Minecraft/Fabric classes. */
public final class PlayerListPolicy {
    private PlayerListPolicy() {}

    /** Builds {@code stableNameKey -> displayName} from the given player names. */
    public static Map<String, String> names(Collection<String> currentNames) {
        // The map is sorted by key. When two names share a key, the later one wins.
        Map<String, String> result = new TreeMap<>();
        if (currentNames == null) return result;
        for (String name : currentNames) {
            String key = PlayerNames.key(name);
            // Names with an empty key are skipped.
            if (!key.isEmpty()) result.put(key, name.trim());
        }
        return result;
    }

    /** Drops selected keys that are no longer available. */
    public static void retainAvailable(Set<String> selected, Collection<String> available) {
        // selected must be mutable. Copying to a HashSet keeps each lookup constant time.
        selected.retainAll(new HashSet<>(available));
    }
}
