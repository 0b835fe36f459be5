package de.sytemex.tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public final class TagStyle {
    private static final float MIN_SPEED = 0.1f;
    private static final float MAX_SPEED = 5.0f;
    private static final long ANIMATION_FRAME_NS = 16666667L;
    private static long cacheFrame = Long.MIN_VALUE;
    private static final Map<String, class_2561> ANIMATED_CACHE = new HashMap<>();
    private static final class_11719.class_11721 METAL_PIXEL_FONT =
        new class_11719.class_11721(class_2960.method_60655("custom-tags", "metal_pixel"));

    private TagStyle() {
    }

    public static class_2561 bracketed(TagData tag) {
        if (tag == null || tag.text == null || tag.text.isBlank()) {
            return class_2561.method_43473();
        }

        TagFrameStyle frame = TagFrameStyle.fromName(tag.frameStyle);
        class_5250 result = class_2561.method_43473();

        if (frame.visible()) {
            result.method_10852(frameGlyph(frame.open(), tag, 0, 2));
        }
        result.method_10852(styled(tag.text, tag));
        if (frame.visible()) {
            result.method_10852(frameGlyph(frame.close(), tag, 1, 2));
        }
        return result;
    }

    private static class_2561 frameGlyph(String glyph, TagData tag, int index, int count) {
        int color;
        switch (tag.frameMode()) {
            case "gradient" -> {
                double phase = animationPhase(tag.frameSpeed(), 0.10);
                double progress = GradientPhase.progress(
                    index,
                    count,
                    tag.frameGradientCharsPerColor(),
                    tag.frameGradientDuplicate,
                    tag.frameGradientReverse,
                    phase
                );
                color = lerpColor(tag.frameGradientStart, tag.frameGradientEnd, progress);
                if (tag.frameGradientInvert) color = invertColor(color);
            }
            case "rgb" -> {
                double phase = animationPhase(tag.frameSpeed(), 0.18);
                color = hsvToRgb(phase, 1.0, 1.0);
            }
            case "rainbow" -> {
                double phase = animationPhase(tag.frameSpeed(), 0.12);
                color = hsvToRgb(wrap01(phase + index * 0.075), 1.0, 1.0);
            }
            default -> color = tag.frameColor & 0x00FFFFFF;
        }
        return colorGlyph(glyph, color, tag, true);
    }

    public static class_2561 styled(String text, TagData tag) {
        if (tag == null) return class_2561.method_43470(text);
        String mode = tag.mode();
        boolean animated = "rainbow".equals(mode) || "rgb".equals(mode) || "gradient".equals(mode);

        // Animated styles change over time; cache the result for the current frame only
        // and flush the cache whenever a new frame starts.
        String cacheKey = null;
        if (animated) {
            long frame = System.nanoTime() / ANIMATION_FRAME_NS;
            if (frame != cacheFrame) {
                cacheFrame = frame;
                ANIMATED_CACHE.clear();
            }
            cacheKey = cacheKey(text, tag, mode);
            class_2561 cached = ANIMATED_CACHE.get(cacheKey);
            if (cached != null) return cached;
        }

        String transformedText = FontStyle.fromName(tag.fontStyle).apply(text);
        transformedText = EmojiGlyphs.replaceWithGlyphs(transformedText);

        class_2561 result = switch (mode) {
            case "rainbow" -> rainbow(transformedText, tag.speed(), tag);
            case "rgb" -> rgb(transformedText, tag.speed(), tag);
            case "gradient" -> gradient(transformedText, tag);
            default -> solid(transformedText, tag.color & 0x00FFFFFF, tag);
        };

        if (animated) ANIMATED_CACHE.put(cacheKey, result);
        return result;
    }

    private static class_2561 solid(String text, int color, TagData tag) {
        class_5250 out = class_2561.method_43473();
        for (String glyph : glyphs(text)) {
            out.method_10852(colorGlyph(glyph, color, tag));
        }
        return out;
    }

    public static class_2561 rainbow(String text, float speed, TagData tag) {
        class_5250 out = class_2561.method_43473();
        double phase = animationPhase(speed, 0.12);
        List<String> glyphs = glyphs(text);
        for (int i = 0; i < glyphs.size(); i++) {
            String glyph = glyphs.get(i);
            if (tag.gradientTrimSpaces && isWhitespaceGlyph(glyph)) {
                out.method_10852(class_2561.method_43470(glyph));
                continue;
            }
            double hue = wrap01(phase + i * 0.075);
            int color = hsvToRgb(hue, 1.0, 1.0);
            out.method_10852(colorGlyph(glyph, color, tag));
        }
        return out;
    }

    public static class_2561 rgb(String text, float speed, TagData tag) {
        double phase = animationPhase(speed, 0.18);
        int color = hsvToRgb(phase, 1.0, 1.0);
        return solid(text, color, tag);
    }

    public static class_2561 gradient(String text, TagData tag) {
        class_5250 out = class_2561.method_43473();
        List<String> glyphs = glyphs(text);
        int effectiveChars = 0;
        int charsPerColor = tag.gradientCharsPerColor();
        for (String glyph : glyphs) {
            if (tag.gradientTrimSpaces && isWhitespaceGlyph(glyph)) continue;
            effectiveChars++;
        }
        if (effectiveChars == 0) return class_2561.method_43470(text);

        double phase = animationPhase(tag.speed(), 0.10);
        int visibleIndex = 0;

        for (String glyph : glyphs) {
            if (tag.gradientTrimSpaces && isWhitespaceGlyph(glyph)) {
                out.method_10852(class_2561.method_43470(glyph));
                continue;
            }

            double progress = GradientPhase.progress(
                visibleIndex,
                effectiveChars,
                charsPerColor,
                tag.gradientDuplicate,
                tag.gradientReverse,
                phase
            );
            int color = lerpColor(tag.gradientStart, tag.gradientEnd, progress);
            if (tag.gradientInvert) color = invertColor(color);
            out.method_10852(colorGlyph(glyph, color, tag));
            visibleIndex++;
        }
        return out;
    }

    private static String cacheKey(String text, TagData tag, String mode) {
        return text + "\u0000" + mode + "\u0000" + tag.speed + "\u0000" + tag.color + "\u0000"
            + tag.gradientStart + "\u0000" + tag.gradientEnd + "\u0000"
            + tag.gradientReverse + "\u0000" + tag.gradientDuplicate + "\u0000"
            + tag.gradientInvert + "\u0000" + tag.gradientTrimSpaces + "\u0000" + tag.gradientCharsPerColor + "\u0000"
                    + tag.bold + "\u0000" + tag.italic + "\u0000" + tag.underlined + "\u0000"
                    + tag.strikethrough + "\u0000" + tag.obfuscated + "\u0000" + tag.fontStyle;
    }

    /** Splits text into code points, attaching combining marks to the preceding symbol. */
    private static List<String> glyphs(String text) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            int type = Character.getType(cp);
            boolean combining = type == Character.NON_SPACING_MARK
                || type == Character.ENCLOSING_MARK
                || type == Character.COMBINING_SPACING_MARK;
            String value = new String(Character.toChars(cp));
            if (combining && !out.isEmpty()) {
                int last = out.size() - 1;
                out.set(last, out.get(last) + value);
            } else {
                out.add(value);
            }
        }
        return out;
    }

    private static boolean isWhitespaceGlyph(String glyph) {
        return !glyph.isEmpty() && Character.isWhitespace(glyph.codePointAt(0));
    }

    private static class_2561 colorGlyph(String glyph, int color, TagData tag) {
        return colorGlyph(glyph, color, tag, false);
    }

    private static class_2561 colorGlyph(String glyph, int color, TagData tag, boolean frame) {
        if (glyph.length() == 1 && EmojiGlyphs.isGlyph(glyph.charAt(0))) {
            return EmojiGlyphs.component(glyph.charAt(0));
        }
        class_5250 component = class_2561.method_43470(glyph).method_54663(color & 0x00FFFFFF);
        if (FontStyle.fromName(tag.fontStyle) == FontStyle.METAL_PIXEL) {
            component = component.method_27694(s -> s.method_27704(METAL_PIXEL_FONT));
        }
        return applyFormatting(component, tag, frame);
    }

    private static class_2561 applyFormatting(class_2561 component, TagData tag, boolean frame) {
        return component.method_27661().method_27694(style -> style
            .method_10982(frame ? tag.frameBold() : tag.bold)
            .method_10978(frame ? tag.frameItalic() : tag.italic)
            .method_30938(frame ? tag.frameUnderlined() : tag.underlined)
            .method_36140(frame ? tag.frameStrikethrough() : tag.strikethrough)
            .method_36141(frame ? tag.frameObfuscated() : tag.obfuscated));
    }

    private static int invertColor(int color) {
        int r = 255 - ((color >> 16) & 0xFF);
        int g = 255 - ((color >> 8) & 0xFF);
        int b = 255 - (color & 0xFF);
        return (r << 16) | (g << 8) | b;
    }

    private static int lerpColor(int start, int end, double t) {
        t = Math.max(0.0, Math.min(1.0, t));
        int sr = (start >> 16) & 0xFF;
        int sg = (start >> 8) & 0xFF;
        int sb = start & 0xFF;
        int er = (end >> 16) & 0xFF;
        int eg = (end >> 8) & 0xFF;
        int eb = end & 0xFF;
        int r = (int) Math.round(sr + (er - sr) * t);
        int g = (int) Math.round(sg + (eg - sg) * t);
        int b = (int) Math.round(sb + (eb - sb) * t);
        return (r << 16) | (g << 8) | b;
    }

    private static double animationPhase(float speed, double cyclesPerSecond) {
        double clampedSpeed = Math.max(MIN_SPEED, Math.min(MAX_SPEED, speed));
        double seconds = System.nanoTime() / 1_000_000_000.0;
        return wrap01(seconds * cyclesPerSecond * clampedSpeed);
    }

    private static double wrap01(double value) {
        double wrapped = value % 1.0;
        return wrapped < 0.0 ? wrapped + 1.0 : wrapped;
    }

    public static int hsvToRgb(double h, double s, double v) {
        double hue = wrap01(h) * 6.0;
        int sector = (int) Math.floor(hue);
        double fraction = hue - sector;
        double p = v * (1.0 - s);
        double q = v * (1.0 - fraction * s);
        double t = v * (1.0 - (1.0 - fraction) * s);

        double r;
        double g;
        double b;
        switch (sector % 6) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        return (clampColor(r) << 16) | (clampColor(g) << 8) | clampColor(b);
    }

    private static int clampColor(double value) {
        return (int) Math.round(Math.max(0.0, Math.min(1.0, value)) * 255.0);
    }
}
