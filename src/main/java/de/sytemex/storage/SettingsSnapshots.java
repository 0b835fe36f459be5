/*
 * Checks appearance and clan settings text in Properties format and throws
 * IllegalArgumentException at the first bad key. Both checks parse the text and then match each
 * expected key against a regular expression through require. The appearance check also requires
 * exactly eight keys. The clan check allows other keys only as override keys.
 */
package de.sytemex.storage;

import de.sytemex.gui.theme.ThemeId;

import java.io.IOException;
import java.io.StringReader;
import java.util.Base64;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks appearance and clan settings text before it is loaded or imported. Only what
 * UiPreferences.encode() and ClanTagSettings.encode() write is accepted.
 */
public final class SettingsSnapshots {
    private static final String BOOLEAN = "true|false";
    private static final String BASE64 = "[A-Za-z0-9_-]+";
    /**
     * Group 1 is a URL-safe Base64 id; the character class has no "=", so padded ids fail. Group 2
     * says which value the key holds.
     */
    private static final Pattern OVERRIDE = Pattern.compile("override\\.(" + BASE64 + ")\\.(name|color)");

    private SettingsSnapshots() {}

    public static void validateUi(String text) {
        Properties p = parse(text);
        require(p, "format", "3");
        String theme = p.getProperty("theme");
        // ThemeId.parse maps unknown ids and standard_dark to MOON, which encode() never writes for them.
        if (theme == null || !ThemeId.parse(theme).id.equals(theme)) throw invalid("theme");
        // Accepts 0 to 100 with no leading zero: either 100, or one optional digit 1-9 followed by
        // a digit, so "07" and "101" both fail.
        require(p, "glow", "100|[1-9]?[0-9]");
        // Accepts 0 to 75: 70-75 through the first branch and 0-69 through the second.
        require(p, "shade", "7[0-5]|[1-6]?[0-9]");
        for (String key : new String[] {"animatePreview", "showHeads", "wallpaperVisible", "sortSavedFirst"}) {
            require(p, key, BOOLEAN);
        }
        // The key count catches anything unexpected: format, theme, glow, shade and the four flags
        // make eight keys, so any extra key fails.
        if (p.size() != 8) throw new IllegalArgumentException("Unknown appearance setting");
    }

    public static void validateClans(String text) {
        Properties p = parse(text);
        require(p, "format", "3");
        require(p, "enabled", BOOLEAN);
        require(p, "sort", "name|clan");
        for (String key : p.stringPropertyNames()) {
            if (key.equals("format") || key.equals("enabled") || key.equals("sort")) continue;
            Matcher override = OVERRIDE.matcher(key);
            if (!override.matches()) throw invalid(key);
            // decode throws IllegalArgumentException on text that is not valid Base64, such as a
            // single character, so the caller sees it like any other invalid setting.
            Base64.getUrlDecoder().decode(override.group(1));
            if (override.group(2).equals("color")) {
                // Only upper-case digits pass, so "ff8800" is rejected.
                require(p, key, "[0-9A-F]{6}");
            } else {
                require(p, key, BASE64);
                Base64.getUrlDecoder().decode(p.getProperty(key));
            }
        }
    }

    private static Properties parse(String text) {
        if (text == null) throw new IllegalArgumentException("Missing settings");
        Properties p = new Properties();
        try {
            p.load(new StringReader(text));
        } catch (IOException impossible) {
            throw new IllegalArgumentException(impossible);
        }
        return p;
    }

    private static void require(Properties p, String key, String pattern) {
        String value = p.getProperty(key);
        // String.matches must match the whole value, so the patterns need no anchors.
        if (value == null || !value.matches(pattern)) throw invalid(key);
    }

    private static IllegalArgumentException invalid(String key) {
        return new IllegalArgumentException("Invalid setting: " + key);
    }
}
