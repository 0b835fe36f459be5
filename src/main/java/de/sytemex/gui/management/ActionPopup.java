/*
 * Shows a titled popup list of actions, either beside the cursor or under or over an anchor rect,
 * and takes its drawing, mouse, scroll and key input. Each open method copies the items, resets
 * scroll, selection and help hover, sizes the box to at most nine 22px rows under a 30px heading,
 * and keeps it inside 8px screen margins. Until one of them has run, draw returns at once and the
 * input methods return false. The two dropdown variants grow the box open over 180ms; the other
 * placements appear at full size. Picking a row by click or Enter closes the popup first and then
 * runs that item's action.
 */
package de.sytemex.gui.management;

import de.sytemex.util.HoverDelay;
import de.sytemex.util.PopupSelection;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

public final class ActionPopup {
    /**
     * help is null when ButtonHelp.describe finds nothing for the label; the shorter constructors
     * fill it from the label and set checked to false.
     */
    public record Item(class_2561 label, int color, Runnable action, boolean checked, class_2561 help) {
        public Item(class_2561 label, int color, Runnable action) {
            this(label, color, action, false, ButtonHelp.describe(label));
        }
        public Item(class_2561 label, int color, Runnable action, boolean checked) {
            this(label, color, action, checked, ButtonHelp.describe(label));
        }
        public Item(class_2561 label, int color, Runnable action, class_2561 help) {
            this(label, color, action, false, help);
        }
    }

    private boolean open;
    /**
     * box is the full-size placement set by the open methods; animatedBox derives the drawn rect
     * from it, while the heading and rows are always laid out against box.
     */
    private UiRect box = new UiRect(0, 0, 0, 0);
    private List<Item> items = List.of();
    private class_2561 heading = class_2561.method_43473();
    /**
     * offset is the item index shown in the first row, so the rows show items offset to offset +
     * visible - 1.
     */
    private int offset;
    private int visible;
    private boolean animated;
    /**
     * openDown picks which edge stays fixed while the box grows during the open animation; only
     * the two dropdown methods set it.
     */
    private boolean openDown = true;
    private long openedAtNanos;
    private static final long OPEN_ANIMATION_NS = 180_000_000L;
    private final PopupSelection selection = new PopupSelection();
    private final HoverDelay helpHover = new HoverDelay(650);

    public boolean isOpen() { return open; }

    public void close() {
        open = false;
        animated = false;
        selection.reset();
        helpHover.reset();
    }

    public void open(double mx, double my, int sw, int sh, class_2561 title, List<Item> actions, class_327 font) {
        items = List.copyOf(actions);
        // An empty action list closes the popup, so no draw reads rows that are gone.
        if (items.isEmpty()) { close(); return; }
        heading = title;
        offset = 0;
        selection.reset();
        helpHover.reset();
        // The row count is capped at nine and at what fits in the screen height minus 48, but
        // never drops below one. Example: sh = 240 gives 192 / 22 = 8 rows, so 12 items show 8 at
        // a time.
        visible = Math.max(1, Math.min(items.size(), Math.min(9, (sh - 48) / 22)));
        // The 30px hold the heading and the separator line above the first row.
        int h = 30 + visible * 22;
        int w = 170;
        for (Item item : items) {
            // The label width plus 24 padding can widen the popup from 170 up to 290. The line after
            // the loop caps the width at the screen width minus two 8px margins.
            w = Math.max(w, Math.min(290, font.method_27525(item.label()) + 24));
        }
        w = Math.min(w, Math.max(1, sw - 16));
        // The popup sits 4px right of and below the cursor. If it would cross the right margin it
        // flips to the cursor's left; if it would cross the bottom margin it moves up. Example: sw
        // = 400, mx = 350, w = 170 gives x = 354, and 524 > 392 flips it to x = 176.
        int x = (int) mx + 4;
        int y = (int) my + 4;
        if (x + w > sw - 8) x = (int) mx - w - 4;
        if (y + h > sh - 8) y = sh - h - 8;
        box = new UiRect(Math.max(8, x), Math.max(8, y), w, h);
        animated = false;
        open = true;
    }

