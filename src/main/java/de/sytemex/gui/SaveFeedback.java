/*
 * Maps the save writer's three states to a translated label and a theme color, and shows a failure
 * toast each time saving enters FAILED. tick is meant to be called repeatedly and compares the
 * current state with what the previous call saw.
 */
package de.sytemex.gui;

import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.storage.DataTransfers;
import de.sytemex.storage.DebouncedConfigWriter;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

/** Shared save-status presentation and one failure notification per failure run. */
public final class SaveFeedback {
    private static final class_370.class_9037 FAILURE_TOAST =
            new class_370.class_9037(15_000L);
    /**
     * Holds whether the previous tick saw FAILED; it clears when the state leaves FAILED, so a
     * later failure notifies again. Example: PENDING, FAILED, FAILED, SAVED, FAILED shows toasts
     * on the second and fifth ticks.
     */
    private static boolean failureAnnounced;

    private SaveFeedback() {
    }

    public static class_2561 label(DebouncedConfigWriter.State state) {
        return class_2561.method_43471(switch (state) {
            case SAVED -> "customtags.storage.saved";
            case PENDING -> "customtags.storage.pending";
            case FAILED -> "customtags.storage.failed";
        });
    }

    public static int color(DebouncedConfigWriter.State state) {
        return switch (state) {
            case SAVED -> ManagementTheme.GREEN;
            case PENDING -> ManagementTheme.BLUE;
            case FAILED -> ManagementTheme.RED;
        };
    }

    /**
     * Notifies only on entry into FAILED.
     */
    public static void tick(class_310 client) {
        boolean failed = DataTransfers.saveState() == DebouncedConfigWriter.State.FAILED;
        if (failed && !failureAnnounced) {
            client.method_1566().method_1999(class_370.method_29047(client, FAILURE_TOAST,
                    class_2561.method_43471("customtags.storage.error_title"),
                    label(DebouncedConfigWriter.State.FAILED)));
        }
        failureAnnounced = failed;
    }
}
