/*
 * Holds the changelog entries shipped with the mod and maps version strings to them. Lookups match
 * by VersionOrder.normalize, so differently written forms of a bundled version find the same
 * entry. displayVersion reformats the raw string when no entry matches.
 */
package de.sytemex.update;

import java.util.List;
import java.util.Locale;

/** Static release knowledge bundled with the artifact. */
public final class ReleaseNotes {
    private static final List<ReleaseNote> NOTES = List.of(
            new ReleaseNote("0.91-beta", "Beta 0.91", "2026-09-21T04:22:00+02:00", List.of(
                    new ReleaseNote.Section(ReleaseNote.Type.NEW, List.of(
                            "customtags.changelog.beta091.new.update_checker",
                            "customtags.changelog.beta091.new.update_notice",
                            "customtags.changelog.beta091.new.changelog_history")),
                    new ReleaseNote.Section(ReleaseNote.Type.CHANGE, List.of(
                            "customtags.changelog.beta091.change.versioning",
                            "customtags.changelog.beta091.change.check_once")),
                    new ReleaseNote.Section(ReleaseNote.Type.FIX, List.of(
                            "customtags.changelog.beta091.fix.fail_safe"))))
    );

    private ReleaseNotes() {
    }

    public static List<ReleaseNote> all() {
        return NOTES;
    }

    public static ReleaseNote current(String installedVersion) {
        String normalized = VersionOrder.normalize(installedVersion);
        for (ReleaseNote note : NOTES) {
            if (VersionOrder.normalize(note.version()).equals(normalized)) {
                return note;
            }
        }
        // Null, blank or unknown versions yield null.
        return null;
    }

    public static String displayVersion(String raw) {
        ReleaseNote note = current(raw);
        if (note != null) {
            return note.displayVersion();
        }
        if (raw == null || raw.isBlank()) {
            // Null or blank input is shown as a question mark.
            return "?";
        }
        String clean = raw.trim();
        if (clean.toLowerCase(Locale.ROOT).contains("beta")) {
            // Every "beta" is removed in any letter case and hyphens become spaces, so 1.2-beta
            // becomes Beta 1.2. A bundled version uses its stored label instead.
            String numeric = clean.replaceAll("(?i)beta", "").replace('-', ' ').trim();
            return "Beta " + numeric;
        }
        return clean;
    }
}
