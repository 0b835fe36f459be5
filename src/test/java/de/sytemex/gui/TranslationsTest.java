/*
 * Guards translations in two ways. One test walks a fixed list of client commands through every
 * screen the mod opens and fails if drawn text still shows a raw key, then checks that each
 * expected screen class was reached. The other test scans the main Java sources with regular
 * expressions for keys, adds keys from enums, and checks each against Language. The walk runs
 * against a local version API that offers a newer release, so the update notice screen is reached
 * too.
 */
package de.sytemex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sytemex.TestGame;
import de.sytemex.gui.theme.ThemeId;
import de.sytemex.storage.DataTransfers;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import standin.GameClient;
import standin.Language;
import standin.VersionApiServer;

/** Every translation key the code asks for has a text: on every screen as drawn, and for every key in the sources. */
class TranslationsTest {
    /**
     * The shape an untranslated key has when it shows up as drawn text.
     */
    static final Pattern RAW = Pattern.compile("customtags\\.[a-z0-9_.]+|key\\.custom-tags\\.open");

    /** Opens every screen, popup and page of the mod, one step at a time. */
    static final String[] WALK = {
        "join gommehd.net Alice Bob+DK Carol+XY", "tick 25", "key ]", "press Got it",
        "click 400 96", "type Bob", "click 400 144", "type DK", "press Save nametag",
        "click 676 144", "key down", "key down", "key down", "key enter", "key escape",
        "press Font: Default", "key escape", "scroll 400 300 -10", "press Frame: [Tag]", "key escape",
        "press TAB", "press Chat", "press Gradient editor", "press Back",
        "press Save as template", "type Mine", "press Save template",
        "press Clan tags", "click 400 268", "press View: Detected", "key escape",
        "press Manage", "press Sort: Saved first", "key escape", "press All groups ▾", "key escape",
        "click 300 150 right", "key escape", "press Groups", "click 400 100", "type Friends", "press Create",
        "press Delete", "press Cancel", "press Done", "press Delete tags", "press Cancel",
        "press Saved", "press Templates", "press Apply to players", "key escape",
        "press Settings", "press All ▾", "key escape", "scroll 500 300 -5", "press Wallpaper: On",
        "press About", "press Changelog history", "click 300 100", "press Got it", "press Back",
        "press Data", "press Export all", "press Refresh", "press Restore", "press Cancel",
        "key escape", "key escape", "key ]"};

    @Test
    void everyScreenShowsTextsNotKeys() throws IOException {
        Path versions = Files.createTempFile("versions", ".json");
        // A single release entry, served to the mod's update check.
        Files.writeString(versions, "[{\"version_number\": \"9.0\", \"version_type\": \"release\", \"date_published\": \"2027-01-01T00:00:00Z\"}]");
        VersionApiServer api = VersionApiServer.start(0, versions);
        // Points the update check at the local server before the client starts.
        System.setProperty("customtags.updateApi", api.baseUrl());
        // A fixed window size, so the clicks and scrolls in WALK hit the same widgets on every
        // run.
        System.setProperty("standin.width", "1000");
        System.setProperty("standin.height", "600");
        GameClient game = TestGame.start();
        List<String> screens = new ArrayList<>();
        try {
            for (String step : WALK) {
                String out = game.run(step);
                // A step that names a missing widget reports "no widget", which would mean WALK no
                // longer matches the screens.
                assertFalse(out.contains("no widget"), step + "\n" + out);
                String shown = game.run("screen");
                Matcher raw = RAW.matcher(shown);
                // The message is built only on failure and names the step, the raw key and the
                // full screen dump.
                assertFalse(raw.find(), () -> step + ": " + raw.group() + "\n" + shown);
                // The first line of each dump names the screen class; these lines are collected to
                // check coverage below.
                screens.add(shown.lines().findFirst().orElseThrow());
            }
        } finally {
            // Stops the server even when an assertion fails partway through the walk.
            api.stop();
        }
        for (String screen : List.of("ChangelogScreen", "TagScreen", "GradientEditorScreen", "TemplateSaveScreen",
                "ClanTagsScreen", "TagManagementScreen", "PlayerGroupsScreen", "ManagementConfirmScreen",
                "TemplateApplyScreen", "ThemeSettingsScreen", "ChangelogHistoryScreen", "DataManagementScreen", "UpdateNoticeScreen")) {
            // The trailing space keeps a class name from also matching a longer name that starts
            // with it.
            assertTrue(screens.stream().anyMatch(s -> s.startsWith("screen: " + screen + " ")), screen);
        }
    }

