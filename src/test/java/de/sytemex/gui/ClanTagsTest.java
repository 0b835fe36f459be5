/*
 * Checks clan tags found in the tab list and the screen that lists, sorts and edits them, on one
 * game joined as Alice. join connects to a host with four players, two of them carrying a tag, and
 * then ticks past the scan. BOB_PLAIN is Bob's name line with no tag found, and BOB_DETECTED is
 * the same line with his coloured [ZZ]. The tests share one game and its settings file, so a test
 * that changes a setting restores it before ending.
 */
package de.sytemex.gui;

import static de.sytemex.gui.ColorPickerTest.assertPickerFollows;
import static de.sytemex.gui.ColorPickerTest.assertShows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sytemex.TestGame;
import de.sytemex.tag.ClanTagParser;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Clan tags from the GommeHD tab list and the Clan screen. */
class ClanTagsTest {
    /**
     * As the listing test shows, Bob+ZZ and Carl+ab give Bob the tag ZZ and Carl the tag ab; Alice
     * and Dora carry none.
     */
    static final String PLAYERS = " Alice Bob+ZZ Carl+ab Dora";
    static final String BOB_PLAIN = "Bob: Bob [ZZ]  | \"Bob [ZZ]\"default";
    /**
     * A found tag draws its brackets in #AAAAAA and its text in #FFFFFF, while BOB_PLAIN keeps the
     * whole line in the default colour.
     */
    static final String BOB_DETECTED = "Bob: Bob [ZZ]  | \"Bob \"default \"[\"#AAAAAA \"ZZ\"#FFFFFF \"]\"#AAAAAA";
    static Ui ui;

    @BeforeAll
    static void start() {
        ui = Ui.joined("Alice");
        join("gommehd.net");
    }

    @AfterEach
    void closeScreens() {
        ui.closeAll();
    }

    /** Joins the host with the players and waits for the scan 20 ticks later. */
    static void join(String host) {
        ui.game.run("join " + host + PLAYERS);
        // 21 ticks get past the scan; the detection test shows that 19 ticks are too few.
        ui.game.run("tick 21");
    }

    static void openClans() {
        ui.openEditor();
        assertShows(ui, "press Clan tags", "[screen] ClanTagsScreen");
    }

    @Test
    void tagsAreDetectedAfterTheScanOnGommeHdAndItsSubdomainsOnly() {
        ui.game.run("join mc.gommehd.net" + PLAYERS);
        // After 19 ticks nothing has been found yet; two more ticks pass the scan.
        ui.game.run("tick 19");
        assertShows(ui, "names", BOB_PLAIN);
        ui.game.run("tick 2");
        assertShows(ui, "names", BOB_DETECTED);
        // A host that only ends with the same letters is not a subdomain, so nothing is found
        // there.
        join("notgommehd.net");
        assertShows(ui, "names", BOB_PLAIN);
        // Rejoins the host that finds tags, so later tests see them again.
        join("gommehd.net");
    }

    @Test
    void tagIsTheTrailingBracketAfterTheWholePlayerName() {
        // In "The bob [Z Z] ", bob starts at index 4, the bracket at 8, and 13 lies just past "]".
        // The name matches regardless of case, trailing spaces are allowed, and a space inside the
        // bracket is kept.
        assertEquals(new ClanTagParser.Match(4, 8, 13, "[Z Z]"), ClanTagParser.find("The bob [Z Z] ", "Bob"));
        // Rejected cases: the name is only part of a longer name, text follows the bracket, the
        // bracket is empty, or the tag has 25 characters.
        assertNull(ClanTagParser.find("Bobby [ZZ]", "Bob"));
        assertNull(ClanTagParser.find("Bob [ZZ] x", "Bob"));
        assertNull(ClanTagParser.find("Bob []", "Bob"));
        assertNull(ClanTagParser.find("Bob [" + "Z".repeat(25) + "]", "Bob"));
    }

    @Test
    void screenListsDetectedTagsSortedByPlayerOrClan() {
        openClans();
        assertShows(ui, "screen", "text: On GommeHD: clan tags are detected.\n  text: Detected clan tags: 2\n"
                + "  text: Bob\n  text: [ZZ]\n  text: Carl\n  text: [ab]\n");
        ui.game.run("press Sort: Player name");
        // Choosing the second option sorts by clan. [ab] then comes before [ZZ], so clan order
        // ignores case, because a plain character order would put "Z" before "a".
        ui.choose(1);
        assertShows(ui, "screen", "text: Carl\n  text: [ab]\n  text: Bob\n  text: [ZZ]\n");
        ui.game.run("press Sort: Clan");
        ui.choose(0);
        // Only the start of the list is checked, which is enough to show player order again.
        assertShows(ui, "screen", "text: Bob\n  text: [ZZ]\n  text: Carl\n");
    }

