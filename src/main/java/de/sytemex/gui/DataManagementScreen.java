/*
 * Screen for exporting tag data, importing a file by path, picking and restoring backups, undoing
 * the last change and retrying failed saves. Setup rebuilds the layout and every widget; widgets
 * inside the scrolling body are also listed in bodyWidgets, so scrolling moves them, rendering
 * clips them and clicks outside the body skip them. updateActions recomputes which buttons are
 * enabled from importPath, the backup list, the selection, undo availability and save state; it
 * runs every tick and after each change. Import and restore open a confirm screen whose callback
 * applies the change, reports success or failure and refreshes the backup list. While the backup
 * dropdown popup is open, it gets clicks, wheel and keys first, and closing the screen closes the
 * popup instead.
 */
package de.sytemex.gui;

import de.sytemex.gui.management.ActionPopup;
import de.sytemex.gui.management.AppSidebar;
import de.sytemex.gui.management.DataManagementLayout;
import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.gui.management.MenuButton;
import de.sytemex.gui.management.ModalUi;
import de.sytemex.gui.management.UiIcon;
import de.sytemex.gui.management.UiRect;
import de.sytemex.storage.DataTransfers;
import de.sytemex.storage.DebouncedConfigWriter;
import de.sytemex.tag.TagManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_7919;

import org.lwjgl.glfw.GLFW;

public final class DataManagementScreen extends class_437 {
    private final class_437 parent;
    private final TagScreen editor;
    /**
     * Widgets that live inside the scrolling body; scrollTo shifts only these, and render and
     * click use this list to clip them or ignore them.
     */
    private final List<class_339> bodyWidgets = new ArrayList<>();
    private final ActionPopup popup = new ActionPopup();
    /**
     * Stays null until setup runs, which is why render and click check it before use.
     */
    private DataManagementLayout layout;
    private class_342 pathField;
    private MenuButton importButton;
    private MenuButton backupButton;
    private MenuButton restoreButton;
    private MenuButton undoButton;
    private MenuButton retryButton;
    private List<DataTransfers.Backup> backups = List.of();
    /**
     * Matched by path rather than by object, because refreshBackups replaces the list with fresh
     * entries.
     */
    private DataTransfers.Backup selectedBackup;
    /**
     * Kept outside the text field so typed text survives a rebuild after a resize.
     */
    private String importPath = "";
    /**
     * Last hint text given to the backup button, so the hint is only re-set when the text really
     * changes instead of on every tick.
     */
    private String backupHint = "";
    private class_2561 notice = class_2561.method_43473();
    private boolean noticeFailed;
    private boolean draggingScroll;
    /**
     * Pixel offset of the body content, always passed through layout.clamp before it is stored.
     */
    private int scroll;
    /**
     * Distance from the thumb top to the pointer when a thumb drag starts, so the thumb does not
     * jump under the pointer.
     */
    private double scrollGrab;

    public DataManagementScreen(class_437 parent, TagScreen editor) {
        super(class_2561.method_43471("customtags.data.title"));
        this.parent = parent;
        this.editor = editor;
    }

    private class_2561 tr(String key) {
        return class_2561.method_43471(key);
    }

    /**
     * Registers the button with the screen and returns it, so callers can chain icon or dropdown
     * calls.
     */
    private MenuButton fixed(UiRect rect, class_2561 label, Runnable action) {
        return method_37063(new MenuButton(rect, label, action));
    }

    private MenuButton body(UiRect rect, class_2561 label, Runnable action) {
        // The rect is shifted by the current scroll when placed, so a later scrollTo only has to
        // move it by the change in scroll.
        MenuButton button = fixed(layout.at(rect, scroll), label, action);
        bodyWidgets.add(button);
        return button;
    }

