/*
 * Shows a management screen for clan tags. It lists either the players whose clan tags were
 * detected or the saved clan overrides, and it opens an editor where a clan's display name and
 * color are set through a text field, a hex field and a color picker. Every widget is rebuilt in
 * method_25426. Unsaved field text is kept in drafts so it survives each rebuild. Each render pass
 * records row hit boxes, and the click handler reads them to select a clan. The color picker and
 * the dropdown popup act as modal layers, so every input handler checks them before anything else.
 */
package de.sytemex.gui;

import de.sytemex.gui.management.ActionPopup;
import de.sytemex.gui.management.AppSidebar;
import de.sytemex.gui.management.ClanLayout;
import de.sytemex.gui.management.EditorLayout;
import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.gui.management.MenuButton;
import de.sytemex.gui.management.PlayerHeadIcons;
import de.sytemex.gui.management.StyledTextFit;
import de.sytemex.gui.management.UiIcon;
import de.sytemex.gui.management.UiRect;
import de.sytemex.storage.DataTransfers;
import de.sytemex.storage.DebouncedConfigWriter;
import de.sytemex.tag.ClanTagManager;
import de.sytemex.tag.ClanTagManager.DetectedClan;
import de.sytemex.tag.ClanTagSettings;
import de.sytemex.tag.ClanTagSettings.SavedOverride;
import de.sytemex.tag.ClanTagSettings.SortMode;
import de.sytemex.util.HexColor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Returns to editor when closed and keeps all selection, scroll and draft state across rebuilds,
 * because only the widget references are reset there.
 */
public final class ClanTagsScreen extends class_437 {
    /**
     * DETECTED lists live detections and is the only mode in which the sort dropdown is active;
     * EDITED lists saved overrides in a fixed order.
     */
    private enum ViewMode { DETECTED, EDITED }
    /**
     * Hit records pair a drawn row's screen box with its entry; the box already includes the
     * current list offset and form scroll.
     */
    private record RowHit(UiRect box, DetectedClan entry) {}
    private record SavedHit(UiRect box, SavedOverride entry) {}
    /**
     * Holds the raw text of the name and hex fields, which may be invalid or not yet applied.
     */
    private record Draft(String name, String color) {}

    /**
     * Gets the sidebar, and is the screen shown again after the settings are flushed on close.
     */
    private final TagScreen editor;
    private final PlayerHeadIcons heads = new PlayerHeadIcons();
    private final ActionPopup popup = new ActionPopup();
    /**
     * Refilled on every render with only the rows that are visible; scrolling clears it so a click
     * before the next frame cannot hit a stale box.
     */
    private final List<RowHit> rowHits = new ArrayList<>();
    private final List<SavedHit> savedHits = new ArrayList<>();
    /**
     * Holds only the widgets that move with formScroll and are clipped to the viewport: buttons
     * created while buildingForm is true, plus both edit fields; the close and sidebar buttons
     * stay fixed.
     */
    private final List<class_339> formWidgets = new ArrayList<>();
    /**
     * Keyed by draftKey, so clans whose tags differ only in case share one draft.
     */
    private final Map<String, Draft> drafts = new HashMap<>();
    private EditorLayout layout;
    private ClanLayout clanLayout;
    private MenuButton sortButton;
    private MenuButton viewButton;
    private MenuButton colorButton;
    private class_342 clanNameField;
    private class_342 clanHexField;
    private ColorPicker clanPicker;
    private UiRect pickerPopupRect;
    /**
     * Original tag of the clan in the editor; null hides the editor and builds ClanLayout without
     * it.
     */
    private String selectedClan;
    /**
     * Clan whose values the fields currently hold; apply and reset set it to null so the field
     * text is not stored back as a draft on the next rebuild.
     */
    private String fieldClan;
    private String notice = "";
    private boolean noticeFailed;
    /**
     * Set while the picker and hex field copy a color into each other, so neither callback fires
     * the other again.
     */
    private boolean syncing;
    private boolean pickerOpen;
    /**
     * Set when a click outside the picker closes it, so the release of that same click is
     * swallowed.
     */
    private boolean suppressNextMouseRelease;
    /**
     * Counts ticks between rescans; reset to zero after each rescan at 20.
     */
    private int refreshTicks;
    /**
     * Index of the first visible list row, clamped again on each draw because the entry count can
     * change between frames.
     */
    private int listOffset;
    /**
     * Pixels the form is scrolled down; at() subtracts it from layout rects.
     */
    private int formScroll;
    /**
     * Only true while method_25426 builds the form, so button() adds only those buttons to
     * formWidgets.
     */
    private boolean buildingForm;
    private boolean draggingScroll;
    private ViewMode viewMode = ViewMode.DETECTED;

    public ClanTagsScreen(TagScreen editor) {
        super(class_2561.method_43471("customtags.clan.title"));
        this.editor = editor;
    }

    private class_2561 tr(String key) { return class_2561.method_43471(key); }

    /**
     * Every button goes through here so that form buttons are tracked for scrolling, clipping and
     * the visibility pass.
     */
    private MenuButton button(UiRect r, class_2561 label, Runnable action) {
        MenuButton button = method_37063(new MenuButton(r, label, action));
        if (buildingForm) formWidgets.add(button);
        return button;
    }

    /**
     * Converts a rect from ClanLayout to its current screen position at formScroll; every form
     * position is read through it so that drawing and hit boxes agree.
     */
    private UiRect at(UiRect rect) {
        return clanLayout.at(rect, formScroll);
    }

    private UiRect listRect() { return at(clanLayout.list()); }
    private UiRect editRect() { return at(clanLayout.editor()); }
    /**
     * Narrow layouts use taller rows so the clan tag gets its own second line at row.y() + 24;
     * wide rows place it at the right on the same line.
     */
    private int rowHeight() { return clanLayout.narrow() ? 43 : 25; }

