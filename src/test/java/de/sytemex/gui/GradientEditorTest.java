/*
 * Tests the gradient editor for the tag text and for the frame. It checks the start and end colour
 * pickers, hex validation, presets and toggles, and what Apply and save leaves in TagManager or in
 * the draft. It reuses ColorPickerTest's helpers, and applyGradient drives the path the apply
 * tests share. Every test starts from the editor and closes all screens afterwards.
 */
package de.sytemex.gui;

import static de.sytemex.gui.ColorPickerTest.assertPickerFollows;
import static de.sytemex.gui.ColorPickerTest.assertShows;
import static de.sytemex.gui.ColorPickerTest.editBob;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sytemex.tag.TagData;
import de.sytemex.tag.TagManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The gradient editor for the tag text and the frame. */
class GradientEditorTest {
    static Ui ui;

    @BeforeAll
    static void start() {
        ui = Ui.joined("Alice Bob");
    }

    @AfterEach
    void closeScreens() {
        ui.closeAll();
    }

    /** From the open editor: opens the gradient editor, presses the toggles, picks the preset further down and applies. */
    static void applyGradient(String editorButton, String preset, String... toggles) {
        ui.press(editorButton);
        for (String toggle : toggles) ui.game.run("press " + toggle);
        // The presets sit below the toggles, so the list is scrolled down before the preset is
        // pressed.
        ui.game.run("scroll 300 200 -6");
        ui.game.run("press " + preset);
        // Applying returns to the tag editor, which the game reports as "[screen] TagScreen".
        assertShows(ui, "press Apply and save", "[screen] TagScreen");
    }

    @Test
    void startAndEndPickersEditTheChosenColourAndBadHexBlocksApply() {
        editBob(ui);
        ui.press("Gradient editor");
        // Start and end share one square at 87 161, 96 px wide. End color only switches which
        // colour that square edits. The open and close commands are empty because the picker is
        // inline, not a popup.
        assertPickerFollows(ui, 87, 161, 96, "Start hex", "", "");
        ui.fill("Start hex", "00FF00");
        ui.game.run("press End color");
        assertPickerFollows(ui, 87, 161, 96, "End hex", "", "");
        // Start keeps 00FF00 after the end picker is used, so the two colours are edited
        // independently.
        assertEquals("00FF00", ui.value("Start hex"));
        // A two-digit value is not a valid hex, and Apply stays disabled until it is.
        ui.fill("Start hex", "12");
        assertFalse(ui.active("Apply and save"));
    }

    @Test
    void textPresetOptionAndFormatApplyAndSave() {
        editBob(ui);
        applyGradient("Gradient editor", "Ocean", "Reverse", "Bold");
        TagData tag = TagManager.getTag("Bob");
        assertEquals("gradient", tag.mode);
        // Reverse is kept as its own flag beside the preset's stored start and end colours.
        assertEquals(0x54DAF4, tag.gradientStart);
        assertEquals(0x5468F4, tag.gradientEnd);
        assertTrue(tag.gradientReverse && !tag.gradientInvert && tag.bold && !tag.italic);
    }

    @Test
    void withoutPlayerApplyOnlyChangesTheDraft() {
        ui.openEditor();
        ui.fill("Tag", "OG");
        // There is no player in the editor, yet applying still goes back to TagScreen; only the
        // draft changes.
        applyGradient("Gradient editor", "Fire");
        assertShows(ui, "screen", "text: Design applied. Save to keep it.");
    }

    @Test
    void framePresetAndFormatApplyToTheFrameOnly() {
        editBob(ui);
        applyGradient("Frame · Gradient editor", "Fire", "Invert", "Underline");
        TagData tag = TagManager.getTag("Bob");
        assertEquals("gradient", tag.frameMode);
        assertEquals(0xFFEA00, tag.frameGradientStart);
        assertEquals(0xFF2A00, tag.frameGradientEnd);
        // Invert and Underline pressed in the frame's editor set only the frame fields; the text's
        // flags stay off.
        assertTrue(tag.frameGradientInvert && !tag.gradientInvert && tag.frameUnderlined() && !tag.underlined);
        // The bracket is no longer drawn in plain white once the frame uses the gradient.
        assertFalse(ui.game.run("names").contains("\"[\"#FFFFFF"));
    }
}
