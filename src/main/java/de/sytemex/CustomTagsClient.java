/*
 * Client entry point that loads the tag, clan-tag, UI and changelog-seen stores, starts a one-shot
 * background update check, registers an open key, and hooks connection and tick events. Joining a
 * server arms a tick countdown that repeatedly feeds each listed player's profile id and name to
 * TagManager and then runs ClanTagManager.scan. Disconnecting disarms the countdown and clears
 * clan tags. openCustomTags picks the first screen the user sees: an unread changelog, then an
 * update notice, then the main TagScreen.
 */
package de.sytemex;

import de.sytemex.gui.ChangelogScreen;
import de.sytemex.gui.SaveFeedback;
import de.sytemex.gui.TagScreen;
import de.sytemex.gui.UpdateNoticeScreen;
import de.sytemex.gui.theme.UiSettings;
import de.sytemex.tag.ClanTagManager;
import de.sytemex.tag.ClanTagSettings;
import de.sytemex.tag.TagManager;
import de.sytemex.update.ChangelogSeenStore;
import de.sytemex.update.ReleaseNote;
import de.sytemex.update.ReleaseNotes;
import de.sytemex.update.UpdateChecker;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public class CustomTagsClient implements ClientModInitializer {

    public static final String MOD_ID = "custom-tags";
    private static class_304 openGuiKey;
    /**
     * A value of -1 means no scan is pending, 0 means scan on this tick, and positive values count
     * down once per client tick.
     */
    private static int identityScanDelayTicks = -1;

    @Override
    public void onInitializeClient() {
        TagManager.load();
        ClanTagSettings.load();
        UiSettings.load();
        ChangelogSeenStore.load();
        UpdateChecker.checkOnceAsync();

        openGuiKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.custom-tags.open",
                GLFW.GLFW_KEY_RIGHT_BRACKET,
                class_304.class_11900.field_62556
        ));

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Give the tab list a moment to populate before the first scan;
            // after that 20 ticks pass between scans.
            identityScanDelayTicks = 20;
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Set to -1 so the countdown stops firing between sessions; the clan tags gathered for
            // the old server are dropped with it.
            identityScanDelayTicks = -1;
            ClanTagManager.clear();
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            SaveFeedback.tick(client);
            if (identityScanDelayTicks > 0) {
                identityScanDelayTicks--;
            } else if (identityScanDelayTicks == 0) {
                identityScanDelayTicks = 20;
                // When method_1562 is null the scan is skipped, but the countdown has already been
                // re-armed, so it tries again on the next cycle.
                if (client.method_1562() != null) {
                    for (var entry : client.method_1562().method_2880()) {
                        var profile = entry.method_2966();
                        TagManager.observePlayer(profile.id(), profile.name());
                    }
                    ClanTagManager.scan(client);
                }
            }
            // Loops while method_1436 returns true so each pending press is consumed, even when
            // the guard below keeps the screen from opening.
            while (openGuiKey.method_1436()) {
                if (client.field_1724 != null && client.field_1755 == null) {
                    openCustomTags(client, null);
                }
            }
        });
    }

    /**
     * Shows at most one interstitial per call: an unseen changelog for the installed version comes
     * first, then any update notice, and only otherwise the main screen. Both interstitials get
     * main as the screen to continue to and returnScreen as the screen to go back to.
     */
    public static void openCustomTags(class_310 client, class_437 returnScreen) {
        if (client == null) return;
        TagScreen main = new TagScreen(returnScreen);
        // Falls back to an empty string when no mod container is found under MOD_ID.
        String installed = FabricLoader.getInstance().getModContainer(MOD_ID)
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse("");

        ReleaseNote current = ReleaseNotes.current(installed);
        if (current != null && !ChangelogSeenStore.hasSeen(current.version())) {
            client.method_1507(new ChangelogScreen(returnScreen, main, current, true));
            return;
        }

        UpdateChecker.UpdateInfo update = UpdateChecker.takeNotice();
        if (update != null) {
            client.method_1507(new UpdateNoticeScreen(returnScreen, main, update));
        } else {
            client.method_1507(main);
        }
    }
}