    /**
     * Lower-cases the ClanTagSettings.inner form with Locale.ROOT so the key does not depend on
     * the default locale; sameClan compares with the same rule.
     */
    private String draftKey(String clan) {
        return ClanTagSettings.inner(clan).toLowerCase(Locale.ROOT);
    }

    // Keeps unsaved field contents so they survive a widget rebuild.
    private void rememberDraft() {
        // All three must be set, which means an editor existed before this rebuild; the draft is
        // stored under fieldClan, not selectedClan, because selectedClan may already name the next
        // clan.
        if (fieldClan != null && clanNameField != null && clanHexField != null)
            drafts.put(draftKey(fieldClan), new Draft(clanNameField.method_1882(), clanHexField.method_1882()));
    }

    @Override protected void method_25426() {
        // Must run before the field references are nulled below, or the unsaved text would be
        // lost.
        rememberDraft();
        layout = EditorLayout.create(field_22789, field_22790);
        // Stays null when the window is too small; render and the input handlers check for that
        // null before using it.
        clanLayout = null;
        popup.close(); rowHits.clear(); savedHits.clear(); formWidgets.clear();
        buildingForm = false; draggingScroll = false;
        pickerOpen = false; suppressNextMouseRelease = false;
        pickerPopupRect = null; clanPicker = null; colorButton = null;
        clanNameField = null; clanHexField = null; fieldClan = null;
        UiRect panel = layout.panel();
        // Added before the size check so the screen can still be closed when the layout is
        // unsupported; it is created before buildingForm is set, so it does not scroll.
        button(new UiRect(panel.right() - 32, panel.y() + 8, 22, 22), class_2561.method_43470("×"), this::method_25419);
        if (!layout.supported()) return;

        // The editor's presence changes the content height, so the scroll is clamped again right
        // after.
        clanLayout = ClanLayout.create(layout, selectedClan != null);
        formScroll = clanLayout.clampScroll(formScroll);
        // Rescans before drawing so the list matches the current player state right after a
        // rebuild.
        ClanTagManager.scan(field_22787);
        AppSidebar.install(layout.sidebar(), editor, 3, b -> method_37063(b), () -> {});
        buildingForm = true;
        button(at(clanLayout.toggle()), toggleLabel(), this::toggleClanTags)
            .asToggle().selected(ClanTagSettings.enabled())
            .icon(UiIcon.FLAG).hint(tr("customtags.clan.toggle_help"));
        sortButton = button(at(clanLayout.sort()), sortLabel(), this::openSort)
            .dropdown().icon(UiIcon.FILTER).hint(tr("customtags.clan.sort_help"));
        // Disabled in EDITED view; openSort checks the same flag, so the dropdown cannot open
        // there either.
        sortButton.field_22763 = viewMode == ViewMode.DETECTED;
        viewButton = button(at(clanLayout.view()), viewLabel(), this::openView)
            .dropdown().icon(UiIcon.LAYERS).hint(tr("customtags.clan.view_help"));
        if (selectedClan != null) initEditor();
        buildingForm = false;
        // Widgets start at their scrolled positions, so any that fall outside the viewport are
        // hidden straight away.
        updateWidgetVisibility();
    }

    /**
     * Chooses the starting values: a draft wins over saved data, and the saved override color wins
     * over the detected color. If the draft's hex text does not parse, the field keeps that text
     * but the picker and button start from the saved or detected color.
     */
    private void initEditor() {
        String displayName = ClanTagSettings.displayName(selectedClan);
        Integer overrideColor = ClanTagSettings.colorOverride(selectedClan);
        int color = overrideColor != null ? overrideColor : ClanTagManager.detectedColor(selectedClan);
        Draft draft = drafts.get(draftKey(selectedClan));
        // Set before the fields exist, so a rebuild afterwards stores their text under this clan.
        fieldClan = selectedClan;
        String nameValue = draft == null ? displayName : draft.name();
        String colorValue = draft == null ? HexColor.format(color) : draft.color();
        Integer parsed = HexColor.parse(colorValue);
        if (parsed != null) color = parsed;

        // The name field is limited to 24 characters and the hex field to 7.
        clanNameField = editField(at(clanLayout.name()), tr("customtags.clan.edit_name"), nameValue, 24);
        clanHexField = editField(at(clanLayout.color()), tr("customtags.clan.edit_color"), colorValue, 7);
        // The syncing flag stops the hex field and the picker from updating each other in a loop.
        clanHexField.method_1863(value -> {
            Integer rgb = HexColor.parse(value);
            if (rgb != null && !syncing && clanPicker != null) {
                syncing = true; clanPicker.setColor(rgb);
                // Forces the alpha byte to opaque, because parsed colors carry only RGB.
                if (colorButton != null) colorButton.accent(0xFF000000 | rgb); syncing = false;
            }
        });
        colorButton = button(at(clanLayout.pickerButton()), tr("customtags.clan.pick_color"), this::togglePicker)
            .icon(UiIcon.PALETTE).accent(0xFF000000 | color);
        // The picker sits 7 px inside its popup rect; togglePicker uses the same offset when it
        // moves the picker.
        int pickerSize = 78;
        pickerPopupRect = ClanLayout.pickerPopup(at(clanLayout.pickerButton()), field_22789, field_22790);
        // The picker's callback formats the chosen color into the hex field, which fires the hex
        // listener; the syncing flag makes that listener skip the picker.
        clanPicker = new ColorPicker(pickerPopupRect.x() + 7, pickerPopupRect.y() + 7, pickerSize, 10, color, rgb -> {
            if (syncing) return; syncing = true;
            if (clanHexField != null) clanHexField.method_1852(HexColor.format(rgb));
            if (colorButton != null) colorButton.accent(0xFF000000 | rgb);
            syncing = false;
        });

        // With a saved override the button deletes it; without one the same action only resets,
        // and resetSelected words its notice the same way.
        class_2561 resetLabel = ClanTagSettings.hasOverride(selectedClan)
            ? tr("customtags.clan.delete_edit") : tr("customtags.clan.reset");
        button(at(clanLayout.reset()), resetLabel, this::resetSelected)
            .icon(ClanTagSettings.hasOverride(selectedClan) ? UiIcon.TRASH : UiIcon.RESET);
        button(at(clanLayout.apply()), tr("customtags.clan.apply"), this::applySelected)
            .primary().icon(UiIcon.CHECK);
    }

