/*
 * Lets the user put one named player into or out of player groups, create a group (which adds the
 * player), and delete a group after a confirmation. Groups are copied from TagManager into a
 * name-sorted list. refreshGroups reloads that copy after each change, keeps selectedGroupId on a
 * group that still exists, and clamps both scroll offsets. Wide layouts show the group list and
 * the selected group's members side by side, and narrow layouts switch between them with two tabs.
 * Clicks, wheel and drags go first to the members scrollbar, then the groups scrollbar, then the
 * group rows.
 */
package de.sytemex.gui;

import de.sytemex.gui.management.AppSidebar;
import de.sytemex.gui.management.GroupMembersLayout;
import de.sytemex.gui.management.ManagementLayout;
import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.gui.management.MenuButton;
import de.sytemex.gui.management.MenuListScroll;
import de.sytemex.gui.management.PlayerHeadIcons;
import de.sytemex.gui.management.UiIcon;
import de.sytemex.gui.management.UiRect;
import de.sytemex.tag.PlayerGroup;
import de.sytemex.tag.TagManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/** Screen for adding or removing one player from groups. */
public class PlayerGroupsScreen extends class_437 {
    /**
     * Screen shown again on close, and told through groupsUpdated that groups may have changed.
     */
    private final TagManagementScreen parent;
    private final String playerName;
    /**
     * Draws player heads for the player card and the member rows; beginFrame runs each frame
     * before any head is drawn.
     */
    private final PlayerHeadIcons heads = new PlayerHeadIcons();
    /**
     * Scroll state for the group list; offset is the index of the first visible group.
     */
    private final MenuListScroll scroll = new MenuListScroll();
    /**
     * Scroll state for the selected group's member list; it is reset to 0 whenever a different
     * group becomes selected.
     */
    private final MenuListScroll memberScroll = new MenuListScroll();
    /**
     * Local copy of TagManager's groups, sorted by name; row indices in clicks and drawing point
     * into this list, which is replaced only through refreshGroups.
     */
    private final List<PlayerGroup> groups = new ArrayList<>();
    /**
     * Id of the selected group; when it is blank, the toggle and delete buttons are disabled.
     */
    private String selectedGroupId = "";
    /**
     * Text typed into the name field, kept here so it survives a rebuild of the widgets, which
     * refills the new field from it.
     */
    private String draftName = "";
    private class_342 nameField;
    private MenuButton createButton;
    private MenuButton toggleButton;
    private MenuButton deleteButton;
    private ManagementLayout layout;
    private ManagementLayout memberLayout;
    /**
     * Picks the members panel over the group list, but only in narrow layouts; wide layouts show
     * both.
     */
    private boolean membersTab;

    public PlayerGroupsScreen(TagManagementScreen parent, String playerName) {
        super(class_2561.method_43471("customtags.manage.groups"));
        this.parent = parent;
        this.playerName = playerName;
    }

    private class_2561 tr(String key) { return class_2561.method_43471(key); }
    /**
     * Creates a MenuButton, registers it through method_37063 and returns it, so callers can chain
     * selected or accent.
     */
    private MenuButton button(UiRect rect, class_2561 text, Runnable action) {
        return method_37063(new MenuButton(rect, text, action));
    }
    /**
     * Wide means the layout gives the details area a positive width; then both panels are shown
     * and no tabs are created.
     */
    private boolean wide() { return layout.details().width() > 0; }
    private boolean showGroups() { return wide() || !membersTab; }
    private boolean showMembers() { return wide() || membersTab; }
    /**
     * Zero when nothing is selected, so member scroll clamping and drawing treat the list as
     * empty.
     */
    private int memberCount() { PlayerGroup group = selectedGroup(); return group == null ? 0 : group.players.size(); }

