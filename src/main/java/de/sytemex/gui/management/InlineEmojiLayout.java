/*
 * Places an emoji picker in one of two ways. If the side area is at least 216 by 160 and does not
 * overlap the field, the picker fills that area. Otherwise it drops below the field, capped at 366
 * by 314. A grid of square cells is fitted under a 65px header that holds the close button and
 * category tabs. itemAt maps a pointer to an item index, taking the scrolled rows into account.
 */
package de.sytemex.gui.management;

public record InlineEmojiLayout(
        UiRect panel,
        UiRect grid,
        UiRect field,
        int columns,
        int rows,
        int cellSize,
        boolean side) {
    public static InlineEmojiLayout create(int sw, int sh, UiRect field, UiRect area) {
        boolean side = area.width() >= 216 && area.height() >= 160 && !area.intersects(field);
        int w = side ? area.width() : Math.min(366, Math.max(1, sw - 16));
        int x = side ? area.x() : Math.max(8, Math.min(field.x(), sw - w - 8));
        int y = side ? area.y() : field.bottom() + 6;
        int h = side ? area.height() : Math.min(314, Math.max(1, sh - y - 8));
        // Short panels use 24px cells, and 84px is reserved for the header and margins. A 366 by
        // 314 panel gives 12 columns and 8 rows.
        int cell = h < 150 ? 24 : 28;
        int columns = Math.max(1, (w - 20) / cell);
        int rows = Math.max(0, (h - 84) / cell);
        UiRect panel = new UiRect(x, y, w, h);
        UiRect grid = new UiRect(x + (w - columns * cell) / 2, y + 65, columns * cell, rows * cell);
        return new InlineEmojiLayout(panel, grid, field, columns, rows, cell, side);
    }

    public UiRect close() { return new UiRect(panel.right() - 25, panel.y() + 5, 20, 20); }
    public UiRect category(int index) {
        // The tab row is split into nine equal slots.
        int tabW = (panel.width() - 12) / 9;
        return new UiRect(panel.x() + 6 + index * tabW, panel.y() + 29, tabW - 2, 23);
    }
    public UiRect cell(int index) {
        return new UiRect(grid.x() + index % columns * cellSize,
                grid.y() + index / columns * cellSize, cellSize - 2, cellSize - 2);
    }
    public int itemAt(double mx, double my, int scrollRows, int total) {
        if (!grid.contains(mx, my)) return -1;
        int col = (int) (mx - grid.x()) / cellSize;
        int row = (int) (my - grid.y()) / cellSize;
        int index = (scrollRows + row) * columns + col;
        // Returns -1 for a point in the 2px gap between cells or for an index at or past total.
        return cell(row * columns + col).contains(mx, my) && index < total ? index : -1;
    }
}
