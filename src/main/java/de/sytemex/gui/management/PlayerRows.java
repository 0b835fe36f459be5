/*
 * Paints one player row in order: background, selection bar, head, name, groups and three status
 * chips, and returns the layout so callers can hit-test the same rectangles. Drawing the head also
 * adds its hover region to the shared PlayerHeadIcons, so rows belong between its beginFrame and
 * tooltip calls.
 */
package de.sytemex.gui.management;

import net.minecraft.class_327;
import net.minecraft.class_332;

/** Draws one player list row: head, name, groups and status chips. */
public final class PlayerRows {
    private PlayerRows() {}

    public static PlayerRowLayout draw(class_332 g, class_327 font, PlayerHeadIcons heads,
                                       PlayerEntry player, UiRect row, boolean selected, boolean hovered) {
        return draw(g, font, heads, player, row, selected, hovered, "customtags.help.bulk_head");
    }

    public static PlayerRowLayout draw(class_332 g, class_327 font, PlayerHeadIcons heads,
                                       PlayerEntry player, UiRect row, boolean selected, boolean hovered,
                                       String headActionHelpKey) {
        // Selected or hovered rows get a card; other rows get only a thin divider along the bottom
        // edge.
        if (selected || hovered) ManagementTheme.card(g, row.inset(1),
                selected ? 0xFF1B364D : 0xFF172939, selected ? 0xFF3F7BA3 : 0xFF2A4359);
        else g.method_25294(row.x() + 5, row.bottom() - 1, row.right() - 5, row.bottom(), 0xFF1B2B3B);
        if (selected) g.method_25294(row.x() + 2, row.y() + 5,
                row.x() + 4, row.bottom() - 5, ManagementTheme.BLUE);

        // Status is always visible here, giving a 117-pixel strip that fits the chips exactly: 49
        // + 4 + 28 + 4 + 32 = 117.
        PlayerRowLayout rowLayout = PlayerRowLayout.in(row, true);
        UiRect head = rowLayout.head();
        heads.draw(g, player.name(), player.uuid(), head.x(), head.y(), head.width(), headActionHelpKey);
        ManagementTheme.text(g, font, player.name(), rowLayout.name().x(), rowLayout.name().y(),
                rowLayout.name().width(), ManagementTheme.TEXT);
        // Groups only show on wide rows; on narrow rows the chips occupy that bottom line.
        if (rowLayout.wide() && !player.groupNames().isBlank())
            ManagementTheme.text(g, font, player.groupNames(), rowLayout.groups().x(), rowLayout.groups().y(),
                    rowLayout.groups().width(), ManagementTheme.GOLD);
        int chipX = rowLayout.status().x();
        int chipY = rowLayout.status().y();
        // Each chip is drawn active when the player's matching value is non-null.
        ManagementTheme.chip(g, font, "Nametag", chipX, chipY, 49, ManagementTheme.GREEN, player.nametag() != null);
        ManagementTheme.chip(g, font, "TAB", chipX + 53, chipY, 28, ManagementTheme.BLUE, player.tab() != null);
        ManagementTheme.chip(g, font, "Chat", chipX + 85, chipY, 32, ManagementTheme.PURPLE, player.chat() != null);
        return rowLayout;
    }
}
