/*
 * Scans the client's player list for a bracketed tag at the end of each player's shown name and
 * stores one entry per profile UUID. It then hands back a re-rendered tag built from the stored
 * one and the user's overrides in ClanTagSettings. scan and clear are the only writers of the
 * entries. get, decorateDisplayName, snapshot and detectedColor read them under the same class
 * lock, so a reader sees either the old or the new set. The gommeServer flag is set by each scan
 * from the server address and gates get and decorateDisplayName, but not snapshot or
 * detectedColor.
 */
package de.sytemex.tag;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_268;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_640;

/**
 * Liest die Tabliste auf GommeHD.net und extrahiert nachgestellte Clan-Tags
 * aus den Tablisten-Namen der Spieler.
 */
public final class ClanTagManager {
    /**
     * clanTag is the tag's plain text with its brackets; displayTag is rendered with the overrides
     * in effect when snapshot was called.
     */
    public record DetectedClan(UUID uuid, String playerName, String clanTag, class_2561 displayTag) {}

    /**
     * styledTag holds the whole tag text with the single style chosen by normalizeClanStyle, which
     * render reuses for the inner text.
     */
    private record Entry(String playerName, String clanTag, class_2561 styledTag) {}

    /**
     * Keyed by profile UUID and replaced as a whole by each scan while on the matching server.
     */
    private static final Map<UUID, Entry> DETECTED = new HashMap<>();
    /**
     * Result of the last scan's address check; reset by clear.
     */
    private static boolean gommeServer;
    /** Farbe der Klammern um erkannte Clan-Tags. */
    public static final int BRACKET_COLOR = 0xAAAAAA;

    private ClanTagManager() {}

    /** Liest die Tabliste neu ein und ersetzt die erkannten Clan-Tags. */
    public static synchronized void scan(class_310 client) {
        // When the feature is disabled, there is no connection or the address is not the server,
        // all tags are dropped so get returns null and decorateDisplayName leaves the name as it is.
        // Whether the address is the server is still recorded.
        if (!ClanTagSettings.enabled() || client == null
                || client.method_1562() == null || !isGommeServer(client)) {
            gommeServer = client != null && isGommeServer(client);
            DETECTED.clear();
            return;
        }
        gommeServer = true;
        // Results go into a fresh map first, so the shared map is swapped only after the whole
        // list has been read.
        Map<UUID, Entry> next = new HashMap<>();
        for (class_640 info : client.method_1562().method_2880()) {
            // Entries without a profile, and below those with a blank name, are skipped.
            if (info == null || info.method_2966() == null) continue;
            GameProfile profile = info.method_2966();
            String username = profile.name();
            if (username == null || username.isBlank()) continue;
            class_2561 source = info.method_2971();
            if (source == null && info.method_2955() != null) {
                // Ohne eigenen Anzeigenamen den Namen aus der Team-Dekoration bilden.
                source = class_268.method_1142(info.method_2955(), class_2561.method_43470(username));
            }
            // extractClan returns only the trailing bracketed token with its own styles, or null
            // when the name does not end in one placed after the player's name.
            class_2561 tag = extractClan(source, username);
            // Names without a trailing bracketed tag are skipped; the tag keeps its brackets.
            if (tag == null || tag.getString().isBlank()) continue;
            tag = normalizeClanStyle(tag);
            // A later list entry with the same profile id overwrites an earlier one.
            next.put(profile.id(), new Entry(username, tag.getString(), tag));
        }
        DETECTED.clear();
        DETECTED.putAll(next);
    }

    /** Liefert den gerenderten Clan-Tag eines Spielers oder null. */
    public static synchronized class_2561 get(UUID uuid, String fallbackName) {
        // Both checks run on each call, so switching the feature off hides tags at once, before
        // any new scan.
        if (!ClanTagSettings.enabled() || !gommeServer) return null;
        Entry e = find(uuid, fallbackName);
        return e == null ? null : render(e);
    }

    /** Ersetzt den nachgestellten Clan-Tag im Tablisten-Namen durch den gerenderten Tag. */
    public static synchronized class_2561 decorateDisplayName(class_2561 original,
            UUID uuid, String fallbackName) {
        // A null input comes back as null, and input is returned unchanged whenever there is
        // nothing to decorate.
        if (original == null || !ClanTagSettings.enabled() || !gommeServer) return original;
        Entry entry = find(uuid, fallbackName);
        if (entry == null) return original;
        // stripTrailingClan looks for the tag after fallbackName first and otherwise matches the
        // stored tag at the end; e.g. 'Player1 [ABC]' with stored '[ABC]' gives base 'Player1'.
        class_2561 base = stripTrailingClan(original, fallbackName, entry.clanTag);
        class_2561 tag = render(entry);
        // The result is base, one space, then the rendered tag, e.g. 'Player1 [ABC]'; a blank base
        // yields just the tag.
        if (tag == null || tag.getString().isBlank()) return base;
        if (base == null || base.getString().isBlank()) return tag.method_27661();
        return base.method_27661().method_10852(class_2561.method_43470(" ")).method_10852(tag.method_27661());
    }

