/*
 * Runs a dropdown that chooses a group filter. toggle builds the options in a fixed order: all
 * groups, with a group, without a group, then each group sorted by name ignoring case. It then
 * sizes and places the popup next to an anchor and opens it. draw, click, scroll and key act only
 * while the popup is open. A PopupSelection holds keyboard focus and hover state, offset is the
 * first visible row, and selected marks the current filter with a check. Choosing an option closes
 * the popup before the callback receives the option id.
 */
package de.sytemex.gui.management;

import de.sytemex.tag.PlayerGroup;
import de.sytemex.tag.TagManager;
import de.sytemex.util.PopupSelection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

public final class GroupFilterMenu {
    /**
     * ALL is the empty id, and label also treats null as all groups.
     */
    public static final String ALL = "";
    public static final String GROUPED = "__grouped__";
    public static final String NONE = "__none__";
    private record Option(String id, String label) {}

    private final List<Option> options = new ArrayList<>();
    private UiRect bounds = new UiRect(0, 0, 0, 0);
    private int offset;
    private int visible;
    private int selected;
    private final PopupSelection selection = new PopupSelection();
    private boolean open;
    private Consumer<String> onSelect;

    public boolean isOpen() { return open; }
    public void close() {
        open = false;
        selection.reset();
    }

    public static class_2561 label(String id) {
        if (id == null || id.isEmpty()) return class_2561.method_43471("customtags.manage.filter_all_groups");
        if (GROUPED.equals(id)) return class_2561.method_43471("customtags.manage.filter_with_group");
        if (NONE.equals(id)) return class_2561.method_43471("customtags.manage.filter_without_group");
        PlayerGroup group = TagManager.getGroup(id);
        // An id that matches no group falls back to the all-groups text.
        return group == null ? class_2561.method_43471("customtags.manage.filter_all_groups")
                : class_2561.method_43470(group.name);
    }

    public void toggle(UiRect anchor, int sw, int sh, String current, class_327 font, Consumer<String> callback) {
        if (open) {
            close();
            return;
        }
        options.clear();
        options.add(new Option(ALL, label(ALL).getString()));
        options.add(new Option(GROUPED, label(GROUPED).getString()));
        options.add(new Option(NONE, label(NONE).getString()));
        List<PlayerGroup> groups = TagManager.getGroups();
        groups.sort(Comparator.comparing(group -> group.name, String.CASE_INSENSITIVE_ORDER));
        groups.forEach(group -> options.add(new Option(group.id, group.name)));
        // Rows are counted for the side of the anchor with more room.
        int above = Math.max(0, anchor.y() - 12);
        int below = Math.max(0, sh - anchor.bottom() - 12);
        int room = Math.max(above, below);
        // Shows at most 8 rows of 22px plus 8px padding, at least 1 row and no more rows than
        // there are options. With 150px of room you get 6 rows and a 140px-high popup.
        visible = Math.min(options.size(), Math.max(1, Math.min(8, (room - 8) / 22)));
        int h = visible * 22 + 8;
        int w = anchor.width();
        // The width fits the widest label plus 28, capped at 260 but never narrower than the
        // anchor. It is then limited to the screen width less 16.
        for (Option option : options) w = Math.max(w, Math.min(260, font.method_1727(option.label) + 28));
        w = Math.min(w, Math.max(1, sw - 16));
        int x = Math.max(8, Math.min(anchor.x(), sw - w - 8));
        // The popup opens above the anchor only when the space below cannot hold it and the space
        // above is larger. It is then kept 8px from the screen edges.
        int y = below < h && below < above ? anchor.y() - h - 4 : anchor.bottom() + 4;
        y = Math.max(8, Math.min(y, sh - h - 8));
        bounds = new UiRect(x, y, w, h);
        selected = 0;
        // If current matches no option, the first option (all) stays selected.
        for (int i = 0; i < options.size(); i++) if (options.get(i).id.equals(current)) selected = i;
        selection.reset();
        // Scrolls so that the selected row is the first visible row where possible: 12 options, 8
        // visible and selected 10 give offset 4.
        offset = Math.max(0, Math.min(selected, options.size() - visible));
        onSelect = callback;
        open = true;
    }

