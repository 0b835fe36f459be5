/*
 * Shows one release note's sections as colored headings with bulleted, word-wrapped translated
 * entries inside a scrollable body, with a scrollbar when the content overflows. The caller
 * chooses two destinations: the close button and its override go to closeTarget, while OK goes to
 * okTarget and, when acknowledgeOnOk is set, first records the note's version as seen.
 * measureContent precomputes the height that renderContent will use, and both the scroll limit and
 * the scrollbar derive from that height and the body size.
 */
package de.sytemex.gui;

import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.gui.management.MenuButton;
import de.sytemex.gui.management.UiIcon;
import de.sytemex.gui.management.UiRect;
import de.sytemex.update.ChangelogSeenStore;
import de.sytemex.update.ReleaseNote;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ChangelogScreen extends class_437 {
    private final class_437 closeTarget;
    private final class_437 okTarget;
    private final ReleaseNote note;
    /**
     * True when this screen is the first-open notice, so that confirming it records the version
     * and openCustomTags stops showing it; the history list passes false.
     */
    private final boolean acknowledgeOnOk;
    private UiRect panel;
    private UiRect body;
    private int scroll;
    /**
     * Cached at init and not recomputed afterwards.
     */
    private int contentHeight;

    public ChangelogScreen(class_437 closeTarget, class_437 okTarget, ReleaseNote note, boolean acknowledgeOnOk) {
        super(class_2561.method_43471("customtags.changelog.title"));
        this.closeTarget = closeTarget;
        this.okTarget = okTarget;
        this.note = note;
        this.acknowledgeOnOk = acknowledgeOnOk;
    }

    @Override
    protected void method_25426() {
        int w = Math.max(1, Math.min(720, field_22789 - Math.min(24, Math.max(0, field_22789 - 1))));
        int h = Math.max(1, Math.min(560, field_22790 - Math.min(24, Math.max(0, field_22790 - 1))));
        panel = new UiRect((field_22789 - w) / 2, (field_22790 - h) / 2, w, h);
        // The body starts 86 pixels below the panel top to fit the logo, title, version and date
        // lines, and is at least 1 pixel tall.
        body = new UiRect(panel.x() + 18, panel.y() + 86, panel.width() - 36, Math.max(1, panel.height() - 142));
        method_37063(new MenuButton(new UiRect(panel.right() - 32, panel.y() + 10, 22, 22), class_2561.method_43470("×"), this::method_25419));
        method_37063(new MenuButton(new UiRect(panel.x() + 18, panel.bottom() - 40, panel.width() - 36, 26),
                class_2561.method_43471("customtags.changelog.ok"), this::confirm).primary().icon(UiIcon.CHECK));
        scroll = 0;
        // Must follow the body assignment, since measureContent returns 0 while body is null.
        contentHeight = measureContent();
    }

    private void confirm() {
        // Closing with the × button or through method_25419 never marks the note seen; only OK
        // does.
        if (acknowledgeOnOk && note != null) ChangelogSeenStore.markSeen(note.version());
        if (field_22787 != null) field_22787.method_1507(okTarget);
    }

    @Override
    public void method_25419() {
        if (field_22787 != null) field_22787.method_1507(closeTarget);
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        ManagementTheme.backdrop(g, field_22789, field_22790);
        // The backdrop is drawn even before init has laid out the panel.
        if (panel == null) return;
        ManagementTheme.window(g, panel);
        UiIcon.LOGO.draw(g, panel.x() + 18, panel.y() + 13, 28, ManagementTheme.TEXT);
        ManagementTheme.text(g, field_22793, class_2561.method_43471("customtags.changelog.news"),
                panel.x() + 56, panel.y() + 15, panel.width() - 105, ManagementTheme.TEXT);
        if (note != null) {
            ManagementTheme.text(g, field_22793, note.displayVersion(),
                    panel.x() + 56, panel.y() + 35, panel.width() - 105, ManagementTheme.BLUE);
            ManagementTheme.text(g, field_22793, formatDate(note.publishedAt()),
                    panel.x() + 56, panel.y() + 53, panel.width() - 105, ManagementTheme.MUTED);
        }

        ManagementTheme.card(g, body, 0x8A09111A, ManagementTheme.BORDER);
        ManagementTheme.clip(g, body.inset(3));
        try {
            renderContent(g);
        } finally {
            g.method_44380();
        }
        drawScrollbar(g);
        super.method_25394(g, mx, my, delta);
    }

    private void renderContent(class_332 g) {
        if (note == null) return;
        int x = body.x() + 14;
        // Scrolling works by shifting the starting y upward by the scroll offset.
        int y = body.y() + 12 - scroll;
        int width = body.width() - 34;
        for (ReleaseNote.Section section : note.sections()) {
            int color = sectionColor(section.type());
            String label = class_2561.method_43471(sectionKey(section.type())).getString();
            ManagementTheme.text(g, field_22793, "[" + label + "]", x, y, width, color);
            // Each vertical step here has a matching addition in measureContent, and changing one
            // without the other makes the scroll limit wrong.
            y += field_22793.field_2000 + 8;
            for (String key : section.translationKeys()) {
                String value = class_2561.method_43471(key).getString();
                // Each entry's bullet text may wrap to several lines, and each line advances y by
                // the font height plus 3.
                for (String line : ManagementTheme.wrap(field_22793, "• " + value, width)) {
                    ManagementTheme.text(g, field_22793, line, x + 8, y, width - 8, ManagementTheme.TEXT);
                    y += field_22793.field_2000 + 3;
                }
                y += 2;
            }
            y += 9;
        }
    }

    /**
     * Mirrors the vertical steps of renderContent without drawing. It counts 12 pixels of top
     * padding, a heading of font height plus 8 per section, and for each entry its wrapped line
     * count times font height plus 3, plus 2. It adds 9 after each section and 8 of bottom
     * padding. With a font height of 9 and one section holding entries of 1 and 2 lines, that is
     * 12 + 17 + 14 + 26 + 9 + 8 = 86.
     */
    private int measureContent() {
        if (note == null || body == null) return 0;
        int height = 12;
        int width = Math.max(1, body.width() - 34);
        for (ReleaseNote.Section section : note.sections()) {
            height += field_22793.field_2000 + 8;
            for (String key : section.translationKeys()) {
                String value = class_2561.method_43471(key).getString();
                height += ManagementTheme.wrap(field_22793, "• " + value, width).size()
                        * (field_22793.field_2000 + 3) + 2;
            }
            height += 9;
        }
        return height + 8;
    }

    private int maxScroll() {
        // The visible height is the body less 10 pixels; with content 86 and a 60-pixel body the
        // limit is 36.
        return Math.max(0, contentHeight - Math.max(1, body.height() - 10));
    }

    private void drawScrollbar(class_332 g) {
        int max = maxScroll();
        if (max <= 0) return;
        int trackH = body.height() - 12;
        // The thumb is proportional to the visible share of the content but at least 18 pixels:
        // with a 48-pixel track and content 86 it is 48 * 48 / 86 = 26.
        int thumbH = Math.max(18, trackH * trackH / Math.max(trackH, contentHeight));
        // Slides the thumb over the remaining track in proportion to scroll, so at the limit of 36
        // it sits 22 pixels down.
        int thumbY = body.y() + 6 + (trackH - thumbH) * scroll / max;
        g.method_25294(body.right() - 6, body.y() + 6, body.right() - 4, body.bottom() - 6, ManagementTheme.BORDER);
        g.method_25294(body.right() - 6, thumbY, body.right() - 4, thumbY + thumbH, ManagementTheme.BLUE);
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        if (body != null && body.contains(mx, my) && Double.isFinite(vertical)) {
            // Each notch moves 26 pixels, clamped between 0 and the current limit.
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(vertical) * 26));
            return true;
        }
        return super.method_25401(mx, my, horizontal, vertical);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private static int sectionColor(ReleaseNote.Type type) {
        // The switch has no default, so adding a constant to ReleaseNote.Type stops this from
        // compiling until a color is chosen; sectionKey has the same need.
        return switch (type) {
            case NEW -> 0xFF8A8CFF;
            case CHANGE -> ManagementTheme.GOLD;
            case FIX -> ManagementTheme.GREEN;
        };
    }

    private static String sectionKey(ReleaseNote.Type type) {
        return switch (type) {
            case NEW -> "customtags.changelog.section.new";
            case CHANGE -> "customtags.changelog.section.change";
            case FIX -> "customtags.changelog.section.fix";
        };
    }

    private static String formatDate(String raw) {
        try {
            return OffsetDateTime.parse(raw).format(DateTimeFormatter.ofPattern("dd.MM.yyyy · HH:mm"));
        } catch (Exception ignored) {
            return raw == null ? "" : raw;
        }
    }
}
