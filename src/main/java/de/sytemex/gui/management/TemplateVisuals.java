package de.sytemex.gui.management;

import de.sytemex.tag.TagData;
import de.sytemex.tag.TagTemplate;

import java.util.Locale;

public final class TemplateVisuals {
    private TemplateVisuals() {}

    public record TemplateInfo(String icon, int accent, int background) {}

    /**
     * Text rules come before mode and the first match wins. "og" must match exactly. The other
     * words match anywhere in the lower-cased text, so any text containing "rot" takes that icon.
     * A null template gets the blue star; null data matches no rule and gets the blue hexagon.
     */
    public static TemplateInfo info(TagTemplate template) {
        if (template == null) return new TemplateInfo("★", ManagementTheme.BLUE, 0xFF0F2231);
        TagData data = template.data;
        String text = data != null && data.text != null ? data.text.toLowerCase(Locale.ROOT) : "";
        String mode = data == null ? "solid" : data.mode();
        if (text.equals("og")) return new TemplateInfo("★", 0xFFD4AF37, 0xFF2B2308);
        if (text.contains("vip") || text.contains("builder")) return new TemplateInfo("⛏", 0xFF46B7FF, 0xFF0E2131);
        if (text.contains("friend") || text.contains("freund") || text.contains("heart"))
            return new TemplateInfo("❤", ManagementTheme.GREEN, 0xFF10291E);
        if (text.contains("team") || text.contains("rot")) return new TemplateInfo("✖", 0xFFFF6666, 0xFF2B1418);
        if (mode.equals("rainbow") || mode.equals("rgb"))
            return new TemplateInfo("✦", ManagementTheme.PURPLE, 0xFF20152B);
        if (mode.equals("gradient")) return new TemplateInfo("☀", ManagementTheme.GOLD, 0xFF2B2310);
        return new TemplateInfo("⬢", ManagementTheme.BLUE, 0xFF0E2131);
    }
}
