// Stand-in for the mod loader's API: a mod's version.
package net.fabricmc.loader.api;

public interface Version {

    /**
     * The version as written in fabric.mod.json.
     */
    String getFriendlyString();
}
