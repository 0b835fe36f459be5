/*
 * Builds and draws a management screen with two player tabs (all players or saved only) and a
 * template tab, each with a search box, a scrollable list, a detail panel and action buttons.
 * method_25426 rebuilds the widgets for the active tab and ends with reloadData, which snapshots
 * players and hands off to filterData; filterData rebuilds the filtered, sorted lists, clamps
 * scrolling and sets button states through updateActions. Selection is stored as a player key or
 * template id rather than an index, so it survives refiltering and the reload that method_25393
 * repeats. Input reaches the two popups first, then the list, then the base class.
 */
package de.sytemex.gui;

import de.sytemex.gui.management.ActionPopup;
import de.sytemex.gui.management.AppSidebar;
import de.sytemex.gui.management.GroupFilterMenu;
import de.sytemex.gui.management.ManagementLayout;
import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.gui.management.ManagementToolbar;
import de.sytemex.gui.management.MenuButton;
import de.sytemex.gui.management.MenuListScroll;
import de.sytemex.gui.management.ModalUi;
import de.sytemex.gui.management.PlayerEntry;
import de.sytemex.gui.management.PlayerHeadIcons;
import de.sytemex.gui.management.PlayerRowLayout;
import de.sytemex.gui.management.PlayerRows;
import de.sytemex.gui.management.TemplateVisuals;
import de.sytemex.gui.management.UiIcon;
import de.sytemex.gui.management.UiRect;
import de.sytemex.gui.theme.UiSettings;
import de.sytemex.tag.TagData;
import de.sytemex.tag.TagManager;
import de.sytemex.tag.TagStyle;
import de.sytemex.tag.TagTemplate;
import de.sytemex.util.ItemDoubleClick;
import de.sytemex.util.PlayerSelection;
import de.sytemex.util.SavedPlayerOrder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public class TagManagementScreen extends class_437 {
    /**
     * The editor this screen works for; several actions load data into it, and method_25419
     * returns to it.
     */
    private final TagScreen parent;
    private enum Tab { PLAYERS, SAVED, TEMPLATES }
    private final PlayerHeadIcons heads = new PlayerHeadIcons();
    private final MenuListScroll playerScroll = new MenuListScroll();
    private final MenuListScroll templateScroll = new MenuListScroll();

    private final GroupFilterMenu groupMenu = new GroupFilterMenu();
    private final ActionPopup context = new ActionPopup();

    /**
     * Drives every tab-dependent branch; playerTab() treats PLAYERS and SAVED alike, so only
     * TEMPLATES switches the screen to template mode.
     */
    private Tab activeTab = Tab.PLAYERS;
    /**
     * Search text and selection are held separately for players and templates, so typing in one
     * tab never filters the other list.
     */
    private String playerSearch = "";
    private String templateSearch = "";
    private String selectedPlayerKey = "";
    private String selectedTemplateId = "";
    /**
     * Holds either a real group id or one of the GroupFilterMenu markers NONE and GROUPED, which
     * filterData handles as special cases.
     */
    private String groupFilterId = GroupFilterMenu.ALL;
    /**
     * The unfiltered snapshot from reloadData; players holds the subset that passes the search and
     * group filter, in display order.
     */
    private List<PlayerEntry> allPlayers = List.of();
    private final List<PlayerEntry> players = new ArrayList<>();
    private final List<TagTemplate> templates = new ArrayList<>();

    private ManagementLayout layout;
    private class_342 searchBox;
    private UiRect searchFrame;
    private MenuButton filterButton;
    private MenuButton sortButton;
    private ManagementToolbar toolbar;

    public TagScreen editor() { return parent; }
    /**
     * Rebuilt on each method_25426: the player tabs fill slots 0 to 2 and leave slot 3 null, while
     * the template tab fills all four.
     */
    private final MenuButton[] actions = new MenuButton[4];
    /**
     * The editor design is null when the editor has nothing to save, which makes saveTemplate
     * start a new design instead.
     */
    private TagData editorDesign;
    /**
     * Cleared at the start of each frame and set by the row renderers when a name is cut off;
     * drawn as a tooltip after everything else.
     */
    private String hoverText = "";
    private boolean savedFirst = true;
    /**
     * Tracks clicks on player rows; it is reset by nearly every other input so an unrelated click,
     * scroll or menu action in between cannot complete a double click.
     */
    private final ItemDoubleClick doubleClick = new ItemDoubleClick();

    // Eindeutige Ansichtszustände halten Suche, Auswahl, Gruppenfilter und Scrollposition beim Tabwechsel getrennt.
    private record ViewState(String search, String selected, String group, int offset) {}

    /**
     * True for both PLAYERS and SAVED, because they share the same list, buttons and detail panel.
     */
    private boolean playerTab() { return activeTab != Tab.TEMPLATES; }
    private boolean savedOnly() { return activeTab == Tab.SAVED; }
    private class_2561 sortLabel() { return tr(savedFirst ? "customtags.players.saved_first" : "customtags.players.sort_name"); }
    /**
     * Only player tabs get entries here, one per tab, so PLAYERS and SAVED each restore their own
     * search, selection, group filter and scroll offset.
     */
    private final Map<Tab, ViewState> viewStates = new EnumMap<>(Tab.class);
    /**
     * Counts method_25393 calls so reloadData runs once every ten calls instead of on each one.
     */
    private int refreshTicks;

    /**
     * The title comes from a translation key; heading drawing in method_25394 reads it as
     * field_22785.
     */
    public TagManagementScreen(TagScreen parent) { super(class_2561.method_43471("customtags.manage.title")); this.parent = parent; }

    /** Öffnet den Bildschirm wahlweise direkt im Vorlagen-Tab. */
    public TagManagementScreen(TagScreen parent, boolean templatesInitially) {
        this(parent);
        // Only the starting tab changes; the widgets for it are built when method_25426 runs.
        if (templatesInitially) activeTab = Tab.TEMPLATES;
    }

    @Override public boolean method_25421() { return false; }

    @Override
    public void method_25393() {
        super.method_25393();
        // The counter goes up by one per call; on the tenth it goes back to 0 and the player
        // snapshot and template list are rebuilt, so changes made elsewhere appear without user
        // input.
        if (++refreshTicks >= 10) {
            refreshTicks = 0;
            reloadData();
        }
    }

    private class_2561 tr(String key) { return class_2561.method_43471(key); }

    /**
     * Registers the button with method_37063 and returns it so callers can chain icon, hint,
     * accent and marker settings.
     */
    private MenuButton button(UiRect box, class_2561 label, Runnable action) {
        return method_37063(new MenuButton(box, label, action));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Persistierte Einstellungen zuerst laden.
        UiSettings.load();
        // Sort order is read from persisted settings on every rebuild, so a choice saved by
        // setSort holds across reopenings.
        savedFirst = UiSettings.get().sortSavedFirst();
        // Both popups are closed and the double-click tracker cleared because the widgets and
        // rectangles they were opened against are about to be replaced.
        groupMenu.close();
        context.close();
        doubleClick.reset();

        layout = ManagementLayout.create(field_22789, field_22790, true);
        // Any scrollbar drag in progress is dropped, since its layout is recreated.
        playerScroll.release();
        templateScroll.release();
        UiRect p = layout.panel();
        // The close and data buttons are added before the size check so a window too small for the
        // layout can still be closed or left for the data screen.
        button(new UiRect(p.right() - 32, p.y() + 8, 22, 22), class_2561.method_43470("×"), this::method_25419);
        button(new UiRect(p.right() - 58, p.y() + 8, 22, 22), tr("customtags.data.open"), () -> {
            if (field_22787 != null) field_22787.method_1507(new DataManagementScreen(this, parent));
        }).iconOnly(UiIcon.SAVE).hint(tr("customtags.data.open"));
        // With an unsupported layout nothing else is built; the actions array keeps its earlier
        // contents, and filterData returns early for this layout.
        if (!layout.supported()) return;
        AppSidebar.install(layout.sidebar(), parent, 4, w -> method_37063(w), () -> {});
        toolbar = ManagementToolbar.in(layout);
        for (Tab tab : Tab.values()) {
            String key = switch (tab) {
                case PLAYERS -> "customtags.manage.tab_players";
                case SAVED -> "customtags.players.saved_tab";
                case TEMPLATES -> "customtags.manage.tab_templates";
            };
            // Each tab button calls switchTab, and the one for the active tab is marked selected.
            button(layout.tab(tab.ordinal(), Tab.values().length), tr(key), () -> switchTab(tab)).selected(activeTab == tab);
        }
        // Player tabs use the toolbar's search slot; the template tab has no group or sort
        // buttons, so its search box extends over the filter slot plus the 8 px gap, at a height
        // of 22.
        UiRect search = playerTab() ? toolbar.search()
                : new UiRect(layout.search().x(), layout.search().y(), layout.search().width() + layout.filter().width() + 8, 22);
        class_2561 hint = tr(playerTab() ? "customtags.manage.search_players" : "customtags.manage.search_templates");
        searchFrame = search;
        // The text field is inset 26 px on the left to leave room for the search icon drawn at x +
        // 7 in method_25394, and 8 px on the right, so its width is the frame width minus 34.
        searchBox = new class_342(field_22793, search.x() + 26, search.y() + 6, search.width() - 34, search.height() - 10, hint);
        searchBox.method_1858(false);
        searchBox.method_1880(64);
        searchBox.method_47404(hint);
        searchBox.method_1868(ManagementTheme.TEXT);
        // The field starts with the stored search of the current tab, so rebuilding the screen
        // keeps what was typed.
        searchBox.method_1852(playerTab() ? playerSearch : templateSearch);
        // On every text change the matching list jumps back to the top and is refiltered, so an
        // offset from a longer result list never points past the new end.
        searchBox.method_1863(value -> {
            if (playerTab()) { playerSearch = value; playerScroll.offset = 0; }
            else { templateSearch = value; templateScroll.offset = 0; }
            doubleClick.reset();
            filterData();
        });
        method_37063(searchBox);
        filterButton = null;
        if (playerTab()) {
            // The group button label is the current filter's label with a down arrow appended;
            // openGroupFilter and reloadData rebuild it the same way when the filter changes.
            filterButton = button(toolbar.group(), GroupFilterMenu.label(groupFilterId).method_27661().method_27693(" ▾"), this::openGroupFilter).hint(tr("customtags.help.group_filter"));
            // The sort button shows the current order and gets an active marker while saved
            // players are sorted first.
            sortButton = button(toolbar.sort(), class_2561.method_43469("customtags.players.sort_hint", sortLabel()), this::openSortMenu)
                    .filterIcon().activeMarker(savedFirst).hint(tr("customtags.help.sort"));
        }

        if (playerTab()) {
            // Player actions use a three-column button grid; updateActions enables them once a
            // player is selected.
            actions[0] = button(layout.button(0, 3), tr("customtags.manage.open_editor"), this::openSelectedPlayer);
            actions[1] = button(layout.button(1, 3), tr("customtags.manage.groups"), this::openGroups);
            actions[2] = button(layout.button(2, 3), tr("customtags.manage.delete_player"), this::deleteSelectedPlayer).accent(ManagementTheme.RED);
            actions[3] = null;
        } else {
            // Template actions use the default four-slot grid; creating a template needs no
            // selection, the other three do.
            actions[0] = button(layout.button(0), tr("customtags.templates.new"), this::saveTemplate).icon(UiIcon.PLUS);
            actions[1] = button(layout.button(1), tr("customtags.manage.template_load"), this::loadTemplate);
            actions[2] = button(layout.button(2), tr("customtags.manage.template_apply"), this::applyTemplate).accent(ManagementTheme.GREEN);
            actions[3] = button(layout.button(3), tr("customtags.manage.delete_template"), this::deleteTemplate).accent(ManagementTheme.RED);
        }
        // A snapshot of the editor's current design. saveTemplate takes a fresh one and starts a
        // new design when that is null.
        editorDesign = parent.createTemplateDataFromEditor();
        // Runs last so that filterData sees the layout and buttons built above and can set their
        // enabled state straight away.
        reloadData();
    }

    private void switchTab(Tab tab) {
        // Clicking the already active tab does nothing, so its state is not saved over itself.
        if (activeTab == tab) return;
        // State is saved only when leaving a player tab; the template tab keeps its search and
        // selection in its own fields, which this method does not change.
        if (playerTab()) viewStates.put(activeTab, new ViewState(playerSearch, selectedPlayerKey, groupFilterId, playerScroll.offset));
        activeTab = tab;
        if (playerTab()) {
            // A player tab visited for the first time starts with an empty search, no selection,
            // an empty group id and the list at the top.
            ViewState state = viewStates.getOrDefault(tab, new ViewState("", "", "", 0));
            playerSearch = state.search();
            selectedPlayerKey = state.selected();
            groupFilterId = state.group();
            playerScroll.offset = state.offset();
        }
        doubleClick.reset();
        // Called last so that whatever it rebuilds sees the new activeTab and the restored fields.
        method_41843();
    }

    private void reloadData() {
        // NONE and GROUPED are filter markers, not group ids. Only a real id whose
        // group no longer exists is reset to the empty filter, which shows all players, and the
        // button label follows.
        if (!groupFilterId.isEmpty() && !GroupFilterMenu.NONE.equals(groupFilterId) && !GroupFilterMenu.GROUPED.equals(groupFilterId) && TagManager.getGroup(groupFilterId) == null) {
            groupFilterId = GroupFilterMenu.ALL;
            if (filterButton != null) filterButton.label(GroupFilterMenu.label(groupFilterId).method_27661().method_27693(" ▾"));
        }
        // The snapshot is limited to saved players while the SAVED tab is active.
        allPlayers = PlayerEntry.snapshot(savedOnly());
        // Player head images are refreshed along with the snapshot, so the heads follow the list.
        heads.refresh(field_22787);
        filterData();
    }

    private void filterData() {
        // Before method_25426 has built a layout, or when the window is too small, no lists are
        // built and the buttons are left unchanged.
        if (layout == null || !layout.supported()) return;
        players.clear();
        for (PlayerEntry entry : allPlayers) {
            // Each entry must pass the search and then the group rule: NONE keeps players without
            // groups, GROUPED keeps players with any group, and any other non-empty id keeps only
            // members of that group.
            if (!entry.matches(playerSearch)) continue;
            if (GroupFilterMenu.NONE.equals(groupFilterId) && !entry.groupIds().isEmpty()) continue;
            if (GroupFilterMenu.GROUPED.equals(groupFilterId) && entry.groupIds().isEmpty()) continue;
            if (!groupFilterId.isEmpty() && !GroupFilterMenu.NONE.equals(groupFilterId)
                    && !GroupFilterMenu.GROUPED.equals(groupFilterId) && !entry.groupIds().contains(groupFilterId)) continue;
            players.add(entry);
        }
        // Saved players can be sorted ahead of the rest; name and then key decide the order within
        // each part, so equal names still sort in a fixed order.
        players.sort(SavedPlayerOrder.comparator(savedFirst, PlayerEntry::isSaved, PlayerEntry::name, PlayerEntry::key));
        // A selected player removed by the filter is deselected rather than left hidden, so the
        // buttons cannot act on a row that is not shown.
        if (players.stream().noneMatch(p -> p.key().equals(selectedPlayerKey))) selectedPlayerKey = "";

        templates.clear();
        // The query is trimmed and lower-cased, then matched against name, description and tag
        // text joined by spaces; for a template named Red with the description Star, the query
        // "red star" matches across both fields.
        String query = templateSearch.trim().toLowerCase(Locale.ROOT);
        for (TagTemplate t : TagManager.getTemplates()) {
            if (query.isEmpty() || (t.name + " " + t.description + " " + t.data.text).toLowerCase(Locale.ROOT).contains(query)) templates.add(t);
        }
        templates.sort(Comparator.comparing(t -> t.name, String.CASE_INSENSITIVE_ORDER));
        // Unlike the player list, a lost template selection falls back to the first template in
        // sorted order, or to none when the list is empty.
        if (templates.stream().noneMatch(t -> t.id.equals(selectedTemplateId))) selectedTemplateId = templates.isEmpty() ? "" : templates.get(0).id;

        // Offsets are clamped to the new list sizes so a shorter result list is not shown scrolled
        // past its end.
        playerScroll.clamp(layout, players.size());
        templateScroll.clamp(layout, templates.size());
        updateActions();
    }

    private void updateActions() {
        // A null first slot means the action buttons have never been built, so there is nothing to
        // enable.
        if (actions[0] == null) return;
        if (playerTab()) {
            PlayerEntry selected = selectedPlayer();
            actions[0].field_22763 = selected != null;
            actions[1].field_22763 = selected != null;
            // Deleting needs a selected player who also has tags, because deleteSelectedPlayer
            // removes all of that player's tags and returns early otherwise.
            actions[2].field_22763 = selected != null && selected.hasTags();
        } else {
            actions[0].field_22763 = true; // Neue Vorlage ist immer möglich
            // Load, apply and delete all need a template; the loop covers slots 1 to 3.
            for (int i = 1; i < 4; i++) actions[i].field_22763 = !selectedTemplateId.isBlank();
        }
    }

    /**
     * The selection is looked up in the filtered list, so a player hidden by the current filter
     * counts as not selected.
     */
    private PlayerEntry selectedPlayer() { return players.stream().filter(p -> p.key().equals(selectedPlayerKey)).findFirst().orElse(null); }
    private TagTemplate selectedTemplate() { return templates.stream().filter(t -> t.id.equals(selectedTemplateId)).findFirst().orElse(null); }

    private void openSortMenu() {
        // The group popup is closed and the search box loses focus so only one popup is open and
        // typing does not reach the search field while the menu is shown.
        doubleClick.reset();
        groupMenu.close();
        method_25395(null);
        if (searchBox != null) searchBox.method_25365(false);
        context.openBelow(toolbar.sort(), field_22789, field_22790, tr("customtags.players.sort"),
                List.of(new ActionPopup.Item(tr("customtags.players.saved_first"), -1, () -> setSort(true), savedFirst),
                    new ActionPopup.Item(tr("customtags.players.sort_name"), -1, () -> setSort(false), !savedFirst)), field_22793);
    }

    /**
     * The order is stored in the settings and written out at once, then the list goes back to the
     * top and is resorted; the sort button's label and marker are updated to match.
     */
    private void setSort(boolean first) {
        savedFirst = first;
        UiSettings.set(UiSettings.get().withSortSavedFirst(first));
        UiSettings.flush();
        playerScroll.offset = 0;
        doubleClick.reset();
        if (sortButton != null) {
            sortButton.label(class_2561.method_43469("customtags.players.sort_hint", sortLabel()));
            sortButton.activeMarker(first);
        }
        filterData();
    }

    private void openGroupFilter() {
        doubleClick.reset();
        context.close();
        method_25395(null);
        searchBox.method_25365(false);
        // The same button toggles the menu; on a choice, the filter, the button label and the
        // scroll offset change together before the list is refiltered.
        groupMenu.toggle(toolbar.group(), field_22789, field_22790, groupFilterId, field_22793, id -> {
            groupFilterId = id;
            playerScroll.offset = 0;
            filterButton.label(GroupFilterMenu.label(id).method_27661().method_27693(" ▾"));
            filterData();
        });
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // The backdrop is drawn before the null check so a frame drawn before method_25426 has run
        // still covers the area.
        ManagementTheme.backdrop(g, field_22789, field_22790);
        if (layout == null) return;
        // hoverText is emptied each frame so a tooltip shows only while a cut-off name is under
        // the cursor in this frame.
        hoverText = "";
        heads.beginFrame();
        // ModalUi is told each frame whether a popup is open.
        ModalUi.update(this, context.isOpen() || groupMenu.isOpen());
        UiRect p = layout.panel();
        ManagementTheme.window(g, p);
        AppSidebar.draw(g, field_22793, layout.sidebar());
        if (searchFrame != null && layout.supported()) {
            ManagementTheme.card(g, searchFrame, ManagementTheme.CARD, ManagementTheme.BORDER);
            UiIcon.SEARCH.draw(g, searchFrame.x() + 7, searchFrame.y() + 5, 12, ManagementTheme.MUTED);
        }
        // Each ManagementTheme.clip here is paired with g.method_44380 in a finally block, so that
        // call runs even when drawing throws; this outer one encloses everything inside the panel.
        ManagementTheme.clip(g, p.inset(1));
        try {
        ManagementTheme.heading(g, field_22793, field_22785, new UiRect(p.x(), p.y(), Math.max(1, p.width() - 26), p.height()));

        if (!layout.supported()) {
            ManagementTheme.text(g, field_22793, tr("customtags.manage.small_window"), p.x() + 12, p.y() + 45, p.width() - 24, ManagementTheme.MUTED);
        } else {
            ManagementTheme.section(g, field_22793, playerTab() ? UiIcon.USERS : UiIcon.BOOKMARK,
                    tr(playerTab() ? (savedOnly() ? "customtags.players.saved" : "customtags.players.lobby") : "customtags.manage.templates_subtitle"),
                    layout.list().x(), layout.sectionY(), layout.list().width());
            ManagementTheme.card(g, layout.list());
            // Narrow layouts may give the detail panel zero width, in which case neither its card
            // nor its content is drawn.
            if (layout.details().width() > 0) {
                ManagementTheme.section(g, field_22793, UiIcon.EYE, tr("customtags.manage.preview_label"),
                        layout.details().x(), layout.sectionY(), layout.details().width());
                ManagementTheme.card(g, layout.details());
            }
            ManagementTheme.clip(g, layout.rows());
            // List rows get their own clip inside the outer one, so rows scrolled partly out of
            // view are cut at the list edges.
            try { if (playerTab()) renderPlayers(g, mx, my); else renderTemplates(g, mx, my); }
            finally { g.method_44380(); }
            activeScroll().draw(g, layout, itemCount());
            if (itemCount() == 0) ManagementTheme.text(g, field_22793, tr("customtags.manage.no_results"), layout.list().x() + 12, layout.list().y() + 12, layout.list().width() - 24, ManagementTheme.DIM);
            if (layout.details().width() > 0) {
                ManagementTheme.clip(g, layout.details().inset(1));
                try { if (playerTab()) renderPlayerDetails(g); else renderTemplateDetails(g); }
                finally { g.method_44380(); }
            }
            ManagementTheme.text(g, field_22793, bottomText(), layout.footer().x(), layout.statusY(), layout.footer().width(), ManagementTheme.MUTED);
        }
        // The double-click hint needs at least 560 px of footer, and is drawn in the rightmost 255
        // px of it, beside the item count.
        if (layout.supported() && playerTab() && layout.footer().width() >= 560) {
            ManagementTheme.text(g, field_22793, tr("customtags.players.double_click"),
                    layout.footer().right() - 255, layout.statusY(), 255, ManagementTheme.DIM);
        }

        // While a popup is open the widgets are drawn with the pointer at -10,000, so none of them
        // shows a hover state under the popup.
        super.method_25394(g, groupMenu.isOpen() || context.isOpen() ? -10_000 : mx,
                groupMenu.isOpen() || context.isOpen() ? -10_000 : my, delta);
        } finally { g.method_44380(); }
        // Popups and tooltips are drawn after the outer clip is released, so they may extend past
        // the panel; the name tooltip is skipped while any popup is open.
        if (groupMenu.isOpen()) groupMenu.draw(g, field_22793, mx, my);
        else if (!context.isOpen() && !hoverText.isBlank())
            ManagementTheme.tooltip(g, field_22793, hoverText, mx, my, field_22789, field_22790);
        context.draw(g, field_22793, mx, my);
        heads.tooltip(g, field_22793, mx, my, field_22789, field_22790, context.isOpen() || groupMenu.isOpen());
    }

    private class_2561 bottomText() {
        // Produces text such as "12 " followed by the translated player or template count label,
        // matching whichever list is shown.
        return class_2561.method_43470(itemCount() + " ").method_10852(tr(playerTab() ? "customtags.manage.player_count" : "customtags.manage.template_count"));
    }

    private void renderPlayers(class_332 g, int mx, int my) {
        // Only rows from the scroll offset up to the visible row count are drawn; with offset 5, 8
        // visible rows and 10 players, indices 5 to 9 are drawn into rows 0 to 4.
        int end = Math.min(players.size(), playerScroll.offset + layout.visibleRows());
        for (int i = playerScroll.offset; i < end; i++) {
            PlayerEntry player = players.get(i);
            UiRect row = layout.row(i - playerScroll.offset);
            // Rows show no hover while a popup is open, matching the blocked input in
            // method_25402.
            boolean hover = !groupMenu.isOpen() && !context.isOpen() && row.contains(mx, my);
            PlayerRowLayout columns = PlayerRows.draw(g, field_22793, heads, player, row,
                    player.key().equals(selectedPlayerKey), hover, "customtags.help.head_toggle");
            // A name wider than its column is clipped, so the full name goes to hoverText for the
            // tooltip.
            if (hover && field_22793.method_1727(player.name()) > columns.name().width()) hoverText = player.name();
        }
    }

    private void renderTemplates(class_332 g, int mx, int my) {
        int end = Math.min(templates.size(), templateScroll.offset + layout.visibleRows());
        for (int i = templateScroll.offset; i < end; i++) {
            TagTemplate t = templates.get(i);
            UiRect row = layout.row(i - templateScroll.offset);
            boolean selected = t.id.equals(selectedTemplateId);
            boolean hover = !groupMenu.isOpen() && row.contains(mx, my);
            // Selected rows get a blue border and a darker blue fill; hovered rows get a plainer
            // card; other rows get no background.
            if (selected || hover) ManagementTheme.card(g, row.inset(1), selected ? 0xFF1B364D : 0xFF172939,
                    selected ? ManagementTheme.BLUE : ManagementTheme.BORDER);
            TemplateVisuals.TemplateInfo info = TemplateVisuals.info(t);
            UiRect icon = new UiRect(row.x() + 8, row.y() + 6, 20, 20);
            ManagementTheme.card(g, icon, info.background(), info.accent());
            ManagementTheme.text(g, field_22793, info.icon(), icon.x() + 5, icon.y() + 6, 10, info.accent());
            // The preview column takes a third of the row but never less than 82 px: a 300 px row
            // gives 100 px, a 180 px row gives 82.
            int previewW = Math.max(82, row.width() / 3);
            int textX = icon.right() + 8;
            // The text width is what remains after the preview, the icon inset and an 18 px
            // margin, but at least 60 px even if that overlaps the preview on very narrow rows.
            int textW = Math.max(60, row.width() - previewW - (textX - row.x()) - 18);
            ManagementTheme.text(g, field_22793, t.name, textX, row.y() + 4, textW, ManagementTheme.TEXT);
            // Templates without a description show a translated fallback line, so every row has a
            // subtitle.
            String subtitle = t.description.isBlank() ? tr("customtags.manage.template_saved_design").getString() : t.description;
            ManagementTheme.text(g, field_22793, subtitle, textX, row.bottom() - 13, textW, ManagementTheme.MUTED);
            UiRect preview = new UiRect(row.right() - previewW - 8, row.y() + 6, previewW, 20);
            ManagementTheme.card(g, preview, 0xFF09111A, info.background());
            ManagementTheme.styled(g, field_22793, TagStyle.bracketed(t.data), new UiRect(preview.x() + 6, preview.y() + 6, preview.width() - 12, 14));
            if (hover && field_22793.method_1727(t.name) > textW) hoverText = t.name;
        }
    }

    private void renderPlayerDetails(class_332 g) {
        PlayerEntry player = selectedPlayer();
        UiRect d = layout.details();
        int x = d.x() + 10, w = d.width() - 20, y = d.y() + 10;
        // With no player selected, only a placeholder line is drawn.
        if (player == null) { ManagementTheme.text(g, field_22793, tr("customtags.manage.nothing_selected"), x, y, w, ManagementTheme.DIM); return; }
        // The 32 px head drawn here at the panel's top-left plus 10 px is the same area that
        // method_25402 checks for the click that clears the selection.
        heads.draw(g, player.name(), player.uuid(), x, y, 32, "customtags.help.head_toggle");
        ManagementTheme.text(g, field_22793, player.name(), x + 42, y + 4, w - 42, ManagementTheme.TEXT);
        ManagementTheme.text(g, field_22793, tr("customtags.manage.selected_player"), x + 42, y + 19, w - 42, ManagementTheme.MUTED);
        ManagementTheme.text(g, field_22793, tr("customtags.manage.groups_label"), x, y + 49, w, ManagementTheme.MUTED);
        ManagementTheme.text(g, field_22793, player.groupNames().isBlank() ? tr("customtags.manage.no_groups").getString() : player.groupNames(), x, y + 63, w, player.groupNames().isBlank() ? ManagementTheme.DIM : ManagementTheme.GOLD);
        g.method_25294(x, y + 82, x + w, y + 83, ManagementTheme.BORDER);
        // The three tag kinds are laid out 44 px apart, starting 95 px below the top: 95, 139 and
        // 183; a null entry shows a translated not-set line.
        TagData[] data = { player.nametag(), player.tab(), player.chat() };
        String[] labels = { "Nametag", "TAB", "Chat" };
        int[] colors = { ManagementTheme.GREEN, ManagementTheme.BLUE, ManagementTheme.PURPLE };
        for (int i = 0; i < data.length; i++) {
            int top = y + 95 + i * 44;
            ManagementTheme.text(g, field_22793, labels[i], x, top, w, colors[i]);
            if (data[i] == null) ManagementTheme.text(g, field_22793, tr("customtags.manage.not_set"), x, top + 15, w, ManagementTheme.DIM);
            else ManagementTheme.styled(g, field_22793, TagStyle.bracketed(data[i]), new UiRect(x, top + 15, w, 15));
        }
    }

    private void renderTemplateDetails(class_332 g) {
        TagTemplate t = selectedTemplate();
        UiRect d = layout.details();
        int x = d.x() + 10, y = d.y() + 12, w = d.width() - 20;
        // As with players, a missing template shows only the placeholder.
        if (t == null) { ManagementTheme.text(g, field_22793, tr("customtags.manage.nothing_selected"), x, y, w, ManagementTheme.DIM); return; }
        TemplateVisuals.TemplateInfo info = TemplateVisuals.info(t);
        UiRect hero = new UiRect(x, y, w, 52);
        ManagementTheme.card(g, hero, 0xFF0A131D, info.background());
        UiRect icon = new UiRect(hero.x() + 8, hero.y() + 8, 22, 22);
        ManagementTheme.card(g, icon, info.background(), info.accent());
        ManagementTheme.text(g, field_22793, info.icon(), icon.x() + 6, icon.y() + 6, 10, info.accent());
        ManagementTheme.text(g, field_22793, t.name, hero.x() + 38, hero.y() + 8, hero.width() - 46, ManagementTheme.TEXT);
        ManagementTheme.styled(g, field_22793, TagStyle.bracketed(t.data), new UiRect(hero.x() + 38, hero.y() + 25, hero.width() - 46, 16));
        ManagementTheme.text(g, field_22793, tr("customtags.manage.template_mode"), x, y + 66, w, ManagementTheme.MUTED);
        // The mode label's translation key is built from the template's mode value.
        ManagementTheme.text(g, field_22793, tr("customtags.style." + t.data.mode()), x, y + 81, w, ManagementTheme.BLUE);
        ManagementTheme.text(g, field_22793, tr("customtags.manage.template_position"), x, y + 108, w, ManagementTheme.MUTED);
        // Above-title placement shows one label; beside placement joins the beside label, a
        // separator dot and the left or right side.
        class_2561 position = t.data.above ? tr("customtags.position.above_title")
                : tr("customtags.position.beside_title").method_27661().method_10852(class_2561.method_43470(" · "))
                .method_10852(tr(t.data.besideLeft() ? "customtags.position.left" : "customtags.position.right"));
        ManagementTheme.text(g, field_22793, position, x, y + 123, w, ManagementTheme.TEXT);
        ManagementTheme.text(g, field_22793, tr("customtags.manage.template_text"), x, y + 150, w, ManagementTheme.MUTED);
        ManagementTheme.styled(g, field_22793, TagStyle.bracketed(t.data), new UiRect(x, y + 165, w, 16));
        // The description block is drawn only for a non-blank description, word-wrapped to the
        // panel width.
        if (!t.description.isBlank()) {
            ManagementTheme.text(g, field_22793, tr("customtags.manage.description_label"), x, y + 193, w, ManagementTheme.MUTED);
            g.method_65179(field_22793, class_2561.method_43470(t.description), x, y + 208, w, ManagementTheme.TEXT);
        }
    }

    private MenuListScroll activeScroll() { return playerTab() ? playerScroll : templateScroll; }
    private int itemCount() { return playerTab() ? players.size() : templates.size(); }

    @Override
    public boolean method_25402(class_11909 event, boolean doubled) {
        // When no popup is open, ModalUi is updated before the click is handled, so the screen
        // does not act as modal.
        if (!context.isOpen() && !groupMenu.isOpen()) ModalUi.update(this, false);
        // Each popup gets the click first; a consumed click also clears the double-click tracker,
        // so choosing a menu item cannot pair with a row click.
        if (context.click(event.comp_4798(), event.comp_4799(), event.method_74245())) { doubleClick.reset(); return true; }
        if (groupMenu.click(event.comp_4798(), event.comp_4799(), event.method_74245())) { doubleClick.reset(); return true; }
        // A right click on a player row selects it and opens the context menu at the
        // cursor. There is no right-click action on templates.
        if (playerTab() && layout != null && layout.supported() && event.method_74245() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            // indexAt turns the click position and scroll offset into an index into players, or a
            // negative value when no row is hit.
            int index = layout.indexAt(event.comp_4798(), event.comp_4799(), playerScroll.offset, players.size());
            // The row is selected and the buttons updated before the context menu opens, so the
            // menu and the detail panel refer to the same player.
            if (index >= 0) { PlayerEntry player = players.get(index); selectedPlayerKey = player.key(); updateActions(); openPlayerContext(player, event.comp_4798(), event.comp_4799()); return true; }
        }
        if (layout != null && layout.supported() && event.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // A left click on the head in the detail panel deselects the player, but only on
            // player tabs with a visible panel and an existing selection.
            if (playerTab() && layout.details().width() > 0 && !selectedPlayerKey.isBlank() && new UiRect(layout.details().x() + 10, layout.details().y() + 10, 32, 32).contains(event.comp_4798(), event.comp_4799())) {
                selectedPlayerKey = "";
                doubleClick.reset();
                updateActions();
                return true;
            }
            MenuListScroll scroll = activeScroll();
            // A click on the scrollbar is handled by the scroll helper and is not also treated as
            // a row click.
            if (scroll.click(event.comp_4798(), event.comp_4799(), event.method_74245(), layout, itemCount())) { doubleClick.reset(); return true; }
            int index = layout.indexAt(event.comp_4798(), event.comp_4799(), scroll.offset, itemCount());
            if (index >= 0) {
                // Fokus vom Suchfeld nehmen, bevor die Auswahl wechselt.
                method_25395(null);
                searchBox.method_25365(false);
                if (playerTab()) {
                    PlayerEntry clicked = players.get(index);
                    UiRect row = layout.row(index - scroll.offset);
                    boolean onHead = PlayerRowLayout.in(row, true).head().contains(event.comp_4798(), event.comp_4799());
                    // Head clicks never count toward a double click; the tracker's key combines
                    // player key and uuid, so two consecutive clicks on different players do not
                    // pair.
                    boolean doubledRow = !onHead && doubleClick.click(clicked.key() + ":" + clicked.uuid(), event.comp_4798(), event.comp_4799(), System.nanoTime());
                    if (onHead) doubleClick.reset();
                    // PlayerSelection decides the new selected key and whether to open the editor,
                    // given the previous selection, the clicked row, a head click, and a double
                    // click.
                    PlayerSelection.Result result = PlayerSelection.click(selectedPlayerKey, clicked.key(), onHead, doubledRow);
                    selectedPlayerKey = result.key();
                    updateActions();
                    if (result.openEditor()) openSelectedPlayer();
                }
                else { selectedTemplateId = templates.get(index).id; doubleClick.reset(); updateActions(); }
                return true;
            }
        }
        doubleClick.reset();
        // ModalUi is updated in finally so it matches the popup state after the base class has
        // handled the click, even if that throws.
        try { return super.method_25402(event, doubled); }
        finally { ModalUi.update(this, context.isOpen() || groupMenu.isOpen()); }
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        // Wheel input goes to the context popup, then the group menu, then the active list, each
        // stopping the chain when it scrolls.
        doubleClick.reset();
        if (context.scroll(vertical)) return true;
        if (groupMenu.scroll(vertical)) return true;
        if (layout != null && layout.supported() && activeScroll().scroll(mx, my, vertical, layout, itemCount())) return true;
        return super.method_25401(mx, my, horizontal, vertical);
    }

    @Override public boolean method_25403(class_11909 event, double dx, double dy) {
        // List dragging uses only the vertical coordinate, and it does not happen while a popup is
        // open.
        if (!groupMenu.isOpen() && !context.isOpen() && layout != null && layout.supported() && activeScroll().drag(event.comp_4799(), layout, itemCount())) return true;
        // While a popup is open, drags are reported as handled so they never reach the widgets
        // below.
        return (groupMenu.isOpen() || context.isOpen()) || super.method_25403(event, dx, dy);
    }
    /**
     * Both scroll helpers are released, not just the active one, so a drag on a tab that has since
     * changed does not stay held.
     */
    @Override public boolean method_25406(class_11909 event) { playerScroll.release(); templateScroll.release(); return super.method_25406(event); }

    @Override
    public boolean method_25404(class_11908 event) {
        // Keys reach the context popup and then the group menu before the base class.
        if (context.key(event.comp_4795())) return true;
        if (groupMenu.key(event.comp_4795())) return true;
        return super.method_25404(event);
    }

    private void openPlayerContext(PlayerEntry player, double x, double y) {
        doubleClick.reset();
        List<ActionPopup.Item> items = new ArrayList<>();
        // Each context item keeps a reference to player, so it acts on the right-clicked player
        // even if the selection changes later.
        items.add(new ActionPopup.Item(tr("customtags.manage.open_editor"), ManagementTheme.TEXT, () -> { parent.loadPlayerIntoEditorFromManagement(player.name()); method_25419(); }));
        items.add(new ActionPopup.Item(tr("customtags.manage.groups"), ManagementTheme.BLUE, () -> { if (field_22787 != null) field_22787.method_1507(new PlayerGroupsScreen(this, player.name())); }));
        TagData[] saved = { player.nametag(), player.tab(), player.chat() };
        String[] areas = { "Nametag", "TAB", "Chat" };
        String[] deletion = { "customtags.context.delete_tag", "customtags.context.delete_tab", "customtags.context.delete_chat" };
        // An edit and a delete item are added for each tag kind the player has; array index 0 to 2
        // picks the name, the delete key and the TagManager call below.
        for (int i = 0; i < saved.length; i++) if (saved[i] != null) {
            // The loop counter changes, so its value is copied into a local the lambdas can
            // capture.
            int area = i;
            items.add(new ActionPopup.Item(class_2561.method_43469("customtags.editor.edit_area", areas[i]), ManagementTheme.BLUE, () -> { parent.loadPlayerArea(player.name(), area); method_25419(); }));
            items.add(new ActionPopup.Item(tr(deletion[i]), ManagementTheme.RED, () -> {
                // Deletion goes through a confirmation screen; only its confirm action removes the
                // tag and reloads, so cancelling leaves the data untouched.
                if (field_22787 != null) field_22787.method_1507(new ManagementConfirmScreen(this,
                        tr(deletion[area]), class_2561.method_43469("customtags.editor.delete_area_confirm", areas[area], player.name()), () -> {
                    switch (area) { case 0 -> TagManager.removeTag(player.name()); case 1 -> TagManager.removeTabTag(player.name()); case 2 -> TagManager.removeChatTag(player.name()); }
                    reloadData();
                }));
            }));
        }
        method_25395(null);
        if (searchBox != null) searchBox.method_25365(false);
        context.open(x, y, field_22789, field_22790, class_2561.method_43470(player.name()), items, field_22793);
    }

    private void openSelectedPlayer() {
        PlayerEntry selected = selectedPlayer();
        // Does nothing without a selection; otherwise the editor loads the player by name and this
        // screen closes back to it.
        if (selected == null) return;
        parent.loadPlayerIntoEditorFromManagement(selected.name());
        method_25419();
    }

    private void openGroups() {
        PlayerEntry selected = selectedPlayer();
        if (selected != null && field_22787 != null) field_22787.method_1507(new PlayerGroupsScreen(this, selected.name()));
    }
    /**
     * Both public hooks reload the snapshot and templates, picking up changes made while another
     * screen was shown.
     */
    public void groupsUpdated() { reloadData(); }
    public void templateApplied() { reloadData(); }

    private void deleteSelectedPlayer() {
        PlayerEntry selected = selectedPlayer();
        // The same conditions as the delete button's enabled state in updateActions are checked
        // again, plus a null check on field_22787.
        if (selected == null || !selected.hasTags() || field_22787 == null) return;
        String name = selected.name();
        field_22787.method_1507(new ManagementConfirmScreen(this,
                tr("customtags.manage.delete_player"), class_2561.method_43469("customtags.manage.confirm_delete_player", name), () -> { TagManager.removeAllTags(name); reloadData(); }));
    }

    private void saveTemplate() {
        // Ohne Design im Editor wird zuerst ein Vorlagenentwurf gestartet.
        editorDesign = parent.createTemplateDataFromEditor();
        if (editorDesign == null) { parent.startTemplateDesign(this); return; }
        // templateCreated is passed on as the save screen's completion callback.
        if (field_22787 != null) field_22787.method_1507(new TemplateSaveScreen(this, editorDesign, this::templateCreated));
    }

    /**
     * Only fields change here: the next method_25426 builds the templates tab with the new
     * template selected and an empty search, so filterData keeps that selection if the template is
     * listed.
     */
    public void templateCreated(TagTemplate template) {
        activeTab = Tab.TEMPLATES;
        selectedTemplateId = template.id;
        templateSearch = "";
        editorDesign = parent.createTemplateDataFromEditor();
    }

    private void loadTemplate() {
        TagTemplate t = selectedTemplate();
        if (t == null) return;
        // The template goes into the editor and this screen closes back to it.
        parent.applyTemplateToEditor(t, false, false);
        method_25419();
    }

    private void applyTemplate() {
        TagTemplate t = selectedTemplate();
        // Applying opens a separate screen with this screen as its parent.
        if (t != null && field_22787 != null) field_22787.method_1507(new TemplateApplyScreen(this, t));
    }

    private void deleteTemplate() {
        TagTemplate t = selectedTemplate();
        if (t == null || field_22787 == null) return;
        field_22787.method_1507(new ManagementConfirmScreen(this,
                tr("customtags.manage.delete_template"), class_2561.method_43469("customtags.manage.confirm_delete_template", t.name), () -> { TagManager.removeTemplate(t.id); filterData(); }));
    }

    @Override
    public void method_25419() {
        // Closing first dismisses an open popup; only a call with no popup open actually leaves
        // the screen.
        if (context.isOpen()) { context.close(); return; }
        if (groupMenu.isOpen()) { groupMenu.close(); return; }
        // The parent is refreshed before it is shown again, so edits made here appear in it.
        parent.refreshFromManagement();
        if (field_22787 != null) field_22787.method_1507(parent);
    }
}
