/*
 * Drives a single GameClient through text commands. It checks start-up, the key binding, the
 * pause-menu button and every place a saved tag appears. start joins once with players Alice and
 * Bob for all tests, closeScreens presses escape after each test, and openEditor gets past the
 * changelog if it appears. The changelog test has Order 1, so it runs before the unannotated
 * tests, which share whatever state earlier tests left.
 */
package de.sytemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.spongepowered.asm.mixin.MixinEnvironment;
import standin.GameClient;
import standin.agent.MixinAgent;

/** Start-up, the key binding, the pause shortcut, and a saved tag in every place it shows. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CustomTagsClientTest {
    static GameClient game;

    @BeforeAll
    static void start() {
        game = TestGame.start();
        game.run("join localhost Alice Bob");
        game.run("tick 25");
    }

    @AfterEach
    void closeScreens() {
        // The loop stops once field_1755 is null and runs at most five times, so nested screens
        // close but a screen that ignores escape cannot loop forever.
        for (int i = 0; i < 5 && game.client().field_1755 != null; i++) game.run("key escape");
    }

    /** Opens the editor, past the changelog if it shows. */
    static void openEditor() {
        // Works whether or not the changelog has already been dismissed, so these tests do not
        // depend on the order they run in.
        if (game.run("key ]").contains("ChangelogScreen")) game.run("press Got it");
        assertTrue(game.run("screen").startsWith("screen: TagScreen"));
    }

    @Test
    @Order(1)
    void keyOpensChangelogFirstThenEditor() {
        // The first key press of the game shows the changelog; after "Got it", the next press goes
        // straight to the editor.
        assertTrue(game.run("key ]").contains("[screen] ChangelogScreen"));
        assertTrue(game.run("screen").contains("Beta 0.91"));
        assertTrue(game.run("press Got it").contains("[screen] TagScreen"));
        game.run("key escape");
        assertTrue(game.run("key ]").contains("[screen] TagScreen"));
    }

    @Test
    void mixinsApply() {
        MixinEnvironment.getCurrentEnvironment().audit();
        // The failure list is the assertion message, so a failing mixin reports its details.
        assertEquals(0, MixinAgent.failures().size(), MixinAgent.failures().toString());
    }

    @Test
    void pauseMenuShortcutOpensCustomTags() {
        String menu = game.run("pause");
        // The button sits right of Disconnect: Disconnect spans x 218 to 422, and the
        // 20-pixel-wide button starts 4 pixels later, at 426.
        assertTrue(game.run("screen").contains("class_4185 \"Disconnect\" 218,146 204x20\n  MenuButton \"Custom Tags\" 426,146 20x20"));
        String opened = game.run("press Custom Tags");
        // Either screen counts, since the changelog may or may not still be pending.
        assertTrue(opened.contains("TagScreen") || opened.contains("ChangelogScreen"), menu + opened);
    }

    @Test
    void savedTagShowsBesideAboveInTabListAndChat() {
        openEditor();
        // The clicks at y 96 and y 144 focus the fields that then receive the player name and the
        // tag text.
        game.run("click 300 96");
        game.run("type Bob");
        game.run("click 300 144");
        game.run("type DK");
        game.run("press Save nametag");
        // Beside the name, the brackets are drawn in #FFFFFF and the tag text in #FFFF00.
        assertTrue(game.run("names").contains("Bob: Bob [DK]  | \"Bob \"default \"[\"#FFFFFF \"DK\"#FFFF00 \"]\"#FFFFFF"));
        game.run("press Above");
        game.run("press Save nametag");
        // After Above is saved, the name line holds only the name, and the tag is listed
        // separately with offset -10.
        assertTrue(game.run("names").contains("Bob: Bob  | \"Bob\"default | above: -10 [DK]"));
        game.run("press TAB");
        game.run("press Save TAB tag");
        assertTrue(game.run("tablist").contains("Bob [DK]  |"));
        game.run("press Chat");
        game.run("press Save chat tag");
        assertTrue(game.run("chat Bob hi").startsWith("<[DK] Bob> hi  |"));
    }

    @Test
    void animatedChatTagChangesColourBetweenTicks() {
        openEditor();
        game.run("click 300 96");
        game.run("type Alice");
        game.run("click 300 144");
        game.run("type RGB");
        game.run("press Chat");
        // Scrolls the editor down so the RGB button can be pressed.
        game.run("scroll 400 200 -10");
        game.run("press RGB");
        game.run("press Save chat tag");
        String first = game.run("chat Alice hello");
        game.run("tick 2");
        // A plain chat command only prints the chat, and its first line is the message as drawn
        // two ticks later.
        String later = game.run("chat").lines().findFirst().orElseThrow();
        assertTrue(first.startsWith("<[RGB] Alice> hello"), first);
        assertNotEquals(first.trim(), later.trim());
    }
}