    @Override
    protected void method_25426() {
        layout = DataManagementLayout.create(field_22789, field_22790);
        // Re-clamped because a new window size can shrink the scroll range below the old offset.
        scroll = layout.clamp(scroll);
        draggingScroll = false;
        popup.close();
        bodyWidgets.clear();
        // Cleared so updateActions pushes the hint to the newly created backup button.
        backupHint = "";
        UiRect panel = layout.editor().panel();
        // Added before the size check, so even a window too small for the full layout keeps a way
        // to close.
        fixed(new UiRect(panel.right() - 32, panel.y() + 8, 22, 22), class_2561.method_43470("×"), this::method_25419);
        // With an unsupported layout, only the close button exists and render shows a too-small
        // message instead.
        if (!layout.editor().supported()) return;
        // Sidebar buttons are added as fixed widgets, so they do not scroll with the body.
        AppSidebar.install(layout.editor().sidebar(), editor, -1, b -> method_37063(b), () -> {});
        body(layout.pair(layout.exportY(), 0), tr("customtags.data.export"), () -> export(false)).icon(UiIcon.SAVE);
        body(layout.pair(layout.exportY(), 1), tr("customtags.data.export_templates"), () -> export(true))
                .icon(UiIcon.LAYERS);

        // The path field is placed with scroll applied by hand, then added to bodyWidgets, so it
        // moves like the body buttons.
        UiRect path = layout.at(layout.row(layout.pathY()), scroll);
        pathField = new class_342(field_22793, path.x() + 5, path.y() + 5,
                path.width() - 10, path.height() - 10, tr("customtags.data.path"));
        pathField.method_1880(2048);
        // Render draws a card at the same row behind the field, with a blue border while the field
        // has focus.
        pathField.method_1858(false);
        pathField.method_1868(ManagementTheme.TEXT);
        pathField.method_47404(tr("customtags.data.path_hint"));
        pathField.method_47400(class_7919.method_47407(tr("customtags.data.path_hint")));
        // Restoring the saved text before the listener is set means the rebuild does not rely on a
        // callback to keep importPath in sync.
        pathField.method_1852(importPath);
        pathField.method_1863(value -> {
            importPath = value;
            updateActions();
        });
        method_37063(pathField);
        bodyWidgets.add(pathField);
        importButton = body(layout.pair(layout.importButtonsY(), 0), tr("customtags.data.import"), this::prepareImport)
                .icon(UiIcon.COPY);
        body(layout.pair(layout.importButtonsY(), 1), tr("customtags.data.folder"), this::openFolder)
                .icon(UiIcon.GRID);

        backupButton = body(layout.row(layout.backupButtonY()), tr("customtags.data.backups"), this::openBackups)
                .dropdown().icon(UiIcon.LAYERS);
        restoreButton = body(layout.pair(layout.restoreButtonsY(), 0), tr("customtags.data.restore"),
                this::confirmRestore).icon(UiIcon.RESET);
        body(layout.pair(layout.restoreButtonsY(), 1), tr("customtags.data.refresh"), this::refreshBackups)
                .icon(UiIcon.RESET);
        // Retry clears the notice, so an old failure message does not linger after saves are
        // retried.
        retryButton = body(layout.row(layout.retryY()), tr("customtags.storage.retry"), () -> {
            DataTransfers.retrySaves();
            notice = class_2561.method_43473();
            noticeFailed = false;
            updateActions();
        }).icon(UiIcon.SAVE);

        fixed(layout.editor().action(0), tr("customtags.editor.back"), this::method_25419).icon(UiIcon.BACK);
        undoButton = fixed(layout.editor().action(1), tr("customtags.data.undo"), this::undo).icon(UiIcon.RESET);
        refreshBackups();
        updateActions();
    }

    /**
     * Each button is null-checked because ticks can call this before setup has created them.
     * Import needs non-blank text, restore needs a selection, undo and retry follow TagManager and
     * the save state.
     */
    private void updateActions() {
        if (importButton != null) importButton.field_22763 = !importPath.isBlank();
        if (backupButton != null) {
            backupButton.field_22763 = !backups.isEmpty();
            backupButton.label(selectedBackup == null
                    ? tr(backups.isEmpty() ? "customtags.data.none" : "customtags.data.backups")
                    : backupLabel(selectedBackup));
            class_2561 hint = selectedBackup == null ? tr("customtags.data.none")
                    : class_2561.method_43470(selectedBackup.path().getFileName().toString());
            // Compared as plain strings; for example, once the hint is a file name such as
            // backup.json, later ticks leave the button untouched.
            if (!backupHint.equals(hint.getString())) {
                backupHint = hint.getString();
                backupButton.hint(hint);
            }
        }
        if (restoreButton != null) restoreButton.field_22763 = selectedBackup != null;
        if (undoButton != null) undoButton.field_22763 = TagManager.canUndo();
        if (retryButton != null) retryButton.field_22763 = DataTransfers.saveState() == DebouncedConfigWriter.State.FAILED;
    }

