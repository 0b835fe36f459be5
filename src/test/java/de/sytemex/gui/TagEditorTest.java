/*
 * Tests the tag editor in an 800 by 450 window, where the side preview is drawn. It checks what
 * enables saving, tag text and hex handling, the colour picker, the left chip, fonts, colour mode
 * and speed, and frame settings. It also checks that each area saves separately, the preview, and
 * loading a saved area from Manage. Tags saved in TagManager persist between tests, so most tests
 * save under a player name of their own. Each test starts in a freshly opened editor and closes
 * all screens afterwards.
 */
package de.sytemex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sytemex.TestGame;
import de.sytemex.tag.TagData;
import de.sytemex.tag.TagManager;
import de.sytemex.util.HexColor;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import net.minecraft.class_339;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameClient;

/** The tag editor, in a window wide enough for the side preview. */
class TagEditorTest {
    static GameClient game;
    static Ui ui;

    @BeforeAll
    static void start() {
        System.setProperty("standin.width", "800");
        System.setProperty("standin.height", "450");
        ui = Ui.joined("Alice Bob");
        game = ui.game;
    }

    @BeforeEach
    void openEditor() {
        ui.openEditor();
        // Confirms that every test starts in the tag editor.
        assertTrue(game.run("screen").startsWith("screen: TagScreen"));
    }

    @AfterEach
    void closeScreens() {
        ui.closeAll();
    }

    @Test
    void playerNameEnablesSave() {
        ui.fill("Tag", "DK");
        // Save needs a player name; a tag alone is not enough.
        assertFalse(ui.active("Save nametag"));
        ui.fill("Player", "Bob");
        assertTrue(ui.active("Save nametag"));
        // The preview shows the player name followed by the framed tag.
        assertTrue(game.run("screen").contains("text: Bob [DK]"));
        ui.fill("Player", "");
        assertFalse(ui.active("Save nametag"));
    }

    @Test
    void headClickClearsThePlayer() {
        ui.fill("Tag", "DK");
        ui.fill("Player", "Bob");
        // 189 96 is the head next to the player field; clicking it clears the player, and the
        // preview falls back to "Player".
        game.run("click 189 96");
        assertEquals("", ui.value("Player"));
        assertFalse(ui.active("Save nametag"));
        assertTrue(game.run("screen").contains("text: Player [DK]"));
    }

    @Test
    void tagTextIsStoredTrimmedWithEmojiAsGlyphs() {
        ui.fill("Player", "Tina");
        ui.fill("Tag", "Hi \uD83D\uDE00");
        // A character typed through the open screen is what turns the filled emoji into its glyph
        // in the field.
        game.client().field_1755.charTyped(' ');
        assertFalse(ui.value("Tag").contains("\uD83D\uDE00"), ui.value("Tag"));
        game.run("press Save nametag");
        // The stored text is the field trimmed, so the typed trailing space is dropped.
        assertEquals(ui.value("Tag").trim(), TagManager.getTag("Tina").text);
        assertTrue(TagManager.getTag("Tina").text.startsWith("Hi "));
        // A tag of only a space trims to nothing and keeps Save disabled.
        ui.fill("Tag", " ");
        assertFalse(ui.active("Save nametag"));
    }

    @Test
    void tagActionsCopyAndPaste() {
        ui.fill("Tag", "DK");
        // Right-clicking the tag field opens its actions menu, and entry 0 copies.
        game.run("click 300 144 right");
        assertTrue(game.run("screen").contains("text:   Copy\n  text:   Paste\n  text:   Emoji\n  text:   Save as template"));
        ui.choose(0);
        assertTrue(game.run("clipboard").contains("clipboard: DK"));
        // The clipboard is set directly. The second "..." widget opens the same menu, and Paste
        // (entry 1) turns the newline into a space.
        game.client().field_1774.method_1455("A\nB");
        ui.click(ui.widget("...", 1));
        ui.choose(1);
        assertEquals("A B", ui.value("Tag"));
    }

