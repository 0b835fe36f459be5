package de.sytemex.util;

import java.util.Locale;

/** The stable key under which a player name is stored and looked up. */
public final class PlayerNames {
    private PlayerNames() {}

    /**
     * Trims and lower-cases with Locale.ROOT, so " Steve " and "steve" share the key "steve".
     * Null and blank names give "", which callers skip. Applying it to a key returns the key.
     */
    public static String key(String name) {
        if (name == null || name.isBlank()) return "";
        return name.trim().toLowerCase(Locale.ROOT);
    }
}
