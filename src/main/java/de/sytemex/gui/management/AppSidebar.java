/*
 * Builds and draws the editor's page navigation. install lays out one MenuButton per page inside
 * bounds and passes each one to the add callback; draw paints the card behind them. Both build a
 * SidebarLayout for seven buttons and do nothing when it reports that it is not visible.
 */
package de.sytemex.gui.management;

import de.sytemex.gui.TagScreen;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Creates the seven permanent editor navigation buttons in one shared location. */
public final class AppSidebar {
    private AppSidebar() {}

    public static void install(UiRect bounds, TagScreen editor, int selected,
                               Consumer<MenuButton> add, Runnable beforeLeave) {
        // keys, icons and help are parallel arrays. Index i is also the page number passed to
        // showPage and compared with selected.
        String[] keys = {"customtags.editor.nametag", "customtags.editor.tab", "customtags.editor.chat",
                "customtags.clan.nav", "customtags.manage", "customtags.editor.settings", "customtags.editor.about"};
        UiIcon[] icons = {UiIcon.NAMETAG, UiIcon.LIST, UiIcon.CHAT, UiIcon.FLAG, UiIcon.GRID, UiIcon.SETTINGS, UiIcon.INFO};
        String[] help = {"nav_nametag", "nav_tab", "nav_chat", "nav_clan", "nav_manage", "nav_settings", "nav_about"};
        SidebarLayout layout = SidebarLayout.create(bounds, keys.length);
        if (!layout.visible()) return;
        for (int i = 0; i < keys.length; i++) {
            final int index = i;
            MenuButton button = new MenuButton(layout.button(i), class_2561.method_43471(keys[i]), () -> {
                // Choosing the current page does nothing. For any other page, beforeLeave runs
                // first, then editor is passed to method_1507 and switched to that page.
                if (index == selected) return;
                beforeLeave.run();
                class_310.method_1551().method_1507(editor);
                editor.showPage(index);
            }).icon(icons[i]).alignLeft().selected(i == selected).hint(class_2561.method_43471("customtags.help." + help[i]));
            // In a compact layout the buttons show only their icons.
            if (layout.compact()) button.iconOnly(icons[i]);
            add.accept(button);
        }
    }

    public static void draw(class_332 g, class_327 font, UiRect box) {
        // The 7 here must equal the button count in install, or the card and the buttons could be
        // laid out differently.
        if (!SidebarLayout.create(box, 7).visible()) return;
        ManagementTheme.card(g, box, 0x6A080C18, ManagementTheme.BORDER);
    }
}
