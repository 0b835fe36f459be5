/*
 * Checks that tags, templates, groups, clan-tag overrides and UI preferences set through their
 * managers come back after TestGame.restart. It also checks that the Export all button writes a
 * TransferArchive whose tags, ui and clans parts match each store's exportSnapshot. The second
 * test corrupts custom-tags.json and expects the next save to fail with a toast. The file must
 * keep what was written, and one custom-tags.broken- copy must appear, until Retry saving in a
 * later run rewrites it. Both tests share the one game from start and the config folder on disk,
 * so Order fixes their sequence.
 */
package de.sytemex.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sytemex.TestGame;
import de.sytemex.gui.theme.ThemeId;
import de.sytemex.gui.theme.UiPreferences;
import de.sytemex.gui.theme.UiSettings;
import de.sytemex.tag.ClanTagSettings;
import de.sytemex.tag.TagData;
import de.sytemex.tag.TagManager;
import de.sytemex.tag.TagTemplate;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.GameClient;

/** The three config stores across a restart, and a broken tag config. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PersistenceTest {
    static GameClient game;

    @BeforeAll
    static void start() {
        // Joining with Alice and Bob gives the first test a session, and each restart repeats the
        // same join command so every new run sees the same players.
        game = TestGame.start();
        game.run("join localhost Alice Bob");
    }

    /**
     * Returns config-folder entries whose file name starts with prefix, sorted by path so their
     * order is stable. Try-with-resources closes the stream, which Files.list keeps tied to an
     * open directory.
     */
    static List<Path> configFiles(String prefix) throws Exception {
        try (Stream<Path> files = Files.list(TestGame.config(""))) {
            return files.filter(f -> f.getFileName().toString().startsWith(prefix)).sorted().toList();
        }
    }

    @Test
    @Order(1)
    void tagsTemplatesGroupsClansAndAppearanceSurviveARestart() throws Exception {
        // Each call below writes to one store: a player tag, a template, a group holding Bob, a
        // clan override with its sort mode, and the UI preferences.
        TagManager.setTag("Bob", "KEPT", 0x00FF00, false, "solid", 1F);
        TagManager.saveTemplate(new TagTemplate("Zed", "", new TagData("ZED", 0xFFFFFF, false, "solid", 1F)));
        TagManager.setPlayerInGroup(TagManager.createGroup("Crew"), "Bob", true);
        ClanTagSettings.setOverride("[ABC]", "Alpha", 0xFF5555);
        ClanTagSettings.setSortMode(ClanTagSettings.SortMode.CLAN);
        UiSettings.set(new UiPreferences(ThemeId.JAPAN, 40, 10, true, true, false, false));
        // The ticks come before the restart because everything asserted afterwards is read back
        // from the new run, not from memory set up here.
        game.run("tick 10");

        // In the new run, names prints each player's tag, Got it leaves the changelog, and About,
        // Data and Export all write an archive into custom-tags-exports.
        String out = TestGame.restart("join localhost Alice Bob", "names", "key ]", "press Got it", "press About",
                "press Data", "press Export all");
        assertTrue(out.contains("Bob: Bob [KEPT]"), out);
        TransferArchive.Contents loaded;
        try (Stream<Path> exports = Files.list(TestGame.config("custom-tags-exports"))) {
            // findFirst takes whichever entry the listing yields first, so this expects a single
            // export; orElseThrow fails the test if none was written.
            loaded = TransferArchive.read(Files.readString(exports.findFirst().orElseThrow()));
        }
        // Whitespace is stripped on both sides so only content is compared, not how the snapshot
        // and the archived copy are formatted.
        assertEquals(TagManager.exportSnapshot().replaceAll("\\s", ""), loaded.tags().replaceAll("\\s", ""));
        assertTrue(loaded.tags().contains("\"Zed\"") && loaded.tags().contains("\"Crew\""));
        assertEquals(UiSettings.exportSnapshot(), loaded.ui());
        assertEquals(ClanTagSettings.exportSnapshot(), loaded.clans());
        // Sort mode CLAN is written as sort=clan, directly followed by the override entries.
        assertTrue(loaded.clans().contains("sort=clan\noverride."), loaded.clans());
    }

    @Test
    @Order(2)
    void brokenTagConfigIsKeptAndBackedUpUntilRetry() throws Exception {
        Path config = TestGame.config("custom-tags.json");
        Files.writeString(config, "{broken");
        String out = TestGame.restart("join localhost Alice Bob", "tick 2", "key ]", "press Got it", "click 300 96",
                "type Bob", "click 300 144", "type DK", "press Save nametag", "tick 10");
        // Saving a DK tag for Bob through the editor must fail while custom-tags.json cannot be
        // parsed, and report it as a toast.
        assertTrue(out.contains("[toast] Custom Tags could not save: Saving failed. Retry under Data."), out);
        // Even the shutdown at the end of that run must not overwrite the file with the unreadable
        // content.
        assertEquals("{broken", Files.readString(config), "not even on shutdown");
        List<Path> broken = configFiles("custom-tags.broken-");
        assertEquals(1, broken.size());
        assertEquals("{broken", Files.readString(broken.get(0)));

        // Scrolling the Data page comes before pressing Retry saving; a successful retry writes a
        // full config carrying configVersion 10.
        out = TestGame.restart("join localhost Alice Bob", "key ]", "press About", "press Data",
                "scroll 400 200 -5", "press Retry saving", "screen");
        assertTrue(out.contains("text: All changes saved"), out);
        assertTrue(Files.readString(config).contains("\"configVersion\": 10"));
    }
}
