/*
 * Scrollable list of every release note, each row showing its display version and formatted
 * publish date, closing back to the screen that opened it. Layout is computed on each init into a
 * panel and a list rectangle. Rendering, click hit-testing and wheel scrolling all derive row
 * positions from the same 48-pixel ROW stride and the scroll offset, so the three must change
 * together. Clicking a row opens a ChangelogScreen for that note that returns here on both close
 * and OK and does not mark the note seen.
 */
package de.sytemex.gui;

import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.gui.management.MenuButton;
import de.sytemex.gui.management.UiIcon;
import de.sytemex.gui.management.UiRect;
import de.sytemex.update.ReleaseNote;
import de.sytemex.update.ReleaseNotes;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public final class ChangelogHistoryScreen extends class_437 {
    private final class_437 parent;
    private UiRect panel;
    private UiRect list;
    /**
     * Pixel offset of the list content, from 0 up to the limit computed in the wheel handler;
     * reset to 0 on every init.
     */
    private int scroll;
    /**
     * Row stride in pixels; rows are drawn 6 pixels shorter than this, leaving a gap between them.
     */
    private static final int ROW = 48;

    public ChangelogHistoryScreen(class_437 parent) {
        super(class_2561.method_43471("customtags.changelog.history"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Keeps a 12-pixel margin per side, caps the width at 760, and never drops below 1: a
        // screen width of 854 gives 760, and a width of 10 gives 1.
        int w = Math.max(1, Math.min(760, field_22789 - Math.min(24, Math.max(0, field_22789 - 1))));
        int h = Math.max(1, Math.min(560, field_22790 - Math.min(24, Math.max(0, field_22790 - 1))));
        panel = new UiRect((field_22789 - w) / 2, (field_22790 - h) / 2, w, h);
        // The 68-pixel top offset leaves room for the logo and the two header lines, and the
        // 122-pixel reduction covers that header plus the back button row.
        list = new UiRect(panel.x() + 18, panel.y() + 68, panel.width() - 36, panel.height() - 122);
        method_37063(new MenuButton(new UiRect(panel.right() - 32, panel.y() + 10, 22, 22), class_2561.method_43470("×"), this::method_25419));
        method_37063(new MenuButton(new UiRect(panel.x() + 18, panel.bottom() - 40, panel.width() - 36, 26),
                class_2561.method_43471("customtags.editor.back"), this::method_25419).icon(UiIcon.BACK));
        scroll = 0;
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        ManagementTheme.backdrop(g, field_22789, field_22790);
        ManagementTheme.window(g, panel);
        UiIcon.LOGO.draw(g, panel.x() + 18, panel.y() + 13, 28, ManagementTheme.TEXT);
        ManagementTheme.text(g, field_22793, field_22785, panel.x() + 56, panel.y() + 17, panel.width() - 105, ManagementTheme.TEXT);
        ManagementTheme.text(g, field_22793, class_2561.method_43471("customtags.changelog.history_hint"),
                panel.x() + 56, panel.y() + 38, panel.width() - 105, ManagementTheme.MUTED);

        ManagementTheme.card(g, list, 0x8A09111A, ManagementTheme.BORDER);
        ManagementTheme.clip(g, list.inset(3));
        // Drawing sits inside try so the call in finally runs even if a row throws.
        try {
            List<ReleaseNote> notes = ReleaseNotes.all();
            if (notes.isEmpty()) {
                ManagementTheme.text(g, field_22793, class_2561.method_43471("customtags.changelog.empty"),
                        list.x() + 12, list.y() + 12, list.width() - 24, ManagementTheme.DIM);
            } else {
                for (int i = 0; i < notes.size(); i++) {
                    ReleaseNote note = notes.get(i);
                    // Row i starts at list.y + 7 + i * 48 - scroll; rows that do not intersect the
                    // list are skipped.
                    UiRect row = new UiRect(list.x() + 7, list.y() + 7 + i * ROW - scroll, list.width() - 14, ROW - 6);
                    if (!row.intersects(list)) continue;
                    boolean hover = row.contains(mx, my);
                    ManagementTheme.card(g, row, hover ? 0xAA172939 : 0x86101422,
                            hover ? ManagementTheme.BLUE : ManagementTheme.BORDER);
                    ManagementTheme.text(g, field_22793, note.displayVersion(), row.x() + 12, row.y() + 9,
                            row.width() - 24, hover ? ManagementTheme.BLUE : ManagementTheme.TEXT);
                    ManagementTheme.text(g, field_22793, formatDate(note.publishedAt()), row.x() + 12, row.y() + 26,
                            row.width() - 24, ManagementTheme.MUTED);
                }
            }
        } finally {
            g.method_44380();
        }
        super.method_25394(g, mx, my, delta);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT && list != null
                && list.contains(click.comp_4798(), click.comp_4799())) {
            List<ReleaseNote> notes = ReleaseNotes.all();
            // Inverts the row formula: with scroll 96, a click 30 pixels below list.y gives (30 -
            // 7 + 96) / 48 = 2, the third note. A click in the 6-pixel gap below a row maps to
            // that row.
            int index = (int) ((click.comp_4799() - list.y() - 7.0 + scroll) / ROW);
            // A click below the last row gives an index past the end and falls through to the
            // default handling.
            if (index >= 0 && index < notes.size()) {
                if (field_22787 != null) field_22787.method_1507(new ChangelogScreen(this, this, notes.get(index), false));
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        if (list != null && list.contains(mx, my) && Double.isFinite(vertical)) {
            // Content height is all rows plus 14 pixels of padding; with 10 notes and a 400-pixel
            // list the limit is 494 - 400 = 94.
            int max = Math.max(0, ReleaseNotes.all().size() * ROW + 14 - list.height());
            // Only the sign of the wheel value is used, so each notch moves exactly one row;
            // positive values scroll toward the top.
            scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(vertical) * ROW));
            return true;
        }
        return super.method_25401(mx, my, horizontal, vertical);
    }

    @Override
    public void method_25419() {
        if (field_22787 != null) field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Formats an ISO offset timestamp as day.month.year and time. Anything unparseable, including
     * null, is shown as given, or as an empty string when null.
     */
    private static String formatDate(String raw) {
        try {
            return OffsetDateTime.parse(raw).format(DateTimeFormatter.ofPattern("dd.MM.yyyy · HH:mm"));
        } catch (Exception ignored) {
            return raw == null ? "" : raw;
        }
    }
}
