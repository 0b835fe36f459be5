/*
 * Places the hex field, swatch, picker and the two position boxes of one color editor inside a
 * pair rect. It also returns the label y and the extra height the caller must reserve. Pairs
 * narrower than 210px wrap: the picker is centred under the hex row and the boxes stack. Wider
 * pairs keep the picker at the right edge and put the boxes side by side.
 */
package de.sytemex.gui.management;

/** Geometry shared by rendering and hit-testing for direct color editing. */
public record EditorColorLayout(
        UiRect hex,
        UiRect swatch,
        UiRect picker,
        UiRect beside,
        UiRect above,
        int positionLabelY,
        int extraHeight) {
    public static EditorColorLayout in(UiRect pair) {
        return in(pair, true);
    }

    public static EditorColorLayout in(UiRect pair, boolean showPosition) {
        boolean wrap = pair.width() < 210;
        // The hex field leaves 28px for the 6px gap, the 18px swatch and 4px to spare.
        int hexW = Math.min(88, pair.width() - 28);
        UiRect hex = new UiRect(pair.x(), pair.y(), hexW, 24);
        UiRect swatch = new UiRect(hex.right() + 6, pair.y() + 3, 18, 18);
        UiRect picker = new UiRect(wrap ? pair.x() + Math.max(0, (pair.width() - 94) / 2)
                : pair.right() - 94, pair.y() + (wrap ? 32 : 0), 94, 76);
        int labelY = wrap ? picker.bottom() + 12 : pair.y() + 39;
        int controlTop = labelY + 15;
        UiRect beside;
        UiRect above;
        int extra;
        if (wrap) {
            beside = new UiRect(pair.x(), controlTop, pair.width(), 76);
            above = new UiRect(pair.x(), beside.bottom() + 5, pair.width(), 66);
            // These are the extra heights that EditorLayout.colorExtraHeight returns for the same
            // wrap and position cases.
            extra = showPosition ? 220 : 32;
        } else {
            // The field area is at least 104px and is split around a 4px gap: a 300px pair gives
            // fieldW 194 and two 95px boxes.
            int fieldW = Math.max(104, pair.width() - 106);
            int half = (fieldW - 4) / 2;
            beside = new UiRect(pair.x(), controlTop, half, 72);
            above = new UiRect(pair.x() + half + 4, controlTop, fieldW - half - 4, 72);
            extra = showPosition ? 52 : 0;
        }
        return new EditorColorLayout(hex, swatch, picker, beside, above, labelY, extra);
    }
}
