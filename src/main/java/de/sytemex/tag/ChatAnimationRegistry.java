/*
 * Assigns increasing ids to animated values and encodes an id plus a glyph index into marker
 * strings that can travel inside a style and later be resolved back. Entries are kept in an
 * insertion-ordered map limited to capacity, and add evicts the oldest first, so markers for
 * evicted entries resolve to null. add and resolve are synchronized on the instance, while marker
 * and isMarker are static string helpers.
 */
package de.sytemex.tag;

import java.util.LinkedHashMap;
import java.util.Map;

/** Bounded registry mapping style-insertion markers to animated values; the oldest entries are dropped first. */
public final class ChatAnimationRegistry<T> {
    /**
     * isMarker only checks this prefix, and resolve parses everything after it as id/index.
     */
    private static final String PREFIX = "\0customtags-animation/";
    private final int capacity;
    private final Map<Long, Entry<T>> entries = new LinkedHashMap<>();
    private long nextId;

    public ChatAnimationRegistry(int capacity) {
        if (capacity < 1) throw new IllegalArgumentException("capacity");
        this.capacity = capacity;
    }

    public synchronized long add(T value, int glyphCount) {
        if (value == null || glyphCount < 1) throw new IllegalArgumentException("tag glyphs");
        // Ids are pre-incremented, so the first id is 1.
        long id = ++nextId;
        // LinkedHashMap keeps insertion order, so the first key is always the oldest; after the
        // put, the loop removes first keys until the size is back within capacity.
        entries.put(id, new Entry<>(value, glyphCount));
        while (entries.size() > capacity) entries.remove(entries.keySet().iterator().next());
        return id;
    }

    /**
     * The id is written in base 36. For example, id 100 and glyph 3 give PREFIX + "2s/3".
     */
    public static String marker(long id, int glyphIndex) {
        return PREFIX + Long.toString(id, 36) + "/" + glyphIndex;
    }

    public static boolean isMarker(String value) {
        return value != null && value.startsWith(PREFIX);
    }

    public synchronized Glyph<T> resolve(String marker) {
        // Caps the length after the prefix at 40 characters, which rejects oversized strings
        // before any parsing.
        if (!isMarker(marker) || marker.length() > PREFIX.length() + 40) return null;
        int separator = marker.indexOf('/', PREFIX.length());
        if (separator < 0) return null;
        try {
            // An empty or non-numeric part throws NumberFormatException, which becomes a null
            // result below.
            long id = Long.parseLong(marker.substring(PREFIX.length(), separator), 36);
            int glyphIndex = Integer.parseInt(marker.substring(separator + 1));
            Entry<T> entry = entries.get(id);
            // Returns null for an evicted or unknown id and for an index outside 0 to glyphCount -
            // 1.
            return entry == null || glyphIndex < 0 || glyphIndex >= entry.glyphCount() ? null : new Glyph<>(entry.value(), glyphIndex);
        } catch (NumberFormatException invalid) {
            return null;
        }
    }

    private record Entry<T>(T value, int glyphCount) {}
    public record Glyph<T>(T value, int index) {}
}