    public void draw(class_332 g, class_327 font, int mx, int my) {
        if (!open) return;
        selection.pointer(mx, my);
        g.method_71048();
        ManagementTheme.popupWindow(g, bounds);
        ManagementTheme.clip(g, bounds.inset(1));
        try {
            for (int row = 0; row < visible; row++) {
                int i = offset + row;
                UiRect r = new UiRect(bounds.x() + 4, bounds.y() + 4 + row * 22, bounds.width() - 8, 22);
                boolean hover = selection.hoverAllowed() && r.contains(mx, my);
                boolean keyboard = i == selection.focused();
                // While any row has keyboard focus only that row is highlighted. Otherwise the
                // hovered row is.
                if (selection.focused() >= 0 ? keyboard : hover) {
                    ManagementTheme.fill(g, r, 0xff223d54);
                }
                ManagementTheme.text(g, font, (i == selected ? "✓ " : "  ") + options.get(i).label,
                        r.x() + 5, r.y() + 6, r.width() - 10,
                        i == selected ? ManagementTheme.BLUE : ManagementTheme.TEXT);
            }
        } finally {
            // Runs in finally so that the clipping begun above is closed even if drawing a row
            // throws.
            g.method_44380();
        }
        if (options.size() > visible) {
            int trackH = bounds.height() - 8;
            // The thumb is proportional and at least 10px. With 12 options and 8 visible the track
            // is 176, the thumb 117, and offset 4 puts it 59px down.
            int thumbH = Math.max(10, trackH * visible / options.size());
            int y = bounds.y() + 4 + (trackH - thumbH) * offset / Math.max(1, options.size() - visible);
            g.method_25294(bounds.right() - 3, y, bounds.right() - 1, y + thumbH, ManagementTheme.BLUE);
        }
    }

    public boolean click(double mx, double my, int button) {
        if (!open) return false;
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && bounds.inset(4).contains(mx, my)) {
            // The row is counted in 22px steps below the 4px top padding; the inset(4) test above
            // already leaves out the padding on every side.
            int row = (int) ((my - bounds.y() - 4.0) / 22.0);
            int index = offset + row;
            if (row >= 0 && row < visible && index < options.size()) {
                String id = options.get(index).id;
                close();
                onSelect.accept(id);
                return true;
            }
        }
        // Any other click dismisses the popup and is consumed.
        close();
        return true;
    }

    public boolean scroll(double amount) {
        if (!open) return false;
        if (!Double.isFinite(amount) || amount == 0.0D) return true;
        // Moves exactly one row per wheel event whatever the amount. It also clears keyboard focus
        // so that hover highlighting takes over again.
        offset = Math.max(0, Math.min(options.size() - visible, offset - (int) Math.signum(amount)));
        selection.clearFocus();
        return true;
    }

    public boolean key(int key) {
        if (!open) return false;
        if (key == GLFW.GLFW_KEY_ESCAPE) close();
        else if (key == GLFW.GLFW_KEY_DOWN || key == GLFW.GLFW_KEY_UP) {
            int focused = selection.move(key == GLFW.GLFW_KEY_DOWN ? 1 : -1,
                    options.size());
            // Keeps the newly focused row inside the visible window by moving offset up or down.
            if (focused < offset) offset = focused;
            if (focused >= offset + visible) offset = focused - visible + 1;
        } else if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            // Pressing Enter with nothing focused selects nothing but is still consumed.
            if (selection.focused() >= 0) {
                String id = options.get(selection.focused()).id;
                close();
                onSelect.accept(id);
            }
        }
        // All keys are consumed while the dropdown is open.
        return true;
    }
}
