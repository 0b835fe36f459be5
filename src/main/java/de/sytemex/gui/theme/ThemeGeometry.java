/*
 * Lays out a theme panel centred on screen, at most 680×440 with 12 px margins, with a 22 px
 * footer near the bottom and a body above it; supported needs at least 300×240. choice places two
 * equal cards side by side and control places 24 px rows at a body-relative y, both moved up by
 * scroll, whose limit compares a fixed content height of 304 against the body.
 */
package de.sytemex.gui.theme;

import de.sytemex.gui.management.UiRect;

public record ThemeGeometry(UiRect panel, UiRect body, UiRect footer, boolean supported) {
    public static ThemeGeometry create(int sw, int sh) {
        int w = Math.max(1, Math.min(680, sw - 24));
        int h = Math.max(1, Math.min(440, sh - 24));
        UiRect p = new UiRect((sw - w) / 2, (sh - h) / 2, w, h);
        UiRect foot = new UiRect(p.x() + 12, Math.max(p.y(), p.bottom() - 38), Math.max(0, w - 24), 22);
        UiRect body = new UiRect(p.x() + 12, p.y() + 46, Math.max(0, w - 24), Math.max(0, foot.y() - p.y() - 56));
        return new ThemeGeometry(p, body, foot, sw >= 300 && sh >= 240);
    }
    public int contentHeight() { return 304; }
    public int maxScroll() { return Math.max(0, contentHeight() - body.height()); }
    public UiRect choice(int index, int scroll) {
        int gap = 12, w = (body.width() - gap - 16) / 2;
        return new UiRect(body.x() + 4 + index * (w + gap), body.y() + 24 - scroll, w, 102);
    }
    public UiRect control(int y, int scroll) { return new UiRect(body.x() + 6, body.y() + y - scroll, Math.max(0, body.width() - 22), 24); }
}
