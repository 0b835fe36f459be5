/*
 * Checks how TagManager.load reads templates and frame styles from custom-tags.json. load writes
 * the given JSON over that file and reloads it, so each step replaces the whole config. The first
 * test expects the four starter templates of a fresh start to be removed by an explicit empty
 * templates list. It expects them back after a file that holds only top-level tags. The second
 * test shows invalid templates being dropped or repaired, duplicate ids merged, and frame styles
 * normalised.
 */
package de.sytemex.tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sytemex.TestGame;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Starter templates and how a config file's templates and frame names are read back. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TemplateStorageTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    static void load(String json) throws Exception {
        Files.writeString(TestGame.config("custom-tags.json"), json);
        TagManager.load();
    }

    static List<String> templateNames() {
        // Template names in list order, the form the assertions compare.
        return TagManager.getTemplates().stream().map(t -> t.name).toList();
    }

    @Test
    @Order(1)
    void starterTemplatesUnlessTheConfigListsTemplates() throws Exception {
        assertEquals(List.of("DK", "Friends", "OG", "SMP"), templateNames());
        // Index 2 is OG in the starter order asserted just above.
        TagTemplate og = TagManager.getTemplates().get(2);
        assertEquals("Gold OG template", og.description);
        assertEquals(0xFFD700, og.data.color);
        assertEquals("solid", og.data.mode);
        // A templates array that is present but empty means no templates at all, not the starters.
        load("{\"tags\": {}, \"templates\": []}");
        assertEquals(List.of(), templateNames());
        // With player names at the top level and no templates key, the file is still read as tags
        // and the starters come back.
        load("{\"Bob\": {\"text\": \"X\"}}");
        assertEquals(List.of("DK", "Friends", "OG", "SMP"), templateNames());
        assertEquals("X", TagManager.getTag("bob").text);
    }

    @Test
    @Order(2)
    void unknownFrameFallsBackAndBadTemplatesAreDropped() throws Exception {
        load("""
                {"tags": {"a": {"text": "A", "frameStyle": "ROUND"}, "b": {"text": "B", "frameStyle": " none "}},
                 "templates": [
                  {"name": " T1 ", "data": {"text": "one"}},
                  {"id": "x", "name": "Dup", "data": {"text": "first"}},
                  {"id": "y", "name": "No data", "data": null},
                  {"id": "z", "name": " ", "data": {"text": "t"}},
                  {"id": "x", "name": "Dup", "data": {"text": "second"}}]}
                """);
        // The unknown frame style ROUND still gives a bracketed tag, while " none ", trimmed and
        // upper-cased to NONE, drops the brackets.
        assertEquals("[A]", TagStyle.bracketed(TagManager.getTag("a")).getString());
        assertEquals("B", TagStyle.bracketed(TagManager.getTag("b")).getString());
        assertEquals("NONE", TagManager.getTag("b").frameStyle);
        // " T1 " is trimmed; "No data" (null data) and the blank-named z are dropped, and the two
        // entries with id x become one Dup.
        assertEquals(List.of("T1", "Dup"), templateNames());
        TagTemplate first = TagManager.getTemplates().get(0);
        // T1 had no id in the file, so one is generated, and its missing description becomes
        // empty.
        assertFalse(first.id.isBlank());
        assertEquals("", first.description);
        // For the repeated id x, the later entry's data replaces the earlier one.
        assertEquals("second", TagManager.getTemplate("x").data.text);
        assertTrue(TagManager.getTemplate("y") == null && TagManager.getTemplate("z") == null);
    }
}
