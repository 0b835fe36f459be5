/*
 * Tests the emoji picker inside the editor through the shared Ui driver: most tests click it open
 * at fixed coordinates and read the drawn text back from the "screen" dump. Two tests call the
 * emoji library and the flag-name lookup directly, with no screen. One Ui with two joined players
 * serves every test, and each test closes all screens afterwards.
 */
package de.sytemex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sytemex.tag.EmojiGlyphs;
import de.sytemex.util.FlagNames;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The editor's inline emoji picker, its glyphs and the flag names. */
class EmojiPickerTest {
    /**
     * Created once for the whole class, so any tag text a test leaves behind is still there for
     * the next test.
     */
    static Ui ui;

    @BeforeAll
    static void start() {
        ui = Ui.joined("Alice Bob");
    }

    @AfterEach
    void closeScreens() {
        ui.closeAll();
    }

    /** Opens the editor and the picker; on this screen size it pops up under the tag field. */
    static void openPicker() {
        ui.openEditor();
        ui.game.run("click 586 144");
        // Waits for the Smileys tab label so a test never clicks into a picker that did not open.
        assertTrue(shown("Smileys"));
    }

    static boolean shown(String text) {
        // Matching "text: " plus the trailing newline means only a whole text line equal to the
        // label counts, so a longer line that merely contains "Flags" or "Andorra" is not a hit.
        return ui.game.run("screen").contains("text: " + text + "\n");
    }

    @Test
    void clickInsertsTheGlyphAndKeepsThePickerOpenUntilAClickOutside() {
        openPicker();
        // In the Smileys tab this grid cell holds the grinning face. The same cell holds the
        // grapes in Food & drink, so one click position can show which category is displayed.
        ui.game.run("click 204 176");
        // The field holds the glyph form that replaceWithGlyphs produces, not the raw emoji.
        assertEquals(EmojiGlyphs.replaceWithGlyphs("😀"), ui.value("Tag"));
        assertTrue(shown("Click an emoji to insert it."));
        // The picker button spot lies outside the popup, so this click closes it.
        ui.game.run("click 586 144");
        assertFalse(shown("Click an emoji to insert it."));
    }

    @Test
    void categoryTabSwitchesTheGridAndNamesItselfAfterTheHoverDelay() {
        openPicker();
        ui.game.run("click 317 138");
        ui.game.run("click 204 176");
        assertEquals(EmojiGlyphs.replaceWithGlyphs("🍇"), ui.value("Tag"));
        assertTrue(shown("Food & drink"));
        // 512 138 is the Flags tab. The hover alone draws no label until the delay has passed.
        ui.game.run("move 512 138");
        assertFalse(shown("Flags"));
        ui.game.run("tick 14");
        assertTrue(shown("Flags"));
    }

    @Test
    void hoveredFlagShowsItsCountryAfterSevenSeconds() {
        openPicker();
        // Switches to Flags, where the cell under 344 176 is Andorra.
        ui.game.run("click 512 138");
        ui.game.run("move 344 176");
        ui.game.run("tick 20");
        assertFalse(shown("Andorra"));
        // 20 + 122 = 142 ticks, just past seven seconds at 20 ticks per second (140), while 20
        // ticks alone are too few.
        ui.game.run("tick 122");
        assertTrue(shown("Andorra"));
    }

    @Test
    void everyLibraryEmojiIsOneDistinctGlyph() {
        Set<String> seen = new HashSet<>();
        assertEquals(9, EmojiLibrary.categoryCount());
        for (int i = 0; i < EmojiLibrary.categoryCount(); i++) {
            // Each category icon must also collapse to one char.
            assertEquals(1, EmojiGlyphs.replaceWithGlyphs(EmojiLibrary.categoryIcon(i)).length());
            for (String emoji : EmojiLibrary.category(i)) {
                String glyph = EmojiGlyphs.replaceWithGlyphs(emoji);
                // A length of 1 rules out surrogate pairs and multi-char sequences that were left
                // unmapped.
                assertTrue(glyph.length() == 1 && EmojiGlyphs.isGlyph(glyph.charAt(0)), emoji);
                // HashSet.add returns false on a repeat, so a duplicate emoji fails with its own
                // text as the message.
                assertTrue(seen.add(emoji), emoji);
            }
        }
    }

    @Test
    void onlyOneRegionalIndicatorPairIsAFlag() {
        assertEquals("Deutschland", FlagNames.name("🇩🇪", "de-DE"));
        // A trailing variation selector still yields the country name.
        assertEquals("Germany", FlagNames.name("🇩🇪\uFE0F", "en-US"));
        assertEquals("", FlagNames.name("🏁", "en-US"));
        // Two pairs, a single regional indicator and a non-indicator emoji all give an empty name,
        // not an exception.
        assertEquals("", FlagNames.name("🇩🇪🇦🇹", "en-US"));
        assertEquals("", FlagNames.name("🇩", "en-US"));
    }
}
