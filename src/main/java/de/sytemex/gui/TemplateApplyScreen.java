/*
 * A screen that applies one tag template to many players at once. Every 10 ticks it takes a fresh
 * player snapshot (lobby or saved, per savedOnly), drops selections that vanished, and refilters.
 * filterPlayers narrows allPlayers to players by search text and group, and updateApply recounts
 * the replaced, created and skipped tags for the current options after each change. A wide layout
 * shows the options beside the list, while a narrow one switches between a players tab and an
 * options tab. applyNow writes the template into each selected player's chosen tag kinds in one
 * TagManager.runUndoable call, then returns to the parent screen.
 */
package de.sytemex.gui;

import de.sytemex.gui.management.AppSidebar;
import de.sytemex.gui.management.GroupFilterMenu;
import de.sytemex.gui.management.ManagementLayout;
import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.gui.management.MenuButton;
import de.sytemex.gui.management.MenuListScroll;
import de.sytemex.gui.management.ModalUi;
import de.sytemex.gui.management.PlayerEntry;
import de.sytemex.gui.management.PlayerHeadIcons;
import de.sytemex.gui.management.PlayerRows;
import de.sytemex.gui.management.TemplateVisuals;
import de.sytemex.gui.management.UiRect;
import de.sytemex.tag.TagData;
import de.sytemex.tag.TagManager;
import de.sytemex.tag.TagStyle;
import de.sytemex.tag.TagTemplate;
import de.sytemex.tag.TagTemplateApplier;
import de.sytemex.util.PlayerListPolicy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Widget flags such as optionsTab and savedOnly are read when method_25426 builds the widgets, so
 * handlers that change them call method_41843 afterwards. selected holds player keys in insertion
 * order, while players is the filtered view that rows and the scroll use.
 */
public class TemplateApplyScreen extends class_437 {
    private final TagManagementScreen parent;
    private final TagTemplate template;
    private final PlayerHeadIcons heads = new PlayerHeadIcons();
    private final MenuListScroll scroll = new MenuListScroll();
    private final GroupFilterMenu groupMenu = new GroupFilterMenu();
    private final Set<String> selected = new LinkedHashSet<>();
    private List<PlayerEntry> allPlayers = List.of();
    private final List<PlayerEntry> players = new ArrayList<>();
    private String search = "";
    private String groupFilterId = GroupFilterMenu.ALL;
    private class_342 searchBox;
    private MenuButton filterButton;
    private MenuButton applyButton;
    private MenuButton selectionButton;
    private MenuButton clearButton;
    private boolean applyNametag = true;
    private boolean applyTab;
    private boolean applyChat;
    private boolean keepText = true;
    private boolean keepPosition;
    private boolean optionsTab;
    private boolean savedOnly;
    private int refreshTicks;
    private int optionsScroll;
    private int replaced;
    private int created;
    private int skipped;
    private ManagementLayout layout;
    /**
     * Height of the options content. It is used in the thumb and max-scroll math,
     * and the y offsets in renderOptions must fit inside it.
     */
    private static final int OPTIONS_HEIGHT = 322;

    public TemplateApplyScreen(TagManagementScreen parent, TagTemplate template) {
        super(class_2561.method_43469("customtags.manage.apply_title", template.name));
        this.parent = parent;
        this.template = template.copy();
    }

    /**
     * Returning false here, so opening this screen does not pause the game.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Refreshes on every tenth call: refreshTicks counts up to 10, resets to 0, and only then
     * reads a new snapshot, so the list and selection are updated at most once per ten ticks.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        if (++this.refreshTicks < 10) {
            return;
        }
        this.refreshTicks = 0;
        this.allPlayers = PlayerEntry.snapshot(this.savedOnly);
        Set<String> available = new HashSet<>();
        this.allPlayers.forEach(e -> available.add(e.key()));
        PlayerListPolicy.retainAvailable(this.selected, available);
        this.filterPlayers();
    }

    private class_2561 tr(String key) {
        return class_2561.method_43471(key);
    }

    /**
     * Registers the button through method_37063 and returns it, so callers can chain selected,
     * hint or accent and keep a reference.
     */
    private MenuButton button(UiRect box, class_2561 label, Runnable action) {
        return this.method_37063(new MenuButton(box, label, action));
    }

    /**
     * A non-zero details width marks the two-column layout where the options sit beside the player
     * list.
     */
    private boolean wide() {
        return this.layout.details().width() > 0;
    }