    /**
     * Keys written out in the sources, keys built from a literal prefix and a literal array, the help text of
     * each label {@code ButtonHelp} knows, and the keys of themes, categories and backup scopes.
     */
    @Test
    void everyKeyInTheSourcesHasATranslation() throws IOException {
        // Quoted keys whose last character is not a dot, so a prefix such as "customtags.x." is
        // left to the next pattern; gui. and menu. words count too.
        Pattern literal = Pattern.compile("\"(customtags\\.[a-z0-9_.]*[a-z0-9_]|key\\.custom-tags\\.open|gui\\.\\w+|menu\\.\\w+)\"");
        // A literal prefix ending in a dot joined with an indexed array element, as in
        // "customtags.a." + NAMES[i].
        Pattern prefixed = Pattern.compile("\"(customtags\\.[a-z0-9_.]*\\.)\"\\s*\\+\\s*(\\w+)\\[");
        // Map.entry pairs of a label and a help suffix, the form ButtonHelp uses.
        Pattern help = Pattern.compile("Map\\.entry\\(\"([^\"]+)\", \"([^\"]+)\"\\)");
        TreeSet<String> keys = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                String source = Files.readString(file);
                List<String> labels = new ArrayList<>();
                for (Matcher m = help.matcher(source); m.find(); ) {
                    labels.add(m.group(1));
                    // A help key is derived from the second string only when the label is itself a
                    // translation key.
                    if (Language.has(m.group(1))) keys.add("customtags.help." + m.group(2));
                }
                for (Matcher m = literal.matcher(source); m.find(); ) {
                    // Strings used as help labels are not counted as keys of their own.
                    if (!labels.contains(m.group(1))) keys.add(m.group(1));
                }
                for (Matcher m = prefixed.matcher(source); m.find(); ) {
                    // Finds the array's brace initializer by name in the same file; each of its
                    // string elements completes the prefix.
                    Matcher array = Pattern.compile("\\b" + m.group(2) + "\\s*=\\s*\\{([^}]*)}").matcher(source);
                    // Fails when no such initializer exists in the file, because its keys could
                    // not be collected.
                    assertTrue(array.find(), file + ": " + m.group());
                    for (Matcher e = Pattern.compile("\"([^\"]+)\"").matcher(array.group(1)); e.find(); ) keys.add(m.group(1) + e.group(1));
                }
            }
        }
        // STANDARD_DARK is left out of the theme labels.
        for (ThemeId theme : ThemeId.values()) if (theme != ThemeId.STANDARD_DARK) keys.add(theme.labelKey);
        for (ThemeId.Category category : ThemeId.Category.values()) keys.add(category.key);
        // Locale.ROOT keeps the lower-casing independent of the default locale.
        for (DataTransfers.Scope scope : DataTransfers.Scope.values()) keys.add("customtags.data.type." + scope.name().toLowerCase(Locale.ROOT));
        // Guards against the patterns silently matching nothing, which would let the final check
        // pass on a nearly empty set.
        assertTrue(keys.size() > 350, keys.toString());
        // Comparing with an empty list makes a failure print every missing key.
        assertEquals(List.of(), keys.stream().filter(k -> !Language.has(k)).toList());
    }
}
