/*
 * Builds a player-list comparator that sorts by name ignoring case, optionally putting saved
 * players before unsaved ones.
 */
package de.sytemex.util;

import java.util.Comparator;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;

/** Framework-independent ordering policy for player lists. */
public final class SavedPlayerOrder {
    private SavedPlayerOrder() {}

    public static <T> Comparator<T> comparator(boolean savedFirst, Predicate<T> isSaved,
            Function<T, String> name, Function<T, String> stableKey) {
        // Case-sensitive name and then stable key break ties, so "alex" and "Alex" get a fixed
        // order; null names or keys compare as empty.
        Comparator<T> alphabetical = Comparator.comparing((T p) -> safe(name.apply(p)).toLowerCase(Locale.ROOT))
                .thenComparing(p -> safe(name.apply(p)))
                .thenComparing(p -> safe(stableKey.apply(p)));
        // Saved players map to 0 and others to 1, so saved ones sort first.
        return savedFirst ? Comparator.comparingInt((T p) -> isSaved.test(p) ? 0 : 1).thenComparing(alphabetical)
                : alphabetical;
    }

    private static String safe(String value) { return value == null ? "" : value; }
}
