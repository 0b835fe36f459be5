/*
 * Decides whether an available update may be shown. It combines a persisted highest acknowledged
 * version with an in-memory record of the last version shown this session. The file is read lazily
 * on first use, and acknowledge only raises the stored version while rewriting the file each time.
 * Public methods are synchronized, so one instance can be shared across threads.
 */
package de.sytemex.update;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public final class UpdateNoticeStore {
    private static final System.Logger LOG = System.getLogger("custom-tags");
    private final Path file;
    private String acknowledgedVersion = "";
    /**
     * Lives only in memory, so a restart shows the newest unacknowledged version again.
     */
    private String shownThisSession = "";
    private boolean loaded;

    public UpdateNoticeStore(Path file) {
        this.file = file;
    }

    public synchronized boolean takeNotice(String version) {
        if (version == null || version.isBlank()) {
            return false;
        }
        load();
        // With 1.0 acknowledged, takeNotice("1.1") returns true once and false on a repeat, and a
        // later takeNotice("1.2") returns true again.
        if (hasAcknowledged(version) || !shownThisSession.isBlank()
                && VersionOrder.compare(version, shownThisSession) <= 0) {
            return false;
        }
        shownThisSession = version.trim();
        return true;
    }

    public synchronized boolean hasAcknowledged(String version) {
        load();
        // Nothing counts as acknowledged while the stored version is blank. Otherwise every
        // version up to and including it does.
        return version != null && !version.isBlank() && !acknowledgedVersion.isBlank()
                && VersionOrder.compare(version, acknowledgedVersion) <= 0;
    }

    public synchronized void acknowledge(String version) {
        if (version == null || version.isBlank()) {
            return;
        }
        load();
        // Acknowledging an older version keeps the newer stored one, but the file is still
        // rewritten with the current value.
        if (!hasAcknowledged(version)) {
            acknowledgedVersion = version.trim();
        }

        try {
            Path parent = file.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            Properties properties = new Properties();
            properties.setProperty("acknowledgedUpdateVersion", acknowledgedVersion);
            // Write-then-move keeps a half-written file from replacing the old one. Without atomic
            // move support, a plain replacing move is used.
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                properties.store(writer, "Custom Tags available update acknowledgement");
            }
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicUnavailable) {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception ex) {
            LOG.log(System.Logger.Level.DEBUG, "Could not save Custom Tags update acknowledgement", ex);
        }
    }

    private void load() {
        if (loaded) {
            return;
        }
        // Set before reading, so a missing or unreadable file is not retried and the acknowledged
        // version stays blank.
        loaded = true;

        try {
            if (!Files.exists(file)) {
                return;
            }
            Properties properties = new Properties();
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
            acknowledgedVersion = properties.getProperty("acknowledgedUpdateVersion", "").trim();
        } catch (Exception ex) {
            LOG.log(System.Logger.Level.DEBUG, "Could not read Custom Tags update acknowledgement", ex);
        }
    }
}
