package de.sytemex.tag;

import java.util.Locale;

/** The glyphs drawn before and after a tag. NONE draws no frame. */
public enum TagFrameStyle {
    NONE("", ""),
    SQUARE("[", "]");

    private final String open;
    private final String close;

    TagFrameStyle(String open, String close) {
        this.open = open;
        this.close = close;
    }

    /**
     * Matches the constant name, ignoring case and surrounding spaces. Null or unknown names fall
     * back to SQUARE, the TagData default, rather than throwing.
     */
    public static TagFrameStyle fromName(String name) {
        if (name == null) {
            return SQUARE;
        }
        String normalized = name.trim().toUpperCase(Locale.ROOT);
        for (TagFrameStyle style : values()) {
            if (style.name().equals(normalized)) {
                return style;
            }
        }
        return SQUARE;
    }

    public boolean visible() {
        return this != NONE;
    }

    public String open() {
        return open;
    }

    public String close() {
        return close;
    }

    /** Short sample for the style dropdown, for example "[Tag]". */
    public String preview() {
        return open + "Tag" + close;
    }
}
