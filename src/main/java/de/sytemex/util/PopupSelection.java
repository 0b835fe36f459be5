package de.sytemex.util;

/** Framework-independent selection state so mouse and keyboard hand off without duplicate/phantom focus. */
public final class PopupSelection {
    private int focused = -1;
    private double lastX, lastY;
    private boolean pointerKnown, moved;

    public void reset() { focused = -1; pointerKnown = false; moved = false; }
    public int focused() { return focused; }

    /**
     * Only an actually moved mouse clears keyboard focus and enables hover selection. A stationary cursor cannot
     * steal focus after keyboard movement.
     */
    public void pointer(double x, double y) {
        // The first report only records the position, so a cursor already resting over the popup
        // never takes focus.
        if (pointerKnown && (x != lastX || y != lastY)) { focused = -1; moved = true; }
        lastX = x; lastY = y; pointerKnown = true;
    }
    public boolean hoverAllowed() { return moved; }

    /** One step moves one row; the first keyboard interaction enters at an edge rather than jumping twice. */
    public int move(int direction, int count) {
        // An empty list leaves nothing to focus.
        if (count <= 0) { focused = -1; return -1; }
        // With count 5 and no focus, up enters at 4 and down at 0. After that, steps clamp at the
        // ends: 4 + 1 stays 4.
        focused = focused < 0
                ? (direction < 0 ? count - 1 : 0)
                : Math.max(0, Math.min(count - 1, focused + direction));
        return focused;
    }

    /** Drops keyboard focus without changing whether hover selection is allowed. */
    public void clearFocus() { focused = -1; }
}
