// Stand-in for the game's widget base class: bounds, message, flags, focus, render and input.
package net.minecraft;

import java.time.Duration;

public abstract class class_339 implements class_364 {
    private int x;
    private int y;
    private int width;
    private int height;
    private class_2561 message;
    private boolean focused;
    private class_7919 tooltip;
    public boolean field_22763 = true;
    public boolean field_22764 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public int method_25368() { return width; }
    public int method_25364() { return height; }
    public void method_46421(int x) { this.x = x; }
    public void method_46419(int y) { this.y = y; }
    public void method_25358(int width) { this.width = width; }
    public void method_53533(int height) { this.height = height; }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    /**
     * The delay is ignored, so the tooltip is deferred on the first frame the mouse is over the
     * widget, where the game waits for this delay to pass.
     */
    public void method_47402(Duration delay) {
    }

    public void method_25354(class_310.SoundManager sounds) {
    }

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        method_48579(g, mouseX, mouseY, delta);
        if (tooltip != null && isMouseOver(mouseX, mouseY)) g.deferTooltip(tooltip.text(), mouseX, mouseY);
    }

    protected abstract void method_48579(class_332 g, int mouseX, int mouseY, float delta);

    protected abstract void method_47399(class_6382 output);

    protected void method_37021(class_6382 output) {
    }

    @Override
    public boolean isMouseOver(double mx, double my) {
        return field_22764 && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (!field_22763 || !field_22764 || click.method_74245() != 0 || !isMouseOver(click.comp_4798(), click.comp_4799())) {
            return false;
        }
        // No click sound is played here; the game's widget plays its press sound on such a click.
        method_25348(click, doubled);
        return true;
    }

    public void method_25348(class_11909 click, boolean doubled) {
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        if (click.method_74245() != 0) return false;
        method_25349(click, dx, dy);
        return true;
    }

    protected void method_25349(class_11909 click, double dx, double dy) {
    }

    @Override
    public boolean method_25406(class_11909 click) {
        return click.method_74245() == 0;
    }
}