    private class_2561 scopeLabel(DataTransfers.Backup backup) {
        // The key comes from the scope's enum name in lower case, so a scope constant FOO would
        // give customtags.data.type.foo.
        return tr("customtags.data.type." + backup.scope().name().toLowerCase(Locale.ROOT));
    }

    private class_2561 backupLabel(DataTransfers.Backup backup) {
        // A short localized date and time in the system zone, appended after the scope label with
        // a " · " separator.
        String time = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)
                .withLocale(Locale.getDefault())
                .withZone(ZoneId.systemDefault())
                .format(backup.createdAt());
        return scopeLabel(backup).method_27661().method_27693(" · " + time);
    }

    /**
     * Reloads the list and keeps the selection if a backup with the same path still exists,
     * otherwise selects the first backup. If loading throws, the previous list and selection stay
     * and only the notice changes.
     */
    private void refreshBackups() {
        try {
            backups = DataTransfers.backups();
            if (selectedBackup != null) {
                selectedBackup = backups.stream()
                        .filter(b -> b.path().equals(selectedBackup.path()))
                        .findFirst().orElse(null);
            }
            if (selectedBackup == null && !backups.isEmpty()) selectedBackup = backups.get(0);
        } catch (Exception exception) {
            failure(exception);
        }
        updateActions();
    }

    private void openBackups() {
        // Nothing opens with an empty list, which matches the backup button being disabled then.
        if (backups.isEmpty()) return;
        // Focus is cleared before the dropdown opens.
        method_25395(null);
        List<ActionPopup.Item> items = new ArrayList<>();
        for (DataTransfers.Backup backup : backups) {
            // Each item captures its own backup and is marked as chosen when its path equals the
            // current selection.
            items.add(new ActionPopup.Item(backupLabel(backup), ManagementTheme.TEXT,
                    () -> {
                        selectedBackup = backup;
                        updateActions();
                    }, selectedBackup != null && selectedBackup.path().equals(backup.path()),
                    class_2561.method_43470(backup.path().getFileName().toString())));
        }
        // The dropdown is anchored at the button's current on-screen rect, which already includes
        // the scroll offset.
        popup.openDropdown(new UiRect(backupButton.method_46426(), backupButton.method_46427(),
                backupButton.method_25368(), backupButton.method_25364()), field_22789, field_22790,
                tr("customtags.data.backups"), items, field_22793);
        ModalUi.update(this, true);
    }

    private void export(boolean templatesOnly) {
        try {
            Path path = templatesOnly ? DataTransfers.exportTemplates() : DataTransfers.exportAll();
            // The written file's absolute path goes into the path field, so it can be imported
            // again straight away.
            importPath = path.toAbsolutePath().toString();
            pathField.method_1852(importPath);
            success(class_2561.method_43469("customtags.data.exported", path.getFileName().toString()));
        } catch (Exception exception) {
            failure(exception);
        }
    }

    private void openFolder() {
        try {
            Path folder = DataTransfers.directory();
            // The folder is created first, so opening it works even before any export has run.
            Files.createDirectories(folder);
            class_156.method_668().method_60932(folder);
        } catch (Exception exception) {
            failure(exception);
        }
    }

    private void prepareImport() {
        try {
            String path = importPath.trim();
            // One pair of surrounding double quotes is stripped, so "C:\a b.json" in quotes
            // becomes C:\a b.json. The length check keeps a lone quote, which both starts and ends
            // with a quote, from reaching substring(1, 0), which would throw.
            if (path.length() > 1 && path.startsWith("\"") && path.endsWith("\"")) {
                path = path.substring(1, path.length() - 1);
            }
            // An unusable path throws here and becomes a failure notice; nothing is applied until
            // the confirm callback runs with this plan.
            DataTransfers.ImportPlan plan = DataTransfers.prepareImport(Path.of(path));
            if (field_22787 != null) {
                field_22787.method_1507(new ManagementConfirmScreen(this, tr("customtags.data.import"),
                        tr(plan.templatesOnly() ? "customtags.data.templates_confirm"
                                : "customtags.data.import_confirm"),
                        tr("customtags.data.import"), () -> {
                    try {
                        DataTransfers.applyImport(plan);
                        success(tr("customtags.data.imported"));
                        refreshBackups();
                    } catch (Exception error) {
                        failure(error);
                    }
                }));
            }
        } catch (Exception exception) {
            failure(exception);
        }
    }

    private void confirmRestore() {
        // Copied into a local, so changing the selection while the confirm screen is open cannot
        // change which backup is restored.
        DataTransfers.Backup backup = selectedBackup;
        if (backup == null || field_22787 == null) return;
        field_22787.method_1507(new ManagementConfirmScreen(this, tr("customtags.data.restore"),
                class_2561.method_43469("customtags.data.restore_confirm", scopeLabel(backup)),
                tr("customtags.data.restore"), () -> {
            try {
                DataTransfers.restore(backup);
                success(tr("customtags.data.restored"));
                refreshBackups();
            } catch (Exception exception) {
                failure(exception);
            }
        }));
    }

    private void undo() {
        // The result decides which message is shown; both cases then reload the backups and button
        // states.
        boolean undone = TagManager.undo();
        success(tr(undone ? "customtags.data.undo_done" : "customtags.data.undo_none"));
        refreshBackups();
    }

    private void success(class_2561 message) {
        notice = message;
        noticeFailed = false;
        updateActions();
    }

    /**
     * Falls back to the exception's simple class name when it has no message, and marks the notice
     * red.
     */
    private void failure(Exception exception) {
        String message = exception.getMessage();
        notice = class_2561.method_43469("customtags.data.failure",
                message == null ? exception.getClass().getSimpleName() : message);
        noticeFailed = true;
    }

    @Override
    public void method_29638(List<Path> paths) {
        // Only a single dropped file is taken; it fills the path and goes straight to the import
        // confirm step.
        if (paths.size() == 1 && pathField != null) {
            importPath = paths.get(0).toAbsolutePath().toString();
            pathField.method_1852(importPath);
            prepareImport();
        }
    }

    @Override
    public void method_25393() {
        // Running updateActions every tick keeps undo and retry in step with state changed outside
        // this screen.
        super.method_25393();
        updateActions();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        ManagementTheme.backdrop(graphics, field_22789, field_22790);
        // Before setup there is no layout, so only the backdrop is drawn.
        if (layout == null) return;
        ManagementTheme.window(graphics, layout.editor().panel());
        ManagementTheme.heading(graphics, field_22793, field_22785, layout.editor().panel());
        if (!layout.editor().supported()) {
            ManagementTheme.text(graphics, field_22793, tr("customtags.manage.small_window"),
                    layout.editor().panel().x() + 12, layout.editor().panel().y() + 45,
                    layout.editor().panel().width() - 24, ManagementTheme.MUTED);
            // Only in the small-window case does the default render draw the children; the full
            // layout draws them itself below.
            super.method_25394(graphics, mouseX, mouseY, delta);
            return;
        }
        ModalUi.update(this, popup.isOpen());
        AppSidebar.draw(graphics, field_22793, layout.editor().sidebar());
        ManagementTheme.card(graphics, layout.body());
        // Body drawing is clipped to the card inset by one pixel; each clip is popped in a finally
        // block, so an exception cannot leave it active.
        ManagementTheme.clip(graphics, layout.body().inset(1));
        try {
            // Description text uses its own tighter clip, ending where descriptionRect ends.
            UiRect first = layout.at(layout.row(8), scroll);
            ManagementTheme.clip(graphics, descriptionRect());
            try {
                graphics.method_65179(field_22793, tr("customtags.data.description"),
                        first.x(), first.y(), first.width(), ManagementTheme.MUTED);
            } finally {
                graphics.method_44380();
            }
            UiRect importSection = layout.at(layout.row(layout.importY()), scroll);
            ManagementTheme.section(graphics, field_22793, UiIcon.COPY, tr("customtags.data.path"),
                    importSection.x(), importSection.y(), importSection.width());
            UiRect backupsSection = layout.at(layout.row(layout.backupsY()), scroll);
            ManagementTheme.section(graphics, field_22793, UiIcon.LAYERS, tr("customtags.data.backups"),
                    backupsSection.x(), backupsSection.y(), backupsSection.width());
            // Card behind the path field, bordered blue while the field has focus.
            ManagementTheme.card(graphics, layout.at(layout.row(layout.pathY()), scroll), ManagementTheme.CARD,
                    pathField.method_25370() ? ManagementTheme.BLUE : ManagementTheme.BORDER);
        } finally {
            graphics.method_44380();
        }
        for (class_364 child : method_25396()) {
            if (child instanceof class_339 widget) {
                boolean inBody = bodyWidgets.contains(widget);
                if (inBody) ManagementTheme.clip(graphics, layout.body().inset(1));
                try {
                    // While the popup is open, or for body widgets when the pointer is outside the
                    // body, the pointer is passed as -10000, so no widget shows hover.
                    boolean blocked = popup.isOpen() || inBody && !layout.body().contains(mouseX, mouseY);
                    widget.method_25394(graphics, blocked ? -10_000 : mouseX, blocked ? -10_000 : mouseY, delta);
                } finally {
                    if (inBody) graphics.method_44380();
                }
            }
        }
        // The scrollbar appears only when the content is taller than the body.
        if (layout.maxScroll() > 0) {
            ScrollbarLayout track = track();
            graphics.method_25294(track.x(), track.y(), track.x() + track.width(), track.y() + track.height(),
                    ManagementTheme.BORDER);
            graphics.method_25294(track.x(), track.thumbY(), track.x() + track.width(),
                    track.thumbY() + track.thumbHeight(), ManagementTheme.BLUE);
        }
        ManagementTheme.text(graphics, field_22793, notice, layout.notice().x(), layout.notice().y(),
                layout.notice().width(), noticeFailed ? ManagementTheme.RED : ManagementTheme.BLUE);
        DebouncedConfigWriter.State state = DataTransfers.saveState();
        ManagementTheme.text(graphics, field_22793, SaveFeedback.label(state),
                layout.status().x(), layout.status().y(), layout.status().width(), SaveFeedback.color(state));
        // Tooltips are skipped while the popup is open; notice wins over save status, which wins
        // over the description.
        if (!popup.isOpen()) {
            if (layout.notice().contains(mouseX, mouseY) && !notice.getString().isBlank()) {
                ManagementTheme.tooltip(graphics, field_22793, notice.getString(), mouseX, mouseY,
                        field_22789, field_22790);
            } else if (layout.status().contains(mouseX, mouseY)) {
                ManagementTheme.tooltip(graphics, field_22793, SaveFeedback.label(state).getString(),
                        mouseX, mouseY, field_22789, field_22790);
            } else if (layout.body().contains(mouseX, mouseY) && descriptionRect().contains(mouseX, mouseY)) {
                ManagementTheme.tooltip(graphics, field_22793, tr("customtags.data.description").getString(),
                        mouseX, mouseY, field_22789, field_22790);
            }
        }
        // The popup is drawn last, so it sits above everything else.
        popup.draw(graphics, field_22793, mouseX, mouseY);
    }

    private ScrollbarLayout track() {
        UiRect body = layout.body();
        // A 4-pixel track 7 pixels in from the body's right edge with 2-pixel margins; the height
        // is at least 1 so a tiny body still gives a valid track.
        return ScrollbarLayout.forList(body.right() - 7, body.y() + 2, 4, Math.max(1, body.height() - 4),
                body.height(), layout.contentHeight(), scroll);
    }

    private UiRect descriptionRect() {
        UiRect first = layout.at(layout.row(8), scroll);
        // The description area runs from its row down by exportY minus 16 pixels, so it stops
        // above the export buttons.
        return new UiRect(first.x(), first.y(), first.width(), layout.exportY() - 16);
    }

    private void scrollTo(int value) {
        // Example: scroll 0 and a request for 48 that clamps to 48 gives delta -48, so every body
        // widget moves 48 pixels up. An unchanged value returns early.
        int next = layout.clamp(value);
        int delta = scroll - next;
        if (delta == 0) return;
        scroll = next;
        for (class_339 widget : bodyWidgets) widget.method_46419(widget.method_46427() + delta);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubled) {
        // An open popup takes the click first and keeps the modal state in step.
        if (popup.click(event.comp_4798(), event.comp_4799(), event.method_74245())) {
            ModalUi.update(this, popup.isOpen());
            return true;
        }
        if (layout == null || !layout.editor().supported()) return super.method_25402(event, doubled);
        // A left click on the track either starts dragging the thumb or jumps so the thumb is
        // centred on the pointer.
        if (event.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT && layout.maxScroll() > 0
                && track().contains(event.comp_4798(), event.comp_4799())) {
            ScrollbarLayout track = track();
            if (track.thumbContains(event.comp_4799())) {
                draggingScroll = true;
                scrollGrab = event.comp_4799() - track.thumbY();
            } else {
                scrollTo(track.offsetForThumbTop(event.comp_4799() - track.thumbHeight() / 2.0));
            }
            return true;
        }
        // Body widgets scrolled out of the visible body area must not receive the click.
        List<class_339> hidden = new ArrayList<>();
        if (!layout.body().contains(event.comp_4798(), event.comp_4799())) {
            for (class_339 widget : bodyWidgets) {
                if (widget.field_22764) {
                    widget.field_22764 = false;
                    hidden.add(widget);
                }
            }
        }
        try {
            return super.method_25402(event, doubled);
        } finally {
            // Visibility is restored in finally, so hidden body widgets come back even if the
            // default handling throws.
            for (class_339 widget : hidden) widget.field_22764 = true;
            ModalUi.update(this, popup.isOpen());
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (popup.scroll(vertical)) return true;
        // Non-finite wheel values are ignored rather than turned into a scroll step.
        if (layout != null && layout.editor().supported() && layout.body().contains(mouseX, mouseY)
                && Double.isFinite(vertical)) {
            // Each wheel event moves 24 pixels by its sign alone, so vertical 1 or 3 both give
            // scroll minus 24, towards the top.
            scrollTo(scroll - (int) Math.signum(vertical) * 24);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        // While the popup is open, drags are swallowed so nothing underneath moves.
        if (popup.isOpen()) return true;
        if (draggingScroll) {
            // Subtracting scrollGrab keeps the same point of the thumb under the pointer
            // throughout the drag.
            scrollTo(track().offsetForThumbTop(event.comp_4799() - scrollGrab));
            return true;
        }
        return super.method_25403(event, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // Any release ends a thumb drag, even one that ends outside the track.
        draggingScroll = false;
        return super.method_25406(event);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // An open popup takes keys first, for example to move its highlight or close.
        if (popup.key(event.comp_4795())) {
            ModalUi.update(this, popup.isOpen());
            return true;
        }
        class_364 previousFocus = method_25399();
        boolean handled = super.method_25404(event);
        // After focus moves, or when Tab is pressed even if focus did not move, the body
        // scrolls so the focused body widget is visible. Adding scroll turns its on-screen y back
        // into an unscrolled position for reveal.
        if (layout != null && layout.editor().supported() && (previousFocus != method_25399()
                || event.comp_4795() == GLFW.GLFW_KEY_TAB)
                && method_25399() instanceof class_339 widget
                && bodyWidgets.contains(widget)) {
            UiRect logical = new UiRect(widget.method_46426(), widget.method_46427() + scroll,
                    widget.method_25368(), widget.method_25364());
            scrollTo(layout.reveal(logical, scroll));
        }
        return handled;
    }

    @Override
    public void method_25419() {
        // A first close only shuts the popup; a second one returns to the parent screen.
        if (popup.isOpen()) {
            popup.close();
            ModalUi.update(this, false);
            return;
        }
        if (field_22787 != null) field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
