/*
 * Draws the given name as a tooltip at the mouse through ManagementTheme.tooltip, and draws
 * nothing for a null or blank name.
 */
package de.sytemex.gui.management;

import net.minecraft.class_327;
import net.minecraft.class_332;

public final class CountryTooltip {
    private CountryTooltip() {}

    public static void queue(class_332 graphics, class_327 font, String name, int mouseX, int mouseY,
                             int screenWidth, int screenHeight) {
        if (name == null || name.isBlank()) return;
        ManagementTheme.tooltip(graphics, font, name, mouseX, mouseY, screenWidth, screenHeight);
    }
}
