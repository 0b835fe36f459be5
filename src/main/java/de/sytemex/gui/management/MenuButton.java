/*
 * A clickable menu widget that draws a themed card whose look comes from flags set by chained
 * setters. On render it picks background, border and accent colours from the field_22763, hovered
 * and marked states. It then draws one of three things: a centred large icon, a funnel glyph, or
 * an optional icon, toggle switch and dropdown chevron around a width-fitted label. A left click,
 * or Enter, keypad Enter or Space while focused, runs the action. suspendInteraction can block the
 * action and the help text without changing the other flags.
 */
package de.sytemex.gui.management;

import java.time.Duration;
import java.util.function.Consumer;
import java.util.function.Supplier;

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

/** Themed menu button with optional icon, toggle and dropdown decorations. */
public class MenuButton extends class_339 {
    private final Runnable action;
    /**
     * Set only by suspendInteraction. While true there is no hover or marked styling, clicks and
     * keys do nothing, and help is withheld.
     */
    private boolean blocked;
    private boolean filterIcon;
    private boolean activeMarker;
    private class_2561 help;
    /**
     * Once hint has been called, label changes no longer replace help with ButtonHelp.describe
     * output.
     */
    private boolean explicitHelp;
    private boolean selected;
    private boolean primary;
    private boolean alignLeft;
    private boolean iconOnly;
    /**
     * Set by icon or iconOnly. It stops label changes from replacing the icon with
     * UiIcon.forLabel.
     */
    private boolean explicitIcon;
    private boolean toggle;
    private boolean stateOnly;
    private boolean hoverOnly;
    private boolean dropdown;
    private UiIcon icon;
    private Integer explicitAccent;
    private Supplier<class_2561> liveLabel;

    public void suspendInteraction(boolean value) {
        // Repeating the current value returns early, so focus and help are left untouched.
        if (blocked == value) return;
        blocked = value;
        // Blocking also drops focus. Unblocking passes the stored help to method_47400, or null
        // when there is none.
        if (value) method_25365(false);
        method_47400(!value && help != null ? class_7919.method_47407(help) : null);
    }
    public MenuButton hint(class_2561 value) {
        explicitHelp = true; help = value;
        // While blocked, the new help is only stored; suspendInteraction(false) applies it later.
        if (!blocked) method_47400(class_7919.method_47407(value));
        return this;
    }
    public MenuButton filterIcon() { filterIcon = true; return this; }
    public MenuButton activeMarker(boolean value) { activeMarker = value; return this; }

    public MenuButton(UiRect bounds, class_2561 label, Runnable action) {
        super(bounds.x(), bounds.y(), bounds.width(), bounds.height(), label);
        this.action = action;
        // Help and icon are both derived from the initial label, and either may be null. 650 ms is
        // passed to method_47402.
        this.help = ButtonHelp.describe(label);
        this.icon = UiIcon.forLabel(label);
        method_47400(help == null ? null : class_7919.method_47407(help));
        method_47402(Duration.ofMillis(650));
    }

    /** Fluent builder whose callback receives the built button. */
    public static Builder builder(class_2561 label, Consumer<MenuButton> callback) {
        return new Builder(label, callback);
    }
    public static final class Builder {
        private final class_2561 label;
        private final Consumer<MenuButton> callback;
        private UiRect bounds = new UiRect(0, 0, 100, 22);
        private Builder(class_2561 label, Consumer<MenuButton> callback) {
            this.label = label;
            this.callback = callback;
        }
        public Builder bounds(int x, int y, int w, int h) { this.bounds = new UiRect(x, y, w, h); return this; }
        public MenuButton build() {
            // The one-element array lets the action lambda refer to the button before its
            // constructor returns, so the callback receives this same instance on every run.
            // Without a bounds call the button is 100 by 22 at the origin.
            final MenuButton[] ref = new MenuButton[1];
            ref[0] = new MenuButton(bounds, label, () -> callback.accept(ref[0]));
            return ref[0];
        }
    }
    /** Label re-computed every frame. */
    public MenuButton liveLabel(Supplier<class_2561> supplier) {
        this.liveLabel = supplier; return this;
    }
    public MenuButton primary() { primary = true; return this; }

    /** Render with a switch track at the right edge. */
    public MenuButton asToggle() { toggle = true; return this; }
    /** Ignore the selected flag when drawing the marked state. */
    public MenuButton stateOnly() { stateOnly = true; return this; }
    /** Only mouse hover, not focus, renders the hover state. */
    public MenuButton hoverOnly() { hoverOnly = true; return this; }
    /** Reserve a dropdown affordance at the right edge. */
    public MenuButton dropdown() { dropdown = true; return this; }

    /** Leading icon token. */
    public MenuButton icon(UiIcon value) { explicitIcon = true; this.icon = value; return this; }
    /** Render only a large icon, still using MenuButton's state treatment. */
    public MenuButton iconOnly(UiIcon value) {
        explicitIcon = true; this.icon = value;
        this.iconOnly = true;
        return this;
    }
    public MenuButton alignLeft() { alignLeft = true; return this; }
    public MenuButton selected(boolean value) { selected = value; return this; }
    /** Fixed semantic color for this button. */
    public MenuButton accent(int value) { explicitAccent = value; return this; }