    @Test
    void toggleTurnsClanTagsOffAndSavesIt() throws Exception {
        openClans();
        ui.game.run("press Clan tags: On");
        assertShows(ui, "screen", "text: Clan tags are off. Turn them on to find them.");
        assertShows(ui, "names", BOB_PLAIN);
        ui.game.run("key escape");
        // The file is read straight after escape with no ticks in between, so enabled=false is
        // already on disk at that point.
        assertTrue(Files.readString(TestGame.config("custom-tags-clans.properties")).contains("enabled=false"));
        openClans();
        // Turns tag finding back on, so the shared game keeps finding tags.
        ui.game.run("press Clan tags: Off");
        assertShows(ui, "names", BOB_DETECTED);
    }

    @Test
    void overrideIsCheckedSavedListedAsEditedAndDeleted() {
        openClans();
        // The click at 300,268 opens the edit for Bob's [ZZ], whose override later changes Bob's
        // name line.
        ui.game.run("click 300 268");
        ui.fill("Shown name", "");
        ui.game.run("press Apply");
        assertShows(ui, "screen", "text: Enter a name.");
        // The spaces around " Zed " are trimmed when it is saved, as the field shows afterwards.
        ui.fill("Shown name", " Zed ");
        // "#FF88" has only four hex digits, so it is rejected with the hint message.
        ui.fill("Color (hex)", "#FF88");
        ui.game.run("press Apply");
        assertShows(ui, "screen", "text: Enter a valid hex color, e.g. #FF8800.");
        ui.fill("Color (hex)", "#FF8800");
        ui.game.run("press Apply");
        // "Saving..." shows until the settings file is written.
        String screen = "";
        // Ticks up to 40 times and reads the screen after each tick, until the confirmation
        // appears.
        for (int i = 0; i < 40 && !screen.contains("text: Clan tag saved."); i++) screen = ui.game.run("tick") + ui.game.run("screen");
        assertTrue(screen.contains("text: Clan tag saved."), screen);
        assertEquals("Zed", ui.value("Shown name"), "the field shows what was saved");
        assertShows(ui, "names", "Bob: Bob [Zed]  | \"Bob \"default \"[\"#AAAAAA \"Zed\"#FF8800 \"]\"#AAAAAA");

        ui.closeAll();
        openClans();
        ui.game.run("press View: Detected");
        ui.choose(1);
        // The edited list shows the tag in lower case as [zz], next to the shown name [Zed].
        assertShows(ui, "screen", "text: Edited clan tags: 1\n  text: [zz]\n  text: [Zed]\n");
        ui.game.run("click 300 268");
        ui.game.run("press Delete edit");
        assertShows(ui, "screen", "text: No edited clan tags yet.");
        // Deleting the edit brings back the found tag's own colours on Bob's line.
        assertShows(ui, "names", BOB_DETECTED);
    }

    @Test
    void unsavedFieldTextIsKeptPerClan() {
        openClans();
        ui.game.run("click 300 268");
        ui.fill("Shown name", "Q");
        // Carl's entry shows its own name, ab; going back to the first entry brings back the
        // unsaved Q.
        ui.game.run("click 300 89");
        assertEquals("ab", ui.value("Shown name"));
        ui.game.run("click 300 64");
        assertEquals("Q", ui.value("Shown name"));
    }

    @Test
    void overrideColourPickerFollowsAndColoursTheButtonOpaque(@TempDir Path dir) throws Exception {
        openClans();
        ui.game.run("click 300 268");
        assertPickerFollows(ui, 487, 141, 78, "Color (hex)", "press Pick color", "key escape");
        // The pointer is moved onto the button before the screenshot so the button is drawn in its
        // hovered state.
        ui.game.run("move 534 244");
        ui.game.run("shot " + dir.resolve("clan.png"));
        // The hovered button's left border is drawn in its accent colour.
        assertEquals(0xFF0000FF, ImageIO.read(dir.resolve("clan.png").toFile()).getRGB(480, 244));
    }
}
