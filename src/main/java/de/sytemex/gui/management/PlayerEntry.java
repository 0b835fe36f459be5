/*
 * A row of the player management list: one player's normalised key, display name, three kinds of
 * tag data, group memberships and profile id. snapshot builds the rows either from the online tab
 * list or from all known players. It attaches tags looked up by UUID when one is known and by name
 * otherwise, adds each player's groups, and sorts the rows by name. The instance methods report
 * whether a player has stored data, which tag to preview and whether a search query matches.
 */
package de.sytemex.gui.management;

import com.mojang.authlib.GameProfile;

import de.sytemex.tag.PlayerGroup;
import de.sytemex.tag.TagData;
import de.sytemex.tag.TagManager;
import de.sytemex.util.PlayerNames;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_640;

public record PlayerEntry(String key, String name, TagData nametag, TagData tab, TagData chat,
                          List<String> groupIds, String groupNames, String profileId) {
    /**
     * A player counts as saved with any tag or any group membership.
     */
    public boolean isSaved() { return hasTags() || !groupIds.isEmpty(); }
    public boolean hasTags() { return nametag != null || tab != null || chat != null; }
    /**
     * Preview order is nametag, then tab, then chat; the result is null when none is set.
     */
    public TagData preview() { return nametag != null ? nametag : tab != null ? tab : chat; }
    /**
     * Uses the profile id, otherwise the first non-blank uuid of nametag, tab and chat in that
     * order, otherwise an empty string.
     */
    public String uuid() {
        if (profileId != null && !profileId.isBlank()) return profileId;
        for (TagData tag : new TagData[] {nametag, tab, chat}) {
            if (tag != null && tag.uuid != null && !tag.uuid.isBlank()) return tag.uuid;
        }
        return "";
    }

    public boolean matches(String query) {
        // A null or blank query matches everything. Otherwise the trimmed query must occur,
        // ignoring case, in the name, the group names or any tag text, all joined with spaces. For
        // example, "adm" matches a member of the group "Admins".
        if (query == null || query.isBlank()) return true;
        String haystack = (name + ' ' + groupNames + ' ' + textOf(nametag) + ' '
                + textOf(tab) + ' ' + textOf(chat)).toLowerCase(Locale.ROOT);
        return haystack.contains(query.trim().toLowerCase(Locale.ROOT));
    }

    private static String textOf(TagData tag) {
        return tag != null && tag.text != null ? tag.text : "";
    }

    public static List<PlayerEntry> snapshot() { return snapshot(false); }

    /** @param savedOnly whether the global player cache is viewed instead of the current online tab-list. */
    public static List<PlayerEntry> snapshot(boolean savedOnly) {
        Map<String, List<PlayerGroup>> grouped = new HashMap<>();
        List<PlayerGroup> groups = TagManager.getGroups();
        // Sorting the groups by name first makes each player's groupNames alphabetical. Members
        // are indexed by PlayerNames.key, so names sharing a key share memberships.
        groups.sort(Comparator.comparing(group -> group.name, String.CASE_INSENSITIVE_ORDER));
        for (PlayerGroup group : groups) {
            for (String player : group.players) {
                grouped.computeIfAbsent(PlayerNames.key(player), ignored -> new ArrayList<>()).add(group);
            }
        }

        // Keyed by normalised name, so duplicates collapse and the last display name seen for a
        // key is kept.
        Map<String, String> players = new TreeMap<>();
        Map<String, UUID> uuids = new HashMap<>();
        if (savedOnly) {
            // Known players come without UUIDs, so their tags are fetched by name and profileId
            // stays empty.
            players.putAll(TagManager.getAllKnownPlayers());
        } else {
            class_310 client = class_310.method_1551();
            if (client != null && client.method_1562() != null && client.field_1687 != null) {
                for (class_640 info : client.method_1562().method_2880()) {
                    GameProfile profile = info.method_2966();
                    // Skip tab-list entries without a player in the loaded world.
                    if (client.field_1687.method_18470(profile.id()) == null) continue;
                    String key = PlayerNames.key(profile.name());
                    // Names that normalise to an empty key are dropped.
                    if (key.isEmpty()) continue;
                    players.put(key, profile.name());
                    uuids.put(key, profile.id());
                }
            }
        }

        List<PlayerEntry> entries = new ArrayList<>();
        players.forEach((key, name) -> {
            UUID id = uuids.get(key);
            List<PlayerGroup> memberships = grouped.getOrDefault(key, List.of());
            entries.add(new PlayerEntry(key, name,
                    id == null ? TagManager.getTag(name) : TagManager.getTag(id, name),
                    id == null ? TagManager.getTabTag(name) : TagManager.getTabTag(id, name),
                    id == null ? TagManager.getChatTag(name) : TagManager.getChatTag(id, name),
                    memberships.stream().map(group -> group.id).toList(),
                    String.join(", ", memberships.stream().map(group -> group.name).toList()),
                    id == null ? "" : id.toString()));
        });
        // The final order is by display name, ignoring case, not by the TreeMap's key order.
        entries.sort(Comparator.comparing(PlayerEntry::name, String.CASE_INSENSITIVE_ORDER));
        return entries;
    }
}
