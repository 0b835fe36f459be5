/*
 * Restyles text by swapping each Unicode code point for a look-alike from another block, chosen by
 * the enum constant. apply walks the input code point by code point. It sends each one either to a
 * lookup table, filled once in the static block, or to a helper that adds an offset to an ASCII
 * letter or digit; anything with no mapping passes through unchanged. fromName parses a style
 * name, and next steps through the constants in declaration order, wrapping round.
 */
package de.sytemex.tag;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum FontStyle {
    DEFAULT("Default"),
    SMALL("Small Text"),
    CIRCLED("Circled"),
    NEGATIVE_CIRCLED("Negative Circled"),
    SQUARED("Squared"),
    NEGATIVE_SQUARED("Negative Squared"),
    BRACKETS("Brackets"),
    FULL_WIDTH("Full Width"),
    MATHEMATICAL("Mathematical"),
    MATH_BOLD("Math Bold"),
    MATH_ITALIC("Math Italic"),
    MATH_BOLD_ITALIC("Math Bold Italic"),
    MATH_SCRIPT("Math Script"),
    MATH_BOLD_SCRIPT("Math Bold Script"),
    MATH_BOLD_FRAKTUR("Math Bold Fraktur"),
    MATH_DOUBLE_STRUCK("Math Double Struck"),
    MATH_MONOSPACE("Math Monospace"),
    METAL_PIXEL("Metal Pixel"),
    SUBSCRIPT("Subscript"),
    SUPERSCRIPT("Superscript");

    /**
     * Human-readable label that fromName also accepts, so changing it changes which input strings
     * parse.
     */
    private final String displayName;

    FontStyle(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Trims and lowercases with Locale.ROOT so matching doesn't depend on the default locale, then
     * compares against both the constant name and the display name: " Math Bold " and "math_bold"
     * both give MATH_BOLD. Null or unmatched input yields DEFAULT instead of throwing.
     */
    public static FontStyle fromName(String name) {
        if (name == null) {
            return DEFAULT;
        }
        String normalized = name.trim().toLowerCase(Locale.ROOT);
        for (FontStyle style : values()) {
            if (style.name().toLowerCase(Locale.ROOT).equals(normalized)
                    || style.displayName.toLowerCase(Locale.ROOT).equals(normalized)) {
                return style;
            }
        }
        return DEFAULT;
    }

    /**
     * Cycles in declaration order: SUPERSCRIPT, ordinal 19 of 20, gives (19 + 1) % 20 = 0, which
     * is DEFAULT. A null current counts as index 0, so it returns SMALL, not DEFAULT.
     */
    public static FontStyle next(FontStyle current) {
        FontStyle[] values = FontStyle.values();
        int index = current == null ? 0 : current.ordinal();
        return values[(index + 1) % values.length];
    }

    /**
     * Null, empty and DEFAULT return the input itself; every other style builds a new string.
     */
    public String apply(String value) {
        if (value == null || value.isEmpty() || this == DEFAULT) {
            return value;
        }
        // Initial capacity only; the builder grows when replacements are longer, such as surrogate
        // pairs or three-char bracketed forms.
        StringBuilder out = new StringBuilder(value.length() * 2);
        int cp;
        // cp is declared outside the loop so the update clause can step by the width of the code
        // point just read, moving two chars over a surrogate pair instead of splitting it.
        for (int offset = 0; offset < value.length(); offset += Character.charCount(cp)) {
            cp = value.codePointAt(offset);
            String replacement = switch (this) {
                case SMALL -> mapCodePoint(cp, SMALL_MAP);
                case CIRCLED -> mapCodePoint(cp, CIRCLED_MAP);
                case NEGATIVE_CIRCLED -> mapCodePoint(cp, NEG_CIRCLED_MAP);
                case SQUARED -> mapCodePoint(cp, SQUARED_MAP);
                case NEGATIVE_SQUARED -> mapCodePoint(cp, NEG_SQUARED_MAP);
                case BRACKETS -> mapCodePoint(cp, BRACKETED);
                case FULL_WIDTH -> fullWidth(cp);
                // Both constants share the italic mapping.
                case MATHEMATICAL, MATH_ITALIC -> mathItalic(cp);
                case MATH_BOLD -> mathBold(cp);
                case MATH_BOLD_ITALIC -> mathBoldItalic(cp);
                case MATH_SCRIPT -> mathScript(cp);
                case MATH_BOLD_SCRIPT -> mathBoldScript(cp);
                case MATH_BOLD_FRAKTUR -> mathBoldFraktur(cp);
                case MATH_DOUBLE_STRUCK -> mathDoubleStruck(cp);
                case MATH_MONOSPACE -> mathMonospace(cp);
                case METAL_PIXEL -> cp(cp);
                case SUBSCRIPT -> mapCodePoint(cp, SUBSCRIPT_MAP);
                case SUPERSCRIPT -> mapCodePoint(cp, SUPERSCRIPT_MAP);
                default -> cp(cp);
            };
            // A null replacement falls back to the original code point, so unmapped characters are
            // kept.
            out.append(replacement == null ? cp(cp) : replacement);
        }
        return out.toString();
    }

    /**
     * Maps are keyed by char, so only code points up to U+FFFF are looked up. A supplementary code
     * point such as 0x1F600 would be truncated by the cast, so it skips the lookup and comes back
     * unchanged, as does any char absent from the map.
     */
    private static String mapCodePoint(int cp, Map<Character, String> map) {
        if (cp <= Character.MAX_VALUE) {
            String mapped = map.get((char) cp);
            if (mapped != null) {
                return mapped;
            }
        }
        return cp(cp);
    }

    /**
     * Printable ASCII 0x21..0x7E shifts by 0xFEE0, so 'A' (0x41) becomes 0xFF21. Space lies below
     * that range and gets the ideographic space.
     */
    private static String fullWidth(int cp) {
        if (cp >= 0x21 && cp <= 0x7e) {
            return cp(cp + 0xfee0);
        }
        if (cp == ' ') {
            return "\u3000";
        }
        return cp(cp);
    }

    /**
     * Letters map by offset from the start of their run: 'c' becomes 0x1D44E + 2 = 0x1D450.
     */
    private static String mathItalic(int cp) {
        if (cp >= 'A' && cp <= 'Z') {
            return cp(0x1d434 + (cp - 'A'));
        }
        // Tested before the lowercase range so 'h' takes U+210E rather than 0x1D44E + 7.
        if (cp == 'h') {
            return "\u210E";
        }
        if (cp >= 'a' && cp <= 'z') {
            return cp(0x1d44e + (cp - 'a'));
        }
        return cp(cp);
    }

    /**
     * Digits map too: '7' becomes 0x1D7CE + 7 = 0x1D7D5.
     */
    private static String mathBold(int cp) {
        if (cp >= 'A' && cp <= 'Z') {
            return cp(0x1d400 + (cp - 'A'));
        }
        if (cp >= 'a' && cp <= 'z') {
            return cp(0x1d41a + (cp - 'a'));
        }
        if (cp >= '0' && cp <= '9') {
            return cp(0x1d7ce + (cp - '0'));
        }
        return cp(cp);
    }

    private static String mathBoldItalic(int cp) {
        if (cp >= 'A' && cp <= 'Z') {
            return cp(0x1d468 + (cp - 'A'));
        }
        if (cp >= 'a' && cp <= 'z') {
            return cp(0x1d482 + (cp - 'a'));
        }
        return cp(cp);
    }

    /**
     * Letters listed in the inner switches take fixed code points in place of start plus offset;
     * any other capital, such as 'A', becomes 0x1D49C + 0.
     */
    private static String mathScript(int c) {
        if (c >= 'A' && c <= 'Z') {
            return switch (c) {
                case 'B' -> "\u212C";
                case 'E' -> "\u2130";
                case 'F' -> "\u2131";
                case 'H' -> "\u210B";
                case 'I' -> "\u2110";
                case 'L' -> "\u2112";
                case 'M' -> "\u2133";
                case 'R' -> "\u211B";
                default -> cp(0x1d49c + (c - 'A'));
            };
        }
        if (c >= 'a' && c <= 'z') {
            return switch (c) {
                case 'e' -> "\u212F";
                case 'g' -> "\u210A";
                case 'o' -> "\u2134";
                default -> cp(0x1d4b6 + (c - 'a'));
            };
        }
        return cp(c);
    }

    /**
     * No exceptions here: 'C' becomes 0x1D4D0 + 2 = 0x1D4D2.
     */
    private static String mathBoldScript(int c) {
        if (c >= 'A' && c <= 'Z') {
            return cp(0x1d4d0 + c - 'A');
        }
        if (c >= 'a' && c <= 'z') {
            return cp(0x1d4ea + c - 'a');
        }
        return cp(c);
    }

    private static String mathBoldFraktur(int c) {
        if (c >= 'A' && c <= 'Z') {
            return cp(0x1d56c + c - 'A');
        }
        if (c >= 'a' && c <= 'z') {
            return cp(0x1d586 + c - 'a');
        }
        return cp(c);
    }

    /**
     * Seven capitals take fixed code points, and digits follow the offset rule, so '5' becomes
     * 0x1D7D8 + 5 = 0x1D7DD.
     */
    private static String mathDoubleStruck(int c) {
        if (c >= 'A' && c <= 'Z') {
            return switch (c) {
                case 'C' -> "\u2102";
                case 'H' -> "\u210D";
                case 'N' -> "\u2115";
                case 'P' -> "\u2119";
                case 'Q' -> "\u211A";
                case 'R' -> "\u211D";
                case 'Z' -> "\u2124";
                default -> cp(0x1d538 + c - 'A');
            };
        }
        if (c >= 'a' && c <= 'z') {
            return cp(0x1d552 + c - 'a');
        }
        if (c >= '0' && c <= '9') {
            return cp(0x1d7d8 + c - '0');
        }
        return cp(c);
    }

    private static String mathMonospace(int c) {
        if (c >= 'A' && c <= 'Z') {
            return cp(0x1d670 + c - 'A');
        }
        if (c >= 'a' && c <= 'z') {
            return cp(0x1d68a + c - 'a');
        }
        if (c >= '0' && c <= '9') {
            return cp(0x1d7f6 + c - '0');
        }
        return cp(c);
    }

    /**
     * Character.toChars yields one char below U+10000 and a surrogate pair above, so the result
     * may be two chars long.
     */
    private static String cp(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /**
     * Tables for apply, keyed by a single BMP char and filled only in the static block; that block
     * runs after the constants are built, so constructors must not call apply.
     */
    private static final Map<Character, String> SMALL_MAP = new HashMap<>();
    private static final Map<Character, String> CIRCLED_MAP = new HashMap<>();
    private static final Map<Character, String> NEG_CIRCLED_MAP = new HashMap<>();
    private static final Map<Character, String> SQUARED_MAP = new HashMap<>();
    private static final Map<Character, String> NEG_SQUARED_MAP = new HashMap<>();
    private static final Map<Character, String> BRACKETED = new HashMap<>();
    private static final Map<Character, String> SUBSCRIPT_MAP = new HashMap<>();
    private static final Map<Character, String> SUPERSCRIPT_MAP = new HashMap<>();

    static {
        String lower = "abcdefghijklmnopqrstuvwxyz";
        String upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String small = "\u1d43\u1d47\u1d9c\u1d48\u1d49\u1da0\u1d4d\u02b0\u2071\u02b2\u1d4f\u02e1\u1d50\u207f\u1d52\u1d56\u146b\u02b3\u02e2\u1d57\u1d58\u1d5b\u02b7\u02e3\u02b8\u1dbb";
        for (int i = 0; i < lower.length(); i++) {
            SMALL_MAP.put(lower.charAt(i), String.valueOf(small.charAt(i)));
        }
        String smallUpper = "\u1d2c\u1d2e\u1d9c\u1d30\u1d31\u1da0\u1d33\u1d34\u1d35\u1d36\u1d37\u1d38\u1d39\u1d3a\u1d3c\u1d3eQ\u1d3f\u02e2\u1d40\u1d41\u2c7d\u1d42\u02e3\u02b8\u1dbb";
        // Bounded by the shorter string, so a table shorter than the alphabet leaves the remaining
        // capitals unmapped instead of throwing.
        for (int i = 0; i < Math.min(upper.length(), smallUpper.length()); i++) {
            SMALL_MAP.put(upper.charAt(i), String.valueOf(smallUpper.charAt(i)));
        }

        String digits = "0123456789";
        String circled = "⓪①②③④⑤⑥⑦⑧⑨";
        String negCircled = "⓿❶❷❸❹❺❻❼❽❾";
        for (int i = 0; i < digits.length(); i++) {
            CIRCLED_MAP.put(digits.charAt(i), String.valueOf(circled.charAt(i)));
            NEG_CIRCLED_MAP.put(digits.charAt(i), String.valueOf(negCircled.charAt(i)));
        }
        for (int i = 0; i < lower.length(); i++) {
            // Lowercase circled letters start at 0x24D0 and capitals at 0x24B6, so 'C' becomes
            // 0x24B6 + 2 = 0x24B8.
            CIRCLED_MAP.put(lower.charAt(i), cp(0x24d0 + i));
            NEG_CIRCLED_MAP.put(lower.charAt(i), cp(0x1f150 + i));
        }
        for (int i = 0; i < upper.length(); i++) {
            CIRCLED_MAP.put(upper.charAt(i), cp(0x24b6 + i));
            NEG_CIRCLED_MAP.put(upper.charAt(i), cp(0x1f150 + i));
            SQUARED_MAP.put(upper.charAt(i), cp(0x1f130 + i));
            NEG_SQUARED_MAP.put(upper.charAt(i), cp(0x1f170 + i));
        }
        // Lowercase letters reuse the capital offsets, so 'a' and 'A' produce the same squared
        // symbol.
        for (int i = 0; i < lower.length(); i++) {
            SQUARED_MAP.put(lower.charAt(i), cp(0x1f130 + i));
            NEG_SQUARED_MAP.put(lower.charAt(i), cp(0x1f170 + i));
        }

        // Capitals go inside one bracket pair, lowercase letters and digits inside another, so
        // each output is three chars.
        for (char c : upper.toCharArray()) {
            BRACKETED.put(c, "【" + c + "】");
        }
        for (char c : lower.toCharArray()) {
            BRACKETED.put(c, "『" + c + "』");
        }
        for (char c : digits.toCharArray()) {
            BRACKETED.put(c, "『" + c + "』");
        }

        String sub = "\u2090bcd\u2091fgh\u1d62\u2c7c\u2096\u2097\u2098\u2099\u2092\u209aq\u1d63\u209b\u209c\u1d64\u1d65w\u2093yz";
        // Stores a letter only if sub has a char at its index, so a shorter string cannot throw.
        for (int i = 0; i < 26; i++) {
            if (i < sub.length()) {
                SUBSCRIPT_MAP.put(lower.charAt(i), String.valueOf(sub.charAt(i)));
            }
        }
        String sup = "\u1d43\u1d47\u1d9c\u1d48\u1d49\u1da0\u1d4d\u02b0\u2071\u02b2\u1d4f\u02e1\u1d50\u207f\u1d52\u1d56\u146b\u02b3\u02e2\u1d57\u1d58\u1d5b\u02b7\u02e3\u02b8\u1dbb";
        for (int i = 0; i < 26; i++) {
            SUPERSCRIPT_MAP.put(lower.charAt(i), String.valueOf(sup.charAt(i)));
        }
        String subDigits = "₀₁₂₃₄₅₆₇₈₉";
        String supDigits = "⁰¹²³⁴⁵⁶⁷⁸⁹";
        // Digits go into both maps; other characters pass through unchanged in these two styles.
        for (int i = 0; i < 10; i++) {
            SUBSCRIPT_MAP.put(digits.charAt(i), String.valueOf(subDigits.charAt(i)));
            SUPERSCRIPT_MAP.put(digits.charAt(i), String.valueOf(supDigits.charAt(i)));
        }
    }
}
