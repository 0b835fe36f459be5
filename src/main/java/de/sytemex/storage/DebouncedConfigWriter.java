package de.sytemex.storage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Writes one config file atomically, a short delay after the last request. Before the file is
 * replaced, the previous good version is kept beside it as {@code <name>.backup-<time><ext>}; the
 * newest five are kept. A file that failed to load is not overwritten until retry or recover.
 */
public final class DebouncedConfigWriter {
    public enum State { SAVED, PENDING, FAILED }

    private static final int KEEP_BACKUPS = 5;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss-SSS");
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "CustomTags-Save");
        thread.setDaemon(true);
        return thread;
    });

    private final Path file;
    private final long delayMs;
    private final Consumer<IOException> onError;
    private final String backupPrefix;
    private final String extension;
    private volatile State state = State.SAVED;
    private volatile IOException lastError;
    /** Text known to be on disk, or null when the file is unknown or unreadable. */
    private String written;
    private String pending;
    private boolean blocked;
    private ScheduledFuture<?> task;

    public DebouncedConfigWriter(Path file, long delayMs, Consumer<IOException> onError) {
        this.file = file;
        this.delayMs = delayMs;
        this.onError = onError;
        String name = file.getFileName().toString();
        int dot = name.lastIndexOf('.');
        this.backupPrefix = name.substring(0, dot) + ".backup-";
        this.extension = name.substring(dot);
    }

    public synchronized void markLoaded(String text) {
        written = text;
        blocked = false;
        lastError = null;
        state = State.SAVED;
    }

    /** Blocks writes to the unreadable file until retry or recover. */
    public synchronized void markLoadFailed(IOException error) {
        written = null;
        blocked = true;
        lastError = error;
        state = State.FAILED;
    }

    public synchronized void request(String text) {
        pending = text;
        if (blocked) return;
        cancel();
        state = State.PENDING;
        task = SCHEDULER.schedule(this::writePending, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Writes at once on the calling thread; used on close and by shutdown hooks. */
    public synchronized void flush(String text) {
        pending = text;
        cancel();
        if (!blocked) write(text, false);
    }

    /** Writes even unchanged text and lifts a load failure, e.g. after an import. */
    public synchronized void recover(String text) {
        cancel();
        blocked = false;
        write(text, true);
    }

    public synchronized void retry() {
        cancel();
        blocked = false;
        if (pending != null) write(pending, false);
    }

    public State state() { return state; }

    public IOException lastError() { return lastError; }

    /** Backups of this file, newest first. */
    public List<Path> listBackups() throws IOException {
        Path folder = file.getParent();
        if (!Files.isDirectory(folder)) return List.of();
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(path -> {
                String name = path.getFileName().toString();
                return name.startsWith(backupPrefix) && name.endsWith(extension);
            }).sorted(Comparator.comparing(Path::toString).reversed()).toList();
        }
    }

    public String readBackup(Path backup) throws IOException {
        return Files.readString(backup, StandardCharsets.UTF_8);
    }

    private synchronized void writePending() {
        if (pending != null && !blocked) write(pending, false);
    }

    private void cancel() {
        if (task != null) task.cancel(false);
        task = null;
    }

    /** Skips the disk when the text is already there, unless forced. */
    private void write(String text, boolean force) {
        try {
            if (force || !text.equals(written)) {
                Files.createDirectories(file.getParent());
                Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
                Files.writeString(tmp, text, StandardCharsets.UTF_8);
                // Only a file this writer loaded or wrote is a good version worth keeping, and only
                // once the new text is safely written.
                if (written != null && Files.exists(file)) backup();
                try {
                    Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (IOException atomicUnavailable) {
                    Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
                }
                written = text;
            }
            pending = null;
            lastError = null;
            state = State.SAVED;
        } catch (IOException error) {
            lastError = error;
            state = State.FAILED;
            onError.accept(error);
        }
    }

    private void backup() throws IOException {
        Path copy = file.resolveSibling(backupPrefix + LocalDateTime.now().format(STAMP) + extension);
        Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
        List<Path> backups = listBackups();
        for (Path old : backups.subList(Math.min(KEEP_BACKUPS, backups.size()), backups.size())) {
            Files.deleteIfExists(old);
        }
    }
}
