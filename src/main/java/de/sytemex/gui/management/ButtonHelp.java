/*
 * Finds the help text for a control from its label, and serves as the default help for ActionPopup
 * items. A label whose content is a class_2588 is looked up in KEYS by its method_11022 value, and
 * a hit becomes a help key under customtags.help with the mapped suffix. Any other label is
 * matched by its plain string against three symbols. Everything else gives null.
 */
package de.sytemex.gui.management;

import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_2588;

/** Central explanations for shared management and editor controls. */
public final class ButtonHelp {
    private ButtonHelp() {}

    /**
     * Each label key maps to a help suffix, and several keys share one suffix and so show the same
     * help. For example, customtags.field.hex, customtags.gradient.start_hex and
     * customtags.gradient.end_hex all map to hex, and gui.done shares back with
     * customtags.editor.back. A suffix need not match the end of its key. Map.ofEntries throws on
     * a repeated key, so adding an entry that already exists fails when the class loads.
     */
    private static final Map<String, String> KEYS = Map.ofEntries(
            Map.entry("customtags.manage", "nav_manage"),
            Map.entry("customtags.editor.nametag", "nav_nametag"),
            Map.entry("customtags.editor.tab", "nav_tab"),
            Map.entry("customtags.editor.chat", "nav_chat"),
            Map.entry("customtags.clan.nav", "nav_clan"),
            Map.entry("customtags.editor.settings", "nav_settings"),
            Map.entry("customtags.editor.about", "nav_about"),
            Map.entry("customtags.manage.tab_players", "lobby"),
            Map.entry("customtags.players.saved_tab", "saved"),
            Map.entry("customtags.manage.tab_templates", "templates"),
            Map.entry("customtags.manage.open_editor", "edit"),
            Map.entry("customtags.manage.groups", "groups"),
            Map.entry("customtags.manage.delete_player", "delete_tags"),
            Map.entry("customtags.manage.delete_template", "delete_template"),
            Map.entry("customtags.templates.new", "new_template"),
            Map.entry("customtags.templates.save_as", "save_template"),
            Map.entry("customtags.templates.save", "save_template"),
            Map.entry("customtags.templates.open", "templates"),
            Map.entry("customtags.manage.template_load", "load_template"),
            Map.entry("customtags.manage.template_apply", "apply_template"),
            Map.entry("customtags.manage.select_visible", "select_all"),
            Map.entry("customtags.manage.clear_selection", "clear_selection"),
            Map.entry("customtags.manage.apply_now", "apply_bulk"),
            Map.entry("customtags.manage.group_create", "group_create"),
            Map.entry("customtags.manage.group_toggle", "group_toggle"),
            Map.entry("customtags.manage.group_delete", "group_delete"),
            Map.entry("customtags.context.copy", "copy"),
            Map.entry("customtags.context.paste", "paste"),
            Map.entry("customtags.context.emoji", "emoji"),
            Map.entry("customtags.context.delete_tag", "delete_nametag"),
            Map.entry("customtags.context.delete_tab", "delete_tab"),
            Map.entry("customtags.context.delete_chat", "delete_chat"),
            Map.entry("customtags.field.player", "player_field"),
            Map.entry("customtags.field.tag", "tag_field"),
            Map.entry("customtags.field.hex", "hex"),
            Map.entry("customtags.position.beside", "beside"),
            Map.entry("customtags.position.above", "above"),
            Map.entry("customtags.gradient_editor", "gradient"),
            Map.entry("customtags.style.solid", "solid"),
            Map.entry("customtags.style.rainbow", "rainbow"),
            Map.entry("customtags.style.rgb", "rgb"),
            Map.entry("customtags.style.gradient", "gradient_mode"),
            Map.entry("customtags.set_tag", "save_nametag"),
            Map.entry("customtags.set_tab", "save_tab"),
            Map.entry("customtags.set_chat", "save_chat"),
            Map.entry("customtags.editor.back", "back"),
            Map.entry("customtags.gradient.start_color", "start_color"),
            Map.entry("customtags.gradient.end_color", "end_color"),
            Map.entry("customtags.gradient.start_hex", "hex"),
            Map.entry("customtags.gradient.end_hex", "hex"),
            Map.entry("customtags.gradient.option.reverse", "reverse"),
            Map.entry("customtags.gradient.option.duplicate", "duplicate"),
            Map.entry("customtags.gradient.option.invert", "invert"),
            Map.entry("customtags.gradient.option.trim", "trim"),
            Map.entry("customtags.gradient.bold", "bold"),
            Map.entry("customtags.gradient.italic", "italic"),
            Map.entry("customtags.gradient.underline", "underline"),
            Map.entry("customtags.gradient.strike", "strike"),
            Map.entry("customtags.gradient.obfuscate", "obfuscate"),
            Map.entry("customtags.gradient.back", "gradient_cancel"),
            Map.entry("customtags.gradient.apply_compact", "gradient_apply"),
            Map.entry("customtags.gradient.apply_save", "gradient_apply"),
            Map.entry("customtags.manage.keep_text", "keep_text"),
            Map.entry("customtags.manage.keep_position", "keep_position"),
            Map.entry("customtags.manage.apply_nametag", "target_nametag"),
            Map.entry("customtags.manage.apply_tab", "target_tab"),
            Map.entry("customtags.manage.apply_chat", "target_chat"),
            Map.entry("customtags.theme.standard", "theme_standard"),
            Map.entry("customtags.theme.zero_two", "theme_zero"),
            Map.entry("customtags.theme.reset", "theme_reset"),
            Map.entry("customtags.manage.options", "apply_options"),
            Map.entry("customtags.font", "fonts"),
            Map.entry("customtags.frame", "frame"),
            Map.entry("customtags.frame_color", "frame_color"),
            Map.entry("customtags.players.sort_hint", "sort"),
            Map.entry("customtags.manage.apply_count", "apply_bulk"),
            Map.entry("customtags.editor.preview_toggle", "preview"),
            Map.entry("customtags.editor.heads_toggle", "heads"),
            Map.entry("customtags.players.saved_first", "sort"),
            Map.entry("customtags.players.sort_name", "sort"),
            Map.entry("customtags.manage.confirm_delete", "confirm_delete"),
            Map.entry("gui.done", "back"),
            Map.entry("gui.cancel", "cancel"));

    /**
     * Returns a new help label on each hit and null when nothing matches, including for a null
     * label. Example: a label for gui.cancel gives customtags.help.cancel.
     */
    public static class_2561 describe(class_2561 label) {
        if (label == null) return null;
        if (label.method_10851() instanceof class_2588 content) {
            String suffix = KEYS.get(content.method_11022());
            if (suffix != null) return class_2561.method_43471("customtags.help." + suffix);
            // Unmapped keys return null here and never reach the symbol checks below.
            return null;
        }
        String value = label.getString();
        // These match only when the whole string is exactly one of the symbols, so a symbol with
        // extra text or spaces gets no help.
        if ("×".equals(value)) return class_2561.method_43471("customtags.help.close");
        if ("←".equals(value)) return class_2561.method_43471("customtags.help.back");
        if ("⚙".equals(value)) return class_2561.method_43471("customtags.help.nav_settings");
        return null;
    }
}
