/*
 * Tests moving through the editor's sidebar sections, and that escape, ←, × and Back unwind one
 * layer at a time. It also checks the About page and the changelog history. The window is set to
 * 1000 by 600 so the sidebar is drawn. Each test starts in the editor and closes every screen
 * afterwards.
 */
package de.sytemex.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sytemex.TestGame;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.GameClient;

/** The sidebar, closing layer by layer, the About page and the changelog history, in a window wide enough for the sidebar. */
class NavigationTest {
    static GameClient game;
    static Ui ui;

    @BeforeAll
    static void start() {
        // Set before Ui.joined so the game joined there uses the wider window.
        System.setProperty("standin.width", "1000");
        System.setProperty("standin.height", "600");
        ui = Ui.joined("Alice Bob");
        game = ui.game;
    }

    @BeforeEach
    void openEditor() {
        ui.openEditor();
    }

    @AfterEach
    void closeScreens() {
        ui.closeAll();
    }

    @Test
    void sidebarOpensEverySection() {
        game.run("press TAB");
        // Finding the area's save button confirms the editor switched to that area.
        ui.widget("Save TAB tag", 0);
        assertTrue(game.run("press Clan tags").contains("[screen] ClanTagsScreen"));
        assertTrue(game.run("press Manage").contains("[screen] TagManagementScreen"));
        // Pressing the current section prints nothing, so no screen is opened.
        assertTrue(game.run("press Manage").isEmpty(), "the current entry does nothing");
        assertTrue(game.run("press Settings").contains("[screen] ThemeSettingsScreen"));
        // About is a page inside the tag editor, not its own screen.
        assertTrue(game.run("press About").contains("[screen] TagScreen"));
        ui.widget("Changelog history", 0);
        game.run("press Chat");
        ui.widget("Save chat tag", 0);
        game.run("press Nametag");
        ui.widget("Save nametag", 0);
    }

    @Test
    void escapeClosesOneLayerAtATime() {
        game.run("press Manage");
        game.run("press Sort: Saved first");
        // The first escape only closes the sort popup, so nothing is printed.
        assertTrue(game.run("key escape").isEmpty(), "the popup closes first");
        assertTrue(game.run("key escape").contains("[screen] TagScreen"));
        game.run("press Manage");
        game.run("click 300 150");
        game.run("press Groups");
        // ← on the groups screen goes back to Manage, not to the editor.
        assertTrue(game.run("press ←").contains("[screen] TagManagementScreen"));
        game.run("press Settings");
        assertTrue(game.run("press ×").contains("[screen] TagScreen"));
        // Escape in the editor closes all screens.
        assertTrue(game.run("key escape").contains("[screen] none"));
        game.run("pause");
        game.run("press Custom Tags");
        // When the editor is opened from the pause menu, escape returns to that menu instead of
        // closing.
        assertTrue(game.run("key escape").contains("[screen] class_433"), "back to the pause menu");
    }

    @Test
    void aboutPageShowsVersionAndOpensData() {
        game.run("press About");
        String about = game.run("screen");
        assertTrue(about.contains("text: Custom Tags · Beta 0.91\n  text: Minecraft 1.21.11 · Fabric\n  text: SampleCreator\n  text: Give players"), about);
        assertTrue(game.run("press Data").contains("[screen] DataManagementScreen"));
        assertTrue(game.run("press Back").contains("[screen] TagScreen"));
        ui.widget("Changelog history", 0);
    }

    @Test
    void changelogHistoryOpensNotesWithoutMarkingThemSeen() throws Exception {
        Path seen = TestGame.config("custom-tags-changelog.properties");
        // The file must exist here, as Files.delete throws otherwise. Deleting it lets the last
        // check see that viewing notes does not write it again.
        Files.delete(seen);
        game.run("press About");
        assertTrue(game.run("press Changelog history").contains("[screen] ChangelogHistoryScreen"));
        assertTrue(game.run("screen").contains("text: Beta 0.91\n  text: 21.09.2026 · 04:22"));
        // 300 100 hits the first history entry, which opens its notes.
        assertTrue(game.run("click 300 100").contains("[screen] ChangelogScreen"));
        assertTrue(game.run("screen").contains("• Update checker"));
        // Got it returns to the history list, not to the editor.
        assertTrue(game.run("press Got it").contains("[screen] ChangelogHistoryScreen"));
        assertFalse(Files.exists(seen));
        assertTrue(game.run("press Back").contains("[screen] TagScreen"));
    }
}
