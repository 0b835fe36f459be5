/*
 * Derives head, name, groups and status rectangles from a row's bounds. Rows at least 380 wide put
 * the status strip at the right, vertically centred, and end text 8 pixels before it; narrower
 * rows put it at the bottom, starting where text starts.
 */
package de.sytemex.gui.management;

/** Compact/wide player-row geometry; the head never rides across text. */
public record PlayerRowLayout(UiRect head, UiRect name, UiRect groups, UiRect status, boolean wide) {
    public static PlayerRowLayout in(UiRect row, boolean statusVisible) {
        // Head is at most 20, shrinking on rows under 26 tall; e.g. height 22 gives 16.
        int headSize = Math.min(20, Math.max(0, row.height() - 6));
        UiRect headBox = new UiRect(row.x() + 7, row.y() + (row.height() - headSize) / 2, headSize, headSize);
        int contentX = headBox.right() + 8;
        boolean wide = row.width() >= 380;
        int chipWidth = statusVisible ? 117 : 0;
        int chipX = wide ? row.right() - chipWidth - 7 : contentX;
        int chipY = wide ? row.y() + (row.height() - 13) / 2 : row.bottom() - 14;
        int textEnd = (wide && statusVisible) ? chipX - 8 : row.right() - 7;
        int textWidth = Math.max(0, textEnd - contentX);
        return new PlayerRowLayout(headBox, new UiRect(contentX, row.y() + 4, textWidth, 10),
                new UiRect(contentX, row.bottom() - 13, textWidth, 10),
                new UiRect(chipX, chipY, chipWidth, statusVisible ? 13 : 0), wide);
    }
}
