package de.sytemex.tag;

import java.util.UUID;

/**
 * A saved tag design under a name. A template keeps a random UUID as its id. The no-argument
 * constructor is for Gson and does not call normalize().
 */
public class TagTemplate {
    public String id = UUID.randomUUID().toString();
    public String name = "";
    public String description = "";
    public TagData data = new TagData();

    public TagTemplate() {}

    /** The id is assigned at once, so callers can look the template up by it right away. */
    public TagTemplate(String name, String description, TagData data) {
        this.name = name;
        this.description = description;
        this.data = data;
    }

    /** Afterwards id, name, description and data are non-null, and name and description are trimmed. */
    public void normalize() {
        if (id == null || id.isBlank()) id = UUID.randomUUID().toString();
        name = name == null ? "" : name.trim();
        description = description == null ? "" : description.trim();
        if (data == null) data = new TagData();
        data.normalize();
    }

    /**
     * The copy keeps the same id and gets its own TagData. Null fields stay null, so an
     * unnormalized template can be copied before normalize() is called.
     */
    public TagTemplate copy() {
        TagTemplate copy = new TagTemplate();
        copy.id = id;
        copy.name = name;
        copy.description = description;
        copy.data = data == null ? null : data.copy();
        return copy;
    }
}
