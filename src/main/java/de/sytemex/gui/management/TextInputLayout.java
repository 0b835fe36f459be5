/*
 * Computes a one-line field's scroll start, caret x and selection span in pixels, and maps click
 * positions back to string indices. create takes the previous start and returns the new one for
 * the next call. Every index create uses is first snapped by boundary so none falls inside a
 * surrogate pair.
 */
package de.sytemex.gui.management;

import java.util.function.ToIntFunction;

/** Clamp one text field's scroll state to the current field width, including tiny one-pixel fields. */
public record TextInputLayout(int start, int cursorX, int selectionLeft, int selectionRight) {
    /** Moves the scroll start forward until the caret fits inside the field. */
    public static TextInputLayout create(String value, int cursor, int anchor, int previousStart,
                                         int textWidth, ToIntFunction<String> width) {
        cursor = boundary(value, cursor);
        anchor = boundary(value, anchor);
        // Start never passes the caret, so moving the caret left of the visible text scrolls back
        // to it.
        int start = Math.min(cursor, boundary(value, previousStart));
        // Leave one pixel for the caret.
        int usable = Math.max(0, textWidth - 1);
        // Drops one code point at a time from the left until the text before the caret fits; e.g.
        // width 40 with 6-pixel characters keeps six (36 <= 39).
        while (start < cursor && width.applyAsInt(value.substring(start, cursor)) > usable)
            start = value.offsetByCodePoints(start, 1);

        int cursorX = width.applyAsInt(value.substring(start, cursor));
        // Selection ends are clamped to start, so a selection scrolled off the left begins at x 0;
        // both pixel ends are capped at textWidth.
        int selectionStart = Math.max(start, Math.min(cursor, anchor));
        int selectionEnd = Math.max(start, Math.max(cursor, anchor));
        return new TextInputLayout(start,
                cursorX,
                Math.min(textWidth, width.applyAsInt(value.substring(start, selectionStart))),
                Math.min(textWidth, width.applyAsInt(value.substring(start, selectionEnd))));
    }

    public int indexAt(String value, double localX, ToIntFunction<String> width) {
        // Left of the field returns the code point just before start, or 0.
        if (localX < 0) return start > 0 ? value.offsetByCodePoints(start, -1) : 0;
        int previous = 0;
        for (int index = start; index < value.length(); ) {
            int next = value.offsetByCodePoints(index, 1);
            int current = width.applyAsInt(value.substring(start, next));
            // A click before a character's midpoint returns its index, past it moves on; beyond
            // the last character returns the length. E.g. 6-pixel characters: x 2 gives start, x 4
            // gives the next index.
            if (localX < (previous + current) / 2.0) return index;
            previous = current;
            index = next;
        }
        return value.length();
    }

    /**
     * Clamps into 0..length, then steps back one when the index would sit between a high and a low
     * surrogate.
     */
    public static int boundary(String value, int raw) {
        int index = Math.max(0, Math.min(value.length(), raw));
        if (index > 0 && index < value.length()
                && Character.isHighSurrogate(value.charAt(index - 1))
                && Character.isLowSurrogate(value.charAt(index)))
            return index - 1;
        return index;
    }
}
