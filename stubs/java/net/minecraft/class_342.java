// Stand-in for the game's single-line text box: text, cursor, selection anchor, listener and editing keys.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private int field_2101;
    private Consumer<String> listener;
    private class_2561 placeholder;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void method_1852(String value) {
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        cursor = field_2101 = text.length();
        changed();
    }

    public String method_1882() {
        return text;
    }

    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) method_1852(text);
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1858(boolean bordered) {
        this.bordered = bordered;
    }

    public void method_1868(int color) {
        this.textColor = color;
    }

    public int method_1881() {
        return cursor;
    }

    public void method_1875(int position) {
        method_1883(position, false);
    }

    /** Moves the cursor; unless the selection is extended, the anchor follows it. */
    public void method_1883(int position, boolean extend) {
        cursor = Math.max(0, Math.min(text.length(), position));
        if (!extend) field_2101 = cursor;
    }

    public void method_1884(int anchor) {
        field_2101 = Math.max(0, Math.min(text.length(), anchor));
    }

    /** Replaces the selection with the given text, as far as the maximum length allows, never half a character. */
    public void method_1867(String inserted) {
        int from = Math.min(cursor, field_2101), to = Math.max(cursor, field_2101);
        int room = Math.max(0, maxLength - (text.length() - (to - from)));
        if (room > 0 && room < inserted.length() && Character.isHighSurrogate(inserted.charAt(room - 1))) room--;
        if (inserted.length() > room) inserted = inserted.substring(0, room);
        text = text.substring(0, from) + inserted + text.substring(to);
        cursor = field_2101 = from + inserted.length();
        changed();
    }

    private void changed() {
        if (listener != null) listener.accept(text);
    }

    @Override
    public boolean charTyped(int codePoint) {
        if (!field_22763 || !field_22764 || !method_25370() || Character.isISOControl(codePoint)) return false;
        method_1867(new String(Character.toChars(codePoint)));
        return true;
    }

    @Override
    public boolean method_25404(class_11908 key) {
        if (!field_22763 || !field_22764 || !method_25370()) return false;
        // Only these six keys are handled, and none of them extends the selection or moves by
        // word; the game's text box also reads shift and control, for selecting, word moves and
        // the clipboard keys.
        switch (key.comp_4795()) {
            case 259 -> {
                if (cursor == field_2101 && cursor > 0) field_2101 = text.offsetByCodePoints(cursor, -1);
                method_1867("");
            }
            case 261 -> {
                if (cursor == field_2101 && cursor < text.length()) field_2101 = text.offsetByCodePoints(cursor, 1);
                method_1867("");
            }
            case 263 -> method_1883(cursor > 0 ? text.offsetByCodePoints(cursor, -1) : 0, false);
            case 262 -> method_1883(cursor < text.length() ? text.offsetByCodePoints(cursor, 1) : cursor, false);
            case 268 -> method_1883(0, false);
            case 269 -> method_1883(text.length(), false);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        int position = 0;
        double offset = click.comp_4798() - method_46426() - (bordered ? 4 : 0);
        while (position < text.length() && font.method_1727(text.substring(0, text.offsetByCodePoints(position, 1))) <= offset) {
            position = text.offsetByCodePoints(position, 1);
        }
        method_1883(position, false);
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        if (bordered) {
            g.method_25294(x, y, x + method_25368(), y + method_25364(), 0xFF000000);
            g.method_73198(x, y, method_25368(), method_25364(), method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
        int tx = x + (bordered ? 4 : 0), ty = y + (method_25364() - 8) / 2;
        if (text.isEmpty() && placeholder != null) {
            g.method_51439(font, placeholder, tx, ty, 0xFF707070, false);
        } else {
            // The whole text is drawn from its first character with no scrolling and no selection
            // shading, and the cursor below never blinks; the game's box scrolls to keep the
            // cursor in view and shades the selected range.
            g.method_51433(font, text, tx, ty, textColor, false);
        }
        if (method_25370()) {
            int cx = tx + font.method_1727(text.substring(0, cursor));
            g.method_25294(cx, ty - 1, cx + 1, ty + 9, textColor);
        }
    }

    @Override
    protected void method_47399(class_6382 output) {
        method_37021(output);
    }
}
