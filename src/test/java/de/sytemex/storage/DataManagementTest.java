/*
 * Drives the Data page under About on a shared client joined as Alice and Bob, and also calls
 * TagManager, DataTransfers and SettingsSnapshots directly. The tests cover exports into the
 * custom-tags-exports folder, imports by typed path or dropped file with a confirm step, opening
 * that folder, restoring a backup, undo, a failed save with retry, and the validation of archives
 * and settings snapshots. Helpers read tag texts, find the newest export file and look for red
 * notice text in a screenshot. After each test, screens are closed and ticks pass so pending saves
 * finish.
 */
package de.sytemex.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sytemex.TestGame;
import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.gui.theme.ThemeId;
import de.sytemex.gui.theme.UiPreferences;
import de.sytemex.gui.theme.UiSettings;
import de.sytemex.tag.ClanTagSettings;
import de.sytemex.tag.TagManager;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameClient;

/** The data management screen (About > Data): export, import, folder, backups, undo, retry and save status. */
class DataManagementTest {
    static GameClient game;
    @TempDir
    Path dir;

    @BeforeAll
    static void start() {
        game = TestGame.start();
        game.run("join localhost Alice Bob"); // the tags below are for offline names, which the identity scan leaves alone
        game.run("tick 25");
    }

    /** Also waits out the 250 ms save delay, so no test sees another's pending write or backup. */
    @AfterEach
    void closeScreensAndLetWritesFinish() {
        // At most five escapes, so a screen that does not close cannot loop forever.
        for (int i = 0; i < 5 && game.client().field_1755 != null; i++) game.run("key escape");
        game.run("tick 8");
    }

    static String openData() {
        // Opening the editor may first show the changelog, which is dismissed.
        if (game.run("key ]").contains("ChangelogScreen")) game.run("press Got it");
        game.run("press About");
        // Returns the output of the last press, so callers can check which screen opened.
        return game.run("press Data");
    }

    static String tag(String player) {
        // null when the player has no tag.
        return TagManager.getTag(player) == null ? null : TagManager.getTag(player).text;
    }

    static Path newestExport(String prefix) throws Exception {
        try (Stream<Path> files = Files.list(TestGame.config("custom-tags-exports"))) {
            // Takes the file whose name sorts last among those with the prefix.
            return files.filter(f -> f.getFileName().toString().startsWith(prefix)).max(Path::compareTo).orElseThrow();
        }
    }

