/*
 * Shortens a string to a caller-measured width: line breaks become spaces, and text still too wide
 * loses code points from the end until it fits with "..." appended, or becomes "" if "..." alone
 * is too wide.
 */
package de.sytemex.gui.management;

import java.util.Objects;
import java.util.function.ToIntFunction;

public final class UiText {
    private UiText() {}

    public static String fit(String text, int maxWidth, ToIntFunction<String> measure) {
        Objects.requireNonNull(measure, "measure");
        if (text == null || maxWidth <= 0) return "";
        String single = text.replace('\n', ' ').replace('\r', ' ');
        if (measure.applyAsInt(single) <= maxWidth) return single;
        String suffix = "...";
        if (measure.applyAsInt(suffix) > maxWidth) return "";
        int end = single.length();
        // Stepping back by code points keeps surrogate pairs whole; "Hello" tries "Hell...", then
        // "Hel..." and so on.
        while (end > 0) {
            end = single.offsetByCodePoints(end, -1);
            String candidate = single.substring(0, end) + suffix;
            if (measure.applyAsInt(candidate) <= maxWidth) return candidate;
        }
        return suffix;
    }
}
