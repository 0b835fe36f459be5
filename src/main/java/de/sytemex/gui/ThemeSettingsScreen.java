/*
 * Lets the user pick a UI theme from a scrollable gallery of thumbnails, filter it by category,
 * toggle the wallpaper, reset to defaults or apply. Theme, wallpaper, reset and apply actions go
 * through persistDraft, which writes the new UiPreferences to UiSettings at once and rebuilds the
 * widgets only when their labels or state depend on the change. method_25426 recomputes the
 * ThemeGalleryLayout, installs the sidebar and controls, and refills the shown list from the
 * category. Drawing and click hit-testing both ask layout.tile with the same scroll offset. The
 * category ActionPopup gets clicks, wheel and keys first and hides hover from everything else
 * while it is open.
 */
package de.sytemex.gui;

import de.sytemex.gui.management.ActionPopup;
import de.sytemex.gui.management.AppSidebar;
import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.gui.management.MenuButton;
import de.sytemex.gui.management.ModalUi;
import de.sytemex.gui.management.UiIcon;
import de.sytemex.gui.management.UiRect;
import de.sytemex.gui.theme.ThemeGalleryLayout;
import de.sytemex.gui.theme.ThemeId;
import de.sytemex.gui.theme.UiPreferences;
import de.sytemex.gui.theme.UiSettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public final class ThemeSettingsScreen extends class_437 {
    private final class_437 parent;
    /**
     * Chosen in the constructor: the parent itself if it is a TagScreen, the editor of a
     * TagManagementScreen, otherwise a new TagScreen; it is passed to AppSidebar.install.
     */
    private final TagScreen editor;
    private UiPreferences draft;
    private ThemeGalleryLayout layout;
    private ThemeId.Category category = ThemeId.Category.ALL;
    /**
     * Theme ids in the gallery, in ThemeId order, without STANDARD_DARK; a list index is also the
     * tile index passed to layout.tile.
     */
    private final List<ThemeId> shown = new ArrayList<>();
    private final ActionPopup popup = new ActionPopup();
    /**
     * Pixel offset of the gallery content; method_25426 and the wheel handler keep it within
     * layout.clamp for the current list size.
     */
    private int scroll;

    public ThemeSettingsScreen(class_437 parent) {
        super(class_2561.method_43471("customtags.theme.gallery"));
        this.parent = parent;
        this.editor = parent instanceof TagScreen tagScreen ? tagScreen
                : parent instanceof TagManagementScreen manager ? manager.editor()
                : new TagScreen(parent);
        // Settings are loaded before draft is read, so the screen starts from the stored
        // preferences.
        UiSettings.load();
        this.draft = UiSettings.get();
    }

    private class_2561 tr(String key) {
        return class_2561.method_43471(key);
    }

    private MenuButton button(UiRect rect, class_2561 label, Runnable action) {
        return method_37063(new MenuButton(rect, label, action));
    }

    @Override
    protected void method_25426() {
        layout = ThemeGalleryLayout.create(field_22789, field_22790);
        // Closing here also dismisses the popup after a category pick, because that pick calls
        // method_41843, which runs this method again.
        popup.close();
        UiRect panel = layout.panel();
        button(new UiRect(panel.right() - 32, panel.y() + 8, 22, 22), class_2561.method_43470("×"),
                this::method_25419).hint(tr("customtags.help.theme_cancel"));
        // A window too small for the layout gets only the close button; drawing then shows a
        // notice, and the click and wheel handlers skip the gallery.
        if (!layout.supported()) return;

        AppSidebar.install(layout.sidebar(), editor, 5, b -> method_37063(b), UiSettings::cancelPreview);
        button(layout.category(), tr(category.key).method_27661().method_27693(" ▾"),
                this::openCategories).icon(UiIcon.FILTER)
                .hint(tr("customtags.help.theme_category"));
        // Label and selected state come from the draft at build time, so the action rebuilds after
        // flipping wallpaperVisible to show the new state.
        button(layout.mode(), class_2561.method_43471(draft.wallpaperVisible()
                        ? "customtags.theme.wallpaper_on" : "customtags.theme.wallpaper_off"),
                () -> persistDraft(draft.withWallpaperVisible(!draft.wallpaperVisible()), true))
                .asToggle().selected(draft.wallpaperVisible())
                .icon(UiIcon.IMAGE)
                .hint(tr("customtags.help.theme_controls"));
        // Reset stores the defaults and rebuilds; Apply below stores the unchanged draft without a
        // rebuild.
        button(layout.action(0), tr("customtags.theme.reset"),
                () -> persistDraft(UiPreferences.defaults(), true))
                .icon(UiIcon.RESET).hint(tr("customtags.help.theme_reset"));
        button(layout.action(1), tr("customtags.theme.apply"),
                () -> persistDraft(draft, false)).selected(true)
                .icon(UiIcon.CHECK).hint(tr("customtags.help.theme_apply"));

        // Refilled on each rebuild so a new category takes effect; scroll is clamped afterwards
        // because the list may have become shorter.
        shown.clear();
        for (ThemeId id : ThemeId.values()) {
            if (id != ThemeId.STANDARD_DARK && category.includes(id)) shown.add(id);
        }
        scroll = layout.clamp(scroll, shown.size());
    }

    private void openCategories() {
        List<ActionPopup.Item> entries = new ArrayList<>();
        for (ThemeId.Category item : ThemeId.Category.values()) {
            entries.add(new ActionPopup.Item(tr(item.key), ManagementTheme.TEXT, () -> {
                // A pick resets scroll to 0 and rebuilds, which refills shown and closes the
                // popup.
                category = item;
                scroll = 0;
                method_41843();
            }));
        }
        // The popup opens 3 px below the category button; the window size is passed along with its
        // position.
        popup.open(layout.category().x(), layout.category().bottom() + 3, field_22789, field_22790,
                class_2561.method_43471("customtags.theme.category_label"), entries, field_22793);
        // The click, key and close handlers report the later open state to ModalUi the same way.
        ModalUi.update(this, true);
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        ManagementTheme.backdrop(g, field_22789, field_22790);
        // layout is null until method_25426 has run, so until then only the backdrop is drawn.
        if (layout == null) return;
        ManagementTheme.window(g, layout.panel());
        ManagementTheme.heading(g, field_22793, field_22785, layout.panel());
        if (!layout.supported()) {
            ManagementTheme.text(g, field_22793, tr("customtags.manage.small_window"),
                    layout.panel().x() + 12, layout.panel().y() + 50, layout.panel().width() - 24,
                    ManagementTheme.MUTED);
            super.method_25394(g, mx, my, delta);
            return;
        }
        AppSidebar.draw(g, field_22793, layout.sidebar());
        ManagementTheme.section(g, field_22793, UiIcon.FILTER,
                tr("customtags.theme.category_label"), layout.category().x(),
                layout.category().y() - 16, layout.category().width());
        ManagementTheme.section(g, field_22793, UiIcon.IMAGE,
                tr(draft.wallpaperVisible() ? "customtags.theme.wallpaper_on"
                        : "customtags.theme.wallpaper_off"), layout.mode().x(),
                layout.mode().y() - 16, layout.mode().width());
        renderGallery(g, mx, my);
        // While the popup is open, widgets get an off-screen mouse position so they show no hover state.
        for (class_364 child : method_25396()) {
            if (child instanceof class_339 widget) {
                widget.method_25394(g, popup.isOpen() ? -10_000 : mx,
                        popup.isOpen() ? -10_000 : my, delta);
            }
        }
        // Drawn last so the popup lies above the gallery and all widgets.
        if (popup.isOpen()) popup.draw(g, field_22793, mx, my);
    }

    private void renderGallery(class_332 g, int mx, int my) {
        // Tiles come from layout.tile by index and scroll; those not touching the gallery are
        // skipped, and the rest are clipped to its 2 px inset.
        ManagementTheme.card(g, layout.gallery(), 0x93090D18, ManagementTheme.BORDER);
        ManagementTheme.clip(g, layout.gallery().inset(2));
        try {
            for (int i = 0; i < shown.size(); i++) {
                UiRect rect = layout.tile(i, scroll);
                if (!rect.intersects(layout.gallery())) continue;
                ThemeId id = shown.get(i);
                boolean selected = id == draft.theme();
                // Hover also needs the mouse inside the gallery, so parts of tiles cut off by the
                // clip do not highlight.
                boolean hover = !popup.isOpen() && rect.contains(mx, my)
                        && layout.gallery().contains(mx, my);
                if (selected || hover) ManagementTheme.glow(g, rect, id.accent, 3);
                ManagementTheme.card(g, rect, ManagementTheme.CARD,
                        selected || hover ? id.accent : ManagementTheme.BORDER);
                // The thumbnail ends 22 px above the tile bottom, leaving room for the label; the
                // gradient covers the lowest 14 px of the thumbnail, from bottom - 36 to bottom -
                // 22.
                ManagementTheme.thumbnail(g, new UiRect(rect.x() + 2, rect.y() + 2,
                        rect.width() - 4, rect.height() - 24), id);
                g.method_25296(rect.x() + 2, rect.bottom() - 36, rect.right() - 2,
                        rect.bottom() - 22, 0x00080A14, 0xB9080A14);
                ManagementTheme.text(g, field_22793, class_2561.method_43471(id.labelKey),
                        rect.x() + 7, rect.bottom() - 16, rect.width() - 14,
                        ManagementTheme.TEXT);
                // Only the tile matching draft.theme() gets the check badge in its top-right
                // corner.
                if (selected) {
                    ManagementTheme.rounded(g, new UiRect(rect.right() - 21, rect.y() + 5, 16, 16), id.accent);
                    UiIcon.CHECK.draw(g, rect.right() - 19, rect.y() + 7, 12,
                            0xFF100D22);
                }
            }
        } finally {
            g.method_44380();
        }
        // The scrollbar thumb is proportional to the visible share, at least 14 px tall; a 200 px
        // gallery over 500 px of content gives 200 * 200 / 500 = 80, and at scroll == maxScroll
        // its top sits at y + 120, flush with the bottom.
        int maxScroll = layout.maxScroll(shown.size());
        if (maxScroll > 0) {
            UiRect gallery = layout.gallery();
            int thumb = Math.max(14, gallery.height() * gallery.height()
                    / layout.contentHeight(shown.size()));
            int y = gallery.y() + (gallery.height() - thumb) * scroll / maxScroll;
            g.method_25294(gallery.right() - 3, y, gallery.right() - 1, y + thumb, ManagementTheme.BLUE);
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        // If the popup consumes the click, ModalUi is told whether the popup is still open and the
        // click goes no further.
        if (popup.click(click.comp_4798(), click.comp_4799(), click.method_74245())) {
            ModalUi.update(this, popup.isOpen());
            return true;
        }
        // Only the left button inside the clipped gallery area selects a tile. Hit testing uses the
        // same scroll offset as drawing.
        if (layout != null && layout.supported() && click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT
                && layout.gallery().inset(2).contains(click.comp_4798(), click.comp_4799())) {
            for (int i = 0; i < shown.size(); i++) {
                if (layout.tile(i, scroll).contains(click.comp_4798(), click.comp_4799())) {
                    // Focus is cleared before the theme is stored; no rebuild is needed because
                    // drawing reads draft.theme() every frame.
                    method_25395(null);
                    persistDraft(draft.withTheme(shown.get(i)), false);
                    return true;
                }
            }
        }
        return super.method_25402(click, doubleClick);
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        // An open popup takes the wheel first.
        if (popup.scroll(vertical)) return true;
        if (layout != null && layout.supported() && Double.isFinite(vertical)) {
            if (layout.gallery().contains(mx, my)) {
                // Only the sign of the wheel input counts: 32 px per event, and a positive
                // vertical amount scrolls up. Non-finite input is ignored.
                scroll = layout.clamp(scroll - (int) Math.signum(vertical) * 32, shown.size());
                return true;
            }
            return super.method_25401(mx, my, horizontal, vertical);
        }
        // Returns false without calling super when layout is null, unsupported, or the wheel
        // amount is not finite.
        return false;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Keys reach the popup first; if it consumes one, ModalUi gets its new open state.
        if (popup.key(input.comp_4795())) {
            ModalUi.update(this, popup.isOpen());
            return true;
        }
        return super.method_25404(input);
    }

    /**
     * A null value falls back to the defaults. The draft is stored right away; rebuild is
     * requested only by actions whose button labels or selection depend on the change.
     */
    private void persistDraft(UiPreferences next, boolean rebuild) {
        draft = next == null ? UiPreferences.defaults() : next;
        UiSettings.set(draft);
        if (rebuild) method_41843();
    }

    @Override
    public void method_25419() {
        // The first close only dismisses an open popup; a close with no popup returns to parent.
        if (popup.isOpen()) {
            popup.close();
            ModalUi.update(this, false);
        } else if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
