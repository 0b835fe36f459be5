/*
 * Rebuilds the template map from a saved list, copying and normalizing each non-null item and
 * keeping it only when its name and text are non-blank; a repeated id replaces the earlier entry
 * in its original position.
 */
package de.sytemex.tag;

import java.util.LinkedHashMap;
import java.util.List;

public final class TemplateStoragePolicy {
    private TemplateStoragePolicy() {
    }

    public static LinkedHashMap<String, TagTemplate> restore(List<TagTemplate> saved) {
        LinkedHashMap<String, TagTemplate> restored = new LinkedHashMap<>();
        if (saved == null) return restored;
        for (TagTemplate item : saved) {
            if (item == null) continue;
            TagTemplate template = item.copy();
            template.normalize();
            if (!template.name.isBlank() && !template.data.text.isBlank()) {
                restored.put(template.id, template);
            }
        }
        return restored;
    }
}
