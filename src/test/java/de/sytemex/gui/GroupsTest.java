/*
 * Tests the groups screen of one player, opened from Manage through the selected row or the row's
 * context menu. It checks creating groups, toggling membership, deleting with confirmation and
 * listing the selected group's members. Groups are cleared before each test and Bob's nametag is
 * set once for the class, so every test sees the same row order with no groups. Results are
 * checked both in the screen dump and in TagManager.
 */
package de.sytemex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sytemex.tag.PlayerGroup;
import de.sytemex.tag.TagManager;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.GameClient;

/**
 * The groups of one player, opened from Manage for Bob, who has a nametag and so is the first row.
 * Group rows are 32 px high from y 134; a row's membership badge is at x 34-48.
 */
class GroupsTest {
    /**
     * Shortcut to ui.game, taken once the players have joined.
     */
    static GameClient game;
    static Ui ui;

    @BeforeAll
    static void start() {
        ui = Ui.joined("Alice Bob Carol");
        game = ui.game;
        // Set once and never removed, so Bob stays saved and first in the Manage list for every
        // test.
        TagManager.setTag("Bob", "DK", 0xFF0000, false, "solid", 1);
    }

    @BeforeEach
    void clearGroups() {
        // Leaves no groups behind, so names such as "Team" are free and "No groups yet." is drawn.
        for (PlayerGroup group : TagManager.getGroups()) TagManager.removeGroup(group.id);
    }

    @AfterEach
    void closeScreens() {
        ui.closeAll();
    }

    static String openForBob() {
        ui.openEditor();
        game.run("press Manage");
        // 300 150 is the centre of the first row (134 + 16), which is Bob.
        game.run("click 300 150");
        // Returns the output of pressing Groups so a caller can check which screen opened.
        return game.run("press Groups");
    }

    static PlayerGroup group(String name) {
        // Exact, case-sensitive name match; null when no group has that name.
        return TagManager.getGroups().stream().filter(g -> g.name.equals(name)).findFirst().orElse(null);
    }

    @Test
    void opensForTheSelectedPlayerOrFromTheContextMenu() {
        assertTrue(openForBob().contains("[screen] PlayerGroupsScreen"));
        String screen = game.run("screen");
        assertTrue(screen.startsWith("screen: PlayerGroupsScreen \"Groups\"") && screen.contains("text: Bob\n")
                && screen.contains("text: No groups yet.") && screen.contains("text: Groups only sort players"), screen);
        assertTrue(game.run("press Done").contains("[screen] TagManagementScreen"));
        // 214 = 134 + 2 × 32 + 16, the centre of the third row. Menu entry 1 is Groups.
        game.run("click 300 214 right");
        ui.choose(1);
        assertTrue(game.run("screen").contains("text: Carol\n"));
    }

    @Test
    void createMakesAUniqueGroupWithThePlayerInIt() {
        openForBob();
        // Create stays disabled while the name field is empty; 200 97 focuses that field.
        assertFalse(ui.active("Create"));
        game.run("click 200 97");
        game.run("type Friends");
        game.run("press Create");
        // The member is stored in lower case.
        assertEquals(List.of("bob"), group("Friends").players);
        // The field is cleared after a successful create.
        assertEquals("", ui.value("New group name"));
        assertTrue(game.run("screen").contains("text: Friends\n  text: Members: 1"));
        game.run("click 200 97");
        game.run("type friends");
        game.run("press Create");
        // "friends" collides with "Friends" regardless of case, so the new group gets the suffix "
        // 2".
        assertNotNull(group("friends 2"));
    }

    @Test
    void addRemoveAndTheBadgeToggleMembership() {
        String team = TagManager.createGroup("Team");
        openForBob();
        // The only group is the selected one, so the button adds Bob to it.
        game.run("press Add / remove");
        assertTrue(TagManager.getGroup(team).contains("Bob"));
        // 41 148 falls inside the badge (x 34-48) of the first group row (y 134-166); it toggles
        // Bob back out.
        game.run("click 41 148");
        assertFalse(TagManager.getGroup(team).contains("Bob"));
    }

    @Test
    void deleteAsksAndKeepsTheTags() {
        TagManager.setPlayerInGroup(TagManager.createGroup("Team"), "Bob", true);
        openForBob();
        // The first Delete opens the confirmation. The second Delete is that dialog's button and
        // returns to the groups screen.
        game.run("press Delete");
        assertTrue(game.run("screen").contains("text: Delete the group \"Team\"? Players keep their tags."));
        assertTrue(game.run("press Delete").contains("[screen] PlayerGroupsScreen"));
        assertNull(group("Team"));
        assertNotNull(TagManager.getTag("Bob"));
        assertTrue(game.run("screen").contains("text: No groups yet."));
    }

    @Test
    void selectedGroupShowsItsMembers() {
        // "Empty" is created first and so is the row selected on opening, which is why its empty
        // message shows before the click.
        TagManager.createGroup("Empty");
        String team = TagManager.createGroup("Team");
        TagManager.setPlayerInGroup(team, "Alice", true);
        TagManager.setPlayerInGroup(team, "Bob", true);
        openForBob();
        assertTrue(game.run("screen").contains("text: This group has no members."));
        // 182 is the second row's centre, Team, whose header shows its member count.
        game.run("click 300 182");
        String members = game.run("screen");
        assertTrue(members.contains("text: Team · 2\n") && members.contains("text: Alice\n  text: Bob\n"), members);
    }
}
