/*
 * Tests the player list of Manage: the Lobby and Saved tabs with their own searches, the group
 * filter, sorting and its saved setting, selection and double-click, the context menu, deleting
 * tags and head tooltips. Before each test, the tags of the four players and every group are
 * removed. Saved-first sorting is restored, Bob and Dave get fresh tags, and Manage is opened. So
 * each test starts on the Lobby tab with the same rows. names() reads the rows back from the
 * screen dump, and stored data is checked through TagManager.
 */
package de.sytemex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sytemex.TestGame;
import de.sytemex.gui.theme.UiSettings;
import de.sytemex.tag.PlayerGroup;
import de.sytemex.tag.TagData;
import de.sytemex.tag.TagManager;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.GameClient;

/**
 * The players tabs of Manage: Alice, Bob and Carol are in the lobby, Bob has a nametag "DK" and
 * Dave, who is not online, a TAB tag. Rows are 32 px high from y 134 (row centres at y 150, 182, 214).
 */
class ManagementTest {
    static GameClient game;
    static Ui ui;

    @BeforeAll
    static void start() {
        ui = Ui.joined("Alice Bob Carol");
        game = ui.game;
    }

    @BeforeEach
    void openManage() {
        // Clears every area a test may have added, not just the nametag.
        for (String name : List.of("Alice", "Bob", "Carol", "Dave")) TagManager.removeAllTags(name);
        for (PlayerGroup group : TagManager.getGroups()) TagManager.removeGroup(group.id);
        // Saved-first puts Bob, the only lobby player with a tag, before Alice and Carol: "Bob
        // Alice Carol". It is reset here because sortByNameIsKept turns it off.
        UiSettings.set(UiSettings.get().withSortSavedFirst(true));
        TagManager.setTag("Bob", "DK", 0xFF0000, false, "solid", 1);
        // Dave is offline and has only a TAB tag, so he is listed under Saved and not under Lobby.
        TagManager.setTabTag("Dave", new TagData("VIP", 0x00FF00, false, "solid", 1));
        ui.openEditor();
        game.run("press Manage");
    }

    @AfterEach
    void closeScreens() {
        ui.closeAll();
    }

    /** The player names drawn on the screen, in order. */
    static String names() {
        // Only trimmed lines that are exactly "text: " plus one of the four names are kept, so
        // tooltip lines such as "text: Bob (online)" are skipped. substring(6) cuts off the six
        // characters of "text: ".
        return game.run("screen").lines().map(String::trim).filter(l -> l.matches("text: (Alice|Bob|Carol|Dave)"))
                .map(l -> l.substring(6)).collect(Collectors.joining(" "));
    }

    @Test
    void lobbyAndSavedTabsListTheirPlayersEachWithItsOwnSearch() {
        assertEquals("Bob Alice Carol", names());
        assertTrue(game.run("screen").contains("text: Players in this lobby"));
        game.run("press Saved");
        assertEquals("Bob Dave", names());
        assertTrue(game.run("screen").contains("text: Saved players"));
        // The search typed on Saved is kept when switching tabs, while Lobby's own search stays
        // empty.
        game.run("click 200 97");
        game.run("type dav");
        assertEquals("Dave", names());
        game.run("press Lobby");
        assertEquals("Bob Alice Carol", names());
        game.run("press Saved");
        assertEquals("Dave", names());
    }

    @Test
    void searchMatchesNamesAndTagTexts() {
        game.run("click 200 97");
        game.run("type car");
        assertEquals("Carol", names());
        assertTrue(game.run("screen").contains("text: 1 player(s)"));
        // Three backspaces erase "car".
        for (int i = 0; i < 3; i++) game.run("key backspace");
        game.run("type dk");
        assertEquals("Bob", names());
        // Bob is selected before a search that hides him. Removing the "x" shows him again but no
        // longer selected.
        game.run("click 300 150");
        game.run("click 200 97");
        game.run("type x");
        assertTrue(game.run("screen").contains("text: Nothing found."));
        game.run("key backspace");
        assertTrue(game.run("screen").contains("text: Nothing selected."), "a hidden player is unselected");
    }

    @Test
    void groupFilterShowsOnlyMatchingPlayersAndFallsBackWhenTheGroupGoes() {
        String friends = TagManager.createGroup("Friends");
        TagManager.setPlayerInGroup(friends, "Alice", true);
        // The screen was opened before Friends existed; ten ticks pass before the filter is used.
        game.run("tick 10");
        game.run("press All groups ▾");
        // Entry 3 is Friends and entry 2 is "No group". Afterwards the button's label names the
        // chosen filter.
        ui.choose(3);
        assertEquals("Alice", names());
        game.run("press Friends ▾");
        ui.choose(2);
        assertEquals("Bob Carol", names());
        game.run("press No group ▾");
        ui.choose(3);
        TagManager.removeGroup(friends);
        // After the group is removed and ten ticks pass, the label falls back to "All groups ▾"
        // and all lobby players show again.
        game.run("tick 10");
        ui.widget("All groups ▾", 0);
        assertEquals("Bob Alice Carol", names());
    }

