/*
 * Computes the track, thumb position and thumb size of a scrollbar for a list showing visibleRows
 * of itemCount rows, and maps a dragged thumb top back to a list offset.
 */
package de.sytemex.gui;

/** Pure geometry for a list scrollbar. */
public record ScrollbarLayout(int x, int y, int width, int height,
                              int thumbY, int thumbHeight, int maxOffset) {
    public static ScrollbarLayout forList(int x, int y, int width, int height,
                                          int visibleRows, int itemCount, int offset) {
        int maxOffset = Math.max(0, itemCount - visibleRows);
        // The thumb is proportional to the visible fraction, at least 22 and never taller than the
        // track. Example: height 120 with 6 of 30 rows gives 24; 6 of 100 gives 7, raised to 22.
        int thumbHeight = Math.min(height, Math.max(22,
                (int) ((double) height * visibleRows / Math.max(visibleRows, itemCount))));
        int travel = height - thumbHeight;
        int clamped = Math.max(0, Math.min(maxOffset, offset));
        int thumbY = y + (maxOffset == 0 ? 0
                : (int) Math.round((double) clamped * travel / maxOffset));
        return new ScrollbarLayout(x, y, width, height,
                thumbY, thumbHeight, maxOffset);
    }

    public boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width
                && mouseY >= y && mouseY < y + height;
    }

    public boolean thumbContains(double mouseY) {
        return mouseY >= thumbY && mouseY < thumbY + thumbHeight;
    }

    /**
     * Inverse of thumbY. Example: travel 96, maxOffset 24, top at y + 48 gives ratio 0.5 and
     * offset 12.
     */
    public int offsetForThumbTop(double top) {
        int travel = height - thumbHeight;
        if (travel <= 0 || maxOffset == 0) return 0;
        double ratio = Math.max(0.0, Math.min(1.0, (top - y) / travel));
        return (int) Math.round(ratio * maxOffset);
    }
}
