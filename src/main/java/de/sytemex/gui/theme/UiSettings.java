/*
 * Keeps the process-wide appearance preferences: a committed value persisted through a debounced
 * writer, and an optional preview that get returns while set. load runs once, reading and checking
 * the config file, applying the theme and registering a shutdown flush; the snapshot, backup and
 * retry methods call it themselves. Each method that changes the visible value reapplies the theme
 * to ManagementTheme.
 */
package de.sytemex.gui.theme;

import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.storage.DebouncedConfigWriter;
import de.sytemex.storage.SettingsSnapshots;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UiSettings {
    private static final Logger LOG = LoggerFactory.getLogger("custom-tags");
    private static UiPreferences current = UiPreferences.defaults();
    /**
     * Uncommitted preferences shown instead of current while non-null; not written until
     * commitPreview moves them into current.
     */
    private static UiPreferences preview;
    /**
     * Null until load, so set and flush write nothing before then.
     */
    private static DebouncedConfigWriter writer;
    private static boolean loaded;

    private UiSettings() {}

    public static synchronized void load() {
        if (loaded) return;
        // Set before any I/O, so a failed read is not retried on later calls.
        loaded = true;
        Path file = FabricLoader.getInstance().getConfigDir().resolve("custom-tags-ui.properties");
        writer = new DebouncedConfigWriter(file, 250L, ex -> LOG.error("Could not save Custom Tags UI settings", ex));
        try {
            if (Files.exists(file)) {
                String text = Files.readString(file, StandardCharsets.UTF_8);
                Properties parsed = new Properties();
                parsed.load(new StringReader(text));
                // A file without a theme key is rejected; a missing format counts as 1, format 3
                // must also pass snapshot validation, and formats other than 1, 2 and 3 are
                // rejected.
                if (!parsed.containsKey("theme")) throw new IOException("Missing background setting");
                String format = parsed.getProperty("format", "1");
                if ("3".equals(format)) validateSnapshot(text);
                else if (!"1".equals(format) && !"2".equals(format)) throw new IOException("Unsupported appearance settings");
                current = UiPreferences.decode(text);
            }
            // The stored text becomes the writer's baseline; on any failure current keeps its
            // defaults and the writer records the load as failed.
            writer.markLoaded(current.encode());
        } catch (Exception e) { writer.markLoadFailed(new IOException("Could not read appearance settings", e));
            LOG.warn("Could not read Custom Tags UI settings; keeping safe defaults", e); }
        ManagementTheme.apply(current.theme());
        // Saves pending changes when the JVM exits; the loaded guard keeps this to one hook.
        Runtime.getRuntime().addShutdownHook(new Thread(UiSettings::flush, "CustomTags-UiSave"));
    }

    public static synchronized UiPreferences get() { return preview == null ? current : preview; }
    public static synchronized void preview(UiPreferences value) { preview = value; ManagementTheme.apply(value == null ? current.theme() : value.theme()); }
    public static synchronized void cancelPreview() { preview = null; ManagementTheme.apply(current.theme()); }
    /**
     * Commits through set, then flushes at once instead of waiting for the debounce; with no
     * preview it only reapplies and flushes the committed value.
     */
    public static synchronized void commitPreview() { UiPreferences value = preview; preview = null; if (value != null) set(value); ManagementTheme.apply(current.theme()); flush(); }
    public static synchronized void set(UiPreferences value) {
        // Null and unchanged values are ignored, so repeating the same choice queues no write.
        if (value == null || value.equals(current)) return;
        current = value;
        ManagementTheme.apply(value.theme());
        if (writer != null) writer.request(current.encode());
    }
    public static synchronized void flush() { if (writer != null) writer.flush(current.encode()); }
    public static synchronized String exportSnapshot() { load(); return current.encode(); }
    public static void validateSnapshot(String text) { SettingsSnapshots.validateUi(text); }
    /**
     * Validation runs before load and any state change; a valid import drops the preview and hands
     * the new text to writer.recover.
     */
    public static synchronized void importSnapshot(String text) { validateSnapshot(text); load(); current = UiPreferences.decode(text);
        preview = null; ManagementTheme.apply(current.theme()); writer.recover(current.encode()); }
    public static synchronized DebouncedConfigWriter.State saveState() { load(); return writer.state(); }
    public static synchronized void retrySave() { load(); writer.request(current.encode()); writer.retry(); }
    public static synchronized List<Path> listBackups() throws IOException { load(); return writer.listBackups(); }
    public static synchronized String readBackup(Path path) throws IOException { load(); return writer.readBackup(path); }
}
