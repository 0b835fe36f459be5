/*
 * Collects a name and description for saving a tag design as a reusable template. The constructor
 * works on design.copy() and blanks its uuid and playerName, so the template carries no player
 * identity. method_25426 rebuilds both text fields and the buttons from the name and description
 * fields of the screen, so typed text outlives a rebuild. The name listener and method_25426 both
 * tie the save button's enabled state to a non-blank name. saveTemplate stores the template
 * through TagManager, passes the stored result to onSaved, then returns to parent; cancel also
 * returns to parent.
 */
package de.sytemex.gui;

import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.gui.management.MenuButton;
import de.sytemex.gui.management.UiRect;
import de.sytemex.tag.TagData;
import de.sytemex.tag.TagManager;
import de.sytemex.tag.TagStyle;
import de.sytemex.tag.TagTemplate;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public final class TemplateSaveScreen extends class_437 {
    private final class_437 parent;
    /**
     * Receives the saved template: the one TagManager returns for the new id, or a copy of the
     * local template if that lookup yields null.
     */
    private final Consumer<TagTemplate> onSaved;
    private final TagData design;
    /**
     * Typed values live here rather than only in the widgets, so method_25426 can refill the new
     * fields after a rebuild.
     */
    private String name = "";
    private String description = "";

    private UiRect panel;
    private MenuButton saveButton;

    public TemplateSaveScreen(class_437 parent, TagData design,
                              Consumer<TagTemplate> onSaved) {
        super(class_2561.method_43471("customtags.templates.save_title"));
        this.parent = parent;
        this.design = design.copy();
        this.onSaved = onSaved;
        // uuid and playerName are cleared on the object returned by copy(), not on the design the
        // caller passed in.
        this.design.uuid = "";
        this.design.playerName = "";
    }

    @Override
    protected void method_25426() {
        // Width follows the window minus a 24 px margin and stays within 260 to 430; a 300 px
        // window gives min(430, max(260, 276)) = 276. Height is capped at 272 and has no lower
        // bound.
        int width = Math.min(430, Math.max(260, field_22789 - 24));
        int height = Math.min(272, field_22790 - 24);
        panel = new UiRect((field_22789 - width) / 2, (field_22790 - height) / 2, width, height);
        int x = panel.x() + 14;

        class_342 nameField = new class_342(field_22793, x, panel.y() + 57, width - 28, 22,
                tr("customtags.templates.name"));
        // Names are limited to 48 characters, and descriptions to 160 below.
        nameField.method_1880(48);
        nameField.method_47404(tr("customtags.templates.name_hint"));
        nameField.method_1852(name);
        nameField.method_1863(value -> {
            name = value;
            // saveButton is assigned further down in this method, so the guard covers the listener
            // running before it exists. Blank or whitespace-only names disable saving.
            if (saveButton != null) saveButton.field_22763 = !value.trim().isEmpty();
        });
        method_37063(nameField);

        class_342 descriptionField = new class_342(field_22793, x, panel.y() + 103,
                width - 28, 22, tr("customtags.manage.description_label"));
        descriptionField.method_1880(160);
        descriptionField.method_47404(tr("customtags.templates.description_hint"));
        descriptionField.method_1852(description);
        descriptionField.method_1863(value -> description = value);
        method_37063(descriptionField);

        // Two equal buttons share the inner width: 14 px margins on both sides plus a 6 px gap
        // total 34 px, so a 430 px panel gives buttons of 198 px.
        int buttonWidth = (width - 34) / 2;
        method_37063(new MenuButton(new UiRect(x, panel.bottom() - 36, buttonWidth, 22),
                tr("gui.cancel"), this::method_25419));
        saveButton = method_37063(new MenuButton(
                new UiRect(x + buttonWidth + 6, panel.bottom() - 36, buttonWidth, 22),
                tr("customtags.templates.save"), this::saveTemplate).primary());
        // Sets the new button's enabled state from the kept name, so a rebuild restores the right
        // state without any typing.
        saveButton.field_22763 = !name.trim().isEmpty();
        method_25395(nameField);
        nameField.method_25365(true);
    }

    private class_2561 tr(String key) {
        return class_2561.method_43471(key);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float tickDelta) {
        ManagementTheme.backdrop(g, field_22789, field_22790);
        ManagementTheme.window(g, panel);
        ManagementTheme.clip(g, panel.inset(1));
        try {
            int x = panel.x() + 14;
            int inputWidth = panel.width() - 28;
            ManagementTheme.heading(g, field_22793, field_22785, panel);
            ManagementTheme.text(g, field_22793, tr("customtags.templates.name"), x,
                    panel.y() + 42, inputWidth, ManagementTheme.MUTED);
            ManagementTheme.text(g, field_22793, tr("customtags.manage.description_label"),
                    x, panel.y() + 88, inputWidth, ManagementTheme.MUTED);
            // The 248 px layout needs a window at least 272 px tall, because height is min(272,
            // window - 24). It adds a framed preview card and a note; shorter panels show a single
            // preview line under the description field.
            if (panel.height() >= 248) {
                ManagementTheme.card(g, new UiRect(x, panel.y() + 140, inputWidth, 43));
                ManagementTheme.text(g, field_22793, tr("customtags.manage.preview_label"), x + 8,
                        panel.y() + 147, inputWidth - 16, ManagementTheme.MUTED);
                ManagementTheme.styled(g, field_22793, TagStyle.bracketed(design),
                        new UiRect(x + 8, panel.y() + 163, inputWidth - 16, 15));
                ManagementTheme.text(g, field_22793, tr("customtags.templates.no_player_needed"),
                        x, panel.y() + 194, inputWidth, ManagementTheme.DIM);
            } else {
                ManagementTheme.styled(g, field_22793, TagStyle.bracketed(design),
                        new UiRect(x, panel.y() + 139, inputWidth, 16));
            }
            super.method_25394(g, mouseX, mouseY, tickDelta);
        } finally {
            // Runs in finally so the clip pushed above is popped even if drawing throws.
            g.method_44380();
        }
    }

    private void saveTemplate() {
        // Checked again here because the button state is only set in init and by the name field's
        // listener. Name and description are stored trimmed.
        if (name.trim().isEmpty()) return;
        TagTemplate template = new TagTemplate(name.trim(), description.trim(), design);
        TagManager.saveTemplate(template);
        // The template is read back by id so the callback gets the stored form rather than the
        // local object.
        TagTemplate saved = TagManager.getTemplate(template.id);
        onSaved.accept(saved != null ? saved : template.copy());
        // Returns to parent only while this screen is still field_1755, so a screen opened by the
        // callback is not replaced.
        if (field_22787 != null && field_22787.field_1755 == this) {
            field_22787.method_1507(parent);
        }
    }

    @Override
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
