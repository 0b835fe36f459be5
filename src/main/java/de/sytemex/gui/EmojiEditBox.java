/*
 * Edit box that draws, measures and hit-tests its text with emoji glyph components in place of
 * matching characters, so cursor, selection and clicks line up with what is drawn. textLayout
 * combines the current text, cursor, selection anchor read through the mixin accessor and the
 * stored visibleStart, and keeps the new start, so horizontal scroll carries over between frames.
 * Render, click and drag all measure through formatted for that reason.
 */
package de.sytemex.gui;

import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.gui.management.TextInputLayout;
import de.sytemex.mixin.EditBoxAccessor;
import de.sytemex.tag.EmojiGlyphs;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_5250;

import org.lwjgl.glfw.GLFW;

public final class EmojiEditBox extends class_342 {
    private final class_327 textFont;
    private final class_2561 placeholder;
    /**
     * Index of the first visible character, updated by every textLayout call.
     */
    private int visibleStart;

    public EmojiEditBox(class_327 font, int x, int y, int width, int height, class_2561 hint) {
        super(font, x, y, width, height, hint);
        this.textFont = font;
        this.placeholder = hint;
    }

    /**
     * Walks by code point so surrogate pairs stay together; only characters in the basic plane are
     * checked as glyphs, and everything else becomes literal text.
     */
    private class_2561 formatted(String value) {
        class_5250 text = class_2561.method_43473();
        int index = 0;
        while (index < value.length()) {
            int cp = value.codePointAt(index);
            index += Character.charCount(cp);
            text.method_10852(cp <= Character.MAX_VALUE && EmojiGlyphs.isGlyph((char) cp)
                    ? EmojiGlyphs.component((char) cp)
                    : class_2561.method_43470(new String(Character.toChars(cp))));
        }
        return text;
    }

    private int measure(String value) {
        return this.textFont.method_27525(formatted(value));
    }

    private TextInputLayout textLayout() {
        // The accessor interface is mixed in at runtime, hence the cast via Object.
        int anchor = ((EditBoxAccessor) (Object) this).customtags$getHighlightPos();
        TextInputLayout result = TextInputLayout.create(method_1882(), method_1881(), anchor,
                visibleStart, method_25368(), this::measure);
        // Stored so the next frame scrolls from where this one stopped rather than from the start.
        visibleStart = result.start();
        return result;
    }

    @Override
    public void method_48579(class_332 g, int mx, int my, float delta) {
        TextInputLayout layout = textLayout();
        int x = method_46426();
        int y = method_46427();
        // The clip reaches one pixel above and below the box so the selection fill and cursor are
        // not cut off.
        g.method_44379(x, y - 1, x + method_25368(), y + method_25364() + 1);
        try {
            if (layout.selectionRight() > layout.selectionLeft()) {
                int selLeft = x + layout.selectionLeft();
                int selRight = x + layout.selectionRight();
                g.method_25294(selLeft, y - 1, selRight, y + textFont.field_2000 + 2, 0xFF315FA0);
            }
            // The placeholder is drawn only for empty text; otherwise drawing starts at the first
            // visible character.
            if (method_1882().isEmpty()) {
                g.method_51439(textFont, placeholder, x, y + 1, ManagementTheme.DIM, false);
            } else {
                g.method_51439(textFont, formatted(method_1882().substring(layout.start())),
                        x, y + 1, ManagementTheme.TEXT, false);
            }
            // The cursor blinks in 500 ms on and 500 ms off steps while the box has focus.
            if (method_25370() && System.currentTimeMillis() / 500 % 2 == 0) {
                int cursorLeft = x + layout.cursorX();
                g.method_25294(cursorLeft, y, cursorLeft + 1, y + textFont.field_2000 + 1, ManagementTheme.TEXT);
            }
        } finally {
            g.method_44380();
        }
    }

    @Override
    public void method_25348(class_11909 event, boolean doubled) {
        int index = textLayout().indexAt(method_1882(), event.comp_4798() - method_46426(),
                this::measure);
        // A double click selects the run of non-whitespace around the index: in "foo bar" a click
        // at index 5 gives left 4 and right 7, selecting "bar".
        if (doubled) {
            String value = method_1882();
            int left = index;
            int right = index;
            while (left > 0 && !Character.isWhitespace(value.codePointBefore(left)))
                left = value.offsetByCodePoints(left, -1);
            while (right < value.length() && !Character.isWhitespace(value.codePointAt(right)))
                right = value.offsetByCodePoints(right, 1);
            method_1883(right, false);
            method_1884(left);
        } else {
            // When Shift is held, the click extends the selection instead of only moving the cursor.
            method_1883(index, (event.comp_4797() & GLFW.GLFW_MOD_SHIFT) != 0);
        }
    }

    @Override
    protected void method_25349(class_11909 event, double dx, double dy) {
        // Dragging maps the pointer to a text index and extends the selection to it.
        method_1883(textLayout().indexAt(method_1882(), event.comp_4798() - method_46426(),
                this::measure), true);
    }
}