    /**
     * Players are hidden only in the narrow layout while the options tab is open.
     */
    private boolean showPlayers() {
        return this.wide() || !this.optionsTab;
    }

    private UiRect optionsBox() {
        return this.wide() ? this.layout.details() : this.layout.list();
    }

    /**
     * Runs on every layout rebuild. It resets the group menu and scroll drag, validates the group
     * filter, builds the widgets for the current tab and width, then reloads the snapshot and
     * clamps both scroll positions.
     */
    @Override
    protected void method_25426() {
        this.layout = ManagementLayout.create(this.field_22789, this.field_22790, true);
        this.groupMenu.close();
        this.scroll.release();
        // A group id that no longer resolves falls back to ALL, meaning no group filter. The two
        // sentinel ids are not groups, so they are kept.
        if (!this.groupFilterId.isEmpty() && !GroupFilterMenu.NONE.equals(this.groupFilterId) && !GroupFilterMenu.GROUPED.equals(this.groupFilterId) && TagManager.getGroup(this.groupFilterId) == null) {
            this.groupFilterId = GroupFilterMenu.ALL;
        }
        UiRect p = this.layout.panel();
        // The header row sits 5 pixels below the panel top for the 18-pixel tab height and 10
        // pixels below it otherwise.
        int headerY = p.y() + (this.layout.tabHeight() == 18 ? 5 : 10);
        this.button(new UiRect(p.x() + 10, headerY, 20, 20), class_2561.method_43470("\u2190"), this::method_25419);
        this.button(new UiRect(p.right() - 30, headerY, 20, 20), class_2561.method_43470("\u00d7"), this::method_25419);
        // When the layout is not supported, only the back and close buttons exist, and
        // method_25394 shows the small-window message instead.
        if (!this.layout.supported()) {
            return;
        }
        AppSidebar.install(this.layout.sidebar(), this.parent.editor(), 4, w -> this.method_37063(w), () -> {});
        // In the narrow layout with options showing, this tab just returns to the players.
        // Otherwise it switches between lobby and saved players and empties the selection. Its
        // hint uses the key for the other source.
        this.button(this.layout.tab(0), this.tr(this.savedOnly ? "customtags.players.saved" : "customtags.players.lobby"), () -> {
            if (!this.wide() && this.optionsTab) {
                this.optionsTab = false;
            } else {
                this.savedOnly = !this.savedOnly;
                this.selected.clear();
            }
            this.method_41843();
        }).selected(this.showPlayers()).hint(this.tr(this.savedOnly ? "customtags.help.lobby" : "customtags.help.saved"));
        // The options tab button exists only in the narrow layout, because the wide layout always
        // shows the options.
        if (!this.wide()) {
            this.button(this.layout.tab(1), this.tr("customtags.manage.options"), () -> {
                this.optionsTab = true;
                this.method_41843();
            }).selected(this.optionsTab);
        }
        UiRect input = this.layout.search();
        this.searchBox = new class_342(this.field_22793, input.x(), input.y(), input.width(), input.height(), this.tr("customtags.manage.search_players"));
        // Search input is capped at 64 characters.
        this.searchBox.method_1880(64);
        this.searchBox.method_47404(this.tr("customtags.manage.search_players"));
        this.searchBox.method_1852(this.search);
        // Each edit stores the text, jumps the list back to the first row and refilters.
        this.searchBox.method_1863(value -> {
            this.search = value;
            this.scroll.offset = 0;
            this.filterPlayers();
        });
        // Search box and filter button are hidden and inactive whenever the player list is hidden.
        this.searchBox.field_22764 = this.showPlayers();
        this.searchBox.field_22763 = this.showPlayers();
        this.method_37063(this.searchBox);
        this.filterButton = this.button(this.layout.filter(), GroupFilterMenu.label(this.groupFilterId).method_27661().method_27693(" \u25be"), this::openFilter).hint(this.tr("customtags.help.group_filter"));
        this.filterButton.field_22764 = this.showPlayers();
        this.filterButton.field_22763 = this.showPlayers();
        // Adds only the rows that pass the current search and group filter, not every player in
        // the snapshot.
        this.selectionButton = this.button(this.layout.button(0), this.tr("customtags.manage.select_visible"), () -> {
            this.players.forEach(e -> this.selected.add(e.key()));
            this.updateApply();
        });
        this.clearButton = this.button(this.layout.button(1), this.tr("customtags.manage.clear_selection"), () -> {
            this.selected.clear();
            this.updateApply();
        });
        // In the narrow players tab this slot opens the options. In every other state it cancels
        // and returns to the parent.
        this.button(this.layout.button(2), this.tr(!this.wide() && !this.optionsTab ? "customtags.manage.options" : "gui.cancel"), () -> {
            if (!this.wide() && !this.optionsTab) {
                this.optionsTab = true;
                this.method_41843();
            } else {
                this.method_25419();
            }
        });
        this.applyButton = this.button(this.layout.button(3), this.tr("customtags.manage.apply_now"), this::applyNow).accent(ManagementTheme.GREEN).hint(this.tr("customtags.help.apply_bulk"));
        // Keeps only selected keys present in the new snapshot.
        this.allPlayers = PlayerEntry.snapshot(this.savedOnly);
        Set<String> known = new HashSet<>();
        this.allPlayers.forEach(e -> known.add(e.key()));
        this.selected.retainAll(known);
        // Runs after all buttons exist, so the updateApply call inside filterPlayers can set their
        // labels and active states.
        this.filterPlayers();
        this.clampOptions();
    }