    public void label(class_2561 value) { method_25355(value); }

    @Override
    public void method_25355(class_2561 value) {
        // The comparison is made before super replaces the label, so setting an equal label leaves
        // help unchanged.
        boolean changed = !value.equals(method_25369());
        super.method_25355(value);
        // The icon follows every label that is set, unless it was chosen explicitly.
        if (!explicitIcon) this.icon = UiIcon.forLabel(value);
        // Help is refreshed only on a real change and not while blocked. A label changed while
        // blocked keeps the old help, which suspendInteraction restores.
        if (changed && !blocked) {
            if (!explicitHelp) this.help = ButtonHelp.describe(value);
            method_47400(help == null ? null : class_7919.method_47407(help));
        }
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        UiRect b = new UiRect(method_46426(), method_46427(), method_25368(), method_25364());
        // Explicit accent first, then green for primary, else blue.
        int accentColor = explicitAccent != null ? explicitAccent
                : primary ? ManagementTheme.GREEN : ManagementTheme.BLUE;
        // Focus counts as hover unless hoverOnly is set. A blocked button, or one with field_22763
        // false, never shows hover.
        boolean hovered = !blocked && field_22763
                && (b.contains(mouseX, mouseY) || (!hoverOnly && method_25370()));
        // selected is ignored while blocked or when stateOnly is set.
        boolean marked = selected && !blocked && !stateOnly;

        // Background ARGB is chosen in this order: field_22763 false, marked, hovered, idle.
        // Primary buttons with field_22763 set switch to green shades. Left-aligned non-primary
        // buttons use the same choices with lower alpha.
        int background = !field_22763 ? 0x80151E28 :
                marked ? 0x7A193E5B : hovered ? 0x70263D51 : 0x521D2A39;
        if (primary && field_22763) background = hovered ? 0xC023804E : 0xA019643F;
        if (alignLeft && !primary) {
            background = !field_22763 ? 0x60151E28 : marked ? 0x66193E5B :
                    hovered ? 0x5A263D51 : 0x401D2A39;
        }
        // The border takes the accent colour for hovered, marked or active primary buttons, the
        // theme border otherwise, and a fixed dark grey when field_22763 is false.
        int border = !field_22763 ? 0xFF2B3744
                : hovered || marked || (primary && field_22763) ? accentColor : ManagementTheme.BORDER;
        // Outer glow for hovered, marked and primary buttons.
        if (hovered || marked || (primary && field_22763)) {
            ManagementTheme.glow(context, b, border, 3);
        }
        ManagementTheme.card(context, b, background, border);
        // Subtle top-sheen gradient.
        ManagementTheme.clip(context, b.inset(2));
        // The sheen is drawn under a clip inset by 2 pixels. The finally block pops that clip even
        // if drawing throws.
        try {
            context.method_25296(b.x() + 2, b.y() + 2, b.right() - 2, b.bottom() - 2,
                    field_22763 ? 0x127D78AD : 0x056E6B88, 0x00101625);
        } finally {
            context.method_44380();
        }
        // Left-aligned marked buttons get a 2-pixel accent bar on the left edge, stopping 5 pixels
        // short of the top and bottom.
        if (marked && alignLeft) {
            context.method_25294(b.x() + 1, b.y() + 5, b.x() + 3, b.bottom() - 5, accentColor);
        }

        // Icon-only buttons draw a 16-pixel icon centred in the bounds and return. No underline,
        // label, toggle or dropdown follows.
        if (iconOnly && icon != null) {
            icon.draw(context, b.x() + (b.width() - 16) / 2,
                    b.y() + (b.height() - 16) / 2, 16,
                    field_22763 ? accentColor : ManagementTheme.DIM);
            return;
        }
        // Marked buttons get a 1-pixel accent underline just above the bottom edge, inset 4 pixels
        // on each side.
        if (marked) context.method_25294(b.x() + 4, b.bottom() - 2, b.right() - 4, b.bottom() - 1, accentColor);

        // The glyph is four bars, 14, 10, 6 and 2 pixels wide, stacked into a 14 by 12 funnel
        // centred in the button. With activeMarker, a 3-pixel blue square sits in the top right
        // corner. No label is drawn.
        if (filterIcon) {
            int x = b.x() + (b.width() - 14) / 2;
            int y = b.y() + (b.height() - 12) / 2;
            int iconColor = field_22763 ? ManagementTheme.TEXT : ManagementTheme.DIM;
            context.method_25294(x, y, x + 14, y + 2, iconColor);
            context.method_25294(x + 2, y + 3, x + 12, y + 5, iconColor);
            context.method_25294(x + 4, y + 6, x + 10, y + 8, iconColor);
            context.method_25294(x + 6, y + 8, x + 8, y + 12, iconColor);
            if (activeMarker) context.method_25294(b.right() - 6, b.y() + 3, b.right() - 3, b.y() + 6, ManagementTheme.BLUE);
            return;
        }
        class_327 font = class_310.method_1551().field_1772;
        // A liveLabel supplier is queried on every render and replaces the stored label only for
        // drawing.
        class_2561 sourceLabel = liveLabel == null ? method_25369() : liveLabel.get();
        // Each decoration reserves width only when the button is wide enough: the icon takes 19 at
        // width 86 or more, the toggle 26 at 90 or more, and the dropdown 14 at 70 or more. For
        // example, width 100 with all three leaves 100 - 12 - 19 - 26 - 14 = 29 pixels for the
        // fitted label.
        boolean hasIcon = icon != null && b.width() >= 86;
        int iconReserve = hasIcon ? 19 : 0;
        int toggleReserve = toggle && b.width() >= 90 ? 26 : 0;
        int dropdownReserve = dropdown && b.width() >= 70 ? 14 : 0;
        class_2561 drawLabel = StyledTextFit.fit(sourceLabel,
                Math.max(0, b.width() - 12 - iconReserve - toggleReserve - dropdownReserve), font);
        // Centred mode centres icon and text as one group. For x 0, width 100, text 40 and icon
        // reserve 19, this gives (100 - 40 - 19) / 2 + 19 = 39 for the text, with the icon at 20.
        // Toggles always use the left position, 8 pixels in.
        int textX = !alignLeft && !toggle
                ? (b.x() + (b.width() - font.method_27525(drawLabel) - iconReserve) / 2) + iconReserve
                : b.x() + 8 + iconReserve;
        if (toggleReserve > 0) {
            // The 22 by 12 track sits 6 pixels from the right edge. Its colour and the 8-pixel
            // knob offset (12 or 2) follow selected directly, so stateOnly and blocking do not
            // affect it.
            UiRect track = new UiRect(b.right() - 28, b.y() + (b.height() - 12) / 2, 22, 12);
            ManagementTheme.card(context, track, selected ? accentColor : 0xFF3A384F,
                    selected ? accentColor : ManagementTheme.BORDER);
            UiRect knob = new UiRect(track.x() + (selected ? 12 : 2), track.y() + 2, 8, 8);
            ManagementTheme.rounded(context, knob, 0xFFEDE8F7);
        }
        if (hasIcon) {
            // The 13-pixel icon fills the reserved slot just left of the text, vertically centred.
            // It takes the accent colour only when marked.
            icon.draw(context, textX - iconReserve, b.y() + (b.height() - 13) / 2, 13,
                    field_22763 ? (marked ? accentColor : ManagementTheme.MUTED) : ManagementTheme.DIM);
        }
        if (dropdownReserve > 0) {
            // Three 2-pixel-high segments form a downward chevron 8 pixels wide, centred 10 pixels
            // from the right edge.
            int color = !field_22763 ? ManagementTheme.DIM : hovered || marked ? accentColor : ManagementTheme.MUTED;
            int arrowX = b.right() - 10;
            int arrowY = b.y() + b.height() / 2;
            context.method_25294(arrowX - 4, arrowY - 2, arrowX - 2, arrowY, color);
            context.method_25294(arrowX - 2, arrowY, arrowX + 2, arrowY + 2, color);
            context.method_25294(arrowX + 2, arrowY - 2, arrowX + 4, arrowY, color);
        }
        // The label is vertically centred using font.field_2000 and clipped inset 2, so overflow
        // stays inside the card.
        int textY = b.y() + (b.height() - font.field_2000) / 2;
        ManagementTheme.clip(context, b.inset(2));
        try {
            context.method_51439(font, drawLabel, textX, textY,
                    field_22763 ? ManagementTheme.TEXT : ManagementTheme.DIM, false);
        } finally {
            context.method_44380();
        }
    }

    @Override
    public void method_25348(class_11909 click, boolean doubleClick) {
        // Only the left mouse button triggers the action. The action also requires the button to
        // be unblocked and both field_22763 and field_22764 set.
        if (!blocked && field_22763 && field_22764 && click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT) action.run();
    }

    // Enter, keypad Enter and Space activate the focused button.
    @Override
    public boolean method_25404(class_11908 input) {
        if (!blocked && field_22763 && field_22764 && method_25370()
                && (input.comp_4795() == GLFW.GLFW_KEY_ENTER || input.comp_4795() == GLFW.GLFW_KEY_KP_ENTER || input.comp_4795() == GLFW.GLFW_KEY_SPACE)) {
            // method_25354 is called with the client's method_1483 before the action runs. Any
            // other key, or a blocked or unfocused button, falls through to super.
            method_25354(class_310.method_1551().method_1483());
            action.run();
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    protected void method_47399(class_6382 builder) {
        // Delegates straight to method_37021 with the same builder.
        this.method_37021(builder);
    }
}
