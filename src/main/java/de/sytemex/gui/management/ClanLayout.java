/*
 * Computes every rect of the clan page from the editor layout, in content coordinates without
 * scroll, along with the total content height, and maps them onto a scroll offset. create stacks
 * the toggle, the sort and view controls, the status line, the list and the colour editor. When
 * the content width is under 300, each side-by-side pair is stacked instead. at, reveal and
 * maxScroll keep the scroll between 0 and contentHeight minus the viewport height.
 */
package de.sytemex.gui.management;

/** Layout of the clan page, scrolled inside the editor's form area. */
public record ClanLayout(UiRect viewport, UiRect toggle, UiRect sort, UiRect view,
                         UiRect status, UiRect list, UiRect editor, UiRect name, UiRect color,
                         UiRect pickerButton, UiRect reset, UiRect apply, UiRect notice,
                         int contentHeight, boolean narrow) {
    public static ClanLayout create(EditorLayout layout, boolean editing) {
        UiRect panel = layout.panel();
        // The viewport runs from the form's top-left corner to 12px inside the panel's right and
        // bottom edges.
        UiRect viewport = new UiRect(layout.form().x(), layout.form().y(),
                panel.right() - 12 - layout.form().x(), panel.bottom() - 12 - layout.form().y());
        int x = viewport.x() + 10;
        int y = viewport.y();
        int w = viewport.width() - 28;
        boolean narrow = w < 300;
        UiRect toggle = new UiRect(x, y + 72, w, 28);
        int sortWidth = narrow ? w : (w - 6) / 2;
        UiRect sort = new UiRect(x, y + 108, sortWidth, 24);
        UiRect view = narrow ? new UiRect(x, sort.bottom() + 6, w, 24)
                : new UiRect(sort.right() + 6, sort.y(), w - sortWidth - 6, 24);
        UiRect status = new UiRect(x, view.bottom() + 8, w, 18);
        int editorHeight = narrow ? 220 : 172;
        int listTop = status.bottom() + 10;
        // The list fills the viewport down to the editor, or down to the bottom when not editing,
        // but is never under 126px; past that the content overflows and scrolls. Example: viewport
        // bottom 400 and listTop 200 give 188 when not editing, while a wide editor takes 180 more
        // and leaves 8, which rises to 126.
        int listHeight = Math.max(126, viewport.bottom() - listTop - 12 - (editing ? editorHeight + 8 : 0));
        UiRect list = new UiRect(x, listTop, w, listHeight);
        UiRect editor = new UiRect(x, list.bottom() + 8, w, editorHeight);
        int innerX = x + 10;
        int innerW = w - 20;
        UiRect name = new UiRect(innerX, editor.y() + 42, innerW, 24);
        int colorWidth = narrow ? innerW : Math.max(80, innerW - 116);
        UiRect color = new UiRect(innerX, name.bottom() + 8, colorWidth, 24);
        UiRect picker = narrow ? new UiRect(innerX, color.bottom() + 6, innerW, 24)
                : new UiRect(color.right() + 8, color.y(), innerW - colorWidth - 8, 24);
        UiRect notice = new UiRect(innerX, Math.max(color.bottom(), picker.bottom()) + 6, innerW, 12);
        int actionY = notice.bottom() + 8;
        int resetWidth = narrow ? innerW : (innerW - 6) / 2;
        UiRect reset = new UiRect(innerX, actionY, resetWidth, 24);
        UiRect apply = narrow ? new UiRect(innerX, reset.bottom() + 6, innerW, 24)
                : new UiRect(reset.right() + 6, actionY, innerW - resetWidth - 6, 24);
        // The content height counts the editor only while editing, plus a 12px bottom margin.
        // Example: a list bottom of 400 with y = 100 gives 312.
        int bottom = editing ? editor.bottom() : list.bottom();
        return new ClanLayout(viewport, toggle, sort, view, status, list, editor, name, color,
                picker, reset, apply, notice, bottom - y + 12, narrow);
    }

    public int maxScroll() { return Math.max(0, contentHeight - viewport.height()); }
    public int clampScroll(int scroll) { return Math.max(0, Math.min(maxScroll(), scroll)); }

    public UiRect at(UiRect rect, int scroll) {
        return new UiRect(rect.x(), rect.y() - clampScroll(scroll), rect.width(), rect.height());
    }

    /**
     * Returns a scroll value that brings rect, given in content coordinates, into the viewport
     * with 6px margins, or the clamped current scroll if it already fits.
     */
    public int reveal(UiRect rect, int scroll) {
        int current = clampScroll(scroll);
        // A rect too tall to fit, or one above the top margin, is aligned to the top; one below
        // the bottom margin is aligned to the bottom.
        if (rect.height() > viewport.height() - 12
                || rect.y() - current < viewport.y() + 6) {
            return clampScroll(rect.y() - viewport.y() - 6);
        }
        if (rect.bottom() - current > viewport.bottom() - 6) {
            return clampScroll(rect.bottom() - viewport.bottom() + 6);
        }
        return current;
    }

    /**
     * A fixed 110x92 box that sits 6px above the anchor, moves 6px below it when the top would
     * fall under 4, and is then clamped to 4px screen margins.
     */
    public static UiRect pickerPopup(UiRect anchor, int screenWidth, int screenHeight) {
        int w = 110;
        int h = 92;
        int x = Math.max(4, Math.min(screenWidth - w - 4, anchor.x()));
        int y = anchor.y() - h - 6;
        if (y < 4) y = anchor.bottom() + 6;
        y = Math.max(4, Math.min(screenHeight - h - 4, y));
        return new UiRect(x, y, w, h);
    }
}
