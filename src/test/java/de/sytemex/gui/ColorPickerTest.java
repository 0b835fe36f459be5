package de.sytemex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The editor's tag and frame colour pickers, and the checks the other picker tests share. */
class ColorPickerTest {
    static Ui ui;

    @BeforeAll
    static void start() {
        ui = Ui.joined("Alice Bob");
    }

    @AfterEach
    void closeScreens() {
        ui.closeAll();
    }

    /** Opens the editor with player Bob and tag DK. */
    static void editBob(Ui ui) {
        ui.openEditor();
        ui.fill("Player", "Bob");
        ui.fill("Tag", "DK");
    }

    /** Runs the command and checks that what it printed contains expected. */
    static void assertShows(Ui ui, String command, String expected) {
        String out = ui.game.run(command);
        assertTrue(out.contains(expected), out);
    }

    /**
     * The picker whose square is size px at (x, y) drives the hex field: a click picks, a drag
     * follows the pointer (clamped to the square), and typed hex moves the picker. open runs
     * before each use of the picker and close after it (the clan picker is a popup).
     */
    static void assertPickerFollows(Ui ui, int x, int y, int size, String hexField, String open, String close) {
        int right = x + size - 1;
        ui.game.run(open);
        ui.game.run("click " + (x + size + 10) + " " + y);
        ui.game.run("click " + right + " " + y);
        assertEquals("FF0000", ui.value(hexField));
        ui.game.run("drag " + right + " " + y + " " + (x - 20) + " " + (y + size + 20));
        assertEquals("000000", ui.value(hexField));
        ui.game.run(close);
        ui.fill(hexField, "0000FF");
        ui.game.run(open);
        // The top-right corner gives blue only if the picker took the hue from the field.
        ui.game.run("click " + right + " " + y);
        assertEquals("0000FF", ui.value(hexField));
        ui.game.run(close);
    }

    @Test
    void tagColourPickerPicksTheSavedTagColour() {
        editBob(ui);
        assertPickerFollows(ui, 504, 180, 76, "Hex color", "", "");
        ui.game.run("press Save nametag");
        assertShows(ui, "names", "Bob: Bob [DK]  | \"Bob \"default \"[\"#FFFFFF \"DK\"#0000FF");
    }

    @Test
    void frameColourPickerPicksTheSavedFrameColour() {
        editBob(ui);
        ui.game.run("scroll 400 200 -15");
        assertPickerFollows(ui, 504, 218, 76, "Frame color", "", "");
        ui.game.run("press Save nametag");
        assertShows(ui, "names", "Bob: Bob [DK]  | \"Bob \"default \"[\"#0000FF \"DK\"#FFFF00 \"]\"#0000FF");
    }
}
