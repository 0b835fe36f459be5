package de.sytemex.tag;

import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

/**
 * Adds a persisted chat tag at the player-name boundary. The parser
 * requires a recognized separator after the player name, avoiding arbitrary
 * substring matches in unrelated server chat. A tag already shown right
 * before the name is not added a second time.
 */
public final class ChatTagFormatter {
    private ChatTagFormatter() {}

    /**
     * Returns the message unchanged when no sender is parsed, the sender has no tag text, or the
     * tag already precedes the name.
     */
    public static class_2561 prependMatchingChatTag(class_2561 message) {
        if (message == null) return null;
        String plain = message.getString();
        ChatSenderParser.Sender sender = ChatSenderParser.parse(plain);
        if (sender == null) return message;
        TagData chatTag = TagManager.getChatTag(sender.name());
        if (!hasText(chatTag)) return message;
        class_2561 tag = TagStyle.bracketed(chatTag);
        // The comparison uses the bracketed tag's plain text, so styling differences do not cause
        // a second copy.
        if (ChatSenderParser.hasTagImmediatelyBefore(plain, sender.start(), tag.getString())) return message;

        // The tag plus one space goes in front of the sender name, at the UTF-16 offset from the
        // plain string.
        return insertAt(message, sender.start(), ChatTagAnimation.animateTag(chatTag, tag)
                .method_27661().method_10852(class_2561.method_43470(" ")));
    }

    /** Prefixes a sender's display name with the chat tag unless the tag already precedes the name. */
    public static class_2561 decorateSender(class_2561 displayName, String profileName, TagData chatTag) {
        if (displayName == null || !hasText(chatTag)) return displayName;
        String label = displayName.getString();
        int nameStart = ChatSenderParser.uniqueNameStart(label, profileName);
        class_2561 tag = TagStyle.bracketed(chatTag);
        if (nameStart >= 0 && ChatSenderParser.hasTagImmediatelyBefore(label, nameStart, tag.getString())) {
            return displayName;
        }

        class_2561 prefix = ChatTagAnimation.animateTag(chatTag, tag).method_27661().method_10852(class_2561.method_43470(" "));
        // Without a unique occurrence of the profile name, the tag goes in front of the whole display name.
        if (nameStart < 0) return prefix.method_27661().method_10852(displayName.method_27661());

        // Insert the tag directly before the profile name, keeping the styles around it.
        return insertAt(displayName, nameStart, prefix);
    }

    private static boolean hasText(TagData tag) {
        return tag != null && tag.text != null && !tag.text.isBlank();
    }

    /**
     * Walks the literal segments, tracking UTF-16 offsets that match getString(). It inserts into
     * the first segment whose span includes position, end inclusive. For segments "ab" and "cd"
     * with position 2, the insert follows "ab" inside the first segment.
     */
    private static class_2561 insertAt(class_2561 message, int position, class_2561 inserted) {
        class_5250 rebuilt = class_2561.method_43473();
        final int[] visible = {0};
        final boolean[] prefixInserted = {false};
        message.method_27658((style, literal) -> {
            int end = visible[0] + literal.length();
            // After the insert, the remaining segments are copied unchanged; empty literals are
            // dropped.
            if (prefixInserted[0] || position < visible[0] || position > end) {
                if (!literal.isEmpty()) rebuilt.method_10852(class_2561.method_43470(literal).method_10862(style));
            } else {
                int localPosition = position - visible[0];
                if (localPosition > 0) rebuilt.method_10852(class_2561.method_43470(literal.substring(0, localPosition)).method_10862(style));
                rebuilt.method_10852(inserted.method_27661());
                if (localPosition < literal.length()) {
                    rebuilt.method_10852(class_2561.method_43470(literal.substring(localPosition)).method_10862(style));
                }
                prefixInserted[0] = true;
            }
            visible[0] = end;
            return Optional.empty();
        }, class_2583.field_24360);
        // When position lies beyond the text, nothing is inserted and the original message is
        // returned.
        return prefixInserted[0] ? rebuilt : message;
    }

}
