// Stand-in for the mod loader's API: the loader itself, served by standin.loader.StandInLoader.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import standin.loader.StandInLoader;

public interface FabricLoader {

    static FabricLoader getInstance() {
        return StandInLoader.INSTANCE;
    }

    /**
     * The folder mods keep their settings in.
     */
    Path getConfigDir();

    /**
     * The loaded mod with this id, or empty if there is none.
     */
    Optional<ModContainer> getModContainer(String id);
}