    private void filterPlayers() {
        // layout is null until method_25426 first runs, and method_25393 may call this earlier.
        if (this.layout == null) {
            return;
        }
        this.players.clear();
        // NONE keeps only ungrouped players, GROUPED only grouped ones, any other id a single group
        for (PlayerEntry e : this.allPlayers) {
            // A row must match the search text. An empty group id adds no group condition.
            if (!e.matches(this.search) || GroupFilterMenu.NONE.equals(this.groupFilterId) && !e.groupIds().isEmpty() || GroupFilterMenu.GROUPED.equals(this.groupFilterId) && e.groupIds().isEmpty() || !this.groupFilterId.isEmpty() && !GroupFilterMenu.NONE.equals(this.groupFilterId) && !GroupFilterMenu.GROUPED.equals(this.groupFilterId) && !e.groupIds().contains(this.groupFilterId)) continue;
            this.players.add(e);
        }
        // The new row count goes to scroll.clamp because the list may have shrunk below the
        // current offset.
        this.scroll.clamp(this.layout, this.players.size());
        this.updateApply();
    }

    /**
     * Counts over allPlayers rather than players, so selected players hidden by the search or
     * filter still count. Each selected player adds one count per checked tag kind.
     */
    private void updateApply() {
        this.replaced = 0;
        this.created = 0;
        this.skipped = 0;
        for (PlayerEntry e : this.allPlayers) {
            if (!this.selected.contains(e.key())) continue;
            if (this.applyNametag) {
                this.count(e.nametag());
            }
            if (this.applyTab) {
                this.count(e.tab());
            }
            if (this.applyChat) {
                this.count(e.chat());
            }
        }
        if (this.applyButton != null) {
            // Apply is active only with a selection and at least one tag that would change. With
            // only skips, for example keepText on and every selected tag blank, it stays inactive.
            this.applyButton.field_22763 = !this.selected.isEmpty() && this.replaced + this.created > 0;
            this.applyButton.label(class_2561.method_43469("customtags.manage.apply_count", this.selected.size()));
        }
        if (this.selectionButton != null) {
            this.selectionButton.field_22763 = this.showPlayers() && !this.players.isEmpty();
        }
        if (this.clearButton != null) {
            this.clearButton.field_22763 = !this.selected.isEmpty();
        }
    }

    /**
     * Uses the same rule as applyNow. With keepText on, a missing or blank tag is skipped, so
     * created grows only when keepText is off. Example with keepText on: tags "VIP", blank and
     * missing give replaced 1, created 0, skipped 2.
     */
    private void count(TagData existing) {
        if (this.keepText && (existing == null || existing.text == null || existing.text.isBlank())) {
            ++this.skipped;
        } else if (existing == null) {
            ++this.created;
        } else {
            ++this.replaced;
        }
    }

