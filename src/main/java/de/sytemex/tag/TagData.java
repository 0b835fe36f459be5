/*
 * Mutable settings for one player's tag: the text with its colour, mode, speed, gradient and
 * format options, a matching set for the frame, and the owning UUID and player name. normalize
 * clamps every field into the accepted values in place. The accessor methods apply the same
 * fallbacks at read time without changing fields, so unnormalized data still reads sensibly. copy
 * duplicates all fields, and the nullable frame format flags fall back to the text flags.
 */
package de.sytemex.tag;

import java.util.Locale;

public class TagData {
    public String uuid = "";
    public String playerName = "";
    public String text = "";
    /**
     * 24-bit colour value; normalize masks off any higher bits, as it does for the gradient and
     * frame colours.
     */
    public int color = 0xFFFF00;
    public boolean above = false;
    public String besideSide = "right";
    public String mode = "solid";
    public float speed = 1f;
    public int gradientStart = 0x54DAF4;
    public int gradientEnd = 0x54C8EB;
    public boolean gradientReverse = false;
    public boolean gradientDuplicate = false;
    public boolean gradientInvert = false;
    public boolean gradientTrimSpaces = false;
    public int gradientCharsPerColor = 1;
    public boolean bold = false;
    public boolean italic = false;
    public boolean underlined = false;
    public boolean strikethrough = false;
    public boolean obfuscated = false;
    public String fontStyle = "DEFAULT";
    public String frameStyle = "SQUARE";
    public int frameColor = 0xFFFFFF;
    public String frameMode = "solid";
    public float frameSpeed = 1f;
    public int frameGradientStart = 0x54DAF4;
    public int frameGradientEnd = 0x54C8EB;
    public boolean frameGradientReverse = false;
    public boolean frameGradientDuplicate = false;
    public boolean frameGradientInvert = false;
    public boolean frameGradientTrimSpaces = false;
    public int frameGradientCharsPerColor = 1;
    // Null-Werte bedeuten „wie Text“.
    public Boolean frameBold;
    public Boolean frameItalic;
    public Boolean frameUnderlined;
    public Boolean frameStrikethrough;
    public Boolean frameObfuscated;

    public TagData() {}

    /**
     * Only mode and speed get fallbacks here: a null mode becomes "solid" without being lowercased
     * or checked, and a non-finite or non-positive speed becomes 1. The text is stored as given,
     * even when null.
     */
    public TagData(String text, int color, boolean above, String mode, float speed) {
        this.text = text;
        this.color = color;
        this.above = above;
        this.mode = mode == null ? "solid" : mode;
        this.speed = Float.isFinite(speed) && speed > 0 ? speed : 1f;
    }

    /**
     * Repairs fields in place so that every string is non-null and every number is in range, with
     * each mode one of four values.
     */
    public void normalize() {
        if (uuid == null) uuid = "";
        if (playerName == null) playerName = "";
        if (text == null) text = "";
        // Cuts the text to 32 chars, one fewer if char 31 would be the first half of a surrogate
        // pair. Example: a 33-char text ending in an emoji pair at indexes 31 and 32 keeps 31
        // chars.
        if (text.length() > 32) {
            int end = 32;
            if (Character.isHighSurrogate(text.charAt(end - 1)) && Character.isLowSurrogate(text.charAt(end))) {
                end--;
            }
            text = text.substring(0, end);
        }
        if (besideSide == null) besideSide = "right";
        // Any casing of "left" becomes "left"; every other value, blank included, becomes "right".
        besideSide = "left".equals(besideSide.toLowerCase(Locale.ROOT)) ? "left" : "right";
        color &= 0xFFFFFF;
        gradientStart &= 0xFFFFFF;
        gradientEnd &= 0xFFFFFF;
        // Invalid speeds first become 1, then the value is clamped to 0.1 through 5, so 7.5
        // becomes 5 and 0.05 becomes 0.1.
        if (!Float.isFinite(speed) || speed <= 0) speed = 1f;
        speed = Math.max(0.1f, Math.min(5f, speed));
        // Clamped to 1 through 32, so 0 becomes 1 and 40 becomes 32.
        gradientCharsPerColor = Math.max(1, Math.min(32, gradientCharsPerColor));
        String normalizedMode = mode == null ? "solid" : mode.toLowerCase(Locale.ROOT);
        // Lowercases and keeps only solid, rainbow, rgb or gradient; anything else, such as
        // "wave", becomes "solid".
        mode = switch (normalizedMode) {
            case "solid", "rainbow", "rgb", "gradient" -> normalizedMode;
            default -> "solid";
        };
        // Stores the constant name that fromName returns, so later reads can rely on a name that
        // enum knows.
        fontStyle = FontStyle.fromName(fontStyle).name();
        frameStyle = TagFrameStyle.fromName(frameStyle).name();
        frameColor &= 0xFFFFFF;
        String normalizedFrameMode = frameMode == null ? "solid" : frameMode.toLowerCase(Locale.ROOT);
        frameMode = switch (normalizedFrameMode) {
            case "solid", "rainbow", "rgb", "gradient" -> normalizedFrameMode;
            default -> "solid";
        };
        if (!Float.isFinite(frameSpeed) || frameSpeed <= 0) frameSpeed = 1f;
        frameSpeed = Math.max(0.1f, Math.min(5f, frameSpeed));
        frameGradientStart &= 0xFFFFFF;
        frameGradientEnd &= 0xFFFFFF;
        frameGradientCharsPerColor = frameGradientCharsPerColor();
        // Writing the resolved values fills null frame flags with the current text flags, so after
        // normalize they no longer follow later text flag changes.
        frameBold = frameBold();
        frameItalic = frameItalic();
        frameUnderlined = frameUnderlined();
        frameStrikethrough = frameStrikethrough();
        frameObfuscated = frameObfuscated();
    }

