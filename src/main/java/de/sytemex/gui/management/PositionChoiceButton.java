/*
 * A clickable card offering one tag placement, drawing a small preview of the tag next to a player
 * label. Selection and side are not stored here: they are read from the suppliers on every render,
 * and clicks report back through the select runnable and the side consumer. ABOVE cards preview
 * the tag over the player and, if tall enough, a fitted description. BESIDE cards preview the tag
 * on the current side and add two side chips whose rectangles are rebuilt from the current bounds
 * for both drawing and clicks.
 */
package de.sytemex.gui.management;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

import org.lwjgl.glfw.GLFW;

/** A card-like placement choice with its own selected and hover drawing. */
public final class PositionChoiceButton extends class_339 {
    public enum Kind { BESIDE, ABOVE }

    private final Kind kind;
    private final class_2561 title;
    private final class_2561 description;
    private final class_2561 leftLabel;
    private final class_2561 rightLabel;
    private final Runnable selectAction;
    private final Supplier<Boolean> selected;
    private final Supplier<Boolean> leftSide;
    /**
     * Receives true for the left chip and false for the right one.
     */
    private final Consumer<Boolean> sideAction;

    public PositionChoiceButton(UiRect bounds, Kind kind,
                                class_2561 title, class_2561 description,
                                class_2561 leftLabel, class_2561 rightLabel,
                                Runnable selectAction, Supplier<Boolean> selected,
                                Supplier<Boolean> leftSide, Consumer<Boolean> sideAction) {
        // The title is also handed to the base widget as its message.
        super(bounds.x(), bounds.y(), bounds.width(), bounds.height(), title);
        this.kind = kind;
        this.title = title;
        this.description = description;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.selectAction = selectAction;
        this.selected = selected;
        this.leftSide = leftSide;
        this.sideAction = sideAction;
    }

    /**
     * Built from the widget's live position and size, so every layout step follows moves or
     * resizes made after construction.
     */
    private UiRect bounds() {
        return new UiRect(method_46426(), method_46427(), method_25368(), method_25364());
    }

    private UiRect leftChip() {
        UiRect b = bounds();
        int gap = 4;
        // Halves the inner width after 8-pixel side margins and a 4-pixel gap; e.g. width 120
        // gives (120 - 16 - 4) / 2 = 50. Chips are 17 tall, 23 pixels above the bottom.
        int width = Math.max(1, (b.width() - 16 - gap) / 2);
        return new UiRect(b.x() + 8, b.bottom() - 23, width, 17);
    }

