/*
 * Asks the user to confirm an action in a themed dialog, then hands control back to the screen it
 * was opened from. Initialization centers a panel of at most 390 by 180 and places Cancel and a
 * red confirm button along its bottom; rendering draws the backdrop, panel, heading and wrapped
 * message before the buttons. Both buttons end in method_25419, which reopens parent.
 */
package de.sytemex.gui;

import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.gui.management.MenuButton;
import de.sytemex.gui.management.UiRect;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Confirmation dialog drawn with the management theme. */
final class ManagementConfirmScreen extends class_437 {
    private final class_437 parent;
    private final class_2561 message;
    private final Runnable confirm;
    private final class_2561 confirmLabel;
    private UiRect panel;

    /**
     * The confirm label defaults to the translation key customtags.manage.confirm_delete.
     */
    ManagementConfirmScreen(class_437 parent, class_2561 title, class_2561 message, Runnable confirm) {
        this(parent, title, message,
                class_2561.method_43471("customtags.manage.confirm_delete"),
                confirm);
    }

    ManagementConfirmScreen(class_437 parent, class_2561 title, class_2561 message,
                            class_2561 confirmLabel, Runnable confirm) {
        super(title);
        this.parent = parent;
        this.message = message;
        this.confirm = confirm;
        this.confirmLabel = confirmLabel;
    }

    @Override
    protected void method_25426() {
        int w = Math.min(390, Math.max(1, this.field_22789 - 24));
        // On a small screen the panel keeps a 12-pixel margin on each side: a screen 150 high
        // gives h=126 and a top edge at 12.
        int h = Math.min(180, Math.max(1, this.field_22790 - 24));
        this.panel = new UiRect((this.field_22789 - w) / 2, (this.field_22790 - h) / 2, w, h);
        // Three 12-pixel gaps share the width: for w=276, buttonWidth=120 and 12+120+12+120+12=276.
        int buttonWidth = Math.max(1, (w - 36) / 2);
        // Buttons are 22 high and sit 34 above the panel bottom, leaving 12 pixels below them.
        int y = this.panel.bottom() - 34;
        method_37063(new MenuButton(new UiRect(panel.x() + 12, y, buttonWidth, 22),
                class_2561.method_43471("gui.cancel"), this::method_25419));
        method_37063(new MenuButton(new UiRect(panel.right() - 12 - buttonWidth, y, buttonWidth, 22),
                confirmLabel, () -> {
            // The action runs before the dialog closes, so if it throws, the screen stays open.
            confirm.run();
            method_25419();
        }).accent(ManagementTheme.RED));
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        ManagementTheme.backdrop(g, this.field_22789, this.field_22790);
        ManagementTheme.window(g, this.panel);
        ManagementTheme.clip(g, this.panel.inset(1));
        try {
            ManagementTheme.heading(g, this.field_22793, this.field_22785, this.panel);
            UiRect messageBox = new UiRect(this.panel.x() + 14, this.panel.y() + 40,
                    Math.max(0, this.panel.width() - 28), Math.max(0, this.panel.height() - 90));
            ManagementTheme.clip(g, messageBox);
            try {
                g.method_65179(this.field_22793, this.message, messageBox.x(),
                        messageBox.y(), messageBox.width(), ManagementTheme.MUTED);
            } finally {
                g.method_44380();
            }
            // The inner clip is undone first, so the buttons are limited only by the panel clip,
            // not by the message box.
            super.method_25394(g, mx, my, delta);
        } finally {
            g.method_44380();
        }
    }

    @Override
    public void method_25419() {
        // Cancel calls this method directly and confirm calls it after running the action, so both
        // return to parent here; when field_22787 is null the call does nothing.
        if (field_22787 != null) field_22787.method_1507(parent);
    }
}
