/*
 * Names the GUI icons, each bound at construction to a PNG under the "custom-tags" namespace, and
 * draws each as a square sprite scaled from its whole source texture. forLabel picks an icon for a
 * button label: a class_2588 label is matched by the key that method_11022 returns, any other
 * label by its full string, and an unmatched label yields null.
 */
package de.sytemex.gui.management;

import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_332;

public enum UiIcon {
    LOGO("../logo", 512),
    NAMETAG("nametag"),
    LIST("list"),
    CHAT("chat"),
    GRID("grid"),
    SETTINGS("settings"),
    INFO("info"),
    EYE("eye"),
    EDIT("edit"),
    PALETTE("palette"),
    USERS("users"),
    USER("user"),
    LAYERS("layers"),
    TRASH("trash"),
    SAVE("save"),
    BOOKMARK("bookmark"),
    MOON("moon"),
    SUN("sun"),
    IMAGE("image"),
    SPARKLES("sparkles"),
    CHECK("check"),
    BACK("arrow_left"),
    CLOSE("close"),
    FILTER("filter"),
    SEARCH("search"),
    FLAG("flag"),
    SLIDERS("sliders"),
    BOLT("bolt"),
    FONT("font"),
    PLUS("plus"),
    COPY("copy"),
    RESET("reset");

    private final class_2960 texture;
    /**
     * Side length of the square source texture, passed as both region and texture size so draw
     * always samples the whole image: 64 by default, 512 for LOGO.
     */
    private final int pixels;

    UiIcon(String id) { this(id, 64); }

    UiIcon(String id, int pixels) {
        this.pixels = pixels;
        // The "../logo" id is special-cased to textures/gui/logo.png; every other id maps into the
        // icons folder, e.g. "arrow_left" gives textures/gui/icons/arrow_left.png.
        String path = id.equals("../logo") ? "textures/gui/logo.png" : "textures/gui/icons/" + id + ".png";
        this.texture = class_2960.method_60655("custom-tags", path);
    }

    public void draw(class_332 g, int x, int y, int size, int tint) {
        // A zero or negative size draws nothing.
        if (size <= 0) return;
        // The logo keeps its own colours; only the alpha of the tint applies.
        g.method_25293(class_10799.field_56883, texture, x, y, 0.0F, 0.0F, size, size, pixels, pixels, pixels, pixels,
                this == LOGO ? tint & 0xFF000000 | 0xFFFFFF : tint);
    }

    public static UiIcon forLabel(class_2561 component) {
        if (component == null) return null;
        // A label whose content is a class_2588 returns from this switch even when its key is
        // unknown, so it never reaches the literal check below.
        if (component.method_10851() instanceof class_2588 content) {
            return switch (content.method_11022()) {
                case "customtags.editor.nametag" -> NAMETAG;
                case "customtags.editor.tab" -> LIST;
                case "customtags.editor.chat" -> CHAT;
                case "customtags.clan.nav" -> FLAG;
                case "customtags.manage" -> GRID;
                case "customtags.editor.settings" -> SETTINGS;
                case "customtags.editor.about" -> INFO;
                case "customtags.manage.tab_players" -> USERS;
                case "customtags.players.saved_tab" -> BOOKMARK;
                case "customtags.manage.tab_templates", "customtags.templates.open" -> LAYERS;
                case "customtags.manage.open_editor" -> EDIT;
                case "customtags.manage.groups" -> USERS;
                case "customtags.manage.delete_player", "customtags.manage.delete_template",
                        "customtags.manage.group_delete" -> TRASH;
                case "customtags.templates.new", "customtags.manage.group_create" -> PLUS;
                case "customtags.templates.save_as", "customtags.templates.save" -> SAVE;
                case "customtags.manage.template_load" -> COPY;
                case "customtags.manage.template_apply" -> CHECK;
                case "customtags.gradient_editor" -> EDIT;
                case "customtags.theme.reset" -> RESET;
                default -> null;
            };
        }
        // Only an exact "←" or "×" matches; any surrounding text or spaces give null.
        return switch (component.getString()) {
            case "←" -> BACK;
            case "×" -> CLOSE;
            default -> null;
        };
    }
}
