/*
 * Draws square player-head icons and records one hover region per drawn head, then shows a delayed
 * tooltip for the region under the mouse. Each frame should call beginFrame, then draw for every
 * head, then tooltip once, because regions pile up until cleared. Each draw also refreshes a
 * name-keyed map of the connection's player entries, and the tooltip names which skin source was
 * used.
 */
package de.sytemex.gui.management;

import de.sytemex.util.AsyncPreviewCache;
import de.sytemex.util.HoverDelay;
import de.sytemex.util.PlayerNames;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1068;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_8685;

/**
 * Draws player heads with hover tooltips.
 *
 * <p>The skin comes from the live online entry of this connection, then from the offline skin lookup
 * for the saved UUID or name, then from a deterministic default skin.
 */
public final class PlayerHeadIcons {
    /**
     * Screen box of one drawn head and its tooltip text; key identifies the hover target for the
     * delay, so any change in it restarts the wait.
     */
    private record Region(UiRect box, String key, String text) {}
    private final List<Region> hoverRegions = new ArrayList<>();
    /**
     * hover.ready(key) decides when the tooltip may show, and reset() clears the wait once the
     * mouse leaves every head or tooltips are blocked.
     */
    private final HoverDelay hover = new HoverDelay(650);

    /**
     * Without this clear, regions from earlier frames would stay in the list and could raise
     * tooltips for heads no longer drawn.
     */
    public void beginFrame() { hoverRegions.clear(); }

    /**
     * Returns true whenever the mouse is over a drawn head, even before the delay has passed; the
     * first region in draw order that contains the point wins. Returns false, after resetting the
     * delay, when blocked or over no head.
     */
    public boolean tooltip(class_332 g, class_327 font, int mx, int my, int sw, int sh, boolean blocked) {
        if (blocked) { hover.reset(); return false; }
        for (Region r : hoverRegions) if (r.box.contains(mx, my)) {
            if (hover.ready(r.key)) ManagementTheme.tooltip(g, font, r.text, mx, my, sw, sh);
            return true;
        }
        hover.reset();
        return false;
    }

    /**
     * Keyed by PlayerNames.key of each profile name; a later entry with the same key replaces an
     * earlier one.
     */
    private final Map<String, class_640> online = new HashMap<>();
    private class_634 connection;
    /**
     * Long.MIN_VALUE means no rebuild has happened yet, so the first call always rebuilds.
     */
    private long refreshedAt = Long.MIN_VALUE;

    /** Rebuilds the online player map at most once per second, or when the connection changes. */
    public void refresh(class_310 client) {
        if (client == null) return;
        class_634 current = client.method_1562();
        long now = System.nanoTime();
        // Skips the rebuild when the connection is the same object and under 1,000,000,000 ns have
        // passed; e.g. rebuilt at 5.2 s, a call at 5.9 s returns early and one at 6.3 s rebuilds.
        if (current == connection && refreshedAt != Long.MIN_VALUE && now - refreshedAt < 1_000_000_000L) return;
        connection = current;
        refreshedAt = now;
        online.clear();
        // A null connection leaves the map empty, so every head takes the offline path.
        if (current == null) return;
        for (class_640 info : current.method_2880()) online.put(
                PlayerNames.key(info.method_2966().name()), info);
    }

    public void draw(class_332 g, String name, String savedUuid, int x, int y, int size) {
        draw(g, name, savedUuid, x, y, size, "customtags.help.skin_view");
    }

    public void draw(class_332 g, String name, String savedUuid, int x, int y, int size, String actionHelpKey) {
        class_310 client = class_310.method_1551();
        refresh(client);
        // An online entry with this name is dropped when a non-blank saved UUID differs from its
        // profile id, compared ignoring case, so another player now using the name does not lend
        // their skin.
        class_640 info = online.get(PlayerNames.key(name));
        if (info != null && savedUuid != null && !savedUuid.isBlank()
                && !info.method_2966().id().toString().equalsIgnoreCase(savedUuid)) info = null;
        class_8685 skin;
        String displayName = name == null ? "" : name.trim();
        String state = "customtags.skin.online";
        if (info != null) {
            skin = info.method_52810();
            displayName = info.method_2966().name();
        } else {
            AsyncPreviewCache.View<OfflineSkinLookup.Skin> cached = OfflineSkinLookup.lookup(client, displayName, savedUuid);
            if (cached.value().isPresent()) {
                skin = cached.value().get().skin();
                displayName = cached.value().get().name();
                state = "customtags.skin.cached";
            } else {
                skin = class_1068.method_4648(fallbackId(displayName, savedUuid));
                // With no cached value, a LOADING or WAITING lookup reports loading; every other
                // state reports fallback.
                state = cached.state() == AsyncPreviewCache.State.LOADING
                        || cached.state() == AsyncPreviewCache.State.WAITING
                        ? "customtags.skin.loading" : "customtags.skin.fallback";
            }
        }
        if (skin == null) { skin = class_1068.method_62620(); state = "customtags.skin.fallback"; }
        // A blank name gets the empty-message tooltip and no action help line; otherwise the name
        // and translated state, then the help line after a newline.
        String tooltip = displayName.isBlank()
                ? class_2561.method_43471("customtags.skin.empty").getString()
                : class_2561.method_43469("customtags.skin.tooltip", displayName, class_2561.method_43471(state)).getString();
        if (!displayName.isBlank()) {
            tooltip += "\n" + class_2561.method_43471(actionHelpKey).getString();
        }
        // Position, name, UUID, state and tooltip all go into the key, so a change in any of them
        // restarts the hover delay.
        hoverRegions.add(new Region(new UiRect(x, y, size, size), x + ":" + y + ":" + displayName + ":"
                + savedUuid + ":" + state + ":" + tooltip, tooltip));
        class_2960 texture = skin.comp_1626().comp_3627();
        // Frame card extends one pixel past the head on each side.
        ManagementTheme.card(g, new UiRect(x - 1, y - 1, size + 2, size + 2),
                0xFF141E29, ManagementTheme.BORDER);
        // Draws the 8x8 face at (8,8) of a 64x64 skin, scaled to size; the (40,8) pass draws the
        // hat layer, always for offline heads and for online ones when info.method_65195() is
        // true.
        g.method_25302(class_10799.field_56883, texture, x, y, 8, 8, size, size, 8, 8, 64, 64);
        if (info == null || info.method_65195())
            g.method_25302(class_10799.field_56883, texture, x, y, 40, 8, size, size, 8, 8, 64, 64);
    }

    /**
     * A saved UUID that parses wins; a malformed one is ignored. Otherwise a name-based UUID of
     * "OfflinePlayer:" plus the normalized name is used, so one name gives the same default skin
     * each time.
     */
    private static UUID fallbackId(String name, String savedUuid) {
        if (savedUuid != null && !savedUuid.isBlank()) {
            try { return UUID.fromString(savedUuid); } catch (IllegalArgumentException ignored) {}
        }
        return UUID.nameUUIDFromBytes(("OfflinePlayer:"
                + PlayerNames.key(name)).getBytes(StandardCharsets.UTF_8));
    }
}