    /**
     * Clears screen focus and search-box focus before toggling the menu. The callback stores the
     * chosen id, resets the scroll, relabels the button and refilters.
     */
    private void openFilter() {
        this.method_25395(null);
        this.searchBox.method_25365(false);
        this.groupMenu.toggle(this.layout.filter(), this.field_22789, this.field_22790, this.groupFilterId, this.field_22793, id -> {
            this.groupFilterId = id;
            this.scroll.offset = 0;
            this.filterButton.label(GroupFilterMenu.label(id).method_27661().method_27693(" \u25be"));
            this.filterPlayers();
        });
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        ManagementTheme.backdrop(g, this.field_22789, this.field_22790);
        if (this.layout == null) {
            return;
        }
        // heads.beginFrame runs before any head is drawn, and heads.tooltip runs last, after the
        // group menu, so the tooltip is drawn over everything.
        this.heads.beginFrame();
        ModalUi.update(this, this.groupMenu.isOpen());
        UiRect p = this.layout.panel();
        ManagementTheme.window(g, p);
        AppSidebar.draw(g, this.field_22793, this.layout.sidebar());
        // Each clip set here or in renderOptions is ended by g.method_44380 in a finally block, so
        // an exception while drawing cannot leave clipping active.
        ManagementTheme.clip(g, p.inset(1));
        try {
            ManagementTheme.text(g, this.field_22793, this.field_22785, p.x() + 40, p.y() + (this.layout.tabHeight() == 18 ? 10 : 15), p.width() - 80, ManagementTheme.TEXT);
            if (!this.layout.supported()) {
                ManagementTheme.text(g, this.field_22793, this.tr("customtags.manage.small_window"), p.x() + 12, p.y() + 45, p.width() - 24, ManagementTheme.MUTED);
            } else {
                if (this.showPlayers()) {
                    ManagementTheme.text(g, this.field_22793, this.tr("customtags.manage.choose_players"), this.layout.list().x(), this.layout.sectionY(), this.layout.list().width(), ManagementTheme.MUTED);
                    ManagementTheme.card(g, this.layout.list());
                    ManagementTheme.clip(g, this.layout.rows());
                    try {
                        // Draws only the visible slice. With 25 players, offset 20 and 8 visible
                        // rows, end is 25, so rows 20 to 24 fill slots 0 to 4.
                        int end = Math.min(this.players.size(), this.scroll.offset + this.layout.visibleRows());
                        for (int i = this.scroll.offset; i < end; ++i) {
                            PlayerEntry e = this.players.get(i);
                            UiRect row = this.layout.row(i - this.scroll.offset);
                            // Hover highlighting is off while the group menu is open, since the
                            // menu covers the rows.
                            PlayerRows.draw(g, this.field_22793, this.heads, e, row, this.selected.contains(e.key()), !this.groupMenu.isOpen() && row.contains(mx, my));
                        }
                    }
                    finally {
                        g.method_44380();
                    }
                    this.scroll.draw(g, this.layout, this.players.size());
                    if (this.players.isEmpty()) {
                        ManagementTheme.text(g, this.field_22793, this.tr("customtags.manage.no_results"), this.layout.list().x() + 12, this.layout.list().y() + 12, this.layout.list().width() - 24, ManagementTheme.DIM);
                    }
                } else {
                    // In the narrow options tab, the template name takes the place of the hidden
                    // search box.
                    ManagementTheme.text(g, this.field_22793, this.template.name, this.layout.search().x(), this.layout.search().y() + 6, this.layout.panel().width() - 24, ManagementTheme.TEXT);
                }
                if (this.wide() || this.optionsTab) {
                    UiRect options = this.optionsBox();
                    ManagementTheme.text(g, this.field_22793, this.tr("customtags.manage.options"), options.x(), this.layout.sectionY(), options.width(), ManagementTheme.MUTED);
                    this.renderOptions(g);
                }
                ManagementTheme.text(g, this.field_22793, class_2561.method_43469("customtags.manage.selection_count", this.selected.size()), this.layout.footer().x(), this.layout.statusY(), this.layout.footer().width(), ManagementTheme.MUTED);
            }
            // Move the mouse off-screen for the widgets while the group menu covers them
            super.method_25394(g, this.groupMenu.isOpen() ? -10000 : mx, this.groupMenu.isOpen() ? -10000 : my, delta);
        }
        finally {
            g.method_44380();
        }
        if (this.groupMenu.isOpen()) {
            this.groupMenu.draw(g, this.field_22793, mx, my);
        }
        this.heads.tooltip(g, this.field_22793, mx, my, this.field_22789, this.field_22790, this.groupMenu.isOpen());
    }