    @Test
    void hexFieldAndPickerSetTheColour(@TempDir Path dir) throws Exception {
        ui.fill("Player", "Hex");
        ui.fill("Tag", "HX");
        // Three-digit hex is not accepted, so Save is disabled.
        ui.fill("Hex color", "FFF");
        assertFalse(ui.active("Save nametag"));
        game.run("shot " + dir.resolve("red.png"));
        // The screenshot is read back and one pixel is checked; & 0xFFFFFF drops the alpha byte so
        // only RGB is compared.
        assertEquals(0xFF8787, ImageIO.read(Files.newInputStream(dir.resolve("red.png"))).getRGB(200, 180) & 0xFFFFFF);
        // A leading # and lower case are accepted.
        ui.fill("Hex color", "#ff8800");
        game.run("press Save nametag");
        assertEquals(0xFF8800, TagManager.getTag("Hex").color);
        // A click in the picker square replaces the typed colour, and the saved colour is whatever
        // the field then parses to.
        game.run("click 440 200");
        assertNotEquals("#ff8800", ui.value("Hex color"));
        game.run("press Save nametag");
        assertEquals(HexColor.parse(ui.value("Hex color")), TagManager.getTag("Hex").color);
    }

    @Test
    void hexTextRules() {
        // Surrounding spaces and a leading # are ignored.
        assertEquals(0xFF8800, HexColor.parse(" #ff8800 "));
        // Three or seven digits, non-hex letters, empty text and null all give null.
        for (String bad : new String[] {"FFF", "#FFFFFFF", "GG0000", "", null}) assertNull(HexColor.parse(bad), bad);
        // Formatting drops the alpha byte and writes six upper-case digits: 0xFF0000FF gives
        // "0000FF".
        assertEquals("0000FF", HexColor.format(0xFF0000FF));
    }

    @Test
    void leftChipPutsTheTagBeforeTheName() {
        ui.fill("Player", "Bob");
        ui.fill("Tag", "L");
        // 200 291 is the chip that puts the tag before the name, as "[L] Bob" shows.
        game.run("click 200 291");
        game.run("press Save nametag");
        assertTrue(TagManager.getTag("Bob").besideLeft());
        assertTrue(game.run("names").contains("Bob: [L] Bob  |"));
    }

    @Test
    void fontStyleIsChosenFromTheDropdown() {
        ui.fill("Player", "Font");
        ui.fill("Tag", "DK");
        ui.press("Font: Default");
        // Entry 7 is Full Width, as the button label later shows; entries 8 and 10 are the two
        // math fonts.
        ui.choose(7);
        assertTrue(game.run("screen").contains("text: Font [ＤＫ]"));
        game.run("press Save nametag");
        assertEquals("FULL_WIDTH", TagManager.getTag("Font").fontStyle);
        // The italic h of both math fonts is the Planck constant letter.
        ui.fill("Tag", "h");
        ui.press("Font: Full Width");
        ui.choose(8);
        assertTrue(game.run("screen").contains("text: Font [\u210E]"));
        ui.press("Font: Mathematical");
        ui.choose(10);
        assertTrue(game.run("screen").contains("text: Font [\u210E]"));
    }

    @Test
    void colourModeAndSpeed() {
        ui.fill("Player", "Mode");
        ui.fill("Tag", "RB");
        ui.press("Rainbow");
        // The speed slider is found by its label, scrolled into view and clicked near its left
        // end. Two right-arrow presses then leave the speed at 0.3.
        class_339 slider = ui.widget("1.0 ×", 0);
        ui.show(slider);
        game.run("click " + (slider.method_46426() + 7) + " " + (slider.method_46427() + 13));
        game.run("key right");
        game.run("key right");
        game.run("press Save nametag");
        TagData tag = TagManager.getTag("Mode");
        assertEquals("rainbow", tag.mode);
        assertEquals(0.3f, tag.speed, 0.001f);
    }