    /**
     * Insets the text box 5 px horizontally and 4 px vertically inside r; drawEditor enlarges the
     * field bounds by the same amounts to paint its background card. A null value becomes an empty
     * string.
     */
    private class_342 editField(UiRect r, class_2561 hint, String value, int maxLength) {
        class_342 box = new class_342(field_22793, r.x() + 5, r.y() + 4, r.width() - 10, r.height() - 8, hint);
        box.method_1858(false); box.method_1880(maxLength); box.method_47404(hint);
        box.method_1868(ManagementTheme.TEXT);
        box.method_1852(value == null ? "" : value);
        method_37063(box); formWidgets.add(box); return box;
    }

    private class_2561 toggleLabel() {
        return class_2561.method_43471(ClanTagSettings.enabled()
            ? "customtags.clan.enabled" : "customtags.clan.disabled");
    }

    private class_2561 sortLabel() {
        class_2561 mode = tr(ClanTagSettings.sortMode() == SortMode.CLAN
            ? "customtags.clan.sort_clan" : "customtags.clan.sort_name");
        return class_2561.method_43469("customtags.clan.sort_value", mode);
    }

    private class_2561 viewLabel() {
        class_2561 mode = tr(viewMode == ViewMode.EDITED
            ? "customtags.clan.view_edited" : "customtags.clan.view_detected");
        return class_2561.method_43469("customtags.clan.view_value", mode);
    }

    /**
     * Rescans right away so the list shows the new on/off state without waiting for the next tick
     * refresh.
     */
    private void toggleClanTags() {
        ClanTagSettings.setEnabled(!ClanTagSettings.enabled());
        ClanTagManager.scan(field_22787); method_41843();
    }

    /**
     * Closes the dropdown and ends any picker drag first. The popup rect is computed again because
     * setFormScroll moves the widgets but not pickerPopupRect, so the button may have moved since
     * the build.
     */
    private void togglePicker() {
        popup.close(); releaseActivePicker(); pickerOpen = !pickerOpen;
        if (pickerOpen && clanPicker != null) {
            pickerPopupRect = ClanLayout.pickerPopup(at(clanLayout.pickerButton()), field_22789, field_22790);
            clanPicker.setPosition(pickerPopupRect.x() + 7, pickerPopupRect.y() + 7);
        }
    }

    private void releaseActivePicker() {
        if (clanPicker != null) clanPicker.mouseReleased();
    }

    private void closePicker() {
        pickerOpen = false;
        releaseActivePicker();
    }

    // Hides form widgets scrolled out of the viewport and drops focus from them.
    private void updateWidgetVisibility() {
        if (clanLayout == null) return;
        UiRect viewport = clanLayout.viewport().inset(1);
        for (class_339 widget : formWidgets) {
            widget.field_22764 = viewport.intersects(new UiRect(widget.method_46426(), widget.method_46427(),
                widget.method_25368(), widget.method_25364()));
            if (!widget.field_22764 && method_25399() == widget) method_25395(null);
        }
    }

    /**
     * Moves the existing widgets by the difference rather than rebuilding them: going from 0 to 28
     * gives shift -28, so every form widget moves up 28 px. The picker and dropdown are closed and
     * the hit lists cleared, because all of them hold positions from before the scroll.
     */
    private void setFormScroll(int requested) {
        if (clanLayout == null) return;
        int next = clanLayout.clampScroll(requested), shift = formScroll - next;
        if (shift == 0) return;
        formScroll = next; closePicker(); popup.close(); rowHits.clear(); savedHits.clear();
        for (class_339 widget : formWidgets) widget.method_46419(widget.method_46427() + shift);
        updateWidgetVisibility();
    }

    /**
     * A 5 px wide track, 9 px in from the viewport's right edge, with 6 px margins at the top and
     * bottom.
     */
    private UiRect scrollTrack() {
        UiRect viewport = clanLayout.viewport();
        return new UiRect(viewport.right() - 9, viewport.y() + 6, 5, viewport.height() - 12);
    }

    /**
     * The thumb is proportional to the visible share of the content but at least 20 px: a 188 px
     * track with a 200 px viewport over 400 px of content gives 94.
     */
    private int scrollThumbHeight() {
        return Math.max(20, scrollTrack().height() * clanLayout.viewport().height() / clanLayout.contentHeight());
    }

    /**
     * Places the thumb's center under the cursor and maps its travel linearly to 0..maxScroll; the
     * divisor is at least 1, and setFormScroll clamps any result outside the range.
     */
    private void dragScroll(double mouseY) {
        UiRect track = scrollTrack();
        double progress = (mouseY - track.y() - scrollThumbHeight() / 2.0)
            / Math.max(1, track.height() - scrollThumbHeight());
        setFormScroll((int) Math.round(progress * clanLayout.maxScroll()));
    }

