package de.sytemex.gui;

import java.util.function.IntConsumer;

import net.minecraft.class_332;

/**
 * HSV color picker that its screen draws and feeds with mouse events. The saturation/value
 * square is size × size at (x, y); the hue bar is hueWidth wide and size high, 8 px to its right.
 * Colors go in and out as 0xRRGGBB.
 */
public final class ColorPicker {
    private static final int GAP = 8;
    private final int size, hueWidth;
    private final IntConsumer onChange;
    private int x, y;
    /** Each 0..1. Hue 0 and 1 are both red. */
    private float hue, saturation, value;
    private boolean draggingSquare, draggingHue;

    public ColorPicker(int x, int y, int size, int hueWidth, int rgb, IntConsumer onChange) {
        this.x = x; this.y = y; this.size = size; this.hueWidth = hueWidth; this.onChange = onChange;
        apply(rgb);
    }

    /**
     * Shows rgb and passes it to onChange, which is why callers set a syncing guard around it.
     * Grey keeps the current hue and black the current saturation, since rgb fixes neither.
     */
    public void setColor(int rgb) {
        apply(rgb);
        onChange.accept(rgb & 0xFFFFFF);
    }

    private void apply(int rgb) {
        int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        float d = max - min;
        value = max / 255f;
        if (max > 0) saturation = d / max;
        if (d > 0) {
            float h = r == max ? (g - b) / d : g == max ? 2 + (b - r) / d : 4 + (r - g) / d;
            hue = (h < 0 ? h + 6 : h) / 6;
        }
    }

    /** Standard HSV to 0xRRGGBB conversion over the six hue sectors. */
    private static int rgb(float h, float s, float v) {
        float sector = h % 1f * 6;
        int i = (int) sector;
        float f = sector - i, p = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f));
        float[] c = switch (i) {
            case 0 -> new float[] {v, t, p};
            case 1 -> new float[] {q, v, p};
            case 2 -> new float[] {p, v, t};
            case 3 -> new float[] {p, q, v};
            case 4 -> new float[] {t, p, v};
            default -> new float[] {v, p, q};
        };
        return Math.round(c[0] * 255) << 16 | Math.round(c[1] * 255) << 8 | Math.round(c[2] * 255);
    }

    /**
     * Each square column is one gradient from full value at its saturation down to black, and
     * each hue bar row one fill. The markers are white inside black so they show on any color.
     */
    public void render(class_332 g) {
        int hx = x + size + GAP;
        for (int i = 0; i < size; i++) {
            g.method_25296(x + i, y, x + i + 1, y + size, 0xFF000000 | rgb(hue, fraction(i), 1), 0xFF000000);
            g.method_25294(hx, y + i, hx + hueWidth, y + i + 1, 0xFF000000 | rgb(fraction(i), 1, 1));
        }
        int px = x + Math.round(saturation * (size - 1)), py = y + Math.round((1 - value) * (size - 1));
        g.method_73198(px - 3, py - 3, 7, 7, 0xFF000000);
        g.method_73198(px - 2, py - 2, 5, 5, 0xFFFFFFFF);
        int hy = y + Math.round(hue * (size - 1));
        g.method_73198(hx - 1, hy - 2, hueWidth + 2, 5, 0xFF000000);
        g.method_73198(hx, hy - 1, hueWidth, 3, 0xFFFFFFFF);
    }

    /** Position within the square or bar as 0..1, clamped, so the last pixel gives 1. */
    private float fraction(double offset) {
        return (float) Math.max(0, Math.min(1, offset / (size - 1)));
    }

    /** Starts a drag on the square or the hue bar and picks the color under the pointer. */
    public boolean mouseClicked(double mx, double my) {
        draggingSquare = within(mx, my, x, size);
        draggingHue = within(mx, my, x + size + GAP, hueWidth);
        return mouseDragged(mx, my);
    }

    /** While a drag is active the color follows the pointer, clamped to the square or bar. */
    public boolean mouseDragged(double mx, double my) {
        if (draggingSquare) {
            saturation = fraction(mx - x);
            value = 1 - fraction(my - y);
        } else if (draggingHue) {
            hue = fraction(my - y);
        } else {
            return false;
        }
        onChange.accept(rgb(hue, saturation, value));
        return true;
    }

    public void mouseReleased() { draggingSquare = false; draggingHue = false; }
    public void moveY(int delta) { y += delta; }
    public void setPosition(int x, int y) { this.x = x; this.y = y; }
    /** The whole footprint, gap included: (size + 8 + hueWidth) × size. */
    public boolean isInside(double mx, double my) { return within(mx, my, x, size + GAP + hueWidth); }

    private boolean within(double mx, double my, int left, int width) {
        return mx >= left && mx < left + width && my >= y && my < y + size;
    }
}