    @Test
    void frameOffDrawsNoBracketsAndFrameHexIsChecked() {
        ui.fill("Player", "Bob");
        ui.fill("Tag", "NF");
        ui.press("Frame: [Tag]");
        // Entry 0 turns the frame off (NONE), so the preview has no brackets.
        ui.choose(0);
        assertTrue(game.run("screen").contains("text: Bob NF"));
        // An invalid frame hex disables Save even with the frame off.
        ui.fill("Frame color", "12");
        assertFalse(ui.active("Save nametag"));
        ui.fill("Frame color", "00FF00");
        // Index 1 is the frame's Rainbow button; index 0 is the text's.
        ui.click(ui.widget("Rainbow", 1));
        game.run("press Save nametag");
        assertEquals("NONE", TagManager.getTag("Bob").frameStyle);
        assertEquals(0x00FF00, TagManager.getTag("Bob").frameColor);
        assertEquals("rainbow", TagManager.getTag("Bob").frameMode);
        assertTrue(game.run("names").contains("Bob: Bob NF  |"));
    }

    @Test
    void savesEachAreaSeparatelyAndBindsTheOnlinePlayer() throws Exception {
        // The name is typed in lower case, but the tag is stored under the online player's name,
        // Alice.
        ui.fill("Player", "alice");
        ui.fill("Tag", "N");
        game.run("press Save nametag");
        // Ten ticks pass before the "Tag saved." status is checked.
        game.run("tick 10");
        assertTrue(game.run("screen").contains("text: Tag saved."));
        // Each area has its own save button, and all three tags are stored side by side.
        ui.press("TAB");
        ui.fill("Tag", "T");
        game.run("press Save TAB tag");
        ui.press("Chat");
        ui.fill("Tag", "C");
        game.run("press Save chat tag");
        assertEquals("N", TagManager.getTag("Alice").text);
        assertEquals("T", TagManager.getTabTag("Alice").text);
        assertEquals("C", TagManager.getChatTag("Alice").text);
        // The first entry of the client's player list is taken as Alice, and its profile id must
        // be the stored uuid.
        assertEquals(game.client().method_1562().method_2880().iterator().next().method_2966().id().toString(),
                TagManager.getTag("Alice").uuid);
        // Ten more ticks before custom-tags.json is read, where the TAB tags sit under "tabTags".
        game.run("tick 10");
        String json = Files.readString(TestGame.config("custom-tags.json"));
        assertTrue(json.contains("\"tabTags\"") && json.contains("\"T\""), json);
    }

    @Test
    void previewShowsTheDraftAndTheSavedAreas() {
        ui.fill("Player", "Prev");
        ui.press("Chat");
        // Before a chat tag exists, the chat preview shows the "[Preview]" placeholder.
        assertTrue(game.run("screen").contains("text: [Preview] Prev: Hello!"));
        ui.fill("Tag", "PV");
        game.run("press Save chat tag");
        String screen = game.run("screen");
        assertTrue(screen.contains("text: [PV] Prev: Hello!"), screen);
        // The saved-tags panel lists each area and shows "Not set" for those never saved.
        assertTrue(screen.contains("text: Saved tags\n  text: Nametag\n  text: Not set\n  text: TAB\n  text: Not set\n  text: Chat\n  text: [PV]"), screen);
    }

    @Test
    void managerLoadsAPlayersSavedArea() {
        // Carl has only a chat tag and is not online, so he is found under Saved by search.
        TagManager.setChatTag("Carl", new TagData("CC", 0x123456, false, "solid", 1));
        ui.press("Manage");
        ui.press("Saved");
        ui.fill("Search players", "carl");
        // 100 150 selects the first and only matching row.
        game.run("click 100 150");
        ui.press("Open editor");
        assertTrue(game.run("screen").startsWith("screen: TagScreen"));
        assertEquals("Carl", ui.value("Player"));
        assertEquals("CC", ui.value("Tag"));
        // Opening from Manage loads the chat area with its text and colour, and leaves Carl
        // without a nametag.
        assertEquals("123456", ui.value("Hex color"));
        assertNotNull(ui.widget("Save chat tag", 0));
        assertNull(TagManager.getTag("Carl"));
    }
}