    /**
     * Content y positions are relative to y, which moves up by optionsScroll. The checkbox rows at
     * 152, 175, 198, 231 and 254 must match the offsets in method_25402.
     */
    private void renderOptions(class_332 g) {
        UiRect box = this.optionsBox();
        ManagementTheme.card(g, box);
        ManagementTheme.clip(g, box.inset(2));
        try {
            int x = box.x() + 10;
            int y = box.y() + 10 - this.optionsScroll;
            int w = box.width() - 24;
            TemplateVisuals.TemplateInfo info = TemplateVisuals.info(this.template);
            UiRect hero = new UiRect(x, y, w, 58);
            ManagementTheme.card(g, hero, 0xFF0B141D, info.background());
            UiRect icon = new UiRect(hero.x() + 10, hero.y() + 10, 22, 22);
            ManagementTheme.card(g, icon, info.background(), info.accent());
            ManagementTheme.text(g, this.field_22793, info.icon(), icon.x() + 6, icon.y() + 6, 10, info.accent());
            ManagementTheme.text(g, this.field_22793, this.template.name, hero.x() + 40, hero.y() + 8, hero.width() - 48, ManagementTheme.TEXT);
            // A blank template description is replaced by a translated default text.
            String description = this.template.description.isBlank() ? this.tr("customtags.manage.template_saved_design").getString() : this.template.description;
            ManagementTheme.text(g, this.field_22793, description, hero.x() + 40, hero.y() + 21, hero.width() - 48, ManagementTheme.MUTED);
            ManagementTheme.styled(g, this.field_22793, TagStyle.bracketed(this.template.data), new UiRect(hero.x() + 40, hero.y() + 36, hero.width() - 48, 15));
            ManagementTheme.text(g, this.field_22793, this.tr("customtags.manage.selection_overview"), x, y + 72, w, ManagementTheme.MUTED);
            ManagementTheme.text(g, this.field_22793, class_2561.method_43469("customtags.manage.selection_count", this.selected.size()), x, y + 87, w, ManagementTheme.TEXT);
            this.renderSelectedHeads(g, x, y + 104, w);
            ManagementTheme.text(g, this.field_22793, this.tr("customtags.manage.apply_to"), x, y + 134, w, ManagementTheme.MUTED);
            this.checkbox(g, x, y + 152, w, this.applyNametag, this.tr("customtags.manage.apply_nametag"));
            this.checkbox(g, x, y + 175, w, this.applyTab, this.tr("customtags.manage.apply_tab"));
            this.checkbox(g, x, y + 198, w, this.applyChat, this.tr("customtags.manage.apply_chat"));
            this.checkbox(g, x, y + 231, w, this.keepText, this.tr("customtags.manage.keep_text"));
            this.checkbox(g, x, y + 254, w, this.keepPosition, this.tr("customtags.manage.keep_position"));
            ManagementTheme.text(g, this.field_22793, class_2561.method_43469("customtags.manage.change_count", this.replaced, this.created), x, y + 283, w, ManagementTheme.MUTED);
            ManagementTheme.text(g, this.field_22793, class_2561.method_43469("customtags.manage.skip_count", this.skipped), x, y + 298, w, ManagementTheme.GOLD);
        }
        finally {
            g.method_44380();
        }
        int max = this.optionsMax();
        if (max > 0) {
            // Thumb height is track squared over content height. With box height 170 the track is
            // 162, so the thumb is 162 * 162 / 322 = 81 pixels. It never drops below 8.
            int thumb = Math.max(8, (box.height() - 8) * (box.height() - 8) / OPTIONS_HEIGHT);
            // The thumb top moves over the free track in proportion to the scroll. With height
            // 170, max is 156, so at scroll 156 the thumb ends at box.bottom() - 4.
            int top = box.y() + 4 + Math.max(0, box.height() - 8 - thumb) * this.optionsScroll / max;
            g.method_25294(box.right() - 5, box.y() + 4, box.right() - 3, box.bottom() - 4, ManagementTheme.BORDER);
            g.method_25294(box.right() - 5, top, box.right() - 3, top + thumb, ManagementTheme.BLUE);
        }
    }