    private void drawScroll(class_332 g) {
        // Nothing is drawn without scrollable content; this also keeps the division by maxScroll
        // below from reaching zero.
        if (clanLayout.maxScroll() == 0) return;
        UiRect track = scrollTrack();
        int thumb = scrollThumbHeight();
        int y = track.y() + (track.height() - thumb) * formScroll / clanLayout.maxScroll();
        g.method_25294(track.x(), track.y(), track.right(), track.bottom(), ManagementTheme.BORDER);
        g.method_25294(track.x(), y, track.right(), y + thumb, ManagementTheme.BLUE);
    }

    /**
     * Stores the draft of the previously edited clan before switching. clanLayout is read only
     * after method_41843 runs, and reveal then returns a scroll value that brings the editor area
     * into view.
     */
    private void selectClan(String originalTag) {
        rememberDraft(); selectedClan = originalTag; notice = ""; method_41843();
        setFormScroll(clanLayout.reveal(clanLayout.editor(), formScroll));
    }

    private void openSort() {
        // Does nothing when the sort button is disabled, which is the EDITED view.
        if (sortButton == null || !sortButton.field_22763) return;
        closePicker();
        // The anchor is taken from the button's current bounds, so the dropdown follows the form
        // scroll.
        UiRect anchor = new UiRect(sortButton.method_46426(), sortButton.method_46427(), sortButton.method_25368(), sortButton.method_25364());
        popup.openDropdownDown(anchor, field_22789, field_22790, tr("customtags.clan.sort"), List.of(
            new ActionPopup.Item(tr("customtags.clan.sort_name"), ManagementTheme.TEXT,
                () -> setSort(SortMode.NAME), ClanTagSettings.sortMode() == SortMode.NAME),
            new ActionPopup.Item(tr("customtags.clan.sort_clan"), ManagementTheme.TEXT,
                () -> setSort(SortMode.CLAN), ClanTagSettings.sortMode() == SortMode.CLAN)), field_22793);
    }

    private void openView() {
        if (viewButton == null) return;
        closePicker();
        UiRect anchor = new UiRect(viewButton.method_46426(), viewButton.method_46427(), viewButton.method_25368(), viewButton.method_25364());
        popup.openDropdownDown(anchor, field_22789, field_22790, tr("customtags.clan.view"), List.of(
            new ActionPopup.Item(tr("customtags.clan.view_detected"), ManagementTheme.TEXT,
                () -> setView(ViewMode.DETECTED), viewMode == ViewMode.DETECTED),
            new ActionPopup.Item(tr("customtags.clan.view_edited"), ManagementTheme.TEXT,
                () -> setView(ViewMode.EDITED), viewMode == ViewMode.EDITED)), field_22793);
    }

    private void setView(ViewMode mode) {
        // A null mode falls back to DETECTED. Selection, list offset and form scroll are reset
        // because the other list has different rows and height.
        viewMode = mode == null ? ViewMode.DETECTED : mode; selectedClan = null;
        notice = ""; listOffset = 0; formScroll = 0; method_41843();
    }

    private void setSort(SortMode mode) {
        // Returns to the top because the row order changes completely.
        ClanTagSettings.setSortMode(mode); listOffset = 0; method_41843();
    }