    /**
     * Ignores the feature switch and server flag and renders each entry with the current
     * overrides. Order follows HashMap iteration, and List.copyOf makes the result unmodifiable.
     */
    public static synchronized List<DetectedClan> snapshot() {
        ArrayList<DetectedClan> result = new ArrayList<>();
        for (Map.Entry<UUID, Entry> item : DETECTED.entrySet()) {
            Entry e = item.getValue();
            result.add(new DetectedClan(item.getKey(), e.playerName, e.clanTag, render(e)));
        }
        return List.copyOf(result);
    }

    /** Farbe des ersten erkannten Tags mit diesem Inhalt; sonst Weiß. */
    public static synchronized int detectedColor(String originalClanTag) {
        // The inner text is compared ignoring case, so '[abc]' finds an entry stored as '[ABC]'. A
        // leading § color in the stored tag wins over the style color, and a matching entry with
        // neither lets the search go on.
        String wanted = ClanTagSettings.inner(originalClanTag);
        for (Entry e : DETECTED.values()) {
            if (ClanTagSettings.inner(e.clanTag).equalsIgnoreCase(wanted)) {
                Integer legacy = legacyColor(e.clanTag);
                if (legacy != null) return legacy & 0xFFFFFF;
                class_5251 color = e.styledTag.method_10866().method_10973();
                if (color != null) return color.method_27716() & 0xFFFFFF;
            }
        }
        return 0xFFFFFF;
    }

    public static synchronized int detectedCount() { return DETECTED.size(); }
    public static synchronized boolean onGommeServer() { return gommeServer; }
    /**
     * clear also resets the server flag, so get returns null until the next scan finds the server
     * again.
     */
    public static synchronized void clear() { DETECTED.clear(); gommeServer = false; }

    public static boolean isGommeServer(class_310 client) {
        if (client == null || client.method_1558() == null
                || client.method_1558().field_3761 == null) return false;
        String host = client.method_1558().field_3761.trim().toLowerCase(Locale.ROOT);
        int slash = host.lastIndexOf('/');
        if (slash >= 0) host = host.substring(slash + 1);
        int colon = host.indexOf(':');
        if (colon >= 0) host = host.substring(0, colon);
        return host.equals("gommehd.net") || host.endsWith(".gommehd.net");
    }

    private static Entry find(UUID uuid, String fallbackName) {
        // The UUID lookup comes first; only on a miss are all entries searched for a
        // case-insensitive name match, returning whichever match the map yields first.
        Entry found = uuid == null ? null : DETECTED.get(uuid);
        if (found != null || fallbackName == null) return found;
        for (Entry e : DETECTED.values()) {
            if (e.playerName.equalsIgnoreCase(fallbackName)) return e;
        }
        return null;
    }

    /**
     * Text is the override name or else the inner text. Color comes from the override, else a
     * leading § color of the stored tag, else the stored style's own color. Brackets use
     * BRACKET_COLOR alone, while the inner text keeps the rest of the stored style.
     */
    private static class_2561 render(Entry entry) {
        String base = ClanTagSettings.displayName(entry.clanTag);
        if (base.isBlank()) {
            base = ClanTagSettings.inner(entry.clanTag);
        }
        // Makes sure no § pair ends up as literal text in the shown tag.
        base = ClanTagSettings.stripLegacyFormatting(base);
        class_2583 textStyle = entry.styledTag.method_10866();
        Integer override = ClanTagSettings.colorOverride(entry.clanTag);
        if (override != null) {
            // Only the low 24 bits of the override are used.
            textStyle = textStyle.method_36139(override & 0xFFFFFF);
        } else {
            Integer legacy = legacyColor(entry.clanTag);
            if (legacy != null) textStyle = textStyle.method_36139(legacy);
        }
        class_2583 bracketStyle = class_2583.field_24360.method_36139(BRACKET_COLOR);
        class_5250 merged = class_2561.method_43473().method_10862(bracketStyle);
        merged.method_10852(class_2561.method_43470("[").method_10862(bracketStyle));
        merged.method_10852(class_2561.method_43470(base).method_10862(textStyle));
        merged.method_10852(class_2561.method_43470("]").method_10862(bracketStyle));
        return merged;
    }

