/*
 * Checks the theme gallery of the settings screen by clicking tiles at the positions the class
 * comment lays out. The results are read from UiSettings, from the stored properties file and from
 * screenshots. One client, joined as Alice, is shared by every test. Before each test the settings
 * are reset to defaults and the gallery is opened from the editor; after each test every screen is
 * closed.
 */
package de.sytemex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sytemex.TestGame;
import de.sytemex.gui.theme.ThemeId;
import de.sytemex.gui.theme.UiPreferences;
import de.sytemex.gui.theme.UiSettings;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameClient;

/**
 * The theme gallery. Its tiles stand in rows of four, 147 px apart from x 30 and 63 px apart from
 * y 102 (Moon, Transparent, Zero Two, Germany; Austria, ...).
 */
class ThemeTest {
    static GameClient game;
    static Ui ui;
    /**
     * A new folder for each test; shot overwrites the same file in it each time.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() {
        game = TestGame.start();
        ui = new Ui(game);
        game.run("join localhost Alice");
    }

    @BeforeEach
    void openGallery() {
        // The reset comes first, so a theme or toggle chosen in an earlier test cannot change tile
        // positions or expected values.
        UiSettings.set(UiPreferences.defaults());
        ui.openEditor();
        game.run("press Settings");
    }

    @AfterEach
    void closeScreens() {
        ui.closeAll();
    }

    BufferedImage shot() throws Exception {
        Path file = dir.resolve("shot.png");
        game.run("shot " + file);
        return ImageIO.read(file.toFile());
    }

    String stored() throws Exception {
        // Gives the settings write time to reach disk before the file is read.
        game.run("tick 8");
        return Files.readString(TestGame.config("custom-tags-ui.properties"));
    }

    @Test
    void categoryShowsItsThemesAndTheWheelScrolls() {
        game.run("press All ▾");
        // choose(2) presses down three times and then enter, which picks the third popup entry;
        // the next assertion shows it is the countries category.
        ui.choose(2);
        String countries = game.run("screen");
        assertTrue(countries.contains("text: Germany\n  text: Austria\n  text: Switzerland\n  text: Japan\n  text: China\n  text: Bavaria\n")
                && !countries.contains("text: Moon"), countries);
        // Throws unless the category button now carries the chosen category's label.
        ui.widget("Countries ▾", 0);
        game.run("press Countries ▾");
        ui.choose(0);
        game.run("scroll 300 200 -2");
        // Unscrolled, this point is the first tile of the first row; after two wheel notches it
        // holds Austria, which the class comment places first in the second row, so the grid moved
        // by one row.
        game.run("click 99 129");
        assertEquals(ThemeId.AUSTRIA, UiSettings.get().theme());
    }

    @Test
    void clickingATileChoosesAndStoresTheTheme() throws Exception {
        // x 246 lies in the second column (from x 177) and y 129 in the first row (from y 102),
        // which is Transparent.
        game.run("click 246 129");
        assertEquals(ThemeId.TRANSPARENT, UiSettings.get().theme());
        assertTrue(stored().contains("theme=transparent"));
    }

    @Test
    void wallpaperToggleHidesTheArt() throws Exception {
        // A pixel near the top of the window, compared again after the toggle to show the art is
        // gone.
        int before = shot().getRGB(300, 30);
        game.run("press Wallpaper: On");
        // Throws unless the button now reads Off.
        ui.widget("Wallpaper: Off", 0);
        assertFalse(UiSettings.get().wallpaperVisible());
        assertNotEquals(before, shot().getRGB(300, 30));
        assertTrue(stored().contains("wallpaperVisible=false"));
    }

    @Test
    void resetRestoresTheDefaultsIncludingTheSortOrder() {
        // A non-default sort order is set directly, so Reset has to restore it as well.
        UiSettings.set(UiSettings.get().withSortSavedFirst(false));
        // The third column (from x 324) of the third row (from y 228), which the last test shows
        // is Naruto.
        game.run("click 393 255");
        game.run("press Wallpaper: On");
        game.run("press Reset");
        assertEquals(UiPreferences.defaults(), UiSettings.get());
        // After Reset the toggle label reads On again.
        ui.widget("Wallpaper: On", 0);
    }

    @Test
    void applyKeepsTheChoiceAndTheGallery() throws Exception {
        // The second tile of the second row, Switzerland.
        game.run("click 246 192");
        // Apply prints nothing, so it neither opens nor closes a screen.
        assertTrue(game.run("press Apply").isEmpty());
        assertEquals(ThemeId.SWITZERLAND, UiSettings.get().theme());
        assertTrue(stored().contains("theme=switzerland"));
    }

    /**
     * Compares whole ARGB values, so the alpha must match as well.
     */
    boolean shows(int colour) throws Exception {
        BufferedImage image = shot();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) if (image.getRGB(x, y) == colour) return true;
        }
        return false;
    }

    @Test
    void chosenThemeColoursEveryScreen() throws Exception {
        game.run("click 393 255");
        // The × button closes settings and returns to the editor.
        game.run("press ×");
        // The Naruto accent must appear, and the default Moon accent must not.
        assertTrue(shows(ThemeId.NARUTO.accent) && !shows(ThemeId.MOON.accent), "editor");
        game.run("press Manage");
        assertTrue(shows(ThemeId.NARUTO.accent) && !shows(ThemeId.MOON.accent), "manage");
        game.run("key escape");
        game.run("press Clan tags");
        assertTrue(shows(ThemeId.NARUTO.accent) && !shows(ThemeId.MOON.accent), "clan tags");
    }
}
