/*
 * Runs the mod's update check against a local VersionApiServer serving the versions temp file,
 * which the customtags.updateApi property points to before the game starts. The tests share that
 * server and file and run in order. They cover the background check result, the one-time
 * changelog, the update notice and its Later button, versions that must not raise a notice, and
 * Continue storing the acknowledged version. Tests that rewrite the file or the property restore
 * NEWER and the base URL, because the later tests expect them again.
 */
package de.sytemex.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sytemex.TestGame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.GameClient;
import standin.VersionApiServer;

/** The changelog after installing, the start-up update check against the version API stand-in, and the notice. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UpdateNoticeTest {
    /**
     * The listed beta 0.92 is newer than the installed Beta 0.91 named on the notice, and the
     * check picks it over the 0.93 alpha listed after it.
     */
    static final String NEWER = """
            [{"version_number": "0.92-beta", "version_type": "beta", "status": "listed", "name": "Beta 0.92",
              "changelog": "## Beta 0.92\\n- Faster tags.", "date_published": "2026-10-05T16:30:00Z"},
             {"version_number": "0.93-alpha", "version_type": "alpha", "status": "listed"}]""";
    static Path versions;
    static VersionApiServer api;
    static GameClient game;

    @BeforeAll
    static void start() throws Exception {
        versions = Files.createTempFile("versions", ".json");
        Files.writeString(versions, NEWER);
        // Port 0 is passed, so the address is read back through baseUrl rather than fixed.
        api = VersionApiServer.start(0, versions);
        // Set before TestGame.start so the check at start-up already asks this server.
        System.setProperty("customtags.updateApi", api.baseUrl());
        game = TestGame.start();
        game.run("join localhost Alice");
    }

    @AfterAll
    static void stop() {
        api.stop();
    }

    /** Opens Custom Tags in a new game start, once its update check has had time to answer. */
    static String openInNewRun(String... then) {
        // The fixed join, tick and key commands come first, followed by the caller's commands, all
        // handed to restart as one array.
        return TestGame.restart(Stream.concat(Stream.of("join localhost Alice", "tick 40", "key ]"), Stream.of(then))
                .toArray(String[]::new));
    }

    @Test
    @Order(1)
    void checkRunsOnceInTheBackgroundAtStartUp() throws Exception {
        // Polls up to 100 times at 50 ms each, about five seconds, for the start-up check to
        // deliver a result.
        for (int i = 0; i < 100 && UpdateChecker.available().isEmpty(); i++) Thread.sleep(50);
        assertEquals("0.92-beta", UpdateChecker.available().orElseThrow().version());
        Files.writeString(versions, "[]");
        // A second check while an empty list is served must leave the earlier result in place, as
        // the assertion after the one-second wait shows.
        UpdateChecker.checkOnceAsync();
        Thread.sleep(1000);
        Files.writeString(versions, NEWER);
        assertEquals("0.92-beta", UpdateChecker.available().orElseThrow().version());
    }

    @Test
    @Order(2)
    void changelogShowsUntilGotIt() {
        // The first key press of this run shows the changelog; Escape closes it without marking it
        // seen, so the next press shows it again.
        assertTrue(game.run("key ]").contains("[screen] ChangelogScreen"));
        assertTrue(game.run("key escape").contains("[screen] none"));
        assertTrue(game.run("key ]").contains("[screen] ChangelogScreen"));
        assertTrue(game.run("press Got it").contains("[screen] TagScreen"));
        // After Got it, a fresh run no longer opens the changelog.
        assertFalse(openInNewRun().contains("ChangelogScreen"));
        game.run("key escape");
    }

    @Test
    @Order(3)
    void laterGoesToTheEditorAndTheNoticeReturnsInANewRun() {
        // With the changelog seen, the key opens the update notice, which names both versions and
        // the changelog lines of the new release.
        assertTrue(game.run("key ]").contains("[screen] UpdateNoticeScreen"));
        String notice = game.run("screen");
        assertTrue(notice.contains("text: Installed: Beta 0.91 · New: Beta 0.92\n"), notice);
        assertTrue(notice.contains("text: - Faster tags.\n"), notice);
        // Later goes to the editor and keeps the notice away for the rest of this run, but a new
        // run shows it again.
        assertTrue(game.run("press Later").contains("[screen] TagScreen"));
        game.run("key escape");
        assertTrue(game.run("key ]").contains("[screen] TagScreen"));
        game.run("key escape");
        assertTrue(openInNewRun().contains("[screen] UpdateNoticeScreen"));
    }

    @Test
    @Order(4)
    void noNoticeForAlphaUnlistedOlderOrEqualVersionsA404OrABadBody() throws Exception {
        // No entry qualifies: 1.0 is alpha, 2.0 is unlisted, 0.90-beta is older and v0.91-beta,
        // despite its v prefix, equals the installed version.
        Files.writeString(versions, """
                [{"version_number": "1.0", "version_type": "alpha"},
                 {"version_number": "2.0", "version_type": "release", "status": "unlisted"},
                 {"version_number": "0.90-beta"}, {"version_number": "v0.91-beta"}]""");
        assertTrue(openInNewRun().contains("[screen] TagScreen"));
        // A cut-off JSON body must not raise a notice either.
        Files.writeString(versions, "[{\"version_number\": ");
        assertTrue(openInNewRun().contains("[screen] TagScreen"));
        Files.writeString(versions, NEWER);
        // The /gone path covers the 404 case; the property is restored afterwards so the Continue
        // test reaches the server again.
        System.setProperty("customtags.updateApi", api.baseUrl() + "/gone");
        assertTrue(openInNewRun().contains("[screen] TagScreen"));
        System.setProperty("customtags.updateApi", api.baseUrl());
    }

    @Test
    @Order(5)
    void continueStoresTheAcknowledgedVersion() throws Exception {
        // Continue writes the version it acknowledged, so the next run, still served 0.92-beta,
        // shows no notice.
        assertTrue(openInNewRun("press Continue").contains("[screen] TagScreen"));
        assertTrue(Files.readString(TestGame.config("custom-tags-update-notice.properties"))
                .contains("acknowledgedUpdateVersion=0.92-beta"));
        assertTrue(openInNewRun().contains("[screen] TagScreen"));
    }
}