    /**
     * Reads only the leading run of § codes, brackets and whitespace, and the first other
     * character stops the scan. The last color code there wins, 'r' resets to null, and other
     * codes keep the previous value. E.g. '§a§r[X]' gives null, while '[§3§lX]' gives the value
     * for '3'.
     */
    private static Integer legacyColor(String raw) {
        if (raw == null) return null;
        Integer last = null;
        for (int index = 0; index < raw.length(); index++) {
            char current = raw.charAt(index);
            // A lone § as the last character goes to the else branch and stops the scan.
            if (current == '§' && index + 1 < raw.length()) {
                char c = Character.toLowerCase(raw.charAt(++index));
                last = switch (c) {
                    case '0' -> 0x000000; case '1' -> 0x0000AA; case '2' -> 0x00AA00;
                    case '3' -> 0x00AAAA; case '4' -> 0xAA0000; case '5' -> 0xAA00AA;
                    case '6' -> 0xFFAA00; case '7' -> 0xAAAAAA; case '8' -> 0x555555;
                    case '9' -> 0x5555FF; case 'a' -> 0x55FF55; case 'b' -> 0x55FFFF;
                    case 'c' -> 0xFF5555; case 'd' -> 0xFF55FF; case 'e' -> 0xFFFF55;
                    case 'f' -> 0xFFFFFF; case 'r' -> null; default -> last;
                };
            } else if (current != '[' && current != ']' && !Character.isWhitespace(current)) {
                break;
            }
        }
        return last;
    }

    /**
     * Slices the styled parts of source to the token's character range found by ClanTagParser. A
     * blank slice falls back to the plain token text without style.
     */
    private static class_2561 extractClan(class_2561 source, String playerName) {
        if (source == null) return null;
        ClanTagParser.Match match = ClanTagParser.find(source.getString(), playerName);
        if (match == null) return null;
        class_2561 sliced = slice(source, match.tokenStart(), match.tokenEnd());
        return sliced.getString().isBlank() ? class_2561.method_43470(match.token()) : sliced;
    }

    /**
     * Übernimmt den Stil des ersten Teils mit echtem Clan-Text (nicht nur
     * Klammern/Leerzeichen), bevorzugt einen farbigen; ohne Farbe wird Weiß gesetzt.
     */
    private static class_2561 normalizeClanStyle(class_2561 tag) {
        String text = tag.getString();
        class_2583 normalized = null;
        // A part counts as clan text if it has any character other than a bracket or whitespace.
        for (class_2561 part : tag.method_44746()) {
            String partText = part.getString();
            boolean hasClanText = false;
            for (int i = 0; i < partText.length(); i++) {
                char c = partText.charAt(i);
                if (c != '[' && c != ']' && !Character.isWhitespace(c)) {
                    hasClanText = true;
                    break;
                }
            }
            if (!hasClanText) continue;
            normalized = part.method_10866();
            // A colored part ends the search. Otherwise each later part with clan text replaces
            // the one before.
            if (normalized.method_10973() != null) break;
        }
        // With no part holding clan text, the whole tag's style is used; a missing color is then
        // set to 0xFFFFFF, so the stored style carries a color.
        if (normalized == null) normalized = tag.method_10866();
        if (normalized.method_10973() == null) {
            normalized = normalized.method_36139(0xFFFFFF);
        }
        // One part with the full text, brackets included, in the chosen style.
        return class_2561.method_43470(text).method_10862(normalized);
    }

    /**
     * Entfernt den nachgestellten Clan-Tag samt vorangehender Leerzeichen;
     * die Stile des übrigen Namens bleiben erhalten.
     */
    private static class_2561 stripTrailingClan(class_2561 source, String fallbackName,
            String rawClanTag) {
        if (source == null) return null;
        String plain = source.getString();
        // Works on the current plain text, which may differ from the text seen during scan.
        ClanTagParser.Match match = ClanTagParser.find(plain, fallbackName);
        int index;
        if (match == null) {
            // Fallback when the name is not found before a tag: compare the stored tag, ignoring
            // case, with the end of the text after trailing whitespace. E.g. 'X [ABC]  ' has
            // length 9, so index becomes 7 and start 7-5=2, where '[ABC]' matches.
            if (rawClanTag == null || rawClanTag.isBlank()) return source;
            index = plain.length();
            while (index > 0 && Character.isWhitespace(plain.charAt(index - 1))) index--;
            int start = index - rawClanTag.length();
            if (start < 0 || !plain.regionMatches(true, start, rawClanTag, 0, rawClanTag.length())) {
                return source;
            }
            index = start;
        } else {
            index = match.tokenStart();
        }
        while (index > 0 && Character.isWhitespace(plain.charAt(index - 1))) index--;
        class_2561 stripped = slice(source, 0, index);
        return stripped == null ? class_2561.method_43473() : stripped;
    }

    /**
     * Walks the parts with a running character offset and copies the overlap of each with [start,
     * end), keeping that part's style. E.g. parts 'Ab' (0-2) and 'cd[T]' (2-7) with range 4..7
     * give '[T]' from the second part only. It stops once the offset reaches end.
     */
    private static class_2561 slice(class_2561 source, int start, int end) {
        class_5250 built = class_2561.method_43473();
        int cursor = 0;
        for (class_2561 part : source.method_44746()) {
            String text = part.getString();
            int next = cursor + text.length();
            int s = Math.max(start, cursor);
            int e = Math.min(end, next);
            if (s < e) {
                built.method_10852(class_2561.method_43470(text.substring(s - cursor, e - cursor))
                        .method_10862(part.method_10866()));
            }
            cursor = next;
            if (cursor >= end) break;
        }
        return built;
    }
}
