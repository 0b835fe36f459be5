package de.sytemex.util;

import java.util.Locale;

/** Text form of 0xRRGGBB colours as used by the hex fields. */
public final class HexColor {
    private HexColor() {}

    /** Six upper-case hex digits without "#"; the top byte is dropped, so 0xFF123456 gives "123456". */
    public static String format(int rgb) {
        return String.format(Locale.ROOT, "%06X", rgb & 0xFFFFFF);
    }

    /**
     * Accepts an optional "#" and exactly six hex digits after trimming. "#FF8800" gives 0xFF8800,
     * while "FFF", null and blank text give null.
     */
    public static Integer parse(String text) {
        if (text == null) return null;
        String hex = text.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        return hex.matches("[0-9A-Fa-f]{6}") ? Integer.parseInt(hex, 16) : null;
    }
}
