package de.sytemex.gui.management;

/**
 * A screen rectangle in GUI pixels. The constructor does not validate, so zero-size and negative
 * rectangles can be built; they contain nothing.
 */
public record UiRect(int x, int y, int width, int height) {
    public int right() {
        return x + width;
    }

    public int bottom() {
        return y + height;
    }

    /** Shrinks each side by n. */
    public UiRect inset(int n) {
        return new UiRect(x + n, y + n, width - 2 * n, height - 2 * n);
    }

    /** Half-open: the right and bottom edges are outside. NaN gives false. */
    public boolean contains(double px, double py) {
        return px >= x && px < right() && py >= y && py < bottom();
    }

    /** True only for a shared area; rectangles that merely touch at an edge do not intersect. */
    public boolean intersects(UiRect other) {
        return x < other.right() && other.x < right() && y < other.bottom() && other.y < bottom();
    }
}
