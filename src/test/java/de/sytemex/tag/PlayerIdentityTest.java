/*
 * Exercises how TagManager keys tags by player name and by UUID. Names are trimmed and compared
 * without case, a blank name gets no entry, and joining a server fills the tag's uuid from the
 * online player. A renamed account with the same UUID carries its tag and group membership to the
 * new name, on disk too. Another account that later reuses the old name gets nothing.
 * SavedPlayerIdentity.observe is also called directly on maps built here, to show it returns false
 * and changes nothing when it cannot tell which saved name to move.
 */
package de.sytemex.tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sytemex.TestGame;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.GameClient;

/** Identity tracking: tags follow name case and renames by UUID, never another account. */
class PlayerIdentityTest {
    static GameClient game;

    @BeforeAll
    static void start() {
        game = TestGame.start();
    }

    /**
     * Every test ends disconnected, so the next test's join starts a new session.
     */
    @AfterEach
    void leave() {
        game.run("leave");
    }

    /**
     * A fixed red solid tag; only the text differs between the tags compared in these tests.
     */
    static TagData tag(String text) {
        return new TagData(text, 0xFF0000, false, "solid", 1);
    }

    @Test
    void nameKeyIgnoresCaseAndSpaces() {
        TagManager.setTag(" Dana ", tag("D"));
        // A name of only spaces trims to an empty key, which the assertions below show is not
        // stored.
        TagManager.setTag("  ", tag("X"));
        assertEquals("D", TagManager.getTag("DANA").text);
        // playerName keeps the trimmed spelling as given, while lookups go by the case-free key.
        assertEquals("Dana", TagManager.getTag("dana").playerName);
        assertFalse(TagManager.getAllKnownPlayers().containsKey(""));
        game.run("join localhost Me dana");
        game.run("tick 25");
        assertTrue(game.run("names").contains("dana: dana [D]  |"));
        // Index 1 is dana, the second name in the join; the tag set before she joined now holds
        // her UUID as a string.
        assertEquals(game.client().players().get(1).id().toString(), TagManager.getTag("Dana").uuid);
    }

    @Test
    void renamedPlayerKeepsTagAndGroupByUuid() throws Exception {
        UUID id = UUID.randomUUID();
        // Bob=<uuid> fixes the player's UUID, so the later Robert join counts as the same account.
        game.run("join localhost Me Bob=" + id);
        TagManager.setTag("Bob", tag("DK"));
        String group = TagManager.createGroup("Friends");
        TagManager.setPlayerInGroup(group, "Bob", true);
        game.run("tick 25");
        game.run("leave");
        game.run("join localhost Me Robert=" + id);
        game.run("tick 25");
        assertTrue(game.run("names").contains("Robert: Robert [DK]  |"));
        assertNull(TagManager.getTag("Bob"));
        // The group now lists only the lower-case key robert, not bob.
        assertEquals(List.of("robert"), TagManager.getGroup(group).players);
        game.run("tick 10");
        String json = Files.readString(TestGame.config("custom-tags.json"));
        // The saved name-to-UUID entries pair robert with the id and no longer contain a bob key.
        assertTrue(json.contains("\"robert\": \"" + id + "\"") && !json.contains("\"bob\""), json);
        game.run("leave");
        // This Bob has no fixed UUID, so he is a different account; the DK tag stays with Robert.
        game.run("join localhost Me Bob");
        game.run("tick 25");
        assertTrue(game.run("names").contains("Bob: Bob  |"));
        assertEquals("DK", TagManager.getTag("Robert").text);
    }

    @Test
    void observeLeavesConflictsUntouched() {
        String uuid = UUID.randomUUID().toString();
        TagData a = tag("A"), b = tag("B"), v = tag("V");
        a.uuid = uuid;
        b.uuid = uuid;
        v.uuid = UUID.randomUUID().toString();
        Map<String, TagData> twoOldNames = new HashMap<>(Map.of("a", a, "b", b));
        // Saved names a and b share the UUID, so observe cannot tell which one became C; it
        // returns false and both stay.
        assertFalse(SavedPlayerIdentity.observe(UUID.fromString(uuid), "C", new HashMap<>(), new HashMap<>(),
                new ArrayList<>(), List.of(twoOldNames)));
        assertEquals(Map.of("a", a, "b", b), twoOldNames);
        Map<String, TagData> takenTarget = new HashMap<>(Map.of("a", a, "v", v));
        // The new name V already belongs to another UUID, so a is not moved onto it.
        assertFalse(SavedPlayerIdentity.observe(UUID.fromString(uuid), "V", new HashMap<>(), new HashMap<>(),
                new ArrayList<>(), List.of(takenTarget)));
        assertEquals("A", takenTarget.get("a").text);
    }
}
