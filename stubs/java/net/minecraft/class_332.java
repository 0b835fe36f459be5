// Stand-in for the game's 2D draw context, drawing with Java2D into an image: fills, gradients,
// text with a fixed advance per code point and line height 9, textures as flat boxes, a clip stack,
// and the tooltip of the widget under the mouse, drawn last.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

public final class class_332 {
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 8);
    private final BufferedImage image;
    private final Graphics2D g;
    private final Deque<Rectangle> clips = new ArrayDeque<>();
    private final List<String> texts = new ArrayList<>();
    private class_2561 tooltip;
    private int tooltipX;
    private int tooltipY;

    public class_332(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setFont(FONT);
    }

    public BufferedImage image() {
        return image;
    }

    /** Every text drawn in this frame, in order. */
    public List<String> texts() {
        return texts;
    }

    public int method_51421() {
        return image.getWidth();
    }

    public int method_51443() {
        return image.getHeight();
    }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_25296(int x1, int y1, int x2, int y2, int argbTop, int argbBottom) {
        g.setPaint(new GradientPaint(0, y1, new Color(argbTop, true), 0, y2, new Color(argbBottom, true)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_73198(int x, int y, int width, int height, int argb) {
        method_25294(x, y, x + width, y + 1, argb);
        method_25294(x, y + height - 1, x + width, y + height, argb);
        method_25294(x, y + 1, x + 1, y + height - 1, argb);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle clip = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        if (!clips.isEmpty()) clip = clip.intersection(clips.peek());
        clips.push(clip);
        g.setClip(clip.width > 0 && clip.height > 0 ? clip : new Rectangle());
    }

    public void method_44380() {
        clips.pop();
        g.setClip(clips.peek());
    }

    public void method_71048() {
    }

    public void method_51433(class_327 font, String text, int x, int y, int argb, boolean shadow) {
        method_51439(font, class_2561.method_43470(text), x, y, argb, shadow);
    }

    /**
     * The shadow flag is ignored here, though the game draws a dark offset copy under the text
     * when it is set; every code point also advances a fixed 6 px rather than its glyph's own
     * width.
     */
    public void method_51439(class_327 font, class_2561 text, int x, int y, int argb, boolean shadow) {
        texts.add(text.getString());
        if ((argb >>> 24) == 0) return;
        int[] pen = {x};
        text.method_27658((style, literal) -> {
            int color = style.color() == null ? argb : (argb & 0xFF000000) | style.color().rgb();
            for (int cp : literal.codePoints().toArray()) {
                if (style.font() instanceof class_11719.class_11720) {
                    method_25294(pen[0], y, pen[0] + 8, y + 8, color);
                } else {
                    g.setColor(new Color(color, true));
                    g.drawString(new String(Character.toChars(cp)), pen[0], y + 7);
                }
                pen[0] += class_327.ADVANCE;
            }
            return Optional.empty();
        }, class_2583.field_24360);
    }

    /** Keeps the tooltip of the widget under the mouse, to be drawn over the whole screen as the game does. */
    public void deferTooltip(class_2561 text, int mouseX, int mouseY) {
        tooltip = text;
        tooltipX = mouseX + 12;
        tooltipY = mouseY - 12;
    }

    /** Draws the kept tooltip, once the screen is drawn. */
    public void drawTooltip() {
        if (tooltip == null) return;
        method_25294(tooltipX - 3, tooltipY - 3, tooltipX + new class_327().method_27525(tooltip) + 3, tooltipY + 11, 0xF0100010);
        method_51439(null, tooltip, tooltipX, tooltipY, 0xFFFFFFFF, true);
        tooltip = null;
    }

    /** Text broken into lines at spaces so that each fits the width. */
    public void method_65179(class_327 font, class_2561 text, int x, int y, int width, int argb) {
        // Breaks only at spaces, so a single word wider than the width stays whole on one line;
        // the game's line splitter also breaks inside such a word.
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && font.method_1727(line + " " + word) > width) {
                method_51433(font, line.toString(), x, y, argb, false);
                y += font.field_2000;
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        if (line.length() > 0) method_51433(font, line.toString(), x, y, argb, false);
    }

    public void method_25302(class_10799.Pipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        method_25293(pipeline, texture, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight, 0xFFFFFFFF);
    }

    public void method_25293(class_10799.Pipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int tint) {
        // A translucent grey box stands where the texture would be; u, v and the region and
        // texture sizes are ignored, while the game samples that region of the texture.
        method_25294(x, y, x + width, y + height, ((tint >>> 24) * 3 / 8) << 24 | (tint & 0x808080));
    }
}
