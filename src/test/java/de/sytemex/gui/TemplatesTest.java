/*
 * Drives the template workflow through the running client: saving the editor design as a template,
 * designing one from Manage, browsing and searching the list, loading one into the editor,
 * applying one to several players and deleting one. One client, joined with Alice and Bob, is
 * shared by every test. Each test starts with the editor open and ends with all screens closed,
 * but TagManager data such as saved templates stays from test to test. Assertions read both the
 * text dump of the screen and TagManager directly.
 */
package de.sytemex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sytemex.tag.TagData;
import de.sytemex.tag.TagManager;
import de.sytemex.tag.TagTemplate;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.GameClient;

/** Templates: save, design, browse, load, apply to many players, delete. */
class TemplatesTest {
    static GameClient game;
    static Ui ui;

    @BeforeAll
    static void start() {
        // Ui.joined also waits 25 ticks, so the player scan has run before the first test.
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

    /**
     * Exact, case-sensitive name match; null when no template has the name, which the delete test
     * relies on.
     */
    static TagTemplate template(String name) {
        return TagManager.getTemplates().stream().filter(t -> t.name.equals(name)).findFirst().orElse(null);
    }

    /** Opens the template tab of Manage with the first template matching the search selected. */
    static void selectTemplate(String search) {
        ui.press("Manage");
        ui.press("Templates");
        ui.fill("Search templates", search);
        game.run("click 100 150");
    }

    @Test
    void savesTheDesignAsANamedTemplate() {
        // With no tag text the button opens no screen, so the command prints nothing; the hint
        // shows only after some ticks.
        assertTrue(game.run("press Save as template").isEmpty());
        game.run("tick 6");
        assertTrue(game.run("screen").contains("text: Enter a tag text and valid colors first."));
        ui.fill("Tag", "Mine");
        ui.fill("Hex color", "00FF00");
        // Once a text and a valid hex color are set, the same button opens the save dialog.
        assertTrue(game.run("press Save as template").contains("[screen] TemplateSaveScreen"));
        // Save template stays inactive until a name is typed.
        assertFalse(ui.active("Save template"));
        game.run("type Mine");
        ui.fill("Description", "My design");
        // Opened from the editor, saving returns to the editor; opened from Manage, it returns to
        // Manage.
        assertTrue(game.run("press Save template").contains("[screen] TagScreen"));
        game.run("tick 10");
        assertTrue(game.run("screen").contains("text: Template saved: Mine"));
        TagTemplate saved = template("Mine");
        assertEquals("My design", saved.description);
        assertEquals(0x00FF00, saved.data.color);
        // The stored design has an empty uuid, so it is bound to no player.
        assertEquals("", saved.data.uuid);
        game.run("click 300 144 right");
        ui.choose(3);
        game.run("type mine");
        // "mine" differs from "Mine" only in case, yet it is stored as "mine 2", so names clash
        // regardless of case and a numeric suffix is added.
        game.run("press Save template");
        // The tag text still comes from the editor, which was filled with Mine earlier.
        assertEquals("Mine", template("mine 2").data.text);
    }

    @Test
    void designsANewTemplateFromManage() {
        ui.press("Manage");
        ui.press("Templates");
        assertTrue(game.run("press New template").contains("[screen] TagScreen"));
        // Escape leaves the design and returns to Manage instead of closing.
        assertTrue(game.run("key escape").contains("[screen] TagManagementScreen"));
        game.run("key escape");
        // After the editor is reopened normally, the design-mode hint must be gone.
        assertFalse(game.run("screen").contains("text: Design the template"), "no stale hint after leaving the design");
        ui.press("Manage");
        ui.press("Templates");
        game.run("press New template");
        game.run("tick 6");
        assertTrue(game.run("screen").contains("text: Design the template, then press Save template."));
        // As in the editor flow, saving stays blocked while the design has no tag text.
        assertFalse(ui.active("Save template"));
        ui.fill("Tag", "Neo");
        assertTrue(game.run("press Save template").contains("[screen] TemplateSaveScreen"));
        game.run("type Neo");
        assertTrue(game.run("press Save template").contains("[screen] TagManagementScreen"));
        // The details panel of Manage now shows the tag of the new template.
        assertTrue(game.run("screen").contains("text: Tag\n  text: [Neo]"));
    }

    @Test
    void listsTemplatesByNameWithDetails() {
        // The description is empty, yet the list line under Alpha reads Saved design.
        TagManager.saveTemplate(new TagTemplate("Alpha", "", new TagData("A", 0xFFFFFF, false, "solid", 1)));
        ui.press("Manage");
        ui.press("Templates");
        String list = game.run("screen");
        assertTrue(list.contains("text: Saved templates\n  text: Preview\n  text: ⬢\n  text: Alpha\n  text: Saved design"), list);
        // Entries appear in the order DK, Friends, OG.
        assertTrue(list.indexOf("text: DK\n  text: Red DK template") < list.indexOf("text: Friends\n  text: Green Friends template"), list);
        assertTrue(list.indexOf("text: Friends") < list.indexOf("text: OG\n"), list);
        // Lower-case "gold" finds the template described "Gold OG template", so search ignores
        // case.
        ui.fill("Search templates", "gold");
        game.run("click 100 150");
        String details = game.run("screen");
        assertTrue(details.contains("text: Color mode\n  text: Solid\n  text: Position\n  text: Beside · Right\n  text: Tag\n  text: [OG]\n  text: Description\n  text: Gold OG template"), details);
    }

    @Test
    void loadsATemplateIntoTheEditorWithoutSaving() {
        selectTemplate("Gold");
        // Load switches to the editor and fills in the template's text and color.
        assertTrue(game.run("press Load").contains("[screen] TagScreen"));
        assertEquals("OG", ui.value("Tag"));
        assertEquals("FFD700", ui.value("Hex color"));
        game.run("tick 6");
        assertTrue(game.run("screen").contains("text: Template loaded. Save to use it."));
        // No player tag was stored, because loading only fills the editor.
        assertTrue(TagManager.getAll().isEmpty());
    }

    @Test
    void appliesATemplateToSelectedPlayersInOneUndoStep() {
        selectTemplate("Red DK");
        assertTrue(game.run("press Apply to players").contains("[screen] TemplateApplyScreen"));
        // This click and the next each select a player row.
        game.run("click 100 150");
        game.run("click 100 182");
        String screen = game.run("screen");
        assertTrue(screen.contains("text: Selected: 2") && screen.contains("text: Skipped: 2"), screen);
        assertFalse(ui.active("Apply (2)"));
        game.run("scroll 500 200 -10");
        game.run("click 440 214");
        // Neither player had a tag before, so both count as new.
        assertTrue(game.run("screen").contains("text: Replaced: 0 · New: 2"));
        assertTrue(game.run("press Apply (2)").contains("[screen] TagManagementScreen"));
        assertEquals(0xFF3030, TagManager.getTag("Alice").color);
        assertEquals("DK", TagManager.getTag("Bob").text);
        // The template sets only the nametag; Bob's tab tag stays unset.
        assertNull(TagManager.getTabTag("Bob"));
        // A single undo clears both players, so the apply was one undo step.
        TagManager.undo();
        assertNull(TagManager.getTag("Alice"));
        assertNull(TagManager.getTag("Bob"));
    }

    @Test
    void deletesATemplateAfterConfirming() {
        selectTemplate("SMP");
        // The first Delete only asks for confirmation.
        assertTrue(game.run("press Delete").contains("[screen] ManagementConfirmScreen"));
        assertTrue(game.run("screen").contains("Delete the template \"SMP\"?"));
        // The confirm screen has its own Delete button, and that press removes the template.
        game.run("press Delete");
        assertNull(template("SMP"));
    }
}
