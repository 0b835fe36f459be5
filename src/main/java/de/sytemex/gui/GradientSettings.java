/*
 * Holds one editable set of gradient and text-style options that a screen can load from a TagData
 * and write back to it. from reads the tag's main gradient fields and fromFrame reads its frame
 * fields, while applyTo and applyToFrame write those same two groups, so a caller pairs the reader
 * and writer of the group it edits. The public fields accept any value; range limits are applied
 * only when values go back into a tag. copy returns a new holder with the same values, so changing
 * one holder leaves the other as it was.
 */
package de.sytemex.gui;

import de.sytemex.tag.TagData;

public class GradientSettings {
    /**
     * These defaults are also what from and fromFrame return for a null tag.
     */
    public float speed = 1.0f;
    public int start = 0x54DAF4;
    public int end = 0x54C8EB;
    public boolean reverse = false, duplicate = false, invert = false, trimSpaces = false;
    public int charsPerColor = 1;
    public boolean bold = false, italic = false, underlined = false, strikethrough = false, obfuscated = false;
    public String fontStyle = "DEFAULT";

    public static GradientSettings from(TagData tag) {
        GradientSettings settings = new GradientSettings();
        if (tag == null) return settings;
        settings.speed = tag.speed(); settings.start = tag.gradientStart; settings.end = tag.gradientEnd;
        settings.reverse = tag.gradientReverse; settings.duplicate = tag.gradientDuplicate;
        settings.invert = tag.gradientInvert; settings.trimSpaces = tag.gradientTrimSpaces;
        settings.charsPerColor = tag.gradientCharsPerColor();
        settings.bold = tag.bold; settings.italic = tag.italic; settings.underlined = tag.underlined;
        settings.strikethrough = tag.strikethrough; settings.obfuscated = tag.obfuscated;
        settings.fontStyle = tag.fontStyle;
        return settings;
    }

    public GradientSettings copy() {
        GradientSettings copy = new GradientSettings();
        copy.speed = speed; copy.start = start; copy.end = end; copy.reverse = reverse;
        copy.duplicate = duplicate; copy.invert = invert; copy.trimSpaces = trimSpaces;
        copy.charsPerColor = charsPerColor; copy.bold = bold; copy.italic = italic;
        copy.underlined = underlined; copy.strikethrough = strikethrough;
        copy.obfuscated = obfuscated; copy.fontStyle = fontStyle;
        return copy;
    }

    /**
     * Mirrors from but reads the frame group, taking speed, chars per color and the five style
     * flags through accessor methods rather than fields.
     */
    public static GradientSettings fromFrame(TagData tag) {
        GradientSettings settings = new GradientSettings();
        if (tag == null) return settings;
        settings.speed = tag.frameSpeed(); settings.start = tag.frameGradientStart; settings.end = tag.frameGradientEnd;
        settings.reverse = tag.frameGradientReverse; settings.duplicate = tag.frameGradientDuplicate;
        settings.invert = tag.frameGradientInvert; settings.trimSpaces = tag.frameGradientTrimSpaces;
        settings.charsPerColor = tag.frameGradientCharsPerColor(); settings.bold = tag.frameBold();
        settings.italic = tag.frameItalic(); settings.underlined = tag.frameUnderlined();
        settings.strikethrough = tag.frameStrikethrough(); settings.obfuscated = tag.frameObfuscated();
        // Font style has no frame counterpart, so both readers take tag.fontStyle and applyToFrame
        // leaves it unchanged.
        settings.fontStyle = tag.fontStyle;
        return settings;
    }

    public void applyToFrame(TagData tag) {
        // A non-finite speed falls back to 1.0 before the clamp to 0.1..5.0: NaN gives 1.0, 7.5
        // gives 5.0 and 0.02 gives 0.1.
        tag.frameSpeed = Math.max(0.1f, Math.min(5.0f, Float.isFinite(speed) ? speed : 1.0f));
        // Masking keeps only the low 24 RGB bits, so 0xFF54DAF4 is stored as 0x54DAF4.
        tag.frameGradientStart = start & 0xFFFFFF; tag.frameGradientEnd = end & 0xFFFFFF;
        tag.frameGradientReverse = reverse; tag.frameGradientDuplicate = duplicate;
        tag.frameGradientInvert = invert; tag.frameGradientTrimSpaces = trimSpaces;
        // Chars per color is held to 1..32, so 0 becomes 1 and 40 becomes 32.
        tag.frameGradientCharsPerColor = Math.max(1, Math.min(32, charsPerColor));
        tag.frameBold = bold; tag.frameItalic = italic; tag.frameUnderlined = underlined;
        tag.frameStrikethrough = strikethrough; tag.frameObfuscated = obfuscated;
    }

    public void applyTo(TagData tag) {
        // Each frame style flag is set to what its accessor yields before the main style flags are
        // overwritten below, so any value an accessor derives comes from the tag as it stood when
        // this method was called.
        tag.frameBold = tag.frameBold();
        tag.frameItalic = tag.frameItalic();
        tag.frameUnderlined = tag.frameUnderlined();
        tag.frameStrikethrough = tag.frameStrikethrough();
        tag.frameObfuscated = tag.frameObfuscated();

        // Speed and chars per color get the same limits as in applyToFrame; the font style is
        // written only by this method, never to the frame group.
        tag.speed = Math.max(0.1f, Math.min(5.0f, Float.isFinite(speed) ? speed : 1.0f));
        tag.gradientStart = start; tag.gradientEnd = end;
        tag.gradientReverse = reverse; tag.gradientDuplicate = duplicate;
        tag.gradientInvert = invert; tag.gradientTrimSpaces = trimSpaces;
        tag.gradientCharsPerColor = Math.max(1, Math.min(32, charsPerColor));
        tag.bold = bold; tag.italic = italic; tag.underlined = underlined;
        tag.strikethrough = strikethrough; tag.obfuscated = obfuscated;
        tag.fontStyle = fontStyle;
    }
}