    /** Whether the notice line (y 274-287) has red text. */
    static boolean noticeIsRed(Path dir) throws Exception {
        Path shot = dir.resolve("shot.png");
        game.run("shot " + shot);
        BufferedImage image = ImageIO.read(shot.toFile());
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 274; y < 288; y++) {
                // Compares only RGB, masking off alpha on both sides.
                if ((image.getRGB(x, y) & 0xFFFFFF) == (ManagementTheme.RED & 0xFFFFFF)) return true;
            }
        }
        return false;
    }

    @Test
    void aboutDataOpensTheScreenAndTabScrollsFocusIntoView() {
        assertTrue(openData().contains("[screen] DataManagementScreen"));
        String screen = game.run("screen");
        // Import is listed as inactive while the path is empty, and Retry saving as inactive while
        // no save has failed.
        for (String part : new String[] {"Export all", "Export templates", "Import file", "\"Import\" 174,204 210x24 inactive",
                "Open folder", "Backups", "\"Retry saving\" 174,336 426x24 inactive", "Undo", "All changes saved"}) {
            assertTrue(screen.contains(part), part + "\n" + screen);
        }
        // Tabs at most 20 times until Refresh is focused at this position, which shows that focus
        // scrolls it into view.
        for (int i = 0; i < 20 && !game.run("screen").contains("\"Refresh\" 390,242 210x24 focused"); i++) game.run("key tab");
        assertTrue(game.run("screen").contains("\"Refresh\" 390,242 210x24 focused"));
    }

    @Test
    void exportAllWritesEveryStoreAndFillsThePath() throws Exception {
        openData();
        game.run("press Export all");
        Path file = newestExport("custom-tags-export-");
        String screen = game.run("screen");
        // The path line shows the absolute path of the new file.
        assertTrue(screen.contains("text: " + file.toAbsolutePath()), screen);
        assertTrue(screen.contains("Exported: " + file.getFileName()));
        TransferArchive.Contents contents = TransferArchive.read(Files.readString(file));
        assertFalse(contents.templatesOnly());
        // Whitespace is stripped, so the archive may lay out the tags JSON differently from the
        // snapshot.
        assertEquals(TagManager.exportSnapshot().replaceAll("\\s", ""), contents.tags().replaceAll("\\s", ""));
        assertEquals(UiSettings.exportSnapshot(), contents.ui());
        assertEquals(ClanTagSettings.exportSnapshot(), contents.clans());
    }

    @Test
    void exportTemplatesWritesOnlyTheTemplates() throws Exception {
        openData();
        game.run("press Export templates");
        Path file = newestExport("custom-tags-templates-");
        assertTrue(game.run("screen").contains("Exported: " + file.getFileName()));
        String json = Files.readString(file);
        assertTrue(json.contains("\"kind\": \"templates\"") && json.contains("\"name\": \"Friends\""), json);
        // Every template is written to the file.
        assertEquals(TagManager.getTemplates().size(), TransferArchive.read(json).templates().size());
    }

    @Test
    void typedQuotedPathImportsAfterConfirm() throws Exception {
        openData();
        game.run("press Export all");
        Path file = newestExport("custom-tags-export-");
        // May be null if Carl had no tag at export time.
        String exported = tag("Carl");
        TagManager.setTag("Carl", "NEW", 0xFFFFFF, false, "solid", 1F);
        // Closes the screens and lets this edit save before Data is reopened.
        closeScreensAndLetWritesFinish();
        openData();
        game.run("click 300 185");
        // The path is typed inside double quotes, and the import accepts it that way.
        game.run("type \"" + file + "\"");
        assertTrue(game.run("press Import").contains("[screen] ManagementConfirmScreen"));
        assertTrue(game.run("screen").contains("It replaces your current tags"));
        assertEquals("NEW", tag("Carl"), "nothing applied before the confirm");
        assertTrue(game.run("press Import").contains("[screen] DataManagementScreen"));
        assertTrue(game.run("screen").contains("Import done."));
        assertEquals(exported, tag("Carl"));
    }

    @Test
    void badFileShowsRedNoticeAndOpensNoConfirm() throws Exception {
        Path bad = Files.writeString(dir.resolve("bad.json"), "{\"format\":\"custom-tags-transfer\",\"formatVersion\":1,\"kind\":\"all\"}");
        openData();
        assertFalse(noticeIsRed(dir));
        // A bad file prints nothing, so no confirm screen opens.
        assertEquals("", game.run("drop " + bad));
        // The archive says kind all but has no tag settings.
        assertTrue(game.run("screen").contains("Failed: Missing tag settings"));
        assertTrue(noticeIsRed(dir));
    }

    @Test
    void droppedTemplatesFileAddsOnlyTemplatesAsOneUndoStep() throws Exception {
        TagManager.setTag("Dora", "KEEP", 0xFFFFFF, false, "solid", 1F);
        Path file = Files.writeString(dir.resolve("t.json"), "{\"format\":\"custom-tags-transfer\",\"formatVersion\":1,"
                + "\"kind\":\"templates\",\"templates\":[{\"name\":\"Zed\",\"data\":{\"text\":\"ZED\"}},"
                + "{\"name\":\"Yak\",\"data\":{\"text\":\"YAK\"}}]}");
        openData();
        assertTrue(game.run("drop " + file).contains("[screen] ManagementConfirmScreen"));
        assertTrue(game.run("screen").contains("Import the templates from this file?"));
        game.run("press Import");
        assertTrue(game.run("screen").contains("Import done."));
        // Player tags stay as they were; only templates are added.
        assertEquals("KEEP", tag("Dora"));
        assertEquals(2, TagManager.getTemplates().stream().filter(t -> t.name.equals("Zed") || t.name.equals("Yak")).count());
        // One undo removes both templates.
        TagManager.undo();
        assertTrue(TagManager.getTemplates().stream().noneMatch(t -> t.name.equals("Zed") || t.name.equals("Yak")));
        assertEquals("KEEP", tag("Dora"));
    }

    @Test
    void openFolderHandsTheExportFolderToTheSystem() {
        openData();
        Path folder = TestGame.config("custom-tags-exports");
        // The open call shows as an [os] line in the output, and the folder exists afterwards.
        assertEquals("[os] open " + folder.toAbsolutePath() + "\n", game.run("press Open folder"));
        assertTrue(Files.isDirectory(folder));
    }

    @Test
    void newestBackupIsListedAndRestored() {
        TagManager.setTag("Finn", "OLD", 0xFFFFFF, false, "solid", 1F);
        // The ticks let OLD be saved, so the later save of NEW backs up a file that holds OLD.
        game.run("tick 10");
        TagManager.setTag("Finn", "NEW", 0xFFFFFF, false, "solid", 1F);
        game.run("tick 10");
        openData();
        game.run("scroll 400 200 -5");
        // Only the start of the backup entry's label is matched.
        assertTrue(game.run("screen").contains("MenuButton \"Tags · "));
        // The first Restore asks; the second, on the confirm screen, restores.
        game.run("press Restore");
        assertTrue(game.run("screen").contains("Replace the current data with this backup (Tags)?"));
        game.run("press Restore");
        assertTrue(game.run("screen").contains("Backup restored."));
        assertEquals("OLD", tag("Finn"));
    }

    @Test
    void undoButtonRevertsTheLastChange() {
        TagManager.setTag("Carl", "ONE", 0xFFFFFF, false, "solid", 1F);
        TagManager.setTag("Carl", "TWO", 0xFFFFFF, false, "solid", 1F);
        openData();
        game.run("press Undo");
        assertTrue(game.run("screen").contains("Last change undone."));
        assertEquals("ONE", tag("Carl"));
    }

    @Test
    void undoKeepsTwentyStepsAndSkipsNoOpEdits() {
        TagManager.setTag("Carl", "A", 0xFFFFFF, false, "solid", 1F);
        TagManager.setTag("Carl", "B", 0xFFFFFF, false, "solid", 1F);
        // Setting the same text again adds no undo step, so one undo returns to A.
        TagManager.setTag("Carl", "B", 0xFFFFFF, false, "solid", 1F);
        TagManager.undo();
        assertEquals("A", tag("Carl"));
        for (int i = 0; i < 25; i++) TagManager.setTag("Carl", "T" + i, 0xFFFFFF, false, "solid", 1F);
        int undone = 0;
        while (TagManager.undo()) undone++;
        assertEquals(20, undone);
        // Only 20 steps are kept: 20 undos from T24 land on T4, and older history, including A, is
        // gone.
        assertEquals("T4", tag("Carl"));
        assertFalse(TagManager.canUndo());
    }

    @Test
    void failedSaveShowsStatusToastsOnceAndRetrySaves() throws Exception {
        // Writes anything pending now, so the save below is the one that fails.
        TagManager.flushNow(); // nothing of earlier tests left to write
        // A non-empty directory at the tag file's temporary path blocks saving.
        Path blocker = Files.createDirectories(TestGame.config("custom-tags.json.tmp").resolve("x"));
        try {
            if (game.run("key ]").contains("ChangelogScreen")) game.run("press Got it");
            game.run("click 300 96");
            game.run("type Dora");
            game.run("click 300 144");
            game.run("type RETRY");
            game.run("press Save nametag");
            assertTrue(game.run("screen").contains("text: Saving..."));
            String ticks = game.run("tick 10") + game.run("tick 20");
            // A split with limit -1 gives one more part than there are matches, so this counts
            // toasts; exactly one must appear over 30 ticks.
            assertEquals(1, ticks.split("\\[toast] Custom Tags could not save: Saving failed", -1).length - 1, ticks);
            game.run("press About");
            game.run("press Data");
            game.run("scroll 400 200 -5");
            String screen = game.run("screen");
            // Retry saving is now active, and with the form scrolled it sits higher up.
            assertTrue(screen.contains("\"Retry saving\" 174,236 426x24\n") && screen.contains("text: Saving failed. Retry under Data."), screen);
        } finally {
            // Removed in finally so later tests can save even if an assertion failed; the inner
            // directory goes first.
            Files.delete(blocker);
            Files.delete(blocker.getParent());
        }
        game.run("press Retry saving");
        assertTrue(game.run("screen").contains("text: All changes saved"));
        assertTrue(Files.readString(TestGame.config("custom-tags.json")).contains("RETRY"));
    }

    @Test
    void importKindsAreCheckedBeforeAnythingIsApplied() throws Exception {
        String header = "{\"format\":\"custom-tags-transfer\",\"formatVersion\":";
        // A string formatVersion, an unknown kind and a blank template name are each rejected by
        // prepareImport.
        for (String bad : new String[] {header + "\"1\",\"kind\":\"templates\",\"templates\":[]}",
                header + "1,\"kind\":\"groups\",\"templates\":[]}",
                header + "1,\"kind\":\"templates\",\"templates\":[{\"name\":\" \",\"data\":{\"text\":\"X\"}}]}"}) {
            Path file = Files.writeString(dir.resolve("bad.json"), bad);
            assertThrows(IllegalArgumentException.class, () -> DataTransfers.prepareImport(file), bad);
        }
        String tags = TagManager.exportSnapshot();
        String ui = new UiPreferences(ThemeId.JAPAN, 40, 10, true, true, false, false).encode();
        String clans = "format=3\nenabled=false\nsort=clan\n";
        // A full archive of the current tags and the chosen settings.
        Path all = Files.writeString(dir.resolve("all.json"), TransferArchive.all(tags, ui, clans));
        // A change made after the archive was written, which the import must drop.
        TagManager.setTag("Finn", "GONE", 0xFFFFFF, false, "solid", 1F);
        DataTransfers.applyImport(DataTransfers.prepareImport(all));
        assertEquals(tags, TagManager.exportSnapshot());
        assertEquals(ThemeId.JAPAN, UiSettings.get().theme());
        assertFalse(ClanTagSettings.enabled());
        // Restores defaults so later tests do not inherit these settings.
        UiSettings.set(UiPreferences.defaults());
        ClanTagSettings.setEnabled(true);
    }

    @Test
    void snapshotValidationAcceptsExactlyWhatTheStoresWrite() {
        for (ThemeId theme : ThemeId.values()) {
            // The encoding of every theme passes validation.
            SettingsSnapshots.validateUi(new UiPreferences(theme, 100, 75, true, true, false, true).encode());
        }
        SettingsSnapshots.validateUi(new UiPreferences(ThemeId.MOON, 0, 0, true, true).encode());
        ClanTagSettings.setOverride("[Ab=c]", "Alpha #1", 0xFF5555);
        ClanTagSettings.setSortMode(ClanTagSettings.SortMode.CLAN);
        SettingsSnapshots.validateClans(ClanTagSettings.exportSnapshot());
        // Removes the override again so it does not reach other tests.
        ClanTagSettings.resetOverride("[Ab=c]");
        String ui = UiPreferences.defaults().encode();
        // Each variant breaks one rule of the default encoding: an older format, an unknown theme,
        // values one past their range, a leading zero, a non-boolean value, an extra key and a
        // missing key.
        for (String bad : new String[] {ui.replace("format=3", "format=2"), ui.replace("theme=moon", "theme=bayern"),
                ui.replace("glow=70", "glow=101"), ui.replace("shade=25", "shade=76"), ui.replace("shade=25", "shade=05"),
                ui.replace("sortSavedFirst=true", "sortSavedFirst=yes"), ui + "extra=1\n", ui.replace("showHeads=true\n", "")}) {
            assertThrows(IllegalArgumentException.class, () -> SettingsSnapshots.validateUi(bad), bad);
        }
        String clans = "format=3\nenabled=true\nsort=name\n";
        // An unknown sort mode, a missing key, malformed or incomplete override entries, and an
        // unknown key.
        for (String bad : new String[] {clans.replace("sort=name", "sort=tag"), clans.replace("enabled=true\n", ""),
                clans + "override.YWJj.color=ff5555\n", clans + "override.YWJj.name=\n", clans + "override.Y.name=QQ\n",
                clans + "override.YWJj.size=1\n", clans + "other=1\n"}) {
            assertThrows(IllegalArgumentException.class, () -> SettingsSnapshots.validateClans(bad), bad);
        }
    }
}
