/*
 * Trims styled text to a pixel width while keeping each piece's style, ending it with "...". Text
 * that already fits comes back unchanged; a non-positive width, or one narrower than the ellipsis,
 * gives empty text.
 */
package de.sytemex.gui.management;

import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_5250;

/** Formatting-preserving horizontal pixel fitting used by the management shell. */
public final class StyledTextFit {
    private StyledTextFit() {}

    public static class_2561 fit(class_2561 source, int width, class_327 font) {
        if (width <= 0) return class_2561.method_43473();
        if (font.method_27525(source) <= width) return source;
        int suffixWidth = font.method_1727("...");
        if (suffixWidth > width) return class_2561.method_43473();

        class_5250 output = class_2561.method_43473();
        // A one-element array lets the lambda update the running width.
        final int[] usedWidth = {0};
        source.method_27658((style, text) -> {
            // Steps by code point so surrogate pairs stay whole, and measures each character in
            // its own style so styled runs count their real width.
            for (int i = 0; i < text.length(); ) {
                int codePoint = text.codePointAt(i);
                i += Character.charCount(codePoint);
                class_2561 piece = class_2561.method_43470(new String(Character.toChars(codePoint)))
                        .method_10862(style);
                int advance = font.method_27525(piece);
                // Stops at the first character that leaves no room for the ellipsis; the present
                // Optional ends the walk over all remaining segments. E.g. width 50 and ellipsis 9
                // keep characters while the total stays at most 41.
                if (usedWidth[0] + advance > width - suffixWidth) return Optional.of(Boolean.TRUE);
                usedWidth[0] += advance;
                output.method_10852(piece);
            }
            return Optional.empty();
        }, class_2583.field_24360);
        return output.method_10852(class_2561.method_43470("..."));
    }
}