    private void checkbox(class_332 g, int x, int y, int w, boolean checked, class_2561 label) {
        // The box is 13 pixels square, and the label starts 20 pixels to the right. Clicks use a
        // wider 18-pixel-tall row, set in method_25402.
        ManagementTheme.card(g, new UiRect(x, y, 13, 13), checked ? 0xFF194A36 : ManagementTheme.CARD, checked ? ManagementTheme.GREEN : ManagementTheme.BORDER);
        if (checked) {
            ManagementTheme.text(g, this.field_22793, "\u2713", x + 2, y + 2, 10, ManagementTheme.GREEN);
        }
        ManagementTheme.text(g, this.field_22793, label, x + 20, y + 2, w - 20, ManagementTheme.TEXT);
    }

    /**
     * Draws up to six heads 18 pixels apart, taken from allPlayers in snapshot order. With 9
     * selected, six heads appear and then a "+3" chip at x + 108. If selected keys are missing
     * from the snapshot, the chip follows fewer heads.
     */
    private void renderSelectedHeads(class_332 g, int x, int y, int w) {
        int index = 0;
        for (PlayerEntry entry : this.allPlayers) {
            if (!this.selected.contains(entry.key())) continue;
            this.heads.draw(g, entry.name(), entry.uuid(), x + index * 18, y, 14);
            if (++index == 6) break;
        }
        if (this.selected.size() > 6) {
            ManagementTheme.chip(g, this.field_22793, "+" + (this.selected.size() - 6), x + index * 18, y + 1, 24, ManagementTheme.BLUE, true);
        }
        if (this.selected.isEmpty()) {
            ManagementTheme.text(g, this.field_22793, this.tr("customtags.manage.none_selected"), x, y + 2, w, ManagementTheme.DIM);
        }
    }

    private int optionsMax() {
        // Max scroll is the content height minus the visible height (box height - 4), never
        // negative. A box 326 or taller does not scroll.
        return Math.max(0, OPTIONS_HEIGHT - Math.max(0, this.optionsBox().height() - 4));
    }

    /**
     * Keeps optionsScroll within 0 to optionsMax. method_25426 calls this, so a resize that
     * changes the box height cannot leave the scroll past the end.
     */
    private void clampOptions() {
        this.optionsScroll = Math.max(0, Math.min(this.optionsScroll, this.optionsMax()));
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubled) {
        if (!this.groupMenu.isOpen()) {
            ModalUi.update(this, false);
        }
        // While the menu is open it gets the click first. A consumed click stops here.
        if (this.groupMenu.click(event.comp_4798(), event.comp_4799(), event.method_74245())) {
            return true;
        }
        // Only the left button toggles rows or checkboxes.
        if (this.layout != null && this.layout.supported() && event.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            if (this.showPlayers()) {
                if (this.scroll.click(event.comp_4798(), event.comp_4799(), event.method_74245(), this.layout, this.players.size())) {
                    return true;
                }
                // A row click clears focus, then toggles the key: add returns false for a key
                // already present, so that key is removed instead.
                int index = this.layout.indexAt(event.comp_4798(), event.comp_4799(), this.scroll.offset, this.players.size());
                if (index >= 0) {
                    this.method_25395(null);
                    this.searchBox.method_25365(false);
                    String key = this.players.get(index).key();
                    if (!this.selected.add(key)) {
                        this.selected.remove(key);
                    }
                    this.updateApply();
                    return true;
                }
            }
            // Hit tests rebuild the same x, y and w as renderOptions, so a scrolled view maps
            // clicks to the checkbox rows where they are drawn.
            if ((this.wide() || this.optionsTab) && this.optionsBox().inset(2).contains(event.comp_4798(), event.comp_4799())) {
                UiRect box = this.optionsBox();
                int x = box.x() + 10;
                int y = box.y() + 10 - this.optionsScroll;
                int w = box.width() - 24;
                // Row offsets of the checkboxes drawn in renderOptions
                int[] offsets = new int[]{152, 175, 198, 231, 254};
                for (int i = 0; i < offsets.length; ++i) {
                    // Each hit row is 18 pixels tall and spans the full width, so clicking the
                    // label also toggles the box.
                    if (!new UiRect(x, y + offsets[i], w, 18).contains(event.comp_4798(), event.comp_4799())) continue;
                    switch (i) {
                        case 0: {
                            this.applyNametag = !this.applyNametag;
                            break;
                        }
                        case 1: {
                            this.applyTab = !this.applyTab;
                            break;
                        }
                        case 2: {
                            this.applyChat = !this.applyChat;
                            break;
                        }
                        case 3: {
                            this.keepText = !this.keepText;
                            break;
                        }
                        case 4: {
                            this.keepPosition = !this.keepPosition;
                        }
                    }
                    // A toggle changes the counts and the apply button's state, so updateApply
                    // runs before the click is consumed.
                    this.updateApply();
                    return true;
                }
            }
        }
        try {
            return super.method_25402(event, doubled);
        }
        finally {
            ModalUi.update(this, this.groupMenu.isOpen());
        }
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        if (this.groupMenu.scroll(vertical)) {
            return true;
        }
        if (this.layout != null && this.layout.supported()) {
            // Over the options box the wheel always scrolls the options and consumes the event,
            // even when already clamped at an end.
            if ((this.wide() || this.optionsTab) && this.optionsBox().contains(mx, my)) {
                if (Double.isFinite(vertical)) {
                    // Each notch moves 18 pixels whatever the wheel value's size. Positive values
                    // scroll toward the top, and NaN or infinite values are ignored.
                    this.optionsScroll -= (int)Math.signum(vertical) * 18;
                }
                this.clampOptions();
                return true;
            }
            if (this.showPlayers() && this.scroll.scroll(mx, my, vertical, this.layout, this.players.size())) {
                return true;
            }
        }
        return super.method_25401(mx, my, horizontal, vertical);
    }

    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        // Drags are swallowed while the group menu is open, so the list scrollbar cannot move
        // behind it.
        if (this.groupMenu.isOpen()) {
            return true;
        }
        if (this.layout != null && this.layout.supported() && this.showPlayers() && this.scroll.drag(event.comp_4799(), this.layout, this.players.size())) {
            return true;
        }
        return super.method_25403(event, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // Every mouse release ends a scrollbar drag, wherever the pointer is.
        this.scroll.release();
        return super.method_25406(event);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // Keys go to the group menu first. Unconsumed keys fall through to the default handling.
        if (this.groupMenu.key(event.comp_4795())) {
            return true;
        }
        return super.method_25404(event);
    }

