// Stand-in for the mod loader: reads every fabric.mod.json on the classpath and runs the mods' client entrypoints.
package standin.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * The loader behind {@link FabricLoader#getInstance()}. The game dir comes from the system property
 * {@code standin.gameDir}, default the working directory.
 */
public final class StandInLoader implements FabricLoader {

    public static final StandInLoader INSTANCE = new StandInLoader();

    private StandInLoader() {
    }

    /**
     * Every fabric.mod.json on the classpath, parsed.
     */
    public static List<JsonObject> mods() {
        // Scans and parses every file again on each call, where Fabric Loader reads mod metadata
        // once, so every getModContainer call rescans the classpath.
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL file : Collections.list(StandInLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    /**
     * Creates each mod's client entrypoints in order and calls their onInitializeClient.
     */
    public static void runClientEntrypoints() {
        for (JsonObject mod : mods()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("client")) {
                continue;
            }
            // Only plain class-name strings work here: Fabric also accepts object entries naming
            // an adapter, on which Gson's getAsString throws UnsupportedOperationException.
            for (JsonElement name : entrypoints.getAsJsonArray("client")) {
                try {
                    ((ClientModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name, e);
                }
            }
        }
    }

    /**
     * {@code <game dir>/config}, created if it is missing.
     */
    @Override
    public Path getConfigDir() {
        Path dir = Path.of(System.getProperty("standin.gameDir", System.getProperty("user.dir")), "config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return mods().stream()
                .filter(mod -> id.equals(mod.get("id").getAsString()))
                .findFirst()
                .map(mod -> new Container(new Metadata(new FriendlyVersion(mod.get("version").getAsString()))));
    }

    private record Container(ModMetadata getMetadata) implements ModContainer {
    }

    private record Metadata(Version getVersion) implements ModMetadata {
    }

    private record FriendlyVersion(String getFriendlyString) implements Version {
    }
}
