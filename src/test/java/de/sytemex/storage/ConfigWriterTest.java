/*
 * Exercises DebouncedConfigWriter on files in a temporary folder. It covers merged requests,
 * immediate flushes with rolling backups, failed writes with error reporting and retry, and a file
 * marked as failed to load, which stays untouched until retry or recover. A write is made to fail
 * by placing a non-empty directory at the path of the temporary file next to the target.
 */
package de.sytemex.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sytemex.storage.DebouncedConfigWriter.State;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The debounced writer: states, backups, failures and a file that failed to load. */
class ConfigWriterTest {
    @TempDir
    Path dir;

    @Test
    void debouncesRequestsIntoOneWriteAndKeepsFiveBackups() throws Exception {
        Path file = dir.resolve("c.json");
        // A 200 ms delay and an error handler that ignores errors.
        DebouncedConfigWriter writer = new DebouncedConfigWriter(file, 200, e -> { });
        writer.request("a");
        writer.request("b");
        // Both requests fall within the delay and are merged; nothing is on disk yet.
        assertEquals(State.PENDING, writer.state());
        assertTrue(Files.notExists(file));
        // Three times the delay, so the single write of the last text, "b", has happened.
        Thread.sleep(600);
        assertEquals(State.SAVED, writer.state());
        assertEquals("b", Files.readString(file));
        assertEquals(List.of(), writer.listBackups(), "nothing was on disk before");
        for (int i = 0; i < 7; i++) {
            Thread.sleep(2); // backup names carry milliseconds
            // Each flush backs up the text on disk before it writes: b and v0 to v5 make seven
            // backups, of which the newest five, v5 down to v1, are kept.
            writer.flush("v" + i);
        }
        List<Path> backups = writer.listBackups();
        assertEquals(5, backups.size());
        assertEquals("v5", writer.readBackup(backups.get(0)), "newest first");
        assertEquals("v1", writer.readBackup(backups.get(4)));
        writer.flush("v6");
        // v6 is already on disk, so nothing is written and no backup is added.
        assertEquals(5, writer.listBackups().size(), "unchanged text is not written again");
    }

    @Test
    void failedWriteIsReportedAndRetried() throws Exception {
        Path file = dir.resolve("c.properties");
        List<IOException> errors = new ArrayList<>();
        DebouncedConfigWriter writer = new DebouncedConfigWriter(file, 50, errors::add);
        // The file did not exist before, so this write adds no backup.
        writer.flush("x=0");
        Path blocker = Files.createDirectories(dir.resolve("c.properties.tmp").resolve("x"));
        writer.flush("x=1");
        assertEquals(State.FAILED, writer.state());
        assertEquals(List.of(), writer.listBackups(), "a failed write keeps no backup");
        assertNotNull(writer.lastError());
        assertEquals(1, errors.size());
        // The inner directory goes first, because a non-empty directory cannot be deleted.
        Files.delete(blocker);
        Files.delete(blocker.getParent());
        // Writes the text of the failed flush now that the path is free.
        writer.retry();
        assertEquals(State.SAVED, writer.state());
        assertEquals("x=1", Files.readString(file));
    }

    @Test
    void fileThatFailedToLoadIsKeptUntilRetryOrRecover() throws Exception {
        Path file = Files.writeString(dir.resolve("c.json"), "{broken");
        DebouncedConfigWriter writer = new DebouncedConfigWriter(file, 50, e -> { });
        // From here on, request and flush leave the file alone and the state stays FAILED.
        writer.markLoadFailed(new IOException("unreadable"));
        writer.request("a");
        writer.flush("b");
        Thread.sleep(200);
        assertEquals(State.FAILED, writer.state());
        assertEquals("{broken", Files.readString(file));
        writer.retry();
        // retry overwrites the broken file with the newest text, "b".
        assertEquals("b", Files.readString(file));
        assertEquals(List.of(), writer.listBackups(), "the unreadable file is no good version");

        Files.writeString(file, "{broken");
        writer.markLoadFailed(new IOException("unreadable"));
        // recover writes "b" even though it equals what the writer wrote last.
        writer.recover("b");
        assertEquals(State.SAVED, writer.state());
        assertEquals("b", Files.readString(file), "recover writes even unchanged text");
    }
}
