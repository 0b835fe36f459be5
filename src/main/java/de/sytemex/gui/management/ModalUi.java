package de.sytemex.gui.management;

import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_437;

/** Suspends background widgets without executing their action callbacks. */
public final class ModalUi {
    private ModalUi() {}

    /**
     * Runs for both blocking and unblocking. Other widgets only lose focus; only MenuButton
     * actions and tooltips are suspended.
     */
    public static void update(class_437 screen, boolean blocked) {
        // Clear screen focus so no background widget keeps keyboard focus.
        if (blocked) screen.method_25395(null);
        for (class_364 element : screen.method_25396()) {
            if (!(element instanceof class_339 widget)) continue;
            if (blocked) {
                widget.method_25365(false);
            }
            if (widget instanceof MenuButton menuButton) {
                // Also blocks or restores the button's action and tooltip.
                menuButton.suspendInteraction(blocked);
            }
        }
    }
}
