/*
 * Immutable changelog description of one release: its version id, display label, publish time
 * text, and translation keys grouped by NEW, CHANGE or FIX.
 */
package de.sytemex.update;

import java.util.List;

/** Localized changelog categories for one release. */
public record ReleaseNote(String version, String displayVersion, String publishedAt, List<Section> sections) {
    public ReleaseNote {
        // Null becomes an empty list, and other lists are copied unmodifiable.
        sections = sections == null ? List.of() : List.copyOf(sections);
    }

    public record Section(Type type, List<String> translationKeys) {
        public Section {
            translationKeys = translationKeys == null ? List.of() : List.copyOf(translationKeys);
        }
    }

    public enum Type {NEW, CHANGE, FIX}
}