    public void openDropdown(UiRect anchor, int sw, int sh, class_2561 title, List<Item> actions, class_327 font) {
        items = List.copyOf(actions);
        if (items.isEmpty()) { close(); return; }
        heading = title;
        offset = 0;
        selection.reset();
        helpHover.reset();
        visible = Math.max(1, Math.min(items.size(), Math.min(9, (sh - 48) / 22)));
        int h = 30 + visible * 22;
        int w = Math.max(anchor.width(), 170);
        for (Item item : items) {
            w = Math.max(w, Math.min(290, font.method_27525(item.label()) + 24));
        }
        w = Math.min(w, Math.max(1, sw - 16));
        // Left-aligned with the anchor, but pulled in so both sides keep their 8px margins.
        int x = Math.max(8, Math.min(anchor.x(), sw - w - 8));
        // belowY overlaps the anchor's bottom edge by one pixel; the upward case overlaps its top
        // edge by one in the same way.
        int belowY = anchor.bottom() - 1;
        // Opens downward when it fits, and also when there is no room above either. Math.max(8, y)
        // then keeps its top on screen.
        openDown = belowY + h <= sh - 8 || anchor.y() < h + 8;
        int y = openDown ? belowY : anchor.y() - h + 1;
        box = new UiRect(x, Math.max(8, y), w, h);
        animated = true;
        openedAtNanos = System.nanoTime();
        open = true;
    }

    /** Like {@link #openDropdown}, but never opens upward; the row count is limited to the space below. */
    public void openDropdownDown(UiRect anchor, int sw, int sh, class_2561 title, List<Item> actions, class_327 font) {
        items = List.copyOf(actions);
        if (items.isEmpty()) { close(); return; }
        heading = title;
        offset = 0;
        selection.reset();
        helpHover.reset();
        int belowY = anchor.bottom() - 1;
        // At least 52px are assumed, which still gives one row: (52 - 30) / 22 = 1. Example: sh =
        // 300 and an anchor bottom of 201 give belowY 200, available 92 and two rows.
        int available = Math.max(52, sh - 8 - belowY);
        int maxRowsBelow = Math.max(1, (available - 30) / 22);
        visible = Math.max(1, Math.min(items.size(), Math.min(9, maxRowsBelow)));
        int h = 30 + visible * 22;
        int w = Math.max(anchor.width(), 170);
        for (Item item : items) {
            w = Math.max(w, Math.min(290, font.method_27525(item.label()) + 24));
        }
        w = Math.min(w, Math.max(1, sw - 16));
        int x = Math.max(8, Math.min(anchor.x(), sw - w - 8));
        openDown = true;
        // If the popup does not fit below, it is shifted up just enough to stay on screen, even
        // over the anchor.
        int y = Math.max(8, Math.min(belowY, sh - h - 8));
        // When the popup fits, belowY is used as it is, without the 8px top clamp of the line
        // above.
        if (belowY + h <= sh - 8) y = belowY;
        box = new UiRect(x, y, w, h);
        animated = true;
        openedAtNanos = System.nanoTime();
        open = true;
    }

    private double openProgress() {
        // Popups that are not animated report full progress, so animatedBox keeps the full height
        // of box.
        if (!animated) return 1;
        double t = (System.nanoTime() - openedAtNanos) / (double) OPEN_ANIMATION_NS;
        if (t >= 1) {
            // Clearing animated once the time is up lets later frames skip the clock read.
            animated = false;
            return 1;
        }
        t = Math.max(0, Math.min(1, t));
        // Ease-out cubic. Example: at 90ms, t = 0.5 gives 1 - 0.125 = 0.875 of the height.
        return 1 - Math.pow(1 - t, 3);
    }

    private UiRect animatedBox() {
        double p = openProgress();
        // The height grows from at least 2px. A downward popup keeps its top edge fixed and an
        // upward one keeps its bottom edge fixed, so both grow away from the anchor.
        int h = Math.max(2, (int) Math.round(box.height() * p));
        int y = openDown ? box.y() : box.bottom() - h;
        return new UiRect(box.x(), y, box.width(), h);
    }

    /** Show this menu under anchor, right-aligned to it, when it fits; otherwise above the anchor. */
    public void openBelow(UiRect anchor, int sw, int sh, class_2561 title, List<Item> actions, class_327 font) {
        // open() does the item copy, sizing and resets; its cursor-based position is then
        // replaced, and the popup is not animated.
        open(anchor.x(), anchor.bottom(), sw, sh, title, actions, font);
        int x = Math.max(8, Math.min(anchor.right() - box.width(), sw - box.width() - 8));
        int y = anchor.bottom() + 4;
        if (y + box.height() > sh - 8) y = anchor.y() - box.height() - 4;
        box = new UiRect(x, Math.max(8, y), box.width(), box.height());
    }

