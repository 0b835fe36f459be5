/*
 * Resolves a player's profile and skin through the client's profile cache, wrapped in a shared
 * AsyncPreviewCache that returns a view holding a state and an optional result. Lookups are keyed
 * by the saved UUID when it parses, otherwise by the normalised name. The loader fetches by id or
 * by name and discards results whose id or name does not match the request. The cache is static
 * and is rebuilt whenever the client's profile cache object changes.
 */
package de.sytemex.gui.management;

import de.sytemex.util.AsyncPreviewCache;
import de.sytemex.util.PlayerNames;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_11786;
import net.minecraft.class_310;
import net.minecraft.class_8685;
import net.minecraft.class_9296;

/** Cached asynchronous skin lookup by player name or saved UUID. */
public final class OfflineSkinLookup {
    public record Skin(String name, String uuid, class_8685 skin) {}
    /**
     * The profile cache instance the current cache was built for. It is compared by identity to
     * detect a replaced one.
     */
    private static Object lastProfileCache;
    private static AsyncPreviewCache<Skin> cache;

    private OfflineSkinLookup() {}

    public static boolean validName(String value) {
        // Only plain user names (1-16 letters, digits or underscores) are looked up.
        return value != null && value.matches("[A-Za-z0-9_]{1,16}");
    }

    /**
     * Returns null for null, blank or unparsable input instead of throwing.
     */
    public static UUID uuid(String value) {
        if (value == null || value.isBlank()) return null;
        try { return UUID.fromString(value); }
        catch (IllegalArgumentException ignored) { return null; }
    }

    public static AsyncPreviewCache.View<Skin> lookup(class_310 client, String name,
                                                      String savedUuid) {
        String clean = name == null ? "" : name.trim();
        UUID id = uuid(savedUuid);
        // The name must be valid even when a saved UUID would be used as the key. Otherwise an
        // UNAVAILABLE view with no result is returned and nothing is requested.
        if (client == null || !validName(clean)) {
            return new AsyncPreviewCache.View<>(AsyncPreviewCache.State.UNAVAILABLE, Optional.empty());
        }
        class_11786 profileCache = client.method_73362();
        if (cache == null || lastProfileCache != profileCache) {
            lastProfileCache = profileCache;
            // Rebuilt whenever the client's profile cache instance changes.
            cache = new AsyncPreviewCache<>(128, 3, 750L, 300_000L, 600_000L, 20_000L, key -> {
                // Keys look like "uuid:<id>" or "name:<key>", and everything after the first colon
                // is the lookup value.
                boolean byId = key.startsWith("uuid:");
                String value = key.substring(key.indexOf(':') + 1);
                class_9296 profile = byId ? class_9296.method_73312(UUID.fromString(value))
                        : class_9296.method_74889(value);
                // A result survives only if its id or name equals the requested value, ignoring
                // case; otherwise the future yields empty.
                return profileCache.method_74320(profile)
                        .thenApply(result -> result.filter(info -> byId
                                        ? info.method_73502().id().toString().equalsIgnoreCase(value)
                                        : info.method_73502().name().equalsIgnoreCase(value))
                                .map(info -> new Skin(info.method_73502().name(),
                                        info.method_73502().id().toString(), info.method_73503())));
            }, System::nanoTime);
        }
        // A parsable saved UUID takes precedence over the name.
        return cache.request(id == null ? "name:" + PlayerNames.key(clean) : "uuid:" + id);
    }
}