    /**
     * Sorts a copy of the snapshot, so ClanTagManager's data is left untouched. CLAN mode orders
     * by the clan's display name and then by player name, NAME mode by player name only, both
     * ignoring case.
     */
    private List<DetectedClan> sortedEntries() {
        List<DetectedClan> entries = new ArrayList<>(ClanTagManager.snapshot());
        Comparator<DetectedClan> comparator;
        if (ClanTagSettings.sortMode() == SortMode.CLAN) {
            comparator = Comparator.comparing((DetectedClan e) -> ClanTagSettings.displayName(e.clanTag()), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(DetectedClan::playerName, String.CASE_INSENSITIVE_ORDER);
        } else comparator = Comparator.comparing(DetectedClan::playerName, String.CASE_INSENSITIVE_ORDER);
        entries.sort(comparator); return entries;
    }

    private List<SavedOverride> sortedOverrides() {
        List<SavedOverride> entries = new ArrayList<>(ClanTagSettings.overridesSnapshot());
        // The original tag breaks ties between overrides with the same display name, so the row
        // order stays the same from frame to frame.
        entries.sort(Comparator.comparing(SavedOverride::displayName, String.CASE_INSENSITIVE_ORDER)
            .thenComparing(SavedOverride::originalTag, String.CASE_INSENSITIVE_ORDER));
        return entries;
    }

    private boolean sameClan(String a, String b) {
        return ClanTagSettings.inner(a).equalsIgnoreCase(ClanTagSettings.inner(b));
    }

    // Shows the unsaved editor values in the list row of the clan being edited.
    private class_2561 editorPreview(String originalTag, class_2561 fallback) {
        if (selectedClan == null || !sameClan(selectedClan, originalTag)
            || clanNameField == null || clanHexField == null) return fallback;
        // A blank name falls back to the saved display name. An invalid hex falls back to the
        // detected color, not the override, so a half-typed color previews as the detected one.
        String name = ClanTagSettings.stripLegacyFormatting(clanNameField.method_1882()).trim();
        if (name.isBlank()) name = ClanTagSettings.displayName(originalTag);
        Integer rgb = HexColor.parse(clanHexField.method_1882());
        if (rgb == null) rgb = ClanTagManager.detectedColor(originalTag);
        // The color is masked to its 24 RGB bits before styling; the brackets always use
        // BRACKET_COLOR.
        class_2583 bracketStyle = class_2583.field_24360.method_36139(ClanTagManager.BRACKET_COLOR), nameStyle = class_2583.field_24360.method_36139(rgb & 0x00FFFFFF);
        return class_2561.method_43473().method_10862(bracketStyle)
            .method_10852(class_2561.method_43470("[").method_10862(bracketStyle))
            .method_10852(class_2561.method_43470(name).method_10862(nameStyle))
            .method_10852(class_2561.method_43470("]").method_10862(bracketStyle));
    }

    private void drawDescription(class_332 g, int x, int y, int width) {
        // Only the first three wrapped lines are drawn, each spaced by the font height plus 2 px;
        // the layout leaves room for no more.
        List<String> lines = ManagementTheme.wrap(field_22793, tr("customtags.clan.description").getString(), width);
        int cy = y;
        for (int i = 0; i < Math.min(3, lines.size()); i++) {
            ManagementTheme.text(g, field_22793, lines.get(i), x, cy, width, ManagementTheme.MUTED); cy += field_22793.field_2000 + 2;
        }
    }

    private void applySelected() {
        if (selectedClan == null || clanNameField == null || clanHexField == null) return;
        // The name is trimmed before the check, so a name made only of spaces counts as blank and
        // is rejected.
        String name = clanNameField.method_1882() == null ? "" : clanNameField.method_1882().trim();
        Integer color = HexColor.parse(clanHexField.method_1882());
        // On a validation error nothing is saved and the fields keep their text; noticeFailed
        // makes drawEditor show the message in red.
        if (name.isBlank()) { notice = tr("customtags.clan.error_name").getString(); noticeFailed = true; return; }
        if (color == null) { notice = tr("customtags.clan.error_color").getString(); noticeFailed = true; return; }
        // The draft is dropped, as in resetSelected, so the fields show the saved name.
        ClanTagSettings.setOverride(selectedClan, name, color); drafts.remove(draftKey(selectedClan)); fieldClan = null;
        // Rescans so the detected list shows the new override at once.
        ClanTagManager.scan(field_22787); notice = tr("customtags.clan.saved").getString(); noticeFailed = false;
        closePicker(); method_41843();
    }

    private void resetSelected() {
        if (selectedClan == null) return;
        // Read before the reset, because afterwards the override is gone and the notice could not
        // tell a delete from a reset.
        boolean hadOverride = ClanTagSettings.hasOverride(selectedClan);
        ClanTagSettings.resetOverride(selectedClan); drafts.remove(draftKey(selectedClan)); fieldClan = null;
        ClanTagManager.scan(field_22787); closePicker();
        notice = tr(hadOverride ? "customtags.clan.delete_done" : "customtags.clan.reset_done").getString(); noticeFailed = false;
        // In EDITED view the deleted override leaves the list, so the editor for it is closed as
        // well.
        if (viewMode == ViewMode.EDITED) selectedClan = null;
        method_41843();
    }

    @Override public void method_25393() {
        // Rescans for clan tags once every 20 ticks while the screen is open.
        super.method_25393(); if (++refreshTicks >= 20) { refreshTicks = 0; ClanTagManager.scan(field_22787); }
    }

    @Override public void method_25394(class_332 g, int mx, int my, float delta) {
        ManagementTheme.backdrop(g, field_22789, field_22790);
        // Nothing beyond the backdrop is drawn before the first widget build has created layout.
        if (layout == null) return;
        ManagementTheme.window(g, layout.panel());
        ManagementTheme.heading(g, field_22793, field_22785, layout.panel());
        if (!layout.supported()) {
            ManagementTheme.text(g, field_22793, tr("customtags.manage.small_window"),
                layout.panel().x() + 12, layout.panel().y() + 45, layout.panel().width() - 24, ManagementTheme.MUTED);
            // The widgets are still rendered when the window is too small, so the close button
            // stays usable.
            super.method_25394(g, mx, my, delta); return;
        }
        AppSidebar.draw(g, field_22793, layout.sidebar());
        UiRect form = clanLayout.viewport();
        ManagementTheme.card(g, form);
        // The hit lists are emptied here and refilled by the list drawer, so they only ever hold
        // rows drawn in this frame.
        rowHits.clear(); savedHits.clear();
        heads.beginFrame();
        // Clips list and editor drawing to the viewport; the finally block always pops the clip,
        // even if drawing throws.
        ManagementTheme.clip(g, form.inset(2));
        try {
            int x = form.x() + 10, w = form.width() - 28;
            ManagementTheme.section(g, field_22793, UiIcon.FLAG, tr("customtags.clan.heading"),
                x, form.y() + 16 - formScroll, w);
            drawDescription(g, x, form.y() + 35 - formScroll, w);
            int statusY = at(clanLayout.status()).y();
            // The same status color is passed on as the color of the detected-count header.
            int statusColor = ClanTagManager.onGommeServer() ? ManagementTheme.GREEN : ManagementTheme.GOLD;
            class_2561 status = ClanTagManager.onGommeServer()
                ? tr("customtags.clan.status_gomme") : tr("customtags.clan.status_other");
            ManagementTheme.section(g, field_22793, ClanTagManager.onGommeServer() ? UiIcon.CHECK : UiIcon.INFO,
                status, x, statusY, w);
            if (viewMode == ViewMode.EDITED) drawSavedList(g, mx, my);
            else drawDetectedList(g, mx, my, statusColor);
            if (selectedClan != null) drawEditor(g);
        } finally { g.method_44380(); }

        // Widgets are drawn manually so form widgets can be clipped and blocked while a popup is open.
        for (class_364 child : method_25396()) if (child instanceof class_339 widget) {
            boolean inForm = formWidgets.contains(widget);
            // A blocked widget is rendered with the mouse at -10000 so it shows no hover state;
            // form widgets are also blocked when the mouse is outside the viewport.
            boolean blocked = pickerOpen || popup.isOpen() || (inForm && !form.contains(mx, my));
            // Applies to every MenuButton, including the sidebar and close buttons, while either
            // modal layer is open.
            if (widget instanceof MenuButton menu) menu.suspendInteraction(pickerOpen || popup.isOpen());
            if (inForm) ManagementTheme.clip(g, form.inset(1));
            try {
                widget.method_25394(g, blocked ? -10000 : mx, blocked ? -10000 : my, delta);
            } finally {
                if (inForm) g.method_44380();
            }
        }
        // The scroll bar, the picker popup and the dropdown are drawn after the widgets so they
        // appear on top; the popup comes last.
        drawScroll(g);
        if (pickerOpen) drawPickerPopup(g);
        popup.draw(g, field_22793, mx, my);
        // Head tooltips are suppressed while a modal layer is open or the mouse is outside the
        // form.
        heads.tooltip(g, field_22793, mx, my, field_22789, field_22790, popup.isOpen() || pickerOpen || !form.contains(mx, my));
    }

    private void drawDetectedList(class_332 g, int mx, int my, int statusColor) {
        UiRect list = listRect();
        ManagementTheme.card(g, list, 0x47101827, ManagementTheme.BORDER);
        ManagementTheme.text(g, field_22793, class_2561.method_43469("customtags.clan.detected", ClanTagManager.detectedCount()),
            list.x() + 10, list.y() + 9, list.width() - 20, statusColor);
        List<DetectedClan> entries = sortedEntries();
        // Rows start 29 px below the list top, and 7 px are kept free at the bottom. Example: 150
        // px left with 25 px rows shows 6 rows, and 10 entries then allow an offset up to 4.
        int rowTop = list.y() + 29, rowH = rowHeight();
        int visible = Math.max(1, (list.bottom() - rowTop - 7) / rowH);
        int maxOffset = Math.max(0, entries.size() - visible);
        // Clamped here because entries can disappear between frames, which would otherwise leave
        // an offset past the end.
        listOffset = Math.max(0, Math.min(listOffset, maxOffset));
        if (entries.isEmpty()) {
            // An empty list gets a hint that depends on whether clan tags are turned off or just
            // none were found; no hit boxes are recorded.
            ManagementTheme.text(g, field_22793, tr(ClanTagSettings.enabled() ? "customtags.clan.none" : "customtags.clan.off_hint"),
                list.x() + 10, rowTop + 2, list.width() - 20, ManagementTheme.DIM); return;
        }
        int end = Math.min(entries.size(), listOffset + visible);
        for (int index = listOffset; index < end; index++) {
            DetectedClan entry = entries.get(index); int y = rowTop + (index - listOffset) * rowH;
            UiRect row = new UiRect(list.x() + 5, y, list.width() - 10, rowH - 2);
            boolean selected = selectedClan != null && ClanTagSettings.inner(selectedClan).equalsIgnoreCase(ClanTagSettings.inner(entry.clanTag()));
            // Hover also requires the mouse inside the viewport, because a row can be partly
            // clipped away by the form scroll.
            boolean hover = !pickerOpen && !popup.isOpen() && row.contains(mx, my) && clanLayout.viewport().contains(mx, my);
            if (selected || hover)
                ManagementTheme.card(g, row, selected ? 0x6A25304A : 0x4A1C2A38, selected ? ManagementTheme.BLUE : ManagementTheme.BORDER);
            rowHits.add(new RowHit(row, entry));
            heads.draw(g, entry.playerName(), entry.uuid().toString(), row.x() + 5, row.y() + 2, 18, "customtags.clan.edit_help");
            int nameX = row.x() + 30;
            // Narrow rows give the clan tag the full width minus 38 px on a second line; wide rows
            // use a quarter of the row clamped to 80..140, so a 400 px row gives 100.
            int clanWidth = clanLayout.narrow() ? Math.max(1, row.width() - 38) : Math.min(140, Math.max(80, row.width() / 4));
            int clanX = clanLayout.narrow() ? nameX : row.right() - clanWidth - 7;
            ManagementTheme.text(g, field_22793, entry.playerName(), nameX, row.y() + 7,
                clanLayout.narrow() ? row.width() - 38 : Math.max(1, clanX - nameX - 8), ManagementTheme.TEXT);
            // For the clan in the editor, the row shows the unsaved field values instead of the
            // detected tag, then trims it to the column width.
            class_2561 shownTag = editorPreview(entry.clanTag(), entry.displayTag());
            shownTag = StyledTextFit.fit(shownTag, clanWidth, field_22793);
            ManagementTheme.styled(g, field_22793, shownTag, new UiRect(clanX, row.y() + (clanLayout.narrow() ? 24 : 7), clanWidth, field_22793.field_2000 + 1));
        }
    }

    private void drawSavedList(class_332 g, int mx, int my) {
        UiRect list = listRect();
        ManagementTheme.card(g, list, 0x47101827, ManagementTheme.BORDER);
        // The header counts overrides from this sorted copy, while the wheel handler uses
        // overrideCount(); both describe the same set.
        List<SavedOverride> entries = sortedOverrides();
        ManagementTheme.text(g, field_22793, class_2561.method_43469("customtags.clan.edited_count", entries.size()),
            list.x() + 10, list.y() + 9, list.width() - 20, ManagementTheme.BLUE);
        // Uses the same row geometry and offset clamping as the detected list.
        int rowTop = list.y() + 29, rowH = rowHeight();
        int visible = Math.max(1, (list.bottom() - rowTop - 7) / rowH);
        int maxOffset = Math.max(0, entries.size() - visible);
        listOffset = Math.max(0, Math.min(listOffset, maxOffset));
        if (entries.isEmpty()) {
            ManagementTheme.text(g, field_22793, tr("customtags.clan.no_edits"), list.x() + 10,
                rowTop + 2, list.width() - 20, ManagementTheme.DIM); return;
        }
        int end = Math.min(entries.size(), listOffset + visible);
        for (int index = listOffset; index < end; index++) {
            SavedOverride entry = entries.get(index); int y = rowTop + (index - listOffset) * rowH;
            UiRect row = new UiRect(list.x() + 5, y, list.width() - 10, rowH - 2);
            boolean selected = selectedClan != null && ClanTagSettings.inner(selectedClan).equalsIgnoreCase(ClanTagSettings.inner(entry.originalTag()));
            boolean hover = !pickerOpen && !popup.isOpen() && row.contains(mx, my) && clanLayout.viewport().contains(mx, my);
            if (selected || hover)
                ManagementTheme.card(g, row, selected ? 0x6A25304A : 0x4A1C2A38, selected ? ManagementTheme.BLUE : ManagementTheme.BORDER);
            savedHits.add(new SavedHit(row, entry));
            UiIcon.EDIT.draw(g, row.x() + 6, row.y() + 5, 13, selected ? ManagementTheme.BLUE : ManagementTheme.MUTED);
            // Narrow rows use the full width minus 33 px for the preview; wide rows use a third of
            // the row clamped to 100..180, so 450 px gives 150.
            int tagX = row.x() + 25, shownWidth = clanLayout.narrow()
                ? Math.max(1, row.width() - 33) : Math.min(180, Math.max(100, row.width() / 3));
            int shownX = clanLayout.narrow() ? tagX : row.right() - shownWidth - 7;
            ManagementTheme.text(g, field_22793, entry.originalTag(), tagX, row.y() + 7,
                clanLayout.narrow() ? shownWidth : Math.max(1, shownX - tagX - 12), ManagementTheme.MUTED);
            // An override without a saved color previews with the detected color; a saved color is
            // masked to RGB.
            int rgb = entry.color() == null ? ClanTagManager.detectedColor(entry.originalTag()) : entry.color() & 0x00FFFFFF;
            class_2583 bracketStyle = class_2583.field_24360.method_36139(ClanTagManager.BRACKET_COLOR), nameStyle = class_2583.field_24360.method_36139(rgb);
            class_2561 shown = class_2561.method_43473().method_10862(bracketStyle)
                .method_10852(class_2561.method_43470("[").method_10862(bracketStyle))
                .method_10852(class_2561.method_43470(ClanTagSettings.stripLegacyFormatting(entry.displayName())).method_10862(nameStyle))
                .method_10852(class_2561.method_43470("]").method_10862(bracketStyle));
            // The preview with the edited values replaces the saved look only for the clan in the
            // editor.
            shown = editorPreview(entry.originalTag(), shown);
            class_2561 fitted = StyledTextFit.fit(shown, shownWidth, field_22793);
            ManagementTheme.styled(g, field_22793, fitted, new UiRect(shownX, row.y() + (clanLayout.narrow() ? 24 : 7), shownWidth, field_22793.field_2000 + 1));
        }
    }

    private void drawEditor(class_332 g) {
        UiRect edit = editRect();
        ManagementTheme.card(g, edit, 0x5B101827, ManagementTheme.BLUE);
        ManagementTheme.section(g, field_22793, UiIcon.EDIT, tr("customtags.clan.edit_heading"),
            edit.x() + 10, edit.y() + 12, edit.width() - 20);
        ManagementTheme.text(g, field_22793, tr("customtags.clan.edit_description").getString(), edit.x() + 10, edit.y() + 27,
            edit.width() - 20, ManagementTheme.MUTED);
        if (clanNameField != null) {
            // Expands the field bounds by the same 5/4 px insets used in editField, so the card
            // lines up with the layout rect.
            UiRect r = new UiRect(clanNameField.method_46426() - 5, clanNameField.method_46427() - 4,
                clanNameField.method_25368() + 10, clanNameField.method_25364() + 8);
            ManagementTheme.card(g, r, 0x521D2A39, ManagementTheme.BORDER);
        }
        if (clanHexField != null) {
            UiRect r = new UiRect(clanHexField.method_46426() - 5, clanHexField.method_46427() - 4,
                clanHexField.method_25368() + 10, clanHexField.method_25364() + 8);
            ManagementTheme.card(g, r, 0x521D2A39, ManagementTheme.BORDER);
        }
        UiRect message = at(clanLayout.notice());
        DebouncedConfigWriter.State state = DataTransfers.saveState();
        // A pending or failed config save takes the notice line, and the apply or reset message
        // shows only once the state is SAVED.
        if (state != DebouncedConfigWriter.State.SAVED) {
            ManagementTheme.text(g, field_22793, SaveFeedback.label(state),
                message.x(), message.y(), message.width(), SaveFeedback.color(state));
        } else if (!notice.isBlank()) ManagementTheme.text(g, field_22793, notice,
            message.x(), message.y(), message.width(), noticeFailed ? ManagementTheme.RED : ManagementTheme.GREEN);
    }

    private void drawPickerPopup(class_332 g) {
        // Needs both, and initEditor sets both together, so without an editor the popup is never
        // drawn.
        if (clanPicker == null || pickerPopupRect == null) return;
        ManagementTheme.glow(g, pickerPopupRect, ManagementTheme.BLUE, 4);
        ManagementTheme.card(g, pickerPopupRect, 0xF5101827, ManagementTheme.BLUE); clanPicker.render(g);
    }

    @Override public boolean method_25402(class_11909 e, boolean doubled) {
        // While the picker is open it takes every click. Left clicks inside go to the picker,
        // other buttons inside are just swallowed, and a click outside only closes it, with its
        // release swallowed too.
        if (pickerOpen) {
            if (clanPicker != null && clanPicker.isInside(e.comp_4798(), e.comp_4799())) {
                if (e.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT) clanPicker.mouseClicked(e.comp_4798(), e.comp_4799());
                return true;
            }
            closePicker();
            suppressNextMouseRelease = true; return true;
        }
        // The dropdown comes next; the click reaches form widgets only if the dropdown does not
        // take it.
        if (popup.click(e.comp_4798(), e.comp_4799(), e.method_74245())) return true;
        if (clanLayout != null && clanLayout.viewport().contains(e.comp_4798(), e.comp_4799())
                && e.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            if (clanLayout.maxScroll() > 0 && scrollTrack().contains(e.comp_4798(), e.comp_4799())) {
                draggingScroll = true; dragScroll(e.comp_4799()); return true;
            }
            // The loops run over copies because selectClan calls setFormScroll, which clears these
            // lists while they are being iterated.
            for (RowHit hit : List.copyOf(rowHits)) if (hit.box().contains(e.comp_4798(), e.comp_4799())) {
                selectClan(hit.entry().clanTag()); return true;
            }
            for (SavedHit hit : List.copyOf(savedHits)) if (hit.box().contains(e.comp_4798(), e.comp_4799())) {
                selectClan(hit.entry().originalTag()); return true;
            }
        }
        // Clicks outside the viewport must not reach form widgets that are partly clipped.
        List<class_339> hidden = new ArrayList<>();
        if (clanLayout != null && !clanLayout.viewport().contains(e.comp_4798(), e.comp_4799())) {
            // The visible form widgets are hidden for the duration of the default dispatch and
            // shown again in the finally block, even if dispatch throws.
            for (class_339 widget : formWidgets) if (widget.field_22764) {
                widget.field_22764 = false; hidden.add(widget);
            }
        }
        try {
            return super.method_25402(e, doubled);
        } finally {
            for (class_339 widget : hidden) widget.field_22764 = true;
        }
    }

    @Override public boolean method_25403(class_11909 e, double dx, double dy) {
        // An open dropdown swallows drags so no widget behind it moves; an open picker receives
        // them for its own drag handling.
        if (popup.isOpen()) return true;
        if (pickerOpen) {
            if (clanPicker != null) clanPicker.mouseDragged(e.comp_4798(), e.comp_4799());
            return true;
        }
        if (draggingScroll) { dragScroll(e.comp_4799()); return true; }
        return super.method_25403(e, dx, dy);
    }

    @Override public boolean method_25406(class_11909 e) {
        // The end of a scroll-bar drag is consumed here so it never reaches a widget.
        if (draggingScroll) { draggingScroll = false; return true; }
        if (suppressNextMouseRelease) {
            suppressNextMouseRelease = false; releaseActivePicker(); return true;
        }
        // Each branch ends any drag in the picker, so a release can never leave it stuck in
        // dragging state.
        if (pickerOpen) { releaseActivePicker(); return true; }
        releaseActivePicker();
        return super.method_25406(e);
    }

    @Override public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        // The dropdown gets the wheel first, and an open picker swallows it.
        if (popup.scroll(vertical)) return true;
        if (pickerOpen) return true;
        if (clanLayout != null && clanLayout.viewport().contains(mx, my)
            && Double.isFinite(vertical) && vertical != 0.0) {
            // Only the sign is used, so one event moves one row or 28 px whatever its size; a
            // positive value scrolls up.
            int direction = (int) Math.signum(vertical);
            // The list scrolls first; the whole form only scrolls once the list is at its end.
            if (listRect().contains(mx, my)) {
                int count = viewMode == ViewMode.EDITED
                    ? ClanTagSettings.overrideCount() : ClanTagManager.detectedCount();
                // Height minus 36 equals the 29 px top and 7 px bottom space the list drawers use,
                // so both give the same count of visible rows.
                int visible = Math.max(1, (listRect().height() - 36) / rowHeight());
                int next = Math.max(0, Math.min(Math.max(0, count - visible), listOffset - direction));
                // Once the list cannot move further in that direction, the event falls through to
                // scroll the whole form.
                if (next != listOffset) {
                    listOffset = next; rowHits.clear(); savedHits.clear(); return true;
                }
            }
            setFormScroll(formScroll - direction * 28);
            return true;
        }
        return super.method_25401(mx, my, horizontal, vertical);
    }

