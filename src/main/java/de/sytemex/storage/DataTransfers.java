/*
 * Gathers the tag, appearance and clan stores behind one set of static calls. saveState reduces
 * the three save states to the worst one, backups lists every store's backup files tagged with
 * their Scope, and restore sends a backup back to the store it came from. Exports turn the stores
 * into JSON through TransferArchive and write it to a timestamped file in directory(). Imports
 * take two steps, prepareImport and then applyImport, so an ImportPlan can be shown before any
 * store changes.
 */
package de.sytemex.storage;

import de.sytemex.gui.theme.UiSettings;
import de.sytemex.tag.ClanTagSettings;
import de.sytemex.tag.TagManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/** Save status, backups, export and import across the tag, appearance and clan stores. */
public final class DataTransfers {
    /**
     * Stamps have one-second resolution, so two exports with the same prefix in the same second
     * share a file name and the later write replaces the earlier file.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    /** Which store a backup belongs to; the lower-case name forms customtags.data.type.<scope>. */
    public enum Scope { TAGS, APPEARANCE, CLANS }

    /**
     * createdAt is the file's last-modified time, not a time read from its name.
     */
    public record Backup(Path path, Scope scope, Instant createdAt) {}

    public record ImportPlan(TransferArchive.Contents contents) {
        public boolean templatesOnly() { return contents.templatesOnly(); }
    }

    private DataTransfers() {}

    /** FAILED over PENDING over SAVED; polled every client tick. */
    public static DebouncedConfigWriter.State saveState() {
        // For example SAVED, PENDING and SAVED give PENDING, while one FAILED makes the whole
        // result FAILED.
        return worse(TagManager.saveState(), worse(UiSettings.saveState(), ClanTagSettings.saveState()));
    }

    /** Relies on the declaration order SAVED, PENDING, FAILED. */
    private static DebouncedConfigWriter.State worse(DebouncedConfigWriter.State a, DebouncedConfigWriter.State b) {
        // On a tie a is returned, which is the same constant either way.
        return a.compareTo(b) >= 0 ? a : b;
    }

    public static void retrySaves() {
        TagManager.retrySave();
        UiSettings.retrySave();
        ClanTagSettings.retrySave();
    }

    /** All three stores' backups, newest first. */
    public static List<Backup> backups() throws IOException {
        List<Backup> backups = new ArrayList<>();
        for (Scope scope : Scope.values()) {
            List<Path> paths = switch (scope) {
                case TAGS -> TagManager.listBackups();
                case APPEARANCE -> UiSettings.listBackups();
                case CLANS -> ClanTagSettings.listBackups();
            };
            // If a listed file is gone before its time is read, getLastModifiedTime throws and no
            // list is returned at all.
            for (Path path : paths) backups.add(new Backup(path, scope, Files.getLastModifiedTime(path).toInstant()));
        }
        // Sorting by modification time mixes the three scopes, so backups of different stores
        // interleave in the result.
        backups.sort(Comparator.comparing(Backup::createdAt).reversed());
        return backups;
    }

    public static void restore(Backup backup) throws IOException {
        switch (backup.scope()) {
            // Only the store that the backup belongs to is replaced; the other two keep their
            // current data.
            case TAGS -> TagManager.importSnapshot(TagManager.readBackup(backup.path()));
            case APPEARANCE -> UiSettings.importSnapshot(UiSettings.readBackup(backup.path()));
            case CLANS -> ClanTagSettings.importSnapshot(ClanTagSettings.readBackup(backup.path()));
        }
    }

    public static Path exportAll() throws IOException {
        return export("custom-tags-export-", TransferArchive.all(
                TagManager.exportSnapshot(), UiSettings.exportSnapshot(), ClanTagSettings.exportSnapshot()));
    }

    public static Path exportTemplates() throws IOException {
        return export("custom-tags-templates-", TransferArchive.templates(TagManager.getTemplates()));
    }

    private static Path export(String prefix, String json) throws IOException {
        Path folder = directory();
        Files.createDirectories(folder);
        Path file = folder.resolve(prefix + LocalDateTime.now().format(STAMP) + ".json");
        Files.writeString(file, json, StandardCharsets.UTF_8);
        return file;
    }

    public static Path directory() {
        return FabricLoader.getInstance().getConfigDir().resolve("custom-tags-exports");
    }

    /** Reads and validates the file; nothing is applied yet. */
    public static ImportPlan prepareImport(Path file) throws IOException {
        // A file that cannot be read or parsed fails here, before any store is touched.
        return new ImportPlan(TransferArchive.read(Files.readString(file, StandardCharsets.UTF_8)));
    }

    /** Templates are added as one undo step; a full export replaces all three stores. */
    public static void applyImport(ImportPlan plan) {
        TransferArchive.Contents contents = plan.contents();
        if (contents.templatesOnly()) {
            // All template saves run inside one runUndoable call, so a single undo removes every
            // imported template.
            TagManager.runUndoable(() -> contents.templates().forEach(TagManager::saveTemplate));
            return;
        }
        // A full import replaces the stores one after another: tags, then appearance, then clans.
        TagManager.importSnapshot(contents.tags());
        UiSettings.importSnapshot(contents.ui());
        ClanTagSettings.importSnapshot(contents.clans());
    }
}
