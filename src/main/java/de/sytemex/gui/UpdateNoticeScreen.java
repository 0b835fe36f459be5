/*
 * Tells the user that a newer release exists, with the installed and new versions, a publish time
 * and a scrollable changelog. Closing goes to closeTarget; both buttons go to mainTarget, and only
 * the primary one first calls UpdateChecker.acknowledge with the update info. method_25426 lays
 * out the panel and changelog box and measures the changelog height once. renderChangelog and
 * measureContent apply the same text cleanup, wrapping and line spacing, so the measured height
 * matches what is drawn, and the wheel handler clamps scroll against it.
 */
package de.sytemex.gui;

import de.sytemex.CustomTagsClient;
import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.gui.management.MenuButton;
import de.sytemex.gui.management.UiIcon;
import de.sytemex.gui.management.UiRect;
import de.sytemex.update.ReleaseNotes;
import de.sytemex.update.UpdateChecker;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class UpdateNoticeScreen extends class_437 {
    private final class_437 closeTarget;
    private final class_437 mainTarget;
    private final UpdateChecker.UpdateInfo info;
    private UiRect panel;
    private UiRect body;
    private int scroll;
    /**
     * Changelog height in pixels, computed in method_25426 and fixed until the next rebuild.
     */
    private int contentHeight;

    public UpdateNoticeScreen(class_437 closeTarget, class_437 mainTarget, UpdateChecker.UpdateInfo info) {
        super(class_2561.method_43471("customtags.update.title"));
        this.closeTarget = closeTarget;
        this.mainTarget = mainTarget;
        this.info = info;
    }

    @Override
    protected void method_25426() {
        // Width is the window width minus up to 24 px, capped at 720 and never below 1: a 1000 px
        // window gives 720, a 300 px window 276, a 10 px window 10 - 9 = 1. The inner min/max
        // keeps the margin below the window size; height follows the same rule with 520.
        int width = Math.max(1, Math.min(720, field_22789 - Math.min(24, Math.max(0, field_22789 - 1))));
        int height = Math.max(1, Math.min(520, field_22790 - Math.min(24, Math.max(0, field_22790 - 1))));
        panel = new UiRect((field_22789 - width) / 2, (field_22790 - height) / 2, width, height);
        // The changelog box starts 118 px below the panel top and leaves 62 px at the bottom for
        // the 26 px buttons placed 42 px above the edge.
        body = new UiRect(panel.x() + 18, panel.y() + 118,
                panel.width() - 36, panel.height() - 180);
        int gap = 8;
        // The two buttons split the inner width less an 8 px gap: a 720 px panel gives (720 - 36 -
        // 8) / 2 = 338 px each.
        int buttonWidth = (panel.width() - 36 - gap) / 2;
        method_37063(new MenuButton(new UiRect(panel.x() + 18, panel.bottom() - 42,
                buttonWidth, 26), class_2561.method_43471("customtags.update.later"),
                this::continueToMod));
        method_37063(new MenuButton(new UiRect(panel.x() + 18 + buttonWidth + gap,
                panel.bottom() - 42, buttonWidth, 26),
                class_2561.method_43471("customtags.update.continue"),
                this::acknowledgeAndContinue).primary());
        // Scroll starts at the top after each rebuild. The height is measured only after body is
        // set, since measureContent returns 0 while body is null.
        scroll = 0;
        contentHeight = measureContent();
    }

    private void continueToMod() {
        if (field_22787 != null) field_22787.method_1507(mainTarget);
    }

    private void acknowledgeAndContinue() {
        UpdateChecker.acknowledge(info);
        continueToMod();
    }

    @Override
    public void method_25419() {
        if (field_22787 != null) field_22787.method_1507(closeTarget);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float tickDelta) {
        ManagementTheme.backdrop(g, field_22789, field_22790);
        ManagementTheme.window(g, panel);
        UiIcon.LOGO.draw(g, panel.x() + 18, panel.y() + 14, 30,
                ManagementTheme.TEXT);
        ManagementTheme.text(g, field_22793, field_22785, panel.x() + 58, panel.y() + 17,
                panel.width() - 110, ManagementTheme.TEXT);
        // Shows "?" when no mod container for MOD_ID is found.
        String current = FabricLoader.getInstance().getModContainer(CustomTagsClient.MOD_ID)
                .map(mod -> ReleaseNotes.displayVersion(
                        mod.getMetadata().getVersion().getFriendlyString()))
                .orElse("?");
        ManagementTheme.text(g, field_22793, class_2561.method_43469("customtags.update.available",
                        current, info.displayVersion()), panel.x() + 58, panel.y() + 40,
                panel.width() - 110, ManagementTheme.BLUE);
        // When publishedAt equals Instant.EPOCH the text is empty and the line is skipped;
        // otherwise it is formatted in the system default zone.
        String published = info.publishedAt().equals(Instant.EPOCH) ? ""
                : DateTimeFormatter.ofPattern("dd.MM.yyyy · HH:mm")
                .withZone(ZoneId.systemDefault()).format(info.publishedAt());
        if (!published.isBlank()) {
            ManagementTheme.text(g, field_22793, published, panel.x() + 58, panel.y() + 60,
                    panel.width() - 110, ManagementTheme.MUTED);
        }
        ManagementTheme.text(g, field_22793, class_2561.method_43469("customtags.update.compatible",
                        "Minecraft 1.21.11", "Fabric"), panel.x() + 58, panel.y() + 80,
                panel.width() - 110, ManagementTheme.MUTED);
        ManagementTheme.section(g, field_22793, UiIcon.LAYERS,
                class_2561.method_43471("customtags.changelog.title"), body.x(),
                body.y() - 20, body.width());
        ManagementTheme.card(g, body, 0x8A09111A, ManagementTheme.BORDER);
        // The clip keeps scrolled lines inside the box; finally pops it before super draws the
        // buttons.
        ManagementTheme.clip(g, body.inset(3));
        try {
            renderChangelog(g);
        } finally {
            g.method_44380();
        }
        super.method_25394(g, mouseX, mouseY, tickDelta);
    }

    private void renderChangelog(class_332 g) {
        int x = body.x() + 12;
        // Text starts 12 px inside the box and moves up by scroll; lines outside the box are
        // hidden by the clip set in the caller.
        int y = body.y() + 12 - scroll;
        int width = body.width() - 24;
        // A null or blank changelog is replaced by the translated no_changelog text, and
        // measureContent does the same.
        String changelog = info.changelog() == null || info.changelog().isBlank()
                ? class_2561.method_43471("customtags.update.no_changelog").getString()
                : info.changelog();
        // Markdown headings and bold markers are stripped; everything else is shown as plain text.
        for (String paragraph : changelog.replace("\r", "").split("\n", -1)) {
            // Only one leading run of 1 to 6 '#' and the whitespace after it is removed, so "##
            // Fixes" becomes "Fixes"; "**" and "__" are removed anywhere in the line.
            String cleaned = paragraph.replaceFirst("^#{1,6}\\s*", "")
                    .replace("**", "").replace("__", "");
            // A blank paragraph adds one font line height, without the 3 px line spacing or the 2
            // px paragraph gap.
            if (cleaned.isBlank()) {
                y += field_22793.field_2000;
                continue;
            }
            for (String line : ManagementTheme.wrap(field_22793, cleaned, width)) {
                ManagementTheme.text(g, field_22793, line, x, y, width, ManagementTheme.TEXT);
                // Each wrapped line advances by the font height plus 3 px, and each paragraph adds
                // 2 px after its last line.
                y += field_22793.field_2000 + 3;
            }
            y += 2;
        }
    }

    /**
     * Repeats renderChangelog's arithmetic without drawing, starting from 16. With a font height
     * of 9, one paragraph wrapping to two lines plus one blank line gives 16 + 2 * 12 + 2 + 9 =
     * 51.
     */
    private int measureContent() {
        if (body == null) return 0;
        String changelog = info.changelog() == null || info.changelog().isBlank()
                ? class_2561.method_43471("customtags.update.no_changelog").getString()
                : info.changelog();
        int height = 16;
        int width = Math.max(1, body.width() - 24);
        // The -1 limit keeps trailing empty pieces, so a changelog ending in a newline counts one
        // extra blank line, as the drawing does.
        for (String paragraph : changelog.replace("\r", "").split("\n", -1)) {
            String cleaned = paragraph.replaceFirst("^#{1,6}\\s*", "")
                    .replace("**", "").replace("__", "");
            height += cleaned.isBlank() ? field_22793.field_2000
                    : ManagementTheme.wrap(field_22793, cleaned, width).size()
                    * (field_22793.field_2000 + 3) + 2;
        }
        return height;
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        if (body != null && body.contains(mx, my) && Double.isFinite(vertical)) {
            // Content may scroll until its end is 16 px above the box bottom: 500 px of content in
            // a 300 px box gives a maximum of 216. Each event moves 26 px by the sign of vertical,
            // and positive values scroll up.
            int max = Math.max(0, contentHeight - body.height() + 16);
            scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(vertical) * 26));
            return true;
        }
        return super.method_25401(mx, my, horizontal, vertical);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
