/*
 * Lays out the gradient editor with the same centred panel and minimum size as EditorLayout. Below
 * the scrollable body sit a fixed preview card and a two-button footer. In the body, the colour,
 * effects and preset cards go side by side or stacked depending on wideForm. Their total height is
 * contentHeight, which drives maxScroll, clamp and the scrollbar track. The other methods cut
 * controls out of the cards through cell and return logical rects, which at shifts by a scroll
 * value.
 */
package de.sytemex.gui.management;

import de.sytemex.gui.ScrollbarLayout;

public record GradientLayout(
        UiRect panel,
        UiRect body,
        UiRect preview,
        UiRect footer,
        UiRect colors,
        UiRect effects,
        UiRect presets,
        boolean wide,
        int contentHeight,
        boolean supported) {
    public static GradientLayout create(int sw, int sh) {
        // Both sizes are floored at 1 so that the margins and panel sizes stay positive.
        sw = Math.max(1, sw);
        sh = Math.max(1, sh);
        int margin = Math.min(24, sw - 1);
        int verticalMargin = Math.min(24, sh - 1);
        int w = Math.max(1, Math.min(1040, sw - margin));
        int h = Math.max(1, Math.min(610, sh - verticalMargin));
        UiRect panel = new UiRect((sw - w) / 2, (sh - h) / 2, w, h);
        if (sw < 300 || sh < 240) {
            UiRect dead = new UiRect(panel.x(), panel.y(), 0, 0);
            return new GradientLayout(panel, dead, dead, dead, dead, dead, dead, false, 0, false);
        }

        // The sidebar appears only on panels of at least 780 by 360. sidebar() later tells the two
        // cases apart by the body's x offset.
        boolean sidebar = w >= 780 && h >= 360;
        int top = panel.y() + (h < 300 ? 36 : 48);
        // 10 + 132 + 12 are the sidebar inset, the sidebar width and the gap; the inset and width
        // are the ones sidebar() uses.
        int x = sidebar ? panel.x() + 10 + 132 + 12 : panel.x() + 12;
        int contentW = panel.right() - 12 - x;
        // The footer ends 12px above the panel bottom, the 58px preview card ends 8px above the
        // footer, and the body ends 8px above the preview card.
        UiRect footer = new UiRect(x, panel.bottom() - 38, contentW, 26);
        UiRect previewCard = new UiRect(x, footer.y() - 66, contentW, 58);
        UiRect body = new UiRect(x, top, contentW, previewCard.y() - 8 - top);

        // Leaves 12px at the body's right, where track draws its 4px bar at body.right()-6.
        int inner = body.width() - 12;
        // A wide form gives contentHeight 228+10+56+4 = 298. A stacked one gives
        // 228+10+254+10+84+4 = 590.
        boolean wideForm = inner >= 560;
        UiRect colorCard = new UiRect(body.x(), body.y(),
                wideForm ? 240 : inner, 228);
        UiRect effectsCard = new UiRect(
                wideForm ? colorCard.right() + 10 : body.x(),
                wideForm ? body.y() : colorCard.bottom() + 10,
                wideForm ? inner - colorCard.width() - 10 : inner,
                wideForm ? 228 : 254);
        UiRect presetCard = new UiRect(body.x(),
                Math.max(colorCard.bottom(), effectsCard.bottom()) + 10,
                inner, wideForm ? 56 : 84);
        return new GradientLayout(panel, body, previewCard, footer, colorCard, effectsCard,
                presetCard, wideForm, (presetCard.bottom() - body.y()) + 4, true);
    }

    public UiRect sidebar() {
        // The body starts 154px in with a sidebar and 12px in without one, so the 100px threshold
        // separates the two. Without a sidebar this returns a zero-size rect.
        return body.x() - panel.x() <= 100 ? new UiRect(panel.x(), panel.y(), 0, 0)
                : new UiRect(panel.x() + 10, panel.y() + (panel.height() < 300 ? 36 : 48),
                        132, panel.bottom() - (panel.y() + (panel.height() < 300 ? 36 : 48)) - 10);
    }
    /**
     * Applies the scroll value exactly as given and does not clamp it, unlike track.
     */
    public UiRect at(UiRect logical, int scroll) { return new UiRect(logical.x(), logical.y() - scroll, logical.width(), logical.height()); }
    public int maxScroll() { return Math.max(0, contentHeight - body.height()); }
    public int clamp(int scroll) { return Math.max(0, Math.min(maxScroll(), scroll)); }
    public ScrollbarLayout track(int scroll) {
        return ScrollbarLayout.forList(body.right() - 6, body.y(), 4, body.height(),
                body.height(), contentHeight, clamp(scroll));
    }

    public UiRect action(int index) {
        int w = (footer.width() - 8) / 2;
        return new UiRect(index == 0 ? footer.x() : footer.x() + w + 8, footer.y(),
                index == 0 ? w : footer.width() - w - 8, footer.height());
    }

    /**
     * Colour selectors form two columns 32px into the card. The hex field lies in the same column
     * at y+65 and is at most 80px wide, so that the 6px gap and 18px swatch fit beside it.
     */
    public UiRect colorSelect(int index) { return cell(colors, 32, index, 2, 22); }
    public UiRect hex(int index) {
        UiRect select = colorSelect(index);
        return new UiRect(select.x(), colors.y() + 65, Math.min(80, select.width() - 24), 22);
    }
    public UiRect swatch(int index) {
        UiRect hexBox = hex(index);
        return new UiRect(hexBox.right() + 6, hexBox.y() + 2, 18, 18);
    }
    public UiRect picker() {
        return new UiRect(colors.x() + (colors.width() - 114) / 2, colors.y() + 101, 114, 96);
    }

    public UiRect toggle(int index) {
        // Toggles form two columns in rows 28px apart from y+32, so index 3 lands in row 1, column
        // 1 at y+60.
        return cell(effects, 32 + index / 2 * 28, index % 2, 2, 22);
    }
    public UiRect format(int index) {
        int columns = wide ? 3 : 2;
        // With index 4, a wide layout (3 columns) gives row 1, column 1 at y+136. A narrow layout
        // (2 columns) gives row 2, column 0 at y+162.
        return cell(effects, 110 + index / columns * 26, index % columns, columns, 22);
    }
    public UiRect charsSlider() {
        // The sliders sit 164px into a wide effects card and 190px into a narrow one, with the
        // speed slider 30px below.
        return new UiRect(effects.x() + 10, effects.y() + (wide ? 164 : 190), effects.width() - 20, 24);
    }
    public UiRect speedSlider() {
        UiRect r = charsSlider(); return new UiRect(r.x(), r.y() + 30, r.width(), r.height());
    }
    public UiRect preset(int index) {
        int columns = wide ? 5 : 3;
        return cell(presets, 22 + index / columns * 28, index % columns, columns, 24);
    }

    private static UiRect cell(UiRect card, int y, int index, int columns, int height) {
        // Leaves 10px padding on each side and 6px between columns. A 240px card with 2 columns
        // gives 107px cells, and column 1 starts at x+123.
        int w = (card.width() - 20 - (columns - 1) * 6) / columns;
        return new UiRect(card.x() + 10 + index * (w + 6), card.y() + y, w, height);
    }

}
