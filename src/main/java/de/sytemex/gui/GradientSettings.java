package de.sytemex.gui;

import de.sytemex.tag.TagData;

/**
 * Mutable editing copy of one gradient style. The same fields serve the tag text or its frame,
 * selected by from/fromFrame and applyTo/applyToFrame.
 */
public class GradientSettings {
    public float speed = 1.0f;
    public int start = 0x54DAF4;
    public int end = 0x54C8EB;
    public boolean reverse = false, duplicate = false, invert = false, trimSpaces = false;
    public int charsPerColor = 1;
    public boolean bold = false, italic = false, underlined = false, strikethrough = false, obfuscated = false;
    public String fontStyle = "DEFAULT";

    public static GradientSettings from(TagData d) {
        GradientSettings g = new GradientSettings();
        // A null tag yields the field defaults.
        if (d == null) return g;
        g.speed = d.speed(); g.start = d.gradientStart; g.end = d.gradientEnd;
        g.reverse = d.gradientReverse; g.duplicate = d.gradientDuplicate;
        g.invert = d.gradientInvert; g.trimSpaces = d.gradientTrimSpaces;
        g.charsPerColor = d.gradientCharsPerColor();
        g.bold = d.bold; g.italic = d.italic; g.underlined = d.underlined;
        g.strikethrough = d.strikethrough; g.obfuscated = d.obfuscated;
        g.fontStyle = d.fontStyle;
        return g;
    }

    public GradientSettings copy() {
        GradientSettings g = new GradientSettings();
        g.speed = speed; g.start = start; g.end = end; g.reverse = reverse;
        g.duplicate = duplicate; g.invert = invert; g.trimSpaces = trimSpaces;
        g.charsPerColor = charsPerColor; g.bold = bold; g.italic = italic;
        g.underlined = underlined; g.strikethrough = strikethrough;
        g.obfuscated = obfuscated; g.fontStyle = fontStyle;
        return g;
    }

    public static GradientSettings fromFrame(TagData d) {
        GradientSettings g = new GradientSettings();
        if (d == null) return g;
        g.speed = d.frameSpeed(); g.start = d.frameGradientStart; g.end = d.frameGradientEnd;
        g.reverse = d.frameGradientReverse; g.duplicate = d.frameGradientDuplicate;
        g.invert = d.frameGradientInvert; g.trimSpaces = d.frameGradientTrimSpaces;
        g.charsPerColor = d.frameGradientCharsPerColor(); g.bold = d.frameBold();
        g.italic = d.frameItalic(); g.underlined = d.frameUnderlined();
        g.strikethrough = d.frameStrikethrough(); g.obfuscated = d.frameObfuscated();
        // Font style has no frame counterpart, so both readers take d.fontStyle and applyToFrame
        // leaves it unchanged.
        g.fontStyle = d.fontStyle;
        return g;
    }

    public void applyToFrame(TagData d) {
        // Speed is limited to 0.1..5.0 and non-finite input becomes 1.0: 7.5 stores 5.0, 0 stores
        // 0.1, NaN stores 1.0.
        d.frameSpeed = Math.max(0.1f, Math.min(5.0f, Float.isFinite(speed) ? speed : 1.0f));
        // Masking keeps only the low 24 RGB bits, so 0xFF112233 stores 0x112233.
        d.frameGradientStart = start & 0xFFFFFF; d.frameGradientEnd = end & 0xFFFFFF;
        d.frameGradientReverse = reverse; d.frameGradientDuplicate = duplicate;
        d.frameGradientInvert = invert; d.frameGradientTrimSpaces = trimSpaces;
        // Clamped to 1..32: 0 stores 1, 40 stores 32.
        d.frameGradientCharsPerColor = Math.max(1, Math.min(32, charsPerColor));
        d.frameBold = bold; d.frameItalic = italic; d.frameUnderlined = underlined;
        d.frameStrikethrough = strikethrough; d.frameObfuscated = obfuscated;
    }

    public void applyTo(TagData d) {
        // These run before bold, italic and the rest are overwritten below. The frame fields
        // therefore receive what the frame accessors return for the tag's current state.
        d.frameBold = d.frameBold();
        d.frameItalic = d.frameItalic();
        d.frameUnderlined = d.frameUnderlined();
        d.frameStrikethrough = d.frameStrikethrough();
        d.frameObfuscated = d.frameObfuscated();

        // Same speed limits as applyToFrame.
        d.speed = Math.max(0.1f, Math.min(5.0f, Float.isFinite(speed) ? speed : 1.0f));
        d.gradientStart = start; d.gradientEnd = end;
        d.gradientReverse = reverse; d.gradientDuplicate = duplicate;
        d.gradientInvert = invert; d.gradientTrimSpaces = trimSpaces;
        d.gradientCharsPerColor = Math.max(1, Math.min(32, charsPerColor));
        d.bold = bold; d.italic = italic; d.underlined = underlined;
        d.strikethrough = strikethrough; d.obfuscated = obfuscated;
        d.fontStyle = fontStyle;
    }
}
