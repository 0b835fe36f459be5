/*
 * Stacks count equal buttons in a strip. The gap is what remains after 18-pixel buttons, shared
 * between them and capped at 4; the height then divides the rest, capped at 28. E.g. height 100
 * and 4 items: gap min(4, 28 / 3) = 4, usable 88, height 22.
 */
package de.sytemex.gui.management;

/** Equal-height sidebar buttons with gaps of at most four pixels. */
public record SidebarLayout(UiRect bounds, int count, int buttonHeight, int gap) {
    public static SidebarLayout create(UiRect bounds, int count) {
        if (count < 1) return new SidebarLayout(bounds, 0, 0, 0);
        int gap = count == 1 ? 0 : Math.min(4, Math.max(0, (bounds.height() - count * 18) / (count - 1)));
        int usable = bounds.height() - gap * (count - 1);
        int height = Math.min(28, Math.max(0, usable / count));
        return new SidebarLayout(bounds, count, height, gap);
    }

    /**
     * E.g. 5 items in 80 pixels give 16-pixel buttons, so the sidebar is hidden.
     */
    public boolean visible() { return count > 0 && bounds.width() >= 18 && buttonHeight >= 18; }
    public boolean compact() { return bounds.width() < 80; }

    public UiRect button(int index) {
        if (index < 0 || index >= count) throw new IllegalArgumentException("Invalid sidebar item");
        return new UiRect(bounds.x(), bounds.y() + index * (buttonHeight + gap),
                bounds.width(), buttonHeight);
    }
}
