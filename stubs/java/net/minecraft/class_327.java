// Stand-in for the game's font: a fixed advance of 6 px per code point and a line height of 9.
package net.minecraft;

public final class class_327 {
    public static final int ADVANCE = 6;
    public final int field_2000 = 9;

    public int method_1727(String text) {
        return text == null ? 0 : ADVANCE * text.codePointCount(0, text.length());
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }
}
