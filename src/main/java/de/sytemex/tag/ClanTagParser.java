/*
 * Finds a bracketed token at the very end of a tab name and checks that the player's name appears
 * as a whole word before it, returning the name position, the token range and the token. It is
 * plain string work with no shared state.
 */
package de.sytemex.tag;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pure tab-name parsing: finds a bracketed tag such as {@code [TAG]} at the end
 * of a decorated tab name that follows the player's name.
 */
public final class ClanTagParser {
    private ClanTagParser() {}

    public record Match(int nameStart, int tokenStart, int tokenEnd, String token) {}

    /**
     * Name matching ignores case, rejects neighbors that are letters, digits or '_', and keeps the
     * last such occurrence. E.g. 'Rank | Bob [ABC]' with 'bob' gives nameStart 7, tokenStart 11,
     * tokenEnd 16.
     */
    public static Match find(String decoratedTabName, String playerName) {
        if (decoratedTabName == null || playerName == null || playerName.isBlank()) return null;
        Matcher matcher = TRAILING_CLAN.matcher(decoratedTabName);
        if (!matcher.find()) return null;

        int tokenStart = matcher.start(1);
        int found = -1;
        for (int index = 0; index + playerName.length() <= tokenStart; index++) {
            if (!decoratedTabName.regionMatches(true, index, playerName, 0, playerName.length())) continue;
            int end = index + playerName.length();
            if ((index <= 0 || !isNameCharacter(decoratedTabName.charAt(index - 1)))
                    && (end >= decoratedTabName.length() || !isNameCharacter(decoratedTabName.charAt(end)))) {
                found = index;
            }
        }
        if (found < 0) return null;
        return new Match(found, tokenStart, matcher.end(1), matcher.group(1));
    }

    private static boolean isNameCharacter(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * 1 to 24 characters without brackets or line breaks, then only whitespace to the end;
     * '[A][B]' yields '[B]'.
     */
    private static final Pattern TRAILING_CLAN = Pattern.compile(
            "(\\[[^\\[\\]\\r\\n]{1,24}\\])\\s*$");
}