    public void draw(class_332 g, class_327 f, int mx, int my) {
        if (!open) return;
        // The pointer goes to the selection each frame before the focus and hover checks below
        // read it.
        selection.pointer(mx, my);
        UiRect visibleBox = animatedBox();
        g.method_71048();
        ManagementTheme.popupWindow(g, visibleBox);
        // The heading and rows are drawn at their full-size positions and only clipped to the
        // growing box, so the animation reveals the content rather than squeezing it.
        ManagementTheme.clip(g, visibleBox.inset(1));
        try {
            ManagementTheme.text(g, f, heading, box.x() + 10, box.y() + 8, box.width() - 20, ManagementTheme.MUTED);
            g.method_25294(box.x() + 6, box.y() + 24, box.right() - 6, box.y() + 25, ManagementTheme.BORDER);
            for (int row = 0; row < visible; row++) {
                UiRect r = row(row);
                int idx = offset + row;
                // Keyboard focus wins: while an item is focused, only that item is highlighted;
                // otherwise the row under the mouse is highlighted, if hover is allowed.
                if (selection.focused() >= 0 ? idx == selection.focused()
                        : selection.hoverAllowed() && r.contains(mx, my)) {
                    ManagementTheme.card(g, r, 0xFF20394D, ManagementTheme.BLUE);
                }
                Item item = items.get(idx);
                int itemColor = item.checked() ? ManagementTheme.BLUE : item.color();
                // Unchecked labels get two spaces in front so they line up with checked ones.
                ManagementTheme.text(g, f, (item.checked() ? class_2561.method_43470("✓ ") : class_2561.method_43470("  ")).method_10852(item.label()),
                        r.x() + 6, r.y() + 6, r.width() - 12, itemColor);
            }
        } finally {
            // This sits in finally so method_44380 still runs if drawing a row throws.
            g.method_44380();
        }
        int hovered = -1;
        // Help is looked up only for a mouse hover, not for keyboard focus, and the row index is
        // part of the key given to helpHover along with the help text.
        if (visibleBox.contains(mx, my) && selection.hoverAllowed() && selection.focused() < 0) {
            for (int i = 0; i < visible; i++) {
                if (row(i).contains(mx, my)) hovered = offset + i;
            }
        }
        class_2561 help = hovered < 0 ? null : items.get(hovered).help();
        if (helpHover.ready(help == null ? "" : hovered + ":" + help.getString())) {
            ManagementTheme.tooltip(g, f, help.getString(), mx, my, g.method_51421(), g.method_51443());
        }
    }

    /**
     * Row i counts from the scroll offset. Rows start at 27, just under the separator at 24, and
     * are 22px tall with 5px side insets.
     */
    private UiRect row(int i) { return new UiRect(box.x() + 5, box.y() + 27 + i * 22, box.width() - 10, 22); }

    public boolean click(double x, double y, int button) {
        if (!open) return false;
        UiRect visibleBox = animatedBox();
        // Hit tests use the animated box, so clicks on rows that are not yet revealed do not
        // count.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && visibleBox.contains(x, y)) {
            for (int i = 0; i < visible; i++) {
                if (row(i).contains(x, y)) {
                    Runnable action = items.get(offset + i).action();
                    // Closing before the action runs lets the action open this popup again without
                    // it being closed straight after.
                    close();
                    action.run();
                    return true;
                }
            }
        }
        // A left click inside the box but off the rows leaves the popup open; a click outside or
        // any right click closes it. Every click is consumed while the popup is open.
        if (!visibleBox.contains(x, y) || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) close();
        return true;
    }

    public boolean scroll(double amount) {
        if (!open) return false;
        if (Double.isFinite(amount) && amount != 0) {
            // Each event moves one row whatever its size, and a positive amount scrolls up.
            // Example: 12 items with 9 visible keep offset between 0 and 3.
            offset = Math.max(0, Math.min(items.size() - visible, offset - (int) Math.signum(amount)));
            selection.clearFocus();
        }
        return true;
    }

    public boolean key(int key) {
        if (!open) return false;
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            close();
        } else if (key == GLFW.GLFW_KEY_DOWN || key == GLFW.GLFW_KEY_UP) {
            int chosen = selection.move(key == GLFW.GLFW_KEY_DOWN ? 1 : -1, items.size());
            // Moves the offset just enough to keep the chosen item in view. Example: 9 visible,
            // offset 0 and chosen 9 give offset 1.
            if (chosen < offset) offset = chosen;
            if (chosen >= offset + visible) offset = chosen - visible + 1;
        } else if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter does nothing when no item is focused; when one is, its action runs after close
            // for the same reason as in click.
            if (selection.focused() >= 0) {
                Runnable action = items.get(selection.focused()).action();
                close();
                action.run();
            }
        }
        // Every key is consumed while the popup is open.
        return true;
    }
}
