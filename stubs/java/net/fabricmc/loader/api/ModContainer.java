// Stand-in for the mod loader's API: one loaded mod.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {

    ModMetadata getMetadata();
}
