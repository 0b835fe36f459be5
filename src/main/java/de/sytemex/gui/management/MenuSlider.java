/*
 * A horizontal slider widget holding a value in [min, max] snapped to step, with a label showing
 * that value. Clicks and drags map the pointer's x position onto the range, and Left and Right
 * arrow keys move one step while focused. Each change snaps, clamps, refreshes the label and
 * reports the new value to onChange. Rendering draws a card with the label at the top and, along
 * the bottom, a track with a filled part and a handle.
 */
package de.sytemex.gui.management;

import java.time.Duration;
import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;
import net.minecraft.class_7919;

import org.lwjgl.glfw.GLFW;

public final class MenuSlider extends class_339 {
    private double value;
    private final double min;
    private final double max;
    private final double step;
    private final DoubleConsumer onChange;
    private boolean dragging;
    private int accent = ManagementTheme.BLUE;
    /**
     * When null, the label uses the default one-decimal "×" text.
     */
    private DoubleFunction<class_2561> formatter;

    public MenuSlider(UiRect rect, double current, double min, double max, double step, DoubleConsumer onChange) {
        super(rect.x(), rect.y(), rect.width(), rect.height(), class_2561.method_43473());
        this.min = min; this.max = max; this.step = step; this.onChange = onChange;
        // The initial value is clamped but not snapped, and onChange is not called for it.
        this.value = Math.max(min, Math.min(max, current));
        updateLabel();
    }

    /**
     * Setting a formatter relabels the current value at once.
     */
    public MenuSlider format(DoubleFunction<class_2561> formatter) { this.formatter = formatter; updateLabel(); return this; }
    public MenuSlider hint(class_2561 value) { method_47400(class_7919.method_47407(value)); method_47402(Duration.ofMillis(650)); return this; }
    public MenuSlider accent(int value) { this.accent = value; return this; }
    public double currentValue() { return value; }

    private void updateLabel() {
        // Default label example: 2.0 becomes "2.0 ×". Locale.ROOT keeps a decimal point whatever
        // the user's locale.
        method_25355(formatter == null
                ? class_2561.method_43470(String.format(Locale.ROOT, "%.1f ×", value))
                : formatter.apply(value));
    }

    private void change(double next) {
        // The value snaps to the nearest multiple of step counted from zero, then clamps. With
        // step 0.25, an input of 1.1 gives round(4.4) = 4, so 1.0. onChange fires even when the
        // value is unchanged.
        value = Math.max(min, Math.min(max, Math.round(next / step) * step));
        updateLabel();
        onChange.accept(value);
    }

    private void pointer(double mouseX) {
        // The pointer track is the width minus 7 pixels on each side, at least 1. For x 0 and
        // width 114, a mouse x of 57 gives (57 - 7) / 100 = 0.5, the middle of the range.
        // Positions past either end are clamped by change.
        int trackWidth = Math.max(1, method_25368() - 14);
        change(min + ((mouseX - method_46426() - 7) / trackWidth) * (max - min));
    }

    @Override
    public void method_25348(class_11909 click, boolean doubleClick) {
        // Only a left click with field_22763 set starts a drag, and it jumps straight to the
        // clicked position.
        if (field_22763 && click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT) { dragging = true; pointer(click.comp_4798()); }
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (dragging && field_22763) { pointer(click.comp_4798()); return true; }
        return false;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Returns true only for a release that ends a drag this slider started.
        boolean wasDragging = dragging; dragging = false; return wasDragging;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (method_25370() && field_22763 && (input.comp_4795() == GLFW.GLFW_KEY_RIGHT || input.comp_4795() == GLFW.GLFW_KEY_LEFT)) {
            // Each key press moves exactly one step and then goes through the same snapping and
            // clamping as pointer input.
            change(value + (input.comp_4795() == GLFW.GLFW_KEY_RIGHT ? step : -step));
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        UiRect rect = new UiRect(method_46426(), method_46427(), method_25368(), method_25364());
        ManagementTheme.card(context, rect, ManagementTheme.CARD,
                dragging || method_25370() ? accent : ManagementTheme.BORDER);
        int trackY = rect.bottom() - 7;
        int left = rect.x() + 8;
        int right = rect.right() - 8;
        // The knob x is proportional to (value - min) / (max - min) across a drawn track set 8
        // pixels in from each side. The accent bar fills from the left up to it.
        int knob = left + (int) ((right - left) * (value - min) / (max - min));
        ManagementTheme.rounded(context, new UiRect(left, trackY, Math.max(0, right - left), 3), ManagementTheme.BORDER);
        ManagementTheme.rounded(context, new UiRect(left, trackY, Math.max(0, knob - left), 3), accent);
        // The 9 by 9 handle is centred on the knob and straddles the 3-pixel track. It glows while
        // dragging or focused.
        UiRect handle = new UiRect(knob - 4, trackY - 3, 9, 9);
        if (dragging || method_25370()) ManagementTheme.glow(context, handle, accent, 3);
        ManagementTheme.card(context, handle, accent, 0xFFE9DDFF);
        class_327 font = class_310.method_1551().field_1772;
        ManagementTheme.text(context, font,
                method_25369(), rect.x() + 8, rect.y() + 3, rect.width() - 16, ManagementTheme.TEXT);
    }

    @Override
    protected void method_47399(class_6382 builder) {
        method_37021(builder);
    }
}