    /**
     * Builds the layout for the current size and all widgets. The tab buttons flip membersTab and
     * call method_41843, and this method reads membersTab to mark the active tab. When the layout
     * is unsupported, only the back and close buttons are added and refreshGroups does not run.
     */
    @Override
    protected void method_25426() {
        layout = ManagementLayout.create(field_22789, field_22790, true);
        memberLayout = GroupMembersLayout.create(layout);
        // Ends any scrollbar drag, as a mouse release does, because row positions change with the
        // new layout.
        scroll.release();
        memberScroll.release();
        UiRect panel = layout.panel();
        // Header buttons sit 5 pixels below the panel top when the tab height is 18, otherwise 10.
        int headerY = panel.y() + (layout.tabHeight() == 18 ? 5 : 10);
        // Back and close both go through method_25419, so leaving always notifies the parent.
        button(new UiRect(panel.x() + 10, headerY, 20, 20), class_2561.method_43470("←"),
                this::method_25419);
        button(new UiRect(panel.right() - 30, headerY, 20, 20), class_2561.method_43470("×"),
                this::method_25419);
        // Small windows stop here; rendering then shows the small-window message instead of the
        // lists.
        if (!layout.supported()) return;

        AppSidebar.install(layout.sidebar(), parent.editor(), 4,
                w -> method_37063(w), () -> {
                });
        // Only narrow layouts get tabs, and selected marks the one that matches membersTab.
        if (!wide()) {
            button(layout.tab(0), tr("customtags.manage.group_sidebar_title"),
                            () -> { membersTab = false; method_41843(); })
                    .selected(!membersTab);
            button(layout.tab(1), tr("customtags.manage.group_members_title"),
                            () -> { membersTab = true; method_41843(); })
                    .selected(membersTab);
        }
        UiRect fieldRect = layout.search();
        nameField = new class_342(field_22793, fieldRect.x(), fieldRect.y(),
                fieldRect.width(), fieldRect.height(), tr("customtags.manage.group_new"));
        // Group names are limited to 32 characters.
        nameField.method_1880(32);
        nameField.method_47404(tr("customtags.manage.group_new"));
        // Restores the text that was typed before the rebuild.
        nameField.method_1852(draftName);
        // Every edit updates the draft and re-checks whether Create may be enabled.
        nameField.method_1863(name -> { draftName = name; updateButtons(); });
        method_37063(nameField);
        button(layout.button(0), tr("gui.done"), this::method_25419);
        createButton = button(layout.button(1), tr("customtags.manage.group_create"),
                this::createGroup).accent(ManagementTheme.GREEN);
        toggleButton = button(layout.button(2), tr("customtags.manage.group_toggle"),
                this::toggleSelected);
        deleteButton = button(layout.button(3), tr("customtags.manage.group_delete"),
                this::deleteGroup).accent(ManagementTheme.RED);
        // Runs after the buttons exist, so updateButtons can set their state; it also clamps the
        // scroll offsets to this layout.
        refreshGroups();
    }

    private void refreshGroups() {
        // Kept to detect a change of selection below.
        String previousSelection = selectedGroupId;
        groups.clear();
        groups.addAll(TagManager.getGroups());
        // Case-insensitive sort, so "alpha" comes before "Beta"; row indices depend on this order.
        groups.sort(Comparator.comparing(group -> group.name, String.CASE_INSENSITIVE_ORDER));
        // If the selected group was deleted or never set, the first group by name is selected, or
        // none when the list is empty.
        if (groups.stream().noneMatch(group -> group.id.equals(selectedGroupId)))
            selectedGroupId = groups.isEmpty() ? "" : groups.get(0).id;
        // A newly selected group's members start at the top.
        if (!selectedGroupId.equals(previousSelection)) memberScroll.offset = 0;
        // Clamps after the count may have shrunk, for example when a delete leaves fewer groups
        // than the old offset allows.
        if (layout != null) scroll.clamp(layout, groups.size());
        if (memberLayout != null) memberScroll.clamp(memberLayout, memberCount());
        updateButtons();
    }

    private void updateButtons() {
        // Create needs a name with something besides whitespace, matching the trim in createGroup.
        if (createButton != null) createButton.field_22763 = !draftName.trim().isEmpty();
        boolean hasSelection = !selectedGroupId.isBlank();
        if (toggleButton != null) {
            toggleButton.field_22763 = hasSelection;
            PlayerGroup group = selectedGroup();
            // The hint tells whether the screen's player is already in the selected group.
            toggleButton.hint(tr(group != null && group.contains(playerName)
                    ? "customtags.manage.group_has_player"
                    : "customtags.manage.group_missing_player"));
        }
        if (deleteButton != null) deleteButton.field_22763 = hasSelection;
    }

