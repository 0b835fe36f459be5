package de.sytemex.util;

import java.util.Locale;

/**
 * Flag handling for the suggestion popup. It only accepts a single Unicode regional-indicator pair, so other text
 * containing indicators does not count as a flag.
 */
public final class FlagNames {
    private FlagNames() {}

    /** Returns the ASCII country/region code encoded by a flag emoji, or empty when no valid pair exists. */
    public static String regionCode(String emoji) {
        if (emoji == null) return "";
        // U+FE0F is dropped so that a flag followed by the emoji variation selector still counts
        // as a pair.
        int[] cps = emoji.codePoints().filter(cp -> cp != 0xFE0F).toArray();
        if (cps.length != 2 || cps[0] < 0x1F1E6 || cps[0] > 0x1F1FF || cps[1] < 0x1F1E6 || cps[1] > 0x1F1FF) return "";
        // Each regional indicator maps to one letter, e.g. U+1F1E9 U+1F1EA gives "DE".
        return "" + (char) ('A' + cps[0] - 0x1F1E6) + (char) ('A' + cps[1] - 0x1F1E6);
    }

    /** Localizes the flag with the JVM's display names. Malformed input yields an empty string, codes without a name yield the code. */
    public static String name(String emoji, String languageTag) {
        String code = regionCode(emoji);
        if (code.isEmpty()) return "";
        // Underscore tags such as de_DE are rewritten to the hyphen form that forLanguageTag
        // parses. A null tag falls back to German.
        Locale display = Locale.forLanguageTag(languageTag == null ? "de-DE" : languageTag.replace('_', '-'));
        // A tag that parses to no language falls back to German.
        if (display.getLanguage().isBlank()) display = Locale.GERMAN;
        String name = new Locale.Builder().setRegion(code).build().getDisplayCountry(display);
        return name.isBlank() ? code : name;
    }
}
