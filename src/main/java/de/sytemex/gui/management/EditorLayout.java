/*
 * Centres the editor window on an sw by sh screen, capped at 1040 by 610. Inside it go a sidebar
 * on the left and a content column holding the form, an optional preview to the right and the
 * action footer below. Screens under 300 by 240 get zero-size rects and supported false. nav and
 * action place the sidebar and footer buttons. colorExtraHeight, contentHeight and maxScroll chain
 * together to give the form's scroll range.
 */
package de.sytemex.gui.management;

/** Window-relative editor header, workflow sidebar, action footer and scrollable form geometry. */
public record EditorLayout(UiRect panel, UiRect sidebar, UiRect form, UiRect preview, UiRect footer,
        int navHeight, boolean compact, boolean supported) {
    public static EditorLayout create(int sw, int sh) {
        // The margin is capped at sw-1 so that a tiny screen still leaves w at least 1. A
        // 1280px-wide screen gives w 1040 at x 120.
        int margin = Math.min(24, sw - 1);
        int verticalMargin = Math.min(24, sh - 1);
        int w = Math.max(1, Math.min(1040, sw - margin));
        int h = Math.max(1, Math.min(610, sh - verticalMargin));
        UiRect p = new UiRect((sw - w) / 2, (sh - h) / 2, w, h);
        if (sw < 300 || sh < 240) {
            UiRect dead = new UiRect(p.x(), p.y(), 0, 0);
            return new EditorLayout(p, dead, dead, dead, dead, 22, true, false);
        }
        boolean compact = w < 540;
        int sidebarWidth = compact ? 64 : 132;
        int top = p.y() + (h < 300 ? 36 : 48);
        UiRect sidebar = new UiRect(p.x() + 10, top, sidebarWidth, p.bottom() - top - 10);
        int x = sidebar.right() + 12;
        int contentRight = p.right() - 12;
        int contentW = contentRight - x;
        // Content under 320px gets a 50px footer, and action then stacks two 22px buttons 28px
        // apart instead of placing them side by side.
        int footerHeight = contentW < 320 ? 50 : 26;
        UiRect footer = new UiRect(x, p.bottom() - 12 - footerHeight, contentW, footerHeight);
        int bodyH = Math.max(1, footer.y() - 22 - top);
        boolean stackedPreview = contentW < 460 || h < 350;
        // With contentW 700 the preview is min(230, 374) = 230 and the form is 700-242 = 458. A
        // stacked preview has zero width and the form takes the whole column.
        int previewW = stackedPreview ? 0 : Math.min(230, contentW - 218 - 12 - 96);
        int formW = contentW - (stackedPreview ? 0 : previewW + 12);
        UiRect form = new UiRect(x, top, formW, bodyH);
        UiRect preview = new UiRect(form.right() + (stackedPreview ? 0 : 12), top,
                stackedPreview ? 0 : previewW, bodyH);
        return new EditorLayout(p, sidebar, form, preview, footer, h < 300 ? 22 : 28, compact, true);
    }

    public UiRect nav(int index) {
        return new UiRect(sidebar.x(), sidebar.y() + index * (navHeight + 4), sidebar.width(), navHeight);
    }
    public UiRect action(int index) {
        if (footer.height() > 26) {
            return new UiRect(footer.x(), footer.y() + index * 28, footer.width(), 22);
        }
        int gap = 8;
        int w = (footer.width() - gap) / 2;
        return new UiRect(index == 0 ? footer.x() : footer.x() + w + gap, footer.y(),
                index == 0 ? w : footer.width() - w - gap, 26);
    }
    public int colorExtraHeight() { return colorExtraHeight(true); }
    public int colorExtraHeight(boolean position) {
        // Uses the same 210px wrap threshold as EditorColorLayout, applied to the form width less
        // 28, and the same extra heights.
        boolean wrap = form.width() - 28 < 210;
        if (!position) return wrap ? 32 : 0;
        return wrap ? 220 : 52;
    }
    public int contentHeight() { return contentHeight(true); }
    /**
     * The base height is 423 with a preview and 509 without. With no preview, no wrap and position
     * shown it is 509+52 = 561.
     */
    public int contentHeight(boolean position) { return (preview.width() > 0 ? 423 : 509) + colorExtraHeight(position); }
    public int maxScroll() { return maxScroll(true); }
    public int maxScroll(boolean position) { return Math.max(0, contentHeight(position) - form.height()); }
}