    @Test
    void sortByNameIsKept() throws Exception {
        game.run("press Sort: Saved first");
        // Entry 1 switches to name order.
        ui.choose(1);
        assertEquals("Alice Bob Carol", names());
        ui.widget("Sort: Name", 0);
        // The choice is written to custom-tags-ui.properties as sortSavedFirst=false.
        assertTrue(Files.readString(TestGame.config("custom-tags-ui.properties")).contains("sortSavedFirst=false"));
    }

    @Test
    void clickSelectsSecondClickOrDetailsHeadUnselectsDoubleClickOpensTheEditor() {
        game.run("click 300 150");
        assertTrue(game.run("screen").contains("text: Bob\n  text: Selected player"));
        assertTrue(ui.active("Open editor") && ui.active("Groups"));
        // Seven ticks between clicks keep the next click from counting as a double-click.
        game.run("tick 7");
        game.run("click 300 150");
        assertTrue(game.run("screen").contains("text: Nothing selected."));
        assertFalse(ui.active("Open editor"));
        game.run("tick 7");
        game.run("click 300 150");
        // 446 158 is the head in the details panel, which unselects.
        game.run("click 446 158");
        assertTrue(game.run("screen").contains("text: Nothing selected."), "the head in the details unselects");
        // 43 is the head column. Two quick clicks there only select Alice and open nothing.
        game.run("click 43 182");
        assertFalse(game.run("click 43 182").contains("[screen]"), "a head click only selects");
        // Two quick clicks on the second row's body open the editor for Alice.
        game.run("click 300 182");
        assertTrue(game.run("click 300 182").contains("[screen] TagScreen"));
        assertEquals("Alice", ui.value("Player"));
    }

    @Test
    void contextMenuOffersTheActionsOfThePlayersAreas() {
        // Carol has no tags, so her menu has only the player actions and no Edit entries.
        game.run("click 300 214 right");
        String carol = game.run("screen");
        assertTrue(carol.contains("text: Carol\n  text:   Open editor\n  text:   Groups") && !carol.contains("Edit"), carol);
        game.run("key escape");
        game.run("click 300 150 right");
        assertTrue(game.run("screen").contains("text: Bob\n  text:   Open editor\n  text:   Groups\n  text:   Edit Nametag\n  text:   Delete nametag\n"));
        // Entry 2 is Edit Nametag, which loads Bob's player and tag text into the editor.
        ui.choose(2);
        assertTrue(game.run("screen").startsWith("screen: TagScreen"));
        assertEquals("Bob", ui.value("Player"));
        assertEquals("DK", ui.value("Tag"));
    }

    @Test
    void deletingOneAreaKeepsTheOthers() {
        TagManager.setTabTag("Bob", new TagData("T", 0xFFFFFF, false, "solid", 1));
        // Ten ticks let the list pick up Bob's new TAB tag before the menu is opened.
        game.run("tick 10");
        game.run("click 300 150 right");
        // Entry 5 deletes the TAB tag only.
        ui.choose(5);
        assertTrue(game.run("screen").contains("text: Delete the TAB tag of Bob?"));
        assertTrue(game.run("press Delete").contains("[screen] TagManagementScreen"));
        assertNull(TagManager.getTabTag("Bob"));
        assertNotNull(TagManager.getTag("Bob"));
    }

    @Test
    void deletingAllTagsKeepsTheGroups() {
        String friends = TagManager.createGroup("Friends");
        TagManager.setPlayerInGroup(friends, "Bob", true);
        TagManager.setChatTag("Bob", new TagData("C", 0xFFFFFF, false, "solid", 1));
        game.run("click 300 150");
        // Delete tags removes every area of the selected player but leaves group membership. The
        // button is then disabled because nothing is left to delete.
        game.run("press Delete tags");
        assertTrue(game.run("screen").contains("text: Delete all tags of Bob?"));
        game.run("press Delete");
        assertNull(TagManager.getTag("Bob"));
        assertNull(TagManager.getChatTag("Bob"));
        assertTrue(TagManager.getGroup(friends).contains("Bob"));
        assertFalse(ui.active("Delete tags"));
    }

    @Test
    void headsShowWhoTheyAreAfterAHover() {
        // 43 150 is Bob's head; fifteen ticks of hovering show his tooltip.
        game.run("move 43 150");
        game.run("tick 15");
        assertTrue(game.run("screen").contains("text: Bob (online)\n  text: Click to select or unselect this player."));
        game.run("press Saved");
        game.run("move 43 182");
        for (int wait : new int[] {20, 1, 15}) game.run("tick " + wait);
        // Dave is offline, so his head is drawn with the default skin and the tooltip says so.
        assertTrue(game.run("screen").contains("text: Dave (default skin)"), game.run("screen"));
    }
}