    public TagData copy() {
        // Going through the constructor reapplies its mode and speed fallbacks, so a copy of a
        // null mode gets "solid" and a copy of speed 0 gets 1. All other fields are copied
        // unchanged.
        TagData copy = new TagData(text, color, above, mode, speed);
        copy.uuid = uuid; copy.playerName = playerName; copy.besideSide = besideSide;
        copy.gradientStart = gradientStart; copy.gradientEnd = gradientEnd;
        copy.gradientReverse = gradientReverse; copy.gradientDuplicate = gradientDuplicate;
        copy.gradientInvert = gradientInvert; copy.gradientTrimSpaces = gradientTrimSpaces;
        copy.gradientCharsPerColor = gradientCharsPerColor; copy.bold = bold;
        copy.italic = italic; copy.underlined = underlined; copy.strikethrough = strikethrough; copy.obfuscated = obfuscated;
        copy.fontStyle = fontStyle; copy.frameStyle = frameStyle; copy.frameColor = frameColor;
        copy.frameMode = frameMode; copy.frameSpeed = frameSpeed;
        copy.frameGradientStart = frameGradientStart; copy.frameGradientEnd = frameGradientEnd;
        copy.frameGradientReverse = frameGradientReverse;
        copy.frameGradientDuplicate = frameGradientDuplicate;
        copy.frameGradientInvert = frameGradientInvert;
        copy.frameGradientTrimSpaces = frameGradientTrimSpaces;
        copy.frameGradientCharsPerColor = frameGradientCharsPerColor;
        copy.frameBold = frameBold; copy.frameItalic = frameItalic; copy.frameUnderlined = frameUnderlined;
        copy.frameStrikethrough = frameStrikethrough; copy.frameObfuscated = frameObfuscated;
        return copy;
    }

    public boolean besideLeft() { return "left".equalsIgnoreCase(besideSide); }
    /**
     * Unlike normalize, this lowercases but does not check the mode against the four known values.
     */
    public String mode() { return mode == null || mode.isBlank() ? "solid" : mode.toLowerCase(Locale.ROOT); }
    public float speed() { return Float.isFinite(speed) && speed > 0 ? speed : 1f; }
    public String frameMode() {
        return frameMode == null || frameMode.isBlank() ? "solid" : frameMode.toLowerCase(Locale.ROOT);
    }
    public float frameSpeed() { return Float.isFinite(frameSpeed) && frameSpeed > 0 ? frameSpeed : 1f; }
    public int gradientCharsPerColor() { return Math.max(1, Math.min(32, gradientCharsPerColor)); }
    public int frameGradientCharsPerColor() { return Math.max(1, Math.min(32, frameGradientCharsPerColor)); }

    /**
     * A null frame flag means "like the text", so each of these returns the text flag then.
     */
    public boolean frameBold() { return frameBold == null ? bold : frameBold; }
    public boolean frameItalic() { return frameItalic == null ? italic : frameItalic; }
    public boolean frameUnderlined() { return frameUnderlined == null ? underlined : frameUnderlined; }
    public boolean frameStrikethrough() { return frameStrikethrough == null ? strikethrough : frameStrikethrough; }
    public boolean frameObfuscated() { return frameObfuscated == null ? obfuscated : frameObfuscated; }
}
