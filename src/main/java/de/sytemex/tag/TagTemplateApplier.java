/*
 * Builds a player's tag from a template copy, optionally keeping the player's own non-blank text
 * and its above and besideSide position. A blank uuid or playerName is filled from the existing
 * tag before normalizing, and a null template returns a copy of existing, or null.
 */
package de.sytemex.tag;

public final class TagTemplateApplier {
    private TagTemplateApplier() {
    }

    public static TagData apply(TagData templateData, TagData existing,
                                boolean keepText, boolean keepPosition) {
        if (templateData == null) return existing == null ? null : existing.copy();

        TagData result = templateData.copy();
        if (existing != null) {
            if (keepText && existing.text != null && !existing.text.isBlank())
                result.text = existing.text;
            if (keepPosition) {
                result.above = existing.above;
                result.besideSide = existing.besideSide;
            }
            if (result.uuid == null || result.uuid.isBlank()) result.uuid = existing.uuid;
            if (result.playerName == null || result.playerName.isBlank()) result.playerName = existing.playerName;
        }
        result.normalize();
        return result;
    }
}
