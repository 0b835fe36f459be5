/*
 * Finds the sender name at the start of a chat line shaped like "Name: text", "[Badge] <Name>
 * text", or with » or › as the separator. parse skips spaces and bracketed badges, optionally a
 * '<' followed by more badges, reads a run of ASCII letters, digits and underscores, and then
 * requires a matching separator. The name must end within MAX_PREFIX characters and be at most
 * MAX_NAME long. The two other public helpers decide, from plain text, whether a tag already
 * precedes a name and where a name occurs exactly once.
 */
package de.sytemex.tag;

/** Identifies vanilla/server chat senders without matching arbitrary substrings. */
public final class ChatSenderParser {
    /**
     * Bounds how far into the message badges and the name may reach; MAX_NAME bounds the name
     * length itself.
     */
    private static final int MAX_PREFIX = 96;
    private static final int MAX_NAME = 32;

    private ChatSenderParser() {}

    /**
     * start is inclusive and end is exclusive, both indices into the plain message.
     */
    public record Sender(String name, int start, int end) {}

    public static Sender parse(String message) {
        if (message == null || message.isEmpty()) return null;
        // skipBadges returns -1 for a malformed badge, which the next check treats as no sender.
        int pos = skipBadges(message, skipSpaces(message, 0));
        if (pos < 0 || pos >= message.length()) return null;
        boolean bracketed = message.charAt(pos) == '<';
        if (bracketed) pos = skipBadges(message, skipSpaces(message, pos + 1));
        if (pos < 0 || pos > MAX_PREFIX) return null;

        int start = pos;
        while (pos < message.length() && isNameCharacter(message.charAt(pos))) pos++;
        int end = pos;
        // Example: for "[VIP] <Steve> hi", the badge is skipped, '<' is found at 6, the name runs
        // from 7 to 12, and the '>' at 12 followed by a space is accepted.
        if (end == start || end - start > MAX_NAME || end > MAX_PREFIX) return null;
        pos = skipSpaces(message, pos);
        if (pos >= message.length()) return null;
        char separator = message.charAt(pos);
        if (bracketed) {
            if (separator != '>') return null;
            // In bracketed form, '>' must be followed by a space, a tab or the end of the message,
            // so "<a>b" is rejected.
            if (pos + 1 < message.length() && !isSpace(message.charAt(pos + 1))) return null;
        } else if (separator != ':' && separator != '»' && separator != '›') return null;
        // A colon directly followed by a slash or backslash is a URL or path such as "https://", not a sender.
        if (!bracketed && separator == ':' && pos + 1 < message.length()
                && (message.charAt(pos + 1) == '/' || message.charAt(pos + 1) == '\\')) return null;
        return new Sender(message.substring(start, end), start, end);
    }

    /**
     * Each badge must be non-empty, must close before MAX_PREFIX, and must not contain '[', '<',
     * '>' or line breaks. An unclosed '[' makes indexOf return -1, which also yields -1.
     */
    private static int skipBadges(String input, int pos) {
        while (pos < input.length() && input.charAt(pos) == '[') {
            int close = input.indexOf(']', pos + 1);
            if (close <= pos + 1 || close > MAX_PREFIX) return -1;
            for (int i = pos + 1; i < close; i++) {
                char c = input.charAt(i);
                if (c == '[' || c == '<' || c == '>' || c == '\n' || c == '\r') return -1;
            }
            pos = skipSpaces(input, close + 1);
        }
        return pos;
    }

    private static int skipSpaces(String input, int pos) {
        while (pos < input.length() && isSpace(input.charAt(pos))) pos++;
        return pos;
    }

    /**
     * Only a space or a tab counts here; other whitespace ends the skip.
     */
    private static boolean isSpace(char c) {
        return c == ' ' || c == '\t';
    }

    /**
     * Accepts ASCII only, so names with accented or other non-ASCII letters are never matched.
     */
    private static boolean isNameCharacter(char c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_';
    }

    public static boolean hasTagImmediatelyBefore(String message, int nameStart, String tag) {
        if (message == null || tag == null || tag.isBlank() || nameStart < 0 || nameStart > message.length()) return false;
        // stripTrailing removes any trailing whitespace, then at most one '<' is dropped, so "<"
        // directly before the name is looked past.
        String before = message.substring(0, nameStart).stripTrailing();
        if (before.endsWith("<")) before = before.substring(0, before.length() - 1).stripTrailing();
        if (!before.endsWith(tag)) return false;
        int tagStart = before.length() - tag.length();
        // The tag must stand alone: at the start, or after a space, tab, '<' or ']'. Example: for
        // "[Pro] <Steve>" with tag "[Pro]" and nameStart 7, before becomes "[Pro]", tagStart is 0,
        // and the result is true.
        return tagStart == 0 || isSpace(before.charAt(tagStart - 1))
                || before.charAt(tagStart - 1) == '<' || before.charAt(tagStart - 1) == ']';
    }

    /** Returns the only standalone case-insensitive occurrence of the name, or -1 if there is none or more than one. */
    public static int uniqueNameStart(String label, String playerName) {
        if (label == null || playerName == null || playerName.isBlank()) return -1;
        int found = -1;
        for (int i = 0; i + playerName.length() <= label.length(); i++) {
            if (!label.regionMatches(true, i, playerName, 0, playerName.length())) continue;
            int end = i + playerName.length();
            // Skips matches that touch name characters, so "Steve" inside "Stevens" or "xSteve" is
            // not counted.
            if (i > 0 && isNameCharacter(label.charAt(i - 1))
                    || end < label.length() && isNameCharacter(label.charAt(end))) continue;
            // A second standalone match makes the position ambiguous, so -1 is returned at once.
            if (found >= 0) return -1;
            found = i;
        }
        return found;
    }
}
