/*
 * Immutable geometry of a context menu made of a header and equal-height action rows, with
 * hit-testing and a factory that places the menu next to the cursor while keeping it on screen.
 */
package de.sytemex.gui;

public record ContextMenuLayout(int x, int y, int width, int headerHeight, int rowHeight, int rows) {
    public ContextMenuLayout {
        if (width <= 0 || headerHeight < 0 || rowHeight <= 0 || rows < 0) {
            throw new IllegalArgumentException("Invalid context-menu geometry");
        }
    }

    public int height() {
        return headerHeight + rowHeight * rows;
    }

    public boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height();
    }

    public int actionAt(double mouseX, double mouseY) {
        // Returns the row under the mouse, or -1 for the header and for points outside. With y
        // 100, a header of 20 and rows of 16, mouseY 140 gives row 1.
        if (!contains(mouseX, mouseY) || mouseY < y + headerHeight) return -1;
        int index = (int) ((mouseY - y - headerHeight) / rowHeight);
        return index >= 0 && index < rows ? index : -1;
    }

    public static ContextMenuLayout atCursor(
            int anchorX,
            int anchorY,
            int requestedWidth,
            int headerHeight,
            int rowHeight,
            int rows,
            int screenWidth,
            int screenHeight
    ) {
        int marginX = screenWidth >= 32 ? 8 : 0;
        int width = Math.max(1, Math.min(requestedWidth, screenWidth - marginX * 2));
        int height = headerHeight + rowHeight * rows;
        int marginY = screenHeight >= height + 16 ? 8 : 0;
        int x = anchorX + 8;
        // Opens to the right of the cursor, flips to its left on overflow, then clamps: on a
        // 320-wide screen, anchor 300 and width 100 give x = 192.
        if (x + width > screenWidth - marginX) x = anchorX - width - 8;
        x = Math.max(marginX, Math.min(x, screenWidth - width - marginX));
        int y = Math.max(marginY, Math.min(anchorY - 10, screenHeight - height - marginY));
        return new ContextMenuLayout(x, y, width, headerHeight, rowHeight, rows);
    }
}
