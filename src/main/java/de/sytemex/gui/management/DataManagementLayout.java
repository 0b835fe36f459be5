/*
 * Builds the scrollable geometry of the data-management page inside the editor frame. create takes
 * an EditorLayout and splits its form into a body, a notice strip and a status strip. It then
 * stacks fixed vertical offsets for each section, and row and pair turn those logical offsets into
 * rectangles inside the body. maxScroll, clamp, at and reveal use contentHeight and body together
 * to turn logical rects into on-screen rects for a scroll value.
 */
package de.sytemex.gui.management;

/** Scrollable workflow/notice/status geometry inside the standard editor frame. */
public record DataManagementLayout(
        EditorLayout editor,
        UiRect body,
        UiRect notice,
        UiRect status,
        boolean stacked,
        int pairHeight,
        int exportY,
        int importY,
        int pathY,
        int importButtonsY,
        int backupsY,
        int backupButtonY,
        int restoreButtonsY,
        int retryY,
        int contentHeight) {
    public static DataManagementLayout create(int sw, int sh) {
        EditorLayout editor = EditorLayout.create(sw, sh);
        if (!editor.supported()) {
            // An unsupported editor has a zero-size form, so body, notice and status all get that
            // rect, every offset and contentHeight are 0, and maxScroll is 0.
            return new DataManagementLayout(editor, editor.form(), editor.form(), editor.form(), true,
                    60, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        UiRect body = new UiRect(editor.form().x(), editor.form().y(), editor.footer().width(),
                Math.max(1, editor.footer().y() - 42 - editor.form().y()));
        UiRect notice = new UiRect(body.x(), editor.footer().y() - 36, body.width(), 14);
        UiRect status = new UiRect(body.x(), editor.footer().y() - 19, body.width(), 14);
        // Below 350px each pair takes two rows, so pairHeight becomes 60 and each of the three
        // pairs pushes later offsets down 30px more, giving contentHeight 398 instead of 308.
        boolean stacked = body.width() < 350;
        int pairHeight = stacked ? 60 : 30;
        int exportY = 54;
        // With pairHeight = 30 the offsets are 54, 96, 114, 144, 186, 204, 234 and 276, giving
        // contentHeight 308.
        int importY = exportY + pairHeight + 12;
        int pathY = importY + 18;
        int importButtonsY = pathY + 30;
        int backupsY = importButtonsY + pairHeight + 12;
        int backupButtonY = backupsY + 18;
        int restoreButtonsY = backupButtonY + 30;
        int retryY = restoreButtonsY + pairHeight + 12;
        return new DataManagementLayout(editor, body, notice, status, stacked, pairHeight,
                exportY, importY, pathY, importButtonsY, backupsY, backupButtonY, restoreButtonsY,
                retryY, retryY + 32);
    }

    public UiRect row(int y) {
        // Each row is 24px high and sits 8px in from the body's left edge. It is 24px narrower
        // than the body, never under 1, and y counts from the body top.
        return new UiRect(body.x() + 8, body.y() + y, Math.max(1, body.width() - 24), 24);
    }
    public UiRect pair(int y, int index) {
        UiRect r = row(y);
        // Stacked pairs put index 1 30px under index 0 at full width. Side by side, a 6px gap
        // separates the halves and the second half takes any odd pixel: a 301px row gives 147 and
        // 148.
        if (stacked) return new UiRect(r.x(), r.y() + index * 30, r.width(), r.height());
        int half = (r.width() - 6) / 2;
        return new UiRect(index == 0 ? r.x() : r.x() + half + 6, r.y(),
                index == 0 ? half : r.width() - half - 6, r.height());
    }

    public int maxScroll() { return Math.max(0, contentHeight - body.height()); }
    public int clamp(int value) { return Math.max(0, Math.min(maxScroll(), value)); }
    public UiRect at(UiRect logical, int scroll) {
        return new UiRect(logical.x(), logical.y() - clamp(scroll), logical.width(), logical.height());
    }
    /**
     * Shifts the scroll just enough to keep the rect 2px inside the body. With the body spanning
     * 100 to 300 and a rect at logical 350-374 at scroll 0, s becomes 374-300+2 = 76, before
     * clamping. The top edge is tested first.
     */
    public int reveal(UiRect logical, int scroll) {
        int s = clamp(scroll);
        UiRect r = at(logical, s);
        if (r.y() < body.y() + 2) s = s + r.y() - body.y() - 2;
        else if (r.bottom() > body.bottom() - 2) s = s + r.bottom() - body.bottom() + 2;
        return clamp(s);
    }
}
