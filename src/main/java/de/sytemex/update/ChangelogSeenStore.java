/*
 * Keeps one remembered version string for the whole process, marking which release's changelog was
 * seen, in a properties file in the Fabric config directory. Every public method calls load first,
 * so the file is read lazily and only once. hasSeen then compares normalized versions, and
 * markSeen updates memory before rewriting the file through a temporary sibling.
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

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Remembers the release whose changelog was last marked as seen. */
public final class ChangelogSeenStore {
    private static final Logger LOG = LoggerFactory.getLogger("custom-tags");
    private static String seenVersion = "";
    private static boolean loaded;

    private ChangelogSeenStore() {
    }

    public static synchronized void load() {
        if (loaded) {
            return;
        }
        // Set before the read is tried, so a missing or unreadable file is never read again in
        // this process and seenVersion stays empty.
        loaded = true;
        Path file = file();
        try {
            if (!Files.exists(file)) {
                return;
            }
            Properties properties = new Properties();
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
            seenVersion = properties.getProperty("seenVersion", "").trim();
        } catch (Exception ex) {
            LOG.debug("Could not read Custom Tags changelog state; the changelog will simply be shown again", ex);
        }
    }

    public static synchronized boolean hasSeen(String version) {
        load();
        // This checks equality, not ordering. With "0.91-beta" stored, "Beta 0.91" counts as seen
        // because both normalize to "0.91-beta", but any newer version does not.
        return VersionOrder.normalize(seenVersion).equals(VersionOrder.normalize(version));
    }

    public static synchronized void markSeen(String version) {
        load();
        // Memory changes first, so even if saving fails the changelog counts as seen for the rest
        // of this process.
        seenVersion = version == null ? "" : version.trim();
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            Properties properties = new Properties();
            properties.setProperty("seenVersion", seenVersion);
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                properties.store(writer, "Custom Tags changelog acknowledgement");
            }
            try {
                // Writing the .tmp file and then moving it keeps a half-written file from
                // replacing the old one. A plain replacing move is used when the atomic one
                // throws.
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicUnavailable) {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception ex) {
            LOG.debug("Could not save Custom Tags changelog state; this never blocks the mod", ex);
        }
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("custom-tags-changelog.properties");
    }
}