    private UiRect rightChip() {
        UiRect left = leftChip();
        UiRect b = bounds();
        // Takes what is left up to the right margin, so an odd spare pixel goes here; e.g. width
        // 121 gives left 50 and right 51.
        return new UiRect(left.right() + 4, left.y(), Math.max(1, b.right() - 8 - (left.right() + 4)), left.height());
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        UiRect b = bounds();
        boolean on = selected.get();
        // Card hover needs the field_22763 flag; chip hover does not.
        boolean hovered = field_22763 && b.contains(mouseX, mouseY);
        int border = on || hovered ? ManagementTheme.BLUE : ManagementTheme.BORDER;
        // Selected wins over hovered for fill, and the glow is 3 when selected, 2 when only
        // hovered.
        int fill = on ? 0x751A3349 : hovered ? 0x651E3144 : 0x4C182635;
        if (on || hovered) ManagementTheme.glow(g, b, border, on ? 3 : 2);
        ManagementTheme.card(g, b, fill, border);

        class_327 font = class_310.method_1551().field_1772;
        int center = b.x() + b.width() / 2;
        int cardTop = b.y();
        g.method_51439(font, title, center - font.method_27525(title) / 2, cardTop + 6,
                on ? ManagementTheme.TEXT : ManagementTheme.MUTED, false);

        // The preview uses a literal "[Tag]" and the translated player label; the icon is 14 wide
        // with 18 pixels kept before the label.
        class_2561 tag = class_2561.method_43470("[Tag]");
        class_2561 player = class_2561.method_43471("customtags.field.player");
        int previewY = cardTop + 22;
        if (kind == Kind.ABOVE) {
            g.method_51439(font, tag, center - font.method_27525(tag) / 2, previewY, ManagementTheme.GREEN, false);
            int playerWidth = 18 + font.method_27525(player);
            int px = center - playerWidth / 2;
            UiIcon.USER.draw(g, px, previewY + 11, 14, ManagementTheme.MUTED);
            g.method_51439(font, player, px + 18, previewY + 14, ManagementTheme.TEXT, false);
        } else {
            boolean left = leftSide.get();
            int playerWidth = 18 + font.method_27525(player);
            int tagWidth = font.method_27525(tag);
            // The whole group of tag, 5-pixel gap, icon and label is centred first, then laid out
            // in the order leftSide gives.
            int width = tagWidth + 5 + playerWidth;
            int x = center - width / 2;
            if (left) {
                g.method_51439(font, tag, x, previewY + 5, ManagementTheme.GREEN, false);
                int px = x + tagWidth + 5;
                UiIcon.USER.draw(g, px, previewY + 2, 14, ManagementTheme.MUTED);
                g.method_51439(font, player, px + 18, previewY + 5, ManagementTheme.TEXT, false);
            } else {
                UiIcon.USER.draw(g, x, previewY + 2, 14, ManagementTheme.MUTED);
                g.method_51439(font, player, x + 18, previewY + 5, ManagementTheme.TEXT, false);
                g.method_51439(font, tag, x + playerWidth + 5, previewY + 5, ManagementTheme.GREEN, false);
            }
        }
        // Only ABOVE cards at least 68 tall show the description, fitted to width minus 12 and 15
        // pixels above the bottom; BESIDE cards use that space for the chips.
        if (b.height() >= 68 && kind == Kind.ABOVE) {
            class_2561 fitted = StyledTextFit.fit(description, b.width() - 12, font);
            g.method_51439(font, fitted, center - font.method_27525(fitted) / 2,
                    b.bottom() - 15, ManagementTheme.DIM, false);
        }

        if (kind == Kind.BESIDE) {
            boolean left = leftSide.get();
            drawChip(g, font, leftChip(), class_2561.method_43470("◀ ").method_10852(leftLabel),
                    left, mouseX, mouseY);
            drawChip(g, font, rightChip(), rightLabel.method_27661().method_27693(" ▶"),
                    !left, mouseX, mouseY);
        }
    }

    private void drawChip(class_332 g, class_327 font, UiRect rect, class_2561 label,
                          boolean active, int mouseX, int mouseY) {
        // Hover here ignores the widget's active flag.
        boolean hovered = rect.contains(mouseX, mouseY);
        int border = active || hovered ? ManagementTheme.BLUE : ManagementTheme.BORDER;
        int fill = active ? 0x8A20445F : hovered ? 0x70263C50 : 0x50192534;
        ManagementTheme.card(g, rect, fill, border);
        // The label is fitted to the chip width minus 6, then centred horizontally and vertically.
        class_2561 fitted = StyledTextFit.fit(label, rect.width() - 6, font);
        int textWidth = font.method_27525(fitted);
        g.method_51439(font, fitted, rect.x() + (rect.width() - textWidth) / 2,
                rect.y() + (rect.height() - font.field_2000) / 2, active ? ManagementTheme.TEXT : ManagementTheme.MUTED, false);
    }

    @Override
    public void method_25348(class_11909 event, boolean doubleClick) {
        // Clicks are ignored unless both widget flags are set and the event's button is the left
        // one.
        if (!field_22763 || !field_22764 || event.method_74245() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return;
        // A side chip both selects the card and sets that side; a click elsewhere on a BESIDE
        // card, or anywhere on an ABOVE card, only selects and keeps the current side.
        if (kind == Kind.BESIDE) {
            if (leftChip().contains(event.comp_4798(), event.comp_4799())) {
                selectAction.run();
                sideAction.accept(true);
                return;
            }
            if (rightChip().contains(event.comp_4798(), event.comp_4799())) {
                selectAction.run();
                sideAction.accept(false);
                return;
            }
        }
        selectAction.run();
    }

    @Override
    protected void method_47399(class_6382 output) { method_37021(output); }
}
