/*
 * Holds the scroll offset of a list and the state of a scrollbar thumb drag. Every call receives
 * the current layout and row count instead of storing them, so callers must pass the same values
 * they render with. click either starts a drag or jumps the thumb, drag follows the pointer until
 * release, scroll steps one row, and draw paints the track and thumb.
 */
package de.sytemex.gui.management;

import de.sytemex.gui.ScrollbarLayout;

import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

/** Scrollbar state for the management list. */
public final class MenuListScroll {
    /**
     * Public and read directly by callers; clamp re-fits it after the row count or layout changes.
     */
    public int offset;
    private boolean dragging;
    /**
     * Distance from the thumb top to the pointer at grab time. It is kept so the thumb does not
     * jump under the cursor while dragging.
     */
    private double grab;

    public void clamp(ManagementLayout layout, int count) { offset = layout.clampOffset(offset, count); }
    public void release() { dragging = false; }

    private ScrollbarLayout track(ManagementLayout layout, int count) {
        UiRect rows = layout.rows();
        // The track is 5 pixels wide and sits 8 pixels inside the list's right edge, spanning the
        // rows area. Height and visible rows are floored at 1.
        return ScrollbarLayout.forList(layout.list().right() - 8, rows.y(), 5,
                Math.max(1, rows.height()), Math.max(1, layout.visibleRows()), count, offset);
    }

    public boolean click(double mouseX, double mouseY, int button, ManagementLayout layout, int count) {
        // Only left clicks count, and only when the rows overflow the visible area.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT || count <= layout.visibleRows()) return false;
        ScrollbarLayout track = track(layout, count);
        if (!track.contains(mouseX, mouseY)) return false;
        if (track.thumbContains(mouseY)) {
            dragging = true;
            grab = mouseY - track.thumbY();
        } else {
            // A click on the track outside the thumb moves the thumb so its centre lands on the
            // pointer.
            offset = track.offsetForThumbTop(mouseY - track.thumbHeight() / 2.0);
        }
        return true;
    }

    public boolean drag(double mouseY, ManagementLayout layout, int count) {
        if (!dragging) return false;
        offset = track(layout, count).offsetForThumbTop(mouseY - grab);
        return true;
    }

    public boolean scroll(double mouseX, double mouseY, double amount, ManagementLayout layout, int count) {
        if (!layout.list().contains(mouseX, mouseY)) return false;
        // Any wheel event over the list is consumed, but zero, NaN or infinite amounts leave the
        // offset alone. Otherwise the offset moves exactly one row, and a positive amount moves
        // toward the start.
        if (Double.isFinite(amount) && amount != 0.0) {
            offset = layout.clampOffset(offset - (int) Math.signum(amount), count);
        }
        return true;
    }

    public void draw(class_332 context, ManagementLayout layout, int count) {
        // Nothing is drawn when the rows fit or no row is visible.
        if (count <= layout.visibleRows() || layout.visibleRows() == 0) return;
        ScrollbarLayout track = track(layout, count);
        context.method_25294(track.x(), track.y(), track.x() + track.width(), track.y() + track.height(), 0xFF1C2C3E);
        context.method_25294(track.x(), track.thumbY(), track.x() + track.width(),
                track.thumbY() + track.thumbHeight(), 0xFF607F9B);
    }
}