    /**
     * Looks up the selection in the local copy; returns null if the id is blank or not in the
     * list.
     */
    private PlayerGroup selectedGroup() {
        return groups.stream().filter(group -> group.id.equals(selectedGroupId)).findFirst().orElse(null);
    }

    /**
     * Draws the backdrop and, once a layout exists, the window, the sidebar and the clipped
     * content: either the small-window message or the player card, the visible panels and the
     * footer hint. The finally block always runs method_44380 after the panel clip, even if
     * drawing throws. Head tooltips are drawn after that block, outside the clipped section.
     */
    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        ManagementTheme.backdrop(g, field_22789, field_22790);
        // Nothing beyond the backdrop is drawn before the widgets are built.
        if (layout == null) return;
        heads.beginFrame();
        UiRect panel = layout.panel();
        ManagementTheme.window(g, panel);
        AppSidebar.draw(g, field_22793, layout.sidebar());
        ManagementTheme.clip(g, panel.inset(1));
        try {
            ManagementTheme.heading(g, field_22793, field_22785, panel);
            if (!layout.supported()) {
                ManagementTheme.text(g, field_22793,
                        tr("customtags.manage.small_window"), panel.x() + 12,
                        panel.y() + 45, panel.width() - 24,
                        ManagementTheme.MUTED);
            } else {
                UiRect playerCard = layout.filter();
                ManagementTheme.card(g, playerCard);
                heads.draw(g, playerName, "", playerCard.x() + 4, playerCard.y() + 4, 14);
                ManagementTheme.text(g, field_22793, playerName,
                        playerCard.x() + 24, playerCard.y() + 7, playerCard.width() - 30,
                        ManagementTheme.TEXT);
                if (showGroups()) {
                    ManagementTheme.section(g, field_22793, UiIcon.GRID,
                            tr("customtags.manage.group_sidebar_title"),
                            layout.list().x(), layout.sectionY(),
                            layout.list().width());
                    ManagementTheme.card(g, layout.list());
                    renderGroups(g, mx, my);
                }
                if (showMembers()) {
                    PlayerGroup group = selectedGroup();
                    class_2561 caption = group == null
                            ? tr("customtags.manage.group_members_title")
                            : class_2561.method_43470(group.name + " · " + group.players.size());
                    ManagementTheme.section(g, field_22793, UiIcon.USERS,
                            caption, memberLayout.list().x(), layout.sectionY(),
                            memberLayout.list().width());
                    ManagementTheme.card(g, memberLayout.list());
                    renderMembers(g);
                }
                ManagementTheme.text(g, field_22793,
                        tr("customtags.manage.group_safe_hint"),
                        layout.footer().x(), layout.statusY(),
                        layout.footer().width(), ManagementTheme.MUTED);
            }
            // Widgets are drawn inside the panel clip, on top of the lists.
            super.method_25394(g, mx, my, delta);
        } finally {
            g.method_44380();
        }
        heads.tooltip(g, field_22793, mx, my, field_22789, field_22790, false);
    }

    /**
     * Draws only the groups from scroll.offset up to the number of visible rows, each in its row
     * slot. Example: 12 groups, offset 5 and 6 visible rows draw groups 5 to 10 in slots 0 to 5;
     * with 8 groups, end is min(8, 11) = 8 and only slots 0 to 2 are used.
     */
    private void renderGroups(class_332 g, int mx, int my) {
        ManagementTheme.clip(g, layout.rows());
        try {
            int end = Math.min(groups.size(), scroll.offset + layout.visibleRows());
            for (int i = scroll.offset; i < end; i++) {
                PlayerGroup group = groups.get(i);
                UiRect r = layout.row(i - scroll.offset);
                boolean chosen = group.id.equals(selectedGroupId);
                boolean hovered = r.contains(mx, my);
                // Only the selected or hovered row gets a background; the selected one is darker
                // blue with a blue border.
                if (chosen || hovered)
                    ManagementTheme.card(g, r.inset(1), chosen ? 0xFF1B364D : 0xFF172939,
                            chosen ? ManagementTheme.BLUE : ManagementTheme.BORDER);
                // Clicking this badge toggles membership (see method_25402).
                UiRect badge = new UiRect(r.x() + 8, r.y() + 7, 14, 14);
                // Membership colors the badge green and adds a check mark.
                boolean member = group.contains(playerName);
                ManagementTheme.card(g, badge, member ? 0xFF194632 : 0xFF17212B,
                        member ? ManagementTheme.GREEN : ManagementTheme.BORDER);
                if (member) ManagementTheme.text(g, field_22793, "✓",
                        badge.x() + 3, badge.y() + 2, 8, ManagementTheme.GREEN);
                // The width leaves room for the badge on the left and the count chip on the right.
                ManagementTheme.text(g, field_22793, group.name,
                        r.x() + 30, r.y() + 5, Math.max(0, r.width() - 78),
                        ManagementTheme.TEXT);
                ManagementTheme.text(g, field_22793,
                        class_2561.method_43469("customtags.manage.group_member_count",
                                group.players.size()), r.x() + 30, r.bottom() - 13,
                        Math.max(0, r.width() - 78), ManagementTheme.MUTED);
                ManagementTheme.chip(g, field_22793, String.valueOf(group.players.size()),
                        r.right() - 34, r.y() + 9, 26, ManagementTheme.GOLD, true);
            }
        } finally {
            g.method_44380();
        }
        // The scrollbar is drawn after the finally block that follows the rows clip.
        scroll.draw(g, layout, groups.size());
        // The empty-list message is drawn over the empty list card.
        if (groups.isEmpty())
            ManagementTheme.text(g, field_22793,
                    tr("customtags.manage.no_groups_created"),
                    layout.list().x() + 12, layout.list().y() + 12,
                    layout.list().width() - 24, ManagementTheme.DIM);
    }

    /**
     * Draws the selected group's members from memberScroll.offset, or a message when nothing is
     * selected or the group is empty. Stored player keys are turned into display names by
     * TagManager, and the row whose name equals the screen's player, ignoring case, is drawn in
     * blue.
     */
    private void renderMembers(class_332 g) {
        PlayerGroup group = selectedGroup();
        // Clamped every frame, because toggling membership changes the count between frames.
        memberScroll.clamp(memberLayout, memberCount());
        ManagementTheme.clip(g, memberLayout.rows());
        try {
            if (group == null || group.players.isEmpty()) {
                UiRect rows = memberLayout.rows();
                ManagementTheme.text(g, field_22793,
                        tr(group == null
                                ? "customtags.manage.nothing_selected"
                                : "customtags.manage.no_group_members"),
                        rows.x() + 6, rows.y() + 8, rows.width() - 12,
                        ManagementTheme.DIM);
            } else {
                // Same windowing as the group list; for example, 3 members at offset 0 with 6
                // visible rows fill slots 0 to 2.
                int end = Math.min(group.players.size(),
                        memberScroll.offset + memberLayout.visibleRows());
                for (int i = memberScroll.offset; i < end; i++) {
                    String memberName = TagManager.getDisplayNameForKey(
                            group.players.get(i));
                    UiRect row = memberLayout.row(i - memberScroll.offset);
                    ManagementTheme.card(g, row.inset(1), 0xFF111A24,
                            0xFF202D3A);
                    heads.draw(g, memberName, "", row.x() + 6, row.y() + 7, 14);
                    ManagementTheme.text(g, field_22793, memberName,
                            row.x() + 28, row.y() + 10, row.width() - 34,
                            memberName.equalsIgnoreCase(playerName)
                                    ? ManagementTheme.BLUE : ManagementTheme.TEXT);
                }
            }
        } finally {
            g.method_44380();
        }
        memberScroll.draw(g, memberLayout, memberCount());
    }

    /**
     * On a hit on a group row, the selection moves there and the click is consumed. A hit on the
     * badge also flips the player's membership; otherwise only the buttons are updated. Example: a
     * row at x 100, y 40 has its 14-pixel badge starting at x 108, y 47.
     */
    @Override
    public boolean method_25402(class_11909 click,
            boolean doubled) {
        // Only the left button is handled here, and the scrollbars get the click before row
        // selection.
        if (layout != null && layout.supported() && click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            if (showMembers() && memberScroll.click(click.comp_4798(), click.comp_4799(),
                    click.method_74245(), memberLayout, memberCount())) return true;
            if (showGroups() && scroll.click(click.comp_4798(), click.comp_4799(), click.method_74245(),
                    layout, groups.size())) return true;
            // In narrow layouts with the members tab open, the group rows are hidden, so no row
            // can be hit.
            int index = showGroups()
                    ? layout.indexAt(click.comp_4798(), click.comp_4799(), scroll.offset, groups.size())
                    : -1;
            if (index >= 0) {
                method_25395(null);
                if (nameField != null) nameField.method_25365(false);
                // Member scrolling is reset only when the click moves to another group.
                if (!selectedGroupId.equals(groups.get(index).id))
                    memberScroll.offset = 0;
                selectedGroupId = groups.get(index).id;
                UiRect r = layout.row(index - scroll.offset);
                // This rectangle repeats the badge in renderGroups; change both together, or the
                // check mark and its click area will differ.
                if (new UiRect(r.x() + 8, r.y() + 7, 14, 14)
                        .contains(click.comp_4798(), click.comp_4799())) toggleSelected();
                else updateButtons();
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    /**
     * The wheel goes to the members list first, then the group list, each only when it is shown.
     */
    @Override
    public boolean method_25401(double mx, double my,
            double horizontal, double vertical) {
        if (layout != null && layout.supported()) {
            if (showMembers() && memberScroll.scroll(mx, my, vertical,
                    memberLayout, memberCount())) return true;
            if (showGroups() && scroll.scroll(mx, my, vertical, layout, groups.size()))
                return true;
        }
        return super.method_25401(mx, my, horizontal, vertical);
    }

    /**
     * Drags follow the same order; only the vertical position moves a scrollbar.
     */
    @Override
    public boolean method_25403(class_11909 click,
            double dx, double dy) {
        if (layout != null && layout.supported()) {
            if (showMembers() && memberScroll.drag(click.comp_4799(),
                    memberLayout, memberCount())) return true;
            if (showGroups() && scroll.drag(click.comp_4799(), layout, groups.size()))
                return true;
        }
        return super.method_25403(click, dx, dy);
    }

    /**
     * Any release ends both scrollbar drags before the superclass handles it.
     */
    @Override
    public boolean method_25406(class_11909 click) {
        scroll.release();
        memberScroll.release();
        return super.method_25406(click);
    }

    /**
     * Creates a group from the trimmed draft, puts the player into it, clears the draft, then
     * scrolls so the new group is visible. Example: a group sorted to index 9 with 6 visible rows
     * gives offset max(0, 9 - 6 + 1) = 4, showing groups 4 to 9 with the new one last; at index 2
     * the offset is 0.
     */
    private void createGroup() {
        String name = draftName.trim();
        if (name.isEmpty()) return;
        selectedGroupId = TagManager.createGroup(name);
        // selectedGroupId already holds the new id, so refreshGroups sees no change of selection
        // and would not reset this offset itself.
        memberScroll.offset = 0;
        TagManager.setPlayerInGroup(selectedGroupId, playerName, true);
        draftName = "";
        if (nameField != null) nameField.method_1852("");
        refreshGroups();
        for (int i = 0; i < groups.size(); i++)
            if (groups.get(i).id.equals(selectedGroupId))
                scroll.offset = layout.clampOffset(Math.max(0, i - layout.visibleRows() + 1),
                        groups.size());
    }

    /**
     * Reads the group from TagManager rather than the local copy and flips the player's
     * membership; nothing happens if the group no longer exists.
     */
    private void toggleSelected() {
        PlayerGroup group = TagManager.getGroup(selectedGroupId);
        if (group == null) return;
        TagManager.setPlayerInGroup(group.id, playerName, !group.contains(playerName));
        refreshGroups();
    }

    /**
     * Deletion waits for the confirmation screen; only its callback removes the group and
     * refreshes, which then selects another group. Nothing opens without a selection or without
     * field_22787.
     */
    private void deleteGroup() {
        PlayerGroup group = TagManager.getGroup(selectedGroupId);
        if (group == null || field_22787 == null) return;
        field_22787.method_1507(new ManagementConfirmScreen(this,
                tr("customtags.manage.group_delete"),
                class_2561.method_43469("customtags.manage.confirm_delete_group",
                        group.name), () -> {
            TagManager.removeGroup(group.id);
            refreshGroups();
        }));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Done, back and close all lead here; the parent is notified first, and it is shown again only
     * when field_22787 is set.
     */
    @Override
    public void method_25419() {
        parent.groupsUpdated();
        if (field_22787 != null) field_22787.method_1507(parent);
    }
}
