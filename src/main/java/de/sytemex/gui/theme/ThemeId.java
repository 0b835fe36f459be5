/*
 * Lists the selectable themes with a stable id, shown name, gallery category and ARGB accent
 * colour, and derives each theme's translation key and wallpaper and thumbnail paths from the id.
 * parse turns stored text back into a theme, mapping legacy and unknown values instead of failing.
 */
package de.sytemex.gui.theme;

import java.util.Locale;

public enum ThemeId {
    MOON("moon", "Moon", Category.NATURE, 0xFFFF71BC),
    TRANSPARENT("transparent", "Transparent", Category.CLASSIC, 0xFFD7A8FF),
    STANDARD_DARK("standard_dark", "Standard Dark", Category.CLASSIC, 0xFF62C8FF),
    ZERO_TWO("zero_two", "Zero Two", Category.ANIME, 0xFFFF82B4),
    GERMANY("germany", "Germany", Category.COUNTRIES, 0xFFFFBA51),
    AUSTRIA("austria", "Austria", Category.COUNTRIES, 0xFFFF717E),
    SWITZERLAND("switzerland", "Switzerland", Category.COUNTRIES, 0xFFFF7584),
    JAPAN("japan", "Japan", Category.COUNTRIES, 0xFFFF92BE),
    CHINA("china", "China", Category.COUNTRIES, 0xFFFFBE63),
    ESDEATH("esdeath", "Esdeath", Category.ANIME, 0xFF75D9FF),
    AKAME("akame", "Akame", Category.ANIME, 0xFFFF658B),
    NARUTO("naruto", "Naruto", Category.ANIME, 0xFFFFAF58),
    YU_GI_OH("yu_gi_oh", "Yu-Gi-Oh!", Category.ANIME, 0xFFE9C167),
    SCHWARZESMARKEN("schwarzesmarken", "Schwarzesmarken", Category.ANIME, 0xFFFF7086),
    BAVARIA("bavaria", "Bavaria", Category.COUNTRIES, 0xFF85C8FF),
    ATTACK_ON_TITAN("attack_on_titan", "Attack on Titan", Category.ANIME, 0xFFABBFE1);

    public enum Category {
        ALL("all"), CLASSIC("classic"), COUNTRIES("countries"), ANIME("anime"), NATURE("nature");
        public final String key;
        /**
         * key holds the full translation key, e.g. "customtags.theme.category.anime".
         */
        Category(String key) { this.key = "customtags.theme.category." + key; }
        /**
         * ALL matches every theme; any other category matches only its own members.
         */
        public boolean includes(ThemeId theme) { return this == ALL || theme.category == this; }
    }

    public final String id, labelKey, displayName;
    public final Category category;
    public final int accent;

    ThemeId(String id, String name, Category category, int accent) {
        this.id = id;
        this.displayName = name;
        this.category = category;
        this.accent = accent;
        // STANDARD_DARK uses "customtags.theme.standard"; the rest use their id, e.g.
        // "customtags.theme.moon".
        this.labelKey = "customtags.theme." + (id.equals("standard_dark") ? "standard" : id);
    }

    /**
     * JAPAN, for example, gives textures/gui/wallpapers/japan.png and
     * textures/gui/themes/japan_thumb.png.
     */
    public String texturePath() { return "textures/gui/wallpapers/" + id + ".png"; }
    public String thumbnailPath() { return "textures/gui/themes/" + id + "_thumb.png"; }

    /**
     * Input is trimmed and lower-cased, so " Japan " gives JAPAN; "bayern" maps to BAVARIA, while
     * "standard", "standard_dark", null, empty and unknown text all give MOON, so STANDARD_DARK is
     * never returned.
     */
    public static ThemeId parse(String value) {
        String id = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (id.equals("bayern")) return BAVARIA;
        if (id.equals("standard_dark") || id.equals("standard")) return MOON;
        for (ThemeId theme : values()) if (theme.id.equals(id)) return theme;
        return MOON;
    }
}
