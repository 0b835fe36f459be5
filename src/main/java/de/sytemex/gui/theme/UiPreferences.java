/*
 * Holds the appearance choices as an immutable value whose constructor normalises every input, and
 * converts it to and from properties text. Changes go through the with methods, which build a new
 * instance and so pass through the same normalisation again.
 */
package de.sytemex.gui.theme;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

public record UiPreferences(ThemeId theme, int glowPercent, int shadePercent, boolean animatePreview,
        boolean showHeads, boolean wallpaperVisible, boolean sortSavedFirst) {
    /**
     * A null or STANDARD_DARK theme becomes MOON, glow is clamped to 0..100 and shade to 0..75
     * (150 becomes 100, -5 becomes 0), and animatePreview and showHeads are forced true whatever
     * is passed.
     */
    public UiPreferences { theme = theme == null || theme == ThemeId.STANDARD_DARK ? ThemeId.MOON : theme;
        glowPercent = Math.max(0, Math.min(100, glowPercent));
        shadePercent = Math.max(0, Math.min(75, shadePercent));
        animatePreview = true; showHeads = true; }
    /**
     * The shorter forms default the missing trailing flags to true.
     */
    public UiPreferences(ThemeId theme, int glowPercent, int shadePercent, boolean animatePreview, boolean showHeads) {
        this(theme, glowPercent, shadePercent, animatePreview, showHeads, true, true);
    }
    public UiPreferences(ThemeId theme, int glowPercent, int shadePercent, boolean animatePreview, boolean showHeads, boolean wallpaperVisible) {
        this(theme, glowPercent, shadePercent, animatePreview, showHeads, wallpaperVisible, true);
    }
    public static UiPreferences defaults() { return new UiPreferences(ThemeId.MOON, 70, 25, true, true, true, true); }
    /**
     * Writes format=3 and one key=value line per component, the theme by its id, which is what
     * decode and UiSettings.load read back.
     */
    public String encode() { return "format=3\ntheme=" + theme.id + "\nglow=" + glowPercent + "\nshade=" + shadePercent
            + "\nanimatePreview=" + animatePreview + "\nshowHeads=" + showHeads
            + "\nwallpaperVisible=" + wallpaperVisible + "\nsortSavedFirst=" + sortSavedFirst + "\n"; }

    public static UiPreferences decode(String text) {
        Properties p = new Properties();
        // Null text parses as empty properties and yields default values; a malformed escape makes
        // Properties.load throw IllegalArgumentException, which also returns the defaults.
        try { if (text != null) p.load(new StringReader(text)); } catch (IOException | IllegalArgumentException invalid) { return defaults(); }
        UiPreferences defaults = defaults();
        // The format key is not checked here and animatePreview and showHeads keys are ignored;
        // absent or bad values fall back to glow 70, shade 25 and true flags.
        return new UiPreferences(ThemeId.parse(p.getProperty("theme")), number(p, "glow", defaults.glowPercent),
                number(p, "shade", defaults.shadePercent), true, true,
                bool(p, "wallpaperVisible", true), bool(p, "sortSavedFirst", true));
    }

    private static int number(Properties p, String key, int fallback) {
        // A missing key reads as "", which fails parsing and returns the fallback; out-of-range
        // numbers are left for the constructor to clamp.
        try { return Integer.parseInt(p.getProperty(key, "")); } catch (NumberFormatException e) { return fallback; }
    }

    private static boolean bool(Properties p, String key, boolean fallback) {
        String v = p.getProperty(key, "");
        // Only "true" or "false", in any case, are accepted; "yes" or "1" give the fallback.
        return "true".equalsIgnoreCase(v) ? true : "false".equalsIgnoreCase(v) ? false : fallback;
    }

    public UiPreferences withTheme(ThemeId v) { return new UiPreferences(v, glowPercent, shadePercent, true, true, wallpaperVisible, sortSavedFirst); }
    public UiPreferences withGlow(int v) { return new UiPreferences(theme, v, shadePercent, true, true, wallpaperVisible, sortSavedFirst); }
    public UiPreferences withShade(int v) { return new UiPreferences(theme, glowPercent, v, true, true, wallpaperVisible, sortSavedFirst); }
    public UiPreferences withPreview(boolean v) { return new UiPreferences(theme, glowPercent, shadePercent, true, true, wallpaperVisible, sortSavedFirst); }
    public UiPreferences withHeads(boolean v) { return new UiPreferences(theme, glowPercent, shadePercent, true, true, wallpaperVisible, sortSavedFirst); }
    public UiPreferences withWallpaperVisible(boolean v) { return new UiPreferences(theme, glowPercent, shadePercent, true, true, v, sortSavedFirst); }
    public UiPreferences withSortSavedFirst(boolean v) { return new UiPreferences(theme, glowPercent, shadePercent, true, true, wallpaperVisible, v); }
}