    /**
     * Does nothing without a selection or without at least one checked tag kind. Before writing,
     * it takes a fresh snapshot and drops selections that vanished, so it writes only to current
     * players.
     */
    private void applyNow() {
        if (this.selected.isEmpty() || !this.applyNametag && !this.applyTab && !this.applyChat) {
            return;
        }
        this.allPlayers = PlayerEntry.snapshot(this.savedOnly);
        Set<String> available = new HashSet<>();
        this.allPlayers.forEach(e -> available.add(e.key()));
        PlayerListPolicy.retainAvailable(this.selected, available);
        // All tag writes run inside one TagManager.runUndoable call. Tags are read and written by
        // player name, with the key used when no snapshot entry matches it.
        TagManager.runUndoable(() -> {
            for (String key : this.selected) {
                String name = this.allPlayers.stream().filter(e -> e.key().equals(key)).map(PlayerEntry::name).findFirst().orElse(key);
                if (this.applyNametag) {
                    TagData existing = TagManager.getTag(name);
                    // Same skip rule as count. With keepText on, a missing or blank tag is left
                    // untouched, so the preview numbers match what is written.
                    if (!this.keepText || existing != null && existing.text != null && !existing.text.isBlank()) {
                        TagManager.setTag(name, TagTemplateApplier.apply(this.template.data, existing, this.keepText, this.keepPosition));
                    }
                }
                if (this.applyTab) {
                    TagData existing = TagManager.getTabTag(name);
                    if (!this.keepText || existing != null && existing.text != null && !existing.text.isBlank()) {
                        TagManager.setTabTag(name, TagTemplateApplier.apply(this.template.data, existing, this.keepText, this.keepPosition));
                    }
                }
                if (!this.applyChat) continue;
                TagData existing = TagManager.getChatTag(name);
                if (this.keepText && (existing == null || existing.text == null || existing.text.isBlank())) continue;
                TagManager.setChatTag(name, TagTemplateApplier.apply(this.template.data, existing, this.keepText, this.keepPosition));
            }
        });
        // The parent is told after the batch ends, then shown again if a client is available.
        this.parent.templateApplied();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    /**
     * Closing first closes an open group menu and stays on this screen. Only a second close
     * returns to the parent.
     */
    @Override
    public void method_25419() {
        if (this.groupMenu.isOpen()) {
            this.groupMenu.close();
            return;
        }
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }
}
