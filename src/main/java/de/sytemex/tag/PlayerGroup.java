/*
 * Holds a named group of players as a list of keys made by PlayerNames.key, plus a random UUID
 * string as its id. The name constructor and normalize fill in missing fields and rebuild the list
 * without empty or repeated keys, keeping first-seen order. contains and setContains look names up
 * through the same key function, and copy returns an instance with its own player list.
 */
package de.sytemex.tag;

import de.sytemex.util.PlayerNames;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PlayerGroup {
    public String id = UUID.randomUUID().toString();
    public String name = "";
    public List<String> players = new ArrayList<>();

    public PlayerGroup() {}

    public PlayerGroup(String name) {
        this.name = name == null ? "" : name.trim();
        normalize();
    }

    /**
     * Meant for instances filled from outside, such as after loading: a null or blank id gets a
     * fresh UUID, and the list is rebuilt through a LinkedHashSet, so [x, y, x] becomes [x, y].
     */
    public void normalize() {
        if (id == null || id.isBlank()) id = UUID.randomUUID().toString();
        if (name == null) name = "";
        name = name.trim();
        if (players == null) players = new ArrayList<>();
        Set<String> unique = new LinkedHashSet<>();
        for (String player : players) {
            String key = PlayerNames.key(player);
            if (!key.isEmpty()) unique.add(key);
        }
        players = new ArrayList<>(unique);
    }

    public boolean contains(String playerName) {
        return players.contains(PlayerNames.key(playerName));
    }

    /**
     * Adding skips a key already present and removing acts only when it is there, so repeating a
     * call changes nothing; a name whose key is empty is ignored in both directions.
     */
    public void setContains(String playerName, boolean value) {
        String key = PlayerNames.key(playerName);
        if (key.isEmpty()) return;
        boolean contains = players.contains(key);
        if (value && !contains) players.add(key);
        if (!value && contains) players.remove(key);
    }

    public PlayerGroup copy() {
        PlayerGroup copy = new PlayerGroup();
        copy.id = id;
        copy.name = name;
        copy.players = new ArrayList<>(players);
        return copy;
    }
}
