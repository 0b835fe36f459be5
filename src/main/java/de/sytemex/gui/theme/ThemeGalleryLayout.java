/*
 * Computes the rectangles of a theme gallery screen from the screen size: a centred panel, an
 * optional sidebar, category and mode bars, a scrolling tile grid and a footer. create fixes the
 * column count and tile size once; tile, contentHeight, maxScroll and clamp then derive positions
 * and scroll limits from those fields for a given tile count and scroll offset.
 */
package de.sytemex.gui.theme;

import de.sytemex.gui.management.UiRect;

public record ThemeGalleryLayout(UiRect panel, UiRect sidebar, UiRect category, UiRect mode, UiRect gallery,
                                 UiRect preview, UiRect controls, UiRect footer, int columns, int tileWidth,
                                 int tileHeight, boolean supported) {
    public static ThemeGalleryLayout create(int sw, int sh) {
        // The 24 px margin shrinks on tiny screens so the width stays at least 1, and the panel is
        // capped at 1040: sw=1920 gives 1040, sw=500 gives 476.
        int w = Math.max(1, Math.min(1040, sw - Math.min(24, Math.max(0, sw - 1))));
        int h = Math.max(1, Math.min(610, sh - Math.min(24, Math.max(0, sh - 1))));
        UiRect p = new UiRect((sw - w) / 2, (sh - h) / 2, w, h);
        UiRect empty = new UiRect(p.x(), p.y(), 0, 0);
        // Below 300×240 every sub-rectangle is zero-sized at the panel corner and supported is
        // false.
        if (sw < 300 || sh < 240) return new ThemeGalleryLayout(p, empty, empty, empty, empty, empty, empty, empty, 1, 1, 1, false);
        // The 132 px sidebar appears only when the panel is at least 780×360; otherwise content
        // starts 12 px inside the panel.
        boolean side = w >= 780 && h >= 360;
        int sideTop = p.y() + (h < 300 ? 36 : 48);
        UiRect sidebar = side ? new UiRect(p.x() + 10, sideTop, 132, p.bottom() - sideTop - 10) : empty;
        int x = side ? sidebar.right() + 12 : p.x() + 12;
        int inner = p.right() - 12 - x;
        UiRect category = new UiRect(x, p.y() + 48, Math.min(216, inner - 88), 22);
        UiRect mode = new UiRect(category.right() + 8, category.y(), Math.max(84, inner - category.width() - 8), 22);
        UiRect footer = new UiRect(x, p.bottom() - 38, inner, 26);
        int top = p.y() + 84;
        int bodyHeight = footer.y() - 12 - top;
        UiRect gallery = new UiRect(x, top, inner, bodyHeight);
        // About one column per 142 px, kept between 2 and 5: inner=866 gives 874/142=6, clamped to
        // 5, so tileWidth is (866-12-32)/5=164 and tileHeight 65+22=87.
        int columns = Math.max(2, Math.min(5, (inner + 8) / 142));
        int tileWidth = (inner - 12 - (columns - 1) * 8) / columns;
        int tileHeight = Math.max(62, Math.min(108, (int) (tileWidth * 0.40D) + 22));
        // Counts the rows the gallery shows, rounded up, then shrinks tiles so that many rows fit
        // exactly, never below 44 px.
        int visible = Math.max(1, (int) Math.ceil((double) (gallery.height() - 12) / (tileHeight + 8)));
        tileHeight = Math.min(tileHeight, Math.max(44, (gallery.height() - 12) / visible - 8));
        return new ThemeGalleryLayout(p, sidebar, category, mode, gallery, empty, empty, footer, columns, tileWidth, tileHeight, true);
    }

    public UiRect tile(int index, int scroll) {
        return new UiRect(gallery.x() + 6 + index % columns * (tileWidth + 8),
                gallery.y() + 6 + index / columns * (tileHeight + 8) - scroll, tileWidth, tileHeight);
    }
    public int contentHeight(int count) { return (Math.max(0, count) + columns - 1) / columns * (tileHeight + 8) + 4; }
    public int maxScroll(int count) { return Math.max(0, contentHeight(count) - gallery.height()); }
    public int clamp(int value, int count) { return Math.max(0, Math.min(value, maxScroll(count))); }
    public boolean overview() { return false; }
    /**
     * Splits the footer into two buttons 8 px apart; index 1 takes the remainder so an odd width
     * is still filled.
     */
    public UiRect action(int index) {
        int w = (footer.width() - 8) / 2;
        return new UiRect(footer.x() + index * (w + 8), footer.y(),
                index == 0 ? w : footer.width() - w - 8, footer.height());
    }
}
