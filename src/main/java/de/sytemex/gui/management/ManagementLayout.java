/*
 * Computes every rectangle of a management screen from the screen size in one pass. create()
 * places the panel, then stacks tabs, a toolbar row, a section line, a body split into a list and
 * an optional details column, a status line and a footer, each below the last. The other methods
 * derive row, scrolling, footer-button, tab and sidebar geometry from the stored rects and
 * rowHeight, so one instance answers all hit tests and placement for a given screen size.
 */
package de.sytemex.gui.management;

/** Viewport-clamped workbench geometry; the panel keeps a margin on both axes and is capped at 1040x610. */
public record ManagementLayout(UiRect panel, UiRect search, UiRect filter, UiRect list, UiRect details, UiRect footer,
                               int tabsY, int tabHeight, int sectionY, int statusY, int rowHeight, boolean supported) {
    public static ManagementLayout create(int screenWidth, int screenHeight, boolean wantDetails) {
        // Sizes below 1 count as 1. The 24px margin (12 per side) never exceeds size-1, so w and h
        // stay at least 1; at 1920x1080 the panel is 1040x610 at (440, 235).
        int sw = Math.max(1, screenWidth), sh = Math.max(1, screenHeight);
        int w = Math.max(1, Math.min(1040, sw - Math.min(24, sw - 1)));
        int h = Math.max(1, Math.min(610, sh - Math.min(24, sh - 1)));
        UiRect panel = new UiRect((sw - w) / 2, (sh - h) / 2, w, h);
        // Screens under 300x240 yield supported=false, zero-size rects at the panel origin and
        // zero visible rows, and nothing below this point runs.
        if (sw < 300 || sh < 240) {
            UiRect empty = new UiRect(panel.x(), panel.y(), 0, 0);
            return new ManagementLayout(panel, empty, empty, empty, empty, empty, panel.y(), 0,
                    panel.y(), panel.y(), 28, false);
        }

        // A sidebar needs a 780x360 panel, which with the margin means a screen at least 804 wide;
        // content then starts 154px in (10 + 132 + 12), the offset sidebar() tests for.
        boolean hasSidebar = w >= 780 && h >= 360;
        int x = hasSidebar ? panel.x() + 10 + 132 + 12 : panel.x() + 12;
        int inner = panel.right() - 12 - x;

        boolean compact = h < 330;
        int tabsY = panel.y() + (compact ? 30 : 42);
        int tabHeight = compact ? 18 : 22;
        int toolbarY = tabsY + tabHeight + (compact ? 6 : 10);
        UiRect search, filter;
        // The filter takes a third of the inner width, clamped to 108..186; a 1040px panel with a
        // sidebar has inner 874, giving a 186px filter and a 680px search field.
        int filterWidth = Math.min(186, Math.max(108, inner / 3));
        search = new UiRect(x, toolbarY, inner - filterWidth - 8, 22);
        filter = new UiRect(search.right() + 8, toolbarY, filterWidth, 22);
        int sectionY = toolbarY + 30;
        int bodyTop = sectionY + (compact ? 13 : 16);
        // Narrow footers are 50px tall so button() can stack two 22px rows 28px apart.
        int footerHeight = inner < 420 ? 50 : 22;
        UiRect footer = new UiRect(x, panel.bottom() - 12 - footerHeight, inner, footerHeight);
        // Status text sits 17px above the footer and the body ends 6px above the status line;
        // bodyHeight is floored at 0 on short panels.
        int statusY = footer.y() - 17, bodyHeight = Math.max(0, statusY - 6 - bodyTop);
        // Without room or a request, details is a zero-width rect at the list's right edge and the
        // list takes the full inner width.
        boolean hasDetails = wantDetails && inner >= 530 && h >= 320;
        int detailWidth = hasDetails ? 196 : 0;
        int listWidth = inner - (hasDetails ? detailWidth + 12 : 0);
        UiRect list = new UiRect(x, bodyTop, listWidth, bodyHeight);
        UiRect details = new UiRect(hasDetails ? list.right() + 12 : list.right(), bodyTop, detailWidth, bodyHeight);
        return new ManagementLayout(panel, search, filter, list, details, footer, tabsY, tabHeight,
                sectionY, statusY, compact ? 28 : 32, true);
    }

    /**
     * The sidebar is inferred from the content offset (154 with a sidebar, 12 without, 0 when
     * unsupported). It repeats the top offset used in EditorLayout.create, so keep both in sync.
     */
    public UiRect sidebar() { return search.x() - panel.x() <= 100 ? new UiRect(panel.x(), panel.y(), 0, 0)
            : new UiRect(panel.x() + 10, panel.y() + (panel.height() < 300 ? 36 : 48), 132,
            panel.bottom() - (panel.y() + (panel.height() < 300 ? 36 : 48)) - 10); }

    /**
     * Rows start 2px inside the list, so 4px of height is reserved for that inset; rows() also
     * leaves 13px at the right edge outside every row.
     */
    public int visibleRows() { return Math.max(0, (list.height() - 4) / rowHeight); }
    public UiRect rows() { return new UiRect(list.x() + 2, list.y() + 2, Math.max(0, list.width() - 13),
            visibleRows() * rowHeight); }
    public UiRect row(int visibleIndex) { UiRect rows = rows(); return new UiRect(rows.x(), rows.y() + visibleIndex * rowHeight, rows.width(), rowHeight); }
    /**
     * Returns the absolute item index under the point, treating a negative offset as 0, or -1 when
     * the point is outside the rows area or the index reaches count.
     */
    public int indexAt(double mx, double my, int offset, int count) {
        var rows = rows(); if (!rows.contains(mx, my)) return -1;
        int index = Math.max(0, offset) + (int) ((my - rows.y()) / rowHeight);
        return index >= 0 && index < count ? index : -1;
    }
    /**
     * At least one visible row is assumed, so with none visible the offset can still reach
     * count-1; 10 items and 4 visible rows give a maximum offset of 6.
     */
    public int maxOffset(int count) { return Math.max(0, count - Math.max(1, visibleRows())); }
    public int clampOffset(int offset, int count) { return Math.max(0, Math.min(offset, maxOffset(count))); }
    public UiRect button(int index) { return button(index, 4); }
    /**
     * A 50px footer wraps into at most two columns with the second row 28px lower; a 22px footer
     * keeps every button in one row. The last column absorbs the division remainder: a 400px
     * footer with four buttons gives 197px cells at x and x+203. With three buttons in two columns
     * the third spans the whole second row.
     */
    public UiRect button(int index, int count) {
        if (count < 1 || count > 4 || index < 0 || index >= count) throw new IllegalArgumentException("Invalid footer action");
        int columns = footer.height() > 22 ? Math.min(2, count) : count, gap = 6;
        int col = index % columns, cell = (footer.width() - gap * (columns - 1)) / columns;
        int bx = footer.x() + col * (cell + gap), bw = col == columns - 1 ? footer.right() - bx : cell;
        if (count == 3 && columns == 2 && index == 2) { bx = footer.x(); bw = footer.width(); }
        return new UiRect(bx, footer.y() + index / columns * 28, bw, 22);
    }
    public UiRect tab(int index) { return tab(index, 2); }
    /**
     * Tabs take the footer's x and width so they align with the content column, each at most 140px
     * wide with 6px gaps.
     */
    public UiRect tab(int index, int count) {
        if (count < 1 || index < 0 || index >= count) throw new IllegalArgumentException("Invalid tab");
        int w = Math.max(1, Math.min(140, (footer.width() - 6 * (count - 1)) / count));
        return new UiRect(footer.x() + index * (w + 6), tabsY, w, tabHeight);
    }
}
