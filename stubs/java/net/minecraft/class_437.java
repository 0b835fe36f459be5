// Stand-in for the game's screen base class: title, size, children, focus, lifecycle and input dispatch.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Shows the screen in a client at a size (the game's init with client and size). */
    public final void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_41843();
    }

    protected void method_25426() {
    }

    public void method_41843() {
        children.clear();
        focused = null;
        method_25426();
    }

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    public List<class_364> method_25396() {
        return Collections.unmodifiableList(children);
    }

    public void method_25395(class_364 element) {
        if (focused != null && focused != element) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    public class_364 method_25399() {
        return focused;
    }

    public class_2561 title() {
        return field_22785;
    }

    public void method_25419() {
        if (field_22787 != null) field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25432() {
    }

    public void method_25393() {
    }

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        for (class_364 child : children) {
            if (child instanceof class_339 widget) widget.method_25394(g, mouseX, mouseY, delta);
        }
    }

    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25402(click, doubled)) {
                method_25395(child);
                dragging = click.method_74245() == 0;
                return true;
            }
        }
        return false;
    }

    public boolean method_25403(class_11909 click, double dx, double dy) {
        return focused != null && dragging && focused.method_25403(click, dx, dy);
    }

    public boolean method_25406(class_11909 click) {
        dragging = false;
        return focused != null && focused.method_25406(click);
    }

    public boolean method_25401(double x, double y, double horizontal, double vertical) {
        for (class_364 child : List.copyOf(children)) {
            // Each hovered child is tried in turn until one takes the scroll; the game offers it
            // only to the first child under the cursor.
            if (child.isMouseOver(x, y) && child.method_25401(x, y, horizontal, vertical)) return true;
        }
        return false;
    }

    public boolean method_25404(class_11908 key) {
        // Escape always closes here; the game first asks the screen whether Escape may close it.
        if (key.comp_4795() == 256) {
            method_25419();
            return true;
        }
        if (key.comp_4795() == 258) {
            // Tab only moves forward through visible, active widgets in list order; the game also
            // steps back with Shift held.
            List<class_339> order = children.stream().filter(c -> c instanceof class_339 w && w.field_22764 && w.field_22763)
                    .map(c -> (class_339) c).toList();
            if (!order.isEmpty()) method_25395(order.get((order.indexOf(focused) + 1) % order.size()));
            return true;
        }
        return focused != null && focused.method_25404(key);
    }

    /** A typed character goes to the focused child (stand-in only). */
    public boolean charTyped(int codePoint) {
        return focused != null && focused.charTyped(codePoint);
    }

    public void method_16014(double x, double y) {
    }

    public void method_29638(List<Path> paths) {
    }
}