    @Override public boolean method_25404(class_11908 e) {
        if (pickerOpen) { if (e.comp_4795() == GLFW.GLFW_KEY_ESCAPE) closePicker(); return true; }
        if (popup.key(e.comp_4795())) return true;
        // Page and Home/End keys are left to a focused text field, so they still move its cursor.
        if (clanLayout != null && !(method_25399() instanceof class_342)) {
            if (e.comp_4795() == GLFW.GLFW_KEY_PAGE_UP || e.comp_4795() == GLFW.GLFW_KEY_PAGE_DOWN) {
                // Pages by the viewport height minus 28 px, so the last strip of the old view
                // stays on screen, with a step of at least 28 px.
                setFormScroll(formScroll + (e.comp_4795() == GLFW.GLFW_KEY_PAGE_UP ? -1 : 1)
                    * Math.max(28, clanLayout.viewport().height() - 28));
                return true;
            }
            if (e.comp_4795() == GLFW.GLFW_KEY_HOME || e.comp_4795() == GLFW.GLFW_KEY_END) {
                setFormScroll(e.comp_4795() == GLFW.GLFW_KEY_HOME ? 0 : clanLayout.maxScroll());
                return true;
            }
        }
        return super.method_25404(e);
    }

    @Override public void method_25419() {
        // Each call closes only the top modal layer: first the picker, then the dropdown, and only
        // then the screen itself.
        if (pickerOpen) { closePicker(); return; }
        if (popup.isOpen()) { popup.close(); return; }
        // Flushes pending settings before going back to editor.
        ClanTagSettings.flush();
        if (field_22787 != null) field_22787.method_1507(editor);
    }

    @Override public boolean method_25421() { return false; }
}
