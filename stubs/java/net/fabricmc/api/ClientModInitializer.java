// Stand-in for the mod loader's API: the client entrypoint a mod names in fabric.mod.json.
package net.fabricmc.api;

/**
 * Implemented by a mod's client entrypoint; the loader calls it once when the client starts.
 */
public interface ClientModInitializer {

    void onInitializeClient();
}
