/*
 * Looks up newer releases of this mod in a remote version API once per game process.
 * checkOnceAsync starts a background check that filters the returned versions against the
 * installed one and publishes the newest as available. takeNotice and acknowledge then consult one
 * shared UpdateNoticeStore, so each newer version is shown at most once per session and not again
 * after acknowledgement. Failures are logged at debug level and only suppress the notice.
 */
package de.sytemex.update;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.sytemex.CustomTagsClient;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UpdateChecker {
    private static final Logger LOG = LoggerFactory.getLogger("custom-tags");
    public static final String PROJECT_SLUG = "custom-tags-samplemaker";
    private static final String GAME_VERSION = "1.21.11";
    /**
     * Flipped only by the first checkOnceAsync call, so later calls start no further request.
     */
    private static final AtomicBoolean STARTED = new AtomicBoolean();
    /**
     * Written by the background task and read from other threads, hence volatile. It stays null
     * until a newer version is found.
     */
    private static volatile UpdateInfo available;
    private static UpdateNoticeStore noticeStore;

    private UpdateChecker() {
    }

    public record UpdateInfo(String version, String displayVersion, String name, String changelog, Instant publishedAt) {
    }

    /** Starts the background lookup at most once for this game process. */
    public static void checkOnceAsync() {
        if (!STARTED.compareAndSet(false, true)) {
            return;
        }
        // Runs asynchronously, so the caller never waits for the network.
        CompletableFuture.runAsync(UpdateChecker::checkSafely);
    }

    /**
     * Returns the available update at most once per session for each newer version,
     * unless it has already been acknowledged.
     */
    public static UpdateInfo takeNotice() {
        UpdateInfo info = available;
        if (info == null) {
            return null;
        }
        try {
            // The store decides here. It refuses acknowledged versions and any version not newer
            // than one already shown this session.
            return noticeStore().takeNotice(info.version()) ? info : null;
        } catch (Exception ex) {
            LOG.debug("Could not load Custom Tags update notice state; continuing without a notification", ex);
            return null;
        }
    }

    /**
     * Unlike takeNotice, this reports the found update every time, ignoring acknowledgement.
     */
    public static Optional<UpdateInfo> available() {
        return Optional.ofNullable(available);
    }

    /** @param info update offered by the notice; an older notice cannot remove a newer one. */
    public static void acknowledge(UpdateInfo info) {
        if (info == null) {
            return;
        }
        try {
            noticeStore().acknowledge(info.version());
        } catch (Exception ex) {
            LOG.debug("Could not acknowledge Custom Tags update; continuing normally", ex);
        }
    }

    /**
     * One instance is created lazily and reused, because its record of versions shown this session
     * lives in memory and a new instance would forget it.
     */
    private static synchronized UpdateNoticeStore noticeStore() {
        if (noticeStore == null) {
            noticeStore = new UpdateNoticeStore(FabricLoader.getInstance().getConfigDir()
                    .resolve("custom-tags-update-notice.properties"));
        }
        return noticeStore;
    }

    private static void checkSafely() {
        try {
            String current = installedVersion();
            // Both filters are JSON arrays, URL-encoded so the brackets and quotes survive in the
            // query string.
            String loaders = URLEncoder.encode("[\"fabric\"]", StandardCharsets.UTF_8);
            String versions = URLEncoder.encode("[\"" + GAME_VERSION + "\"]", StandardCharsets.UTF_8);
            // The customtags.updateApi system property can replace the base address.
            URI uri = URI.create(System.getProperty("customtags.updateApi", "https://api.modrinth.com")
                    + "/v2/project/" + PROJECT_SLUG + "/version"
                    + "?loaders=" + loaders + "&game_versions=" + versions + "&include_changelog=true");
            HttpClient client = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(3))
                    .build();
            HttpRequest request = HttpRequest.newBuilder(uri)
                    .timeout(Duration.ofSeconds(5))
                    .header("Accept", "application/json")
                    .header("User-Agent", "SampleMaker/CustomTags/" + current + " (Fabric " + GAME_VERSION + ")")
                    .GET()
                    .build();
            HttpResponse<String> response = client.send(request,
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // A missing project (404) or any other non-2xx status ends the check with no update
            // recorded.
            if (response.statusCode() == 404) {
                return;
            }
            if (response.statusCode() < 200 || response.statusCode() >= 300) {
                return;
            }
            JsonElement parsed = JsonParser.parseString(response.body());
            if (!parsed.isJsonArray()) {
                return;
            }
            UpdateInfo newest = null;
            for (JsonElement element : parsed.getAsJsonArray()) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject object = element.getAsJsonObject();
                String status = string(object, "status");
                // A missing status is accepted, and any status other than listed is skipped.
                if (!status.isBlank() && !"listed".equals(status)) {
                    continue;
                }
                String type = string(object, "version_type").toLowerCase(Locale.ROOT);
                if ("alpha".equals(type)) {
                    continue;
                }
                String version = string(object, "version_number");
                // Only versions strictly newer than the installed one, by VersionOrder, remain
                // candidates.
                if (version.isBlank() || VersionOrder.compare(version, current) <= 0) {
                    continue;
                }
                Instant published = parseInstant(string(object, "date_published"));
                UpdateInfo candidate = new UpdateInfo(version, ReleaseNotes.displayVersion(version),
                        string(object, "name"), string(object, "changelog"), published);
                // Keeps the highest version. When two compare equal, such as 1.2 and 1.2.0, the
                // later publish time wins; an unparseable date counts as the epoch, so it loses.
                if (newest == null || VersionOrder.compare(candidate.version(), newest.version()) > 0
                        || VersionOrder.compare(candidate.version(), newest.version()) == 0
                        && candidate.publishedAt().isAfter(newest.publishedAt())) {
                    newest = candidate;
                }
            }
            // Assigned once after the loop, so readers never see a half-chosen result. It is null
            // when nothing newer was found.
            available = newest;
        } catch (Throwable ex) {
            LOG.debug("Custom Tags update check failed; continuing without an update notification", ex);
        }
    }

    /**
     * Without the mod container the installed version is 0.0.0, so almost every listed version
     * counts as newer.
     */
    private static String installedVersion() {
        return FabricLoader.getInstance().getModContainer(CustomTagsClient.MOD_ID)
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse("0.0.0");
    }

    private static String string(JsonObject object, String key) {
        try {
            JsonElement element = object.get(key);
            // A missing or JSON null field gives an empty string, as does a value that cannot be
            // read as a string, so callers need no null checks.
            return element == null || element.isJsonNull() ? "" : element.getAsString();
        } catch (Exception ignored) {
            return "";
        }
    }

    private static Instant parseInstant(String raw) {
        try {
            // Expects an ISO-8601 instant. Anything else, including an empty string, becomes the
            // epoch.
            return Instant.parse(raw);
        } catch (Exception ignored) {
            return Instant.EPOCH;
        }
    }
}
