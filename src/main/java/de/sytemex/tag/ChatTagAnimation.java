/*
 * Animates chat tags in two stages. When a message is built, animateTag splits the tag into one
 * component per code point and puts a registry marker in each style's insertion. At render time,
 * animate wraps the character sequence and replaces each marked style with one whose color comes
 * from the current animation frame. Frame styles are recomputed at most once per 1/60-second time
 * bucket for each animation. The registry holds 512 animations, so older tags stop resolving and
 * are drawn with the marker removed and their original color.
 */
package de.sytemex.tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_5481;

/** Adds per-frame colors for animated configurable tags in built-in chat. */
public final class ChatTagAnimation {
    /**
     * About 1/60 of a second, used to bucket System.nanoTime() into frame numbers.
     */
    private static final long FRAME_NANOS = 16_666_667L;
    private static final ChatAnimationRegistry<Animation> ANIMATIONS = new ChatAnimationRegistry<>(512);

    private ChatTagAnimation() {}

    /** Splits the tag into one component per code point, each carrying a marker that {@link #animate} resolves. */
    public static class_2561 animateTag(TagData data, class_2561 tag) {
        if (data == null || (!animated(data.mode()) && !animated(data.frameMode()))) return tag;
        // Counts code points, so a surrogate pair is one glyph; this count must match the indices
        // assigned in the loop below.
        int glyphs = tag.getString().codePointCount(0, tag.getString().length());
        if (glyphs == 0) return tag;
        // The data is copied, so later edits to the caller's TagData do not change a tag that is
        // already displayed.
        long id = ANIMATIONS.add(new Animation(data.copy()), glyphs);
        class_5250 marked = class_2561.method_43473();
        // A one-element array lets the lambda advance the glyph index across all visited parts.
        final int[] index = {0};
        // Each code point keeps its original style, but the insertion is replaced by the marker;
        // returning empty keeps the visitor going through every part.
        tag.method_27658((style, literal) -> {
            literal.codePoints().forEach(codePoint -> marked.method_10852(
                    class_2561.method_43470(new String(Character.toChars(codePoint)))
                            .method_10862(style.method_10975(ChatAnimationRegistry.marker(id, index[0]++)))));
            return Optional.empty();
        }, class_2583.field_24360);
        return marked;
    }

    /** Recolors marked glyphs with the current animation frame; other styles pass through unchanged. */
    public static class_5481 animate(class_5481 source) {
        if (source == null) return null;
        // Lazy wrapper: styles are resolved each time the sequence is consumed, so the same text
        // picks up new frame colors on later renders.
        return sink -> source.accept((index, style, codePoint) -> sink.accept(index, animatedStyle(style), codePoint));
    }

    private static class_2583 animatedStyle(class_2583 original) {
        String marker = original.method_10955();
        if (!ChatAnimationRegistry.isMarker(marker)) return original;
        // The marker insertion is always stripped, so it never remains in the rendered style, even
        // when it no longer resolves.
        class_2583 cleaned = original.method_10975(null);
        ChatAnimationRegistry.Glyph<Animation> reference = ANIMATIONS.resolve(marker);
        if (reference == null) return cleaned;
        List<class_2583> frame = reference.value().styles();
        // The frame can be shorter than the marked tag when the rebuilt styles yield fewer code
        // points, so such glyphs keep their original color.
        if (reference.index() >= frame.size()) return cleaned;
        class_5251 color = frame.get(reference.index()).method_10973();
        // Only the frame's color is applied; all other style properties come from the original.
        return color == null ? cleaned : cleaned.method_36139(color.method_27716());
    }

    private static boolean animated(String mode) {
        return "rgb".equals(mode) || "rainbow".equals(mode) || "gradient".equals(mode);
    }

    private static final class Animation {
        private final TagData snapshot;
        private long frame = Long.MIN_VALUE;
        private List<class_2583> styles = List.of();

        private Animation(TagData snapshot) {
            this.snapshot = snapshot;
        }

        /**
         * The Long.MIN_VALUE start forces a build on the first call. Synchronization keeps frame
         * and styles updated together. For example, a nanoTime of 1,000,000,000 falls in bucket
         * 59, and calls within the same bucket reuse the list.
         */
        private synchronized List<class_2583> styles() {
            long current = System.nanoTime() / FRAME_NANOS;
            if (frame != current) {
                List<class_2583> next = new ArrayList<>();
                TagStyle.bracketed(snapshot).method_27658((style, literal) -> {
                    literal.codePoints().forEach(codePoint -> next.add(style));
                    return Optional.empty();
                }, class_2583.field_24360);
                styles = next;
                frame = current;
            }
            return styles;
        }
    }
}
