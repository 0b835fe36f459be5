/*
 * Holds the management screens' palette as mutable static ints, plus the helpers that draw with
 * it. apply() sets the shared current theme and rewrites most palette fields, and class
 * initialisation calls apply(MOON) after building per-theme texture ids, so the literals on the
 * rewritten fields never reach drawing. Composite surfaces build on a few primitives: window and
 * popupWindow layer glow, rounded, outline and wallpaper art, card routes its fill through
 * surface, and tooltip wraps text onto a popupWindow. surface, window and popupWindow read
 * current, so their output follows the most recent apply call.
 */
package de.sytemex.gui.management;

import de.sytemex.gui.theme.ThemeId;
import de.sytemex.gui.theme.UiSettings;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Shared palette and drawing helpers for management windows. */
public final class ManagementTheme {
    /**
     * These colours are mutable and apply() reassigns all but GREEN, GOLD, RED and PURPLE, so draw
     * code reads the current theme each time.
     */
    public static int PANEL = 0xFF101923, CARD = 0xFF0C131C, BORDER = 0xFF37495D;
    public static int TEXT = 0xFFEAF2FC, MUTED = 0xFFA6B5C7, DIM = 0xFF70849A, BLUE = 0xFF62C8FF;
    public static int GREEN = 0xFF65D89A, GOLD = 0xFFF2CA72, RED = 0xFFFF8787, PURPLE = 0xFFD793EF;

    private ManagementTheme() {}

    /**
     * Rects with no width or height draw nothing; right() and bottom() are passed as end
     * coordinates.
     */
    public static void fill(class_332 g, UiRect r, int color) {
        if (r.width() > 0 && r.height() > 0) g.method_25294(r.x(), r.y(), r.right(), r.bottom(), color);
    }

    // Wallpaper art and thumbnails per theme, loaded from this mod's namespace.
    private static final EnumMap<ThemeId, class_2960> ART = new EnumMap<>(ThemeId.class);
    private static final EnumMap<ThemeId, class_2960> THUMBS = new EnumMap<>(ThemeId.class);
    /**
     * Read by apply, surface, popupWindow and window to pick alpha levels and the accent.
     */
    private static ThemeId current = ThemeId.MOON;
    static { for (var id : ThemeId.values()) {
        ART.put(id, class_2960.method_60655("custom-tags", id.texturePath()));
        THUMBS.put(id, class_2960.method_60655("custom-tags", id.thumbnailPath())); }
        apply(ThemeId.MOON); }

    public static void apply(ThemeId id) {
        // A null id falls back to MOON. TRANSPARENT gets low-alpha panel and card colours and a
        // lighter border mixed 18% toward the accent; every other theme mixes 22%. The text
        // colours are identical for all themes.
        current = id == null ? ThemeId.MOON : id; BLUE = current.accent;
        if (current == ThemeId.TRANSPARENT) { PANEL = 0x36050A12; CARD = 0x22101422;
            BORDER = blend(0xFFC8B8FF, current.accent, 0.18f); }
        else { PANEL = 0x8C0A0D18; CARD = 0xB9101422; BORDER = blend(0xFF344154, current.accent, 0.22f); }
        TEXT = 0xFFF0ECFA; MUTED = 0xFFBCB5CF; DIM = 0xFF898297; }
    public static int blend(int base, int overlay, float amount) {
        // Each RGB channel is mixed linearly and truncated, and alpha always comes from base;
        // 0xFF000000 blended with 0xFFFFFFFF at 0.5 gives 0xFF7F7F7F.
        amount = Math.max(0, Math.min(1, amount));
        int r = (int) (((base >> 16) & 0xFF) * (1 - amount) + ((overlay >> 16) & 0xFF) * amount),
            g = (int) (((base >> 8) & 0xFF) * (1 - amount) + ((overlay >> 8) & 0xFF) * amount),
            b = (int) ((base & 0xFF) * (1 - amount) + (overlay & 0xFF) * amount);
        return (base & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** Chamfered fill; rectangles smaller than 8px on either side are filled square. */
    public static void rounded(class_332 g, UiRect r, int color) {
        if (r.width() < 8 || r.height() < 8) { fill(g, r, color); return; }
        // Five stripes, with the outer two inset 3px and the next two inset 1px, cut each corner
        // so the shape matches outline's corner pieces.
        g.method_25294(r.x() + 3, r.y(), r.right() - 3, r.y() + 1, color);
        g.method_25294(r.x() + 1, r.y() + 1, r.right() - 1, r.y() + 3, color);
        g.method_25294(r.x(), r.y() + 3, r.right(), r.bottom() - 3, color);
        g.method_25294(r.x() + 1, r.bottom() - 3, r.right() - 1, r.bottom() - 1, color);
        g.method_25294(r.x() + 3, r.bottom() - 1, r.right() - 3, r.bottom(), color); }
    private static void outline(class_332 g, UiRect r, int color) {
        // Below 8px the box goes to method_73198 as x, y, width, height. Larger boxes get four
        // edges stopping 3px short of each corner and a 2x1 piece at each corner, tracing the same
        // chamfer rounded fills.
        if (r.width() < 8 || r.height() < 8) { g.method_73198(r.x(), r.y(), r.width(), r.height(), color); return; }
        g.method_25294(r.x() + 3, r.y(), r.right() - 3, r.y() + 1, color);
        g.method_25294(r.x() + 3, r.bottom() - 1, r.right() - 3, r.bottom(), color);
        g.method_25294(r.x(), r.y() + 3, r.x() + 1, r.bottom() - 3, color);
        g.method_25294(r.right() - 1, r.y() + 3, r.right(), r.bottom() - 3, color);
        g.method_25294(r.x() + 1, r.y() + 1, r.x() + 3, r.y() + 2, color);
        g.method_25294(r.right() - 3, r.y() + 1, r.right() - 1, r.y() + 2, color);
        g.method_25294(r.x() + 1, r.bottom() - 2, r.x() + 3, r.bottom() - 1, color);
        g.method_25294(r.right() - 3, r.bottom() - 2, r.right() - 1, r.bottom() - 1, color); }

    /** Known board surface colours are tinted slightly toward the current theme accent and get a
     *  capped alpha; any other colour is returned unchanged. */
    private static final java.util.Set<Integer> TINTED_SURFACES = java.util.Set.of(
            0x09111A, 0x0A131D, 0x0B141D, 0x0C131C, 0x101923, 0x101C29, 0x101F2C, 0x102434,
            0x111A24, 0x111F2E, 0x141E29, 0x151E28, 0x151E29, 0x17212B, 0x172939, 0x192937,
            0x193E5B, 0x1A344A, 0x1B364D, 0x1D2A39, 0x20394D, 0x223D54, 0x253E52, 0x263D51);
    public static int surface(int color) {
        // Membership is checked on RGB only, so any alpha matches. A match keeps its alpha but
        // caps it at 0x3C for TRANSPARENT and 0xC0 otherwise. It is mixed 30% into a fixed dark
        // base, then 4.5% toward the accent.
        if (!TINTED_SURFACES.contains(color & 0xFFFFFF)) return color;
        int alphaLimit = current == ThemeId.TRANSPARENT ? 0x3C : 0xC0,
            alpha = Math.min(color >>> 24, alphaLimit),
            tinted = blend(0xFF0E1422, color, 0.30f);
        return (alpha << 24) | (blend(tinted, current.accent, 0.045f) & 0xFFFFFF); }

    /**
     * Uses CARD and BORDER as they stand at call time, after any apply.
     */
    public static void card(class_332 g, UiRect r) { card(g, r, CARD, BORDER); }
    public static void card(class_332 g, UiRect r, int background, int border) {
        // Only the background goes through surface; the border is drawn exactly as given.
        rounded(g, r, surface(background)); outline(g, r, border); }
    /** A live swatch for arbitrary custom hex values. */
    public static void swatch(class_332 g, UiRect r, int rgb) {
        // OR-ing in 0xFF000000 makes the swatch opaque whatever the top byte of rgb holds.
        rounded(g, r, 0xFF000000 | rgb);
        outline(g, r, BORDER);
    }
    /** Accent bloom drawn as fading outlines; zero intensity draws nothing. */
    public static void glow(class_332 g, UiRect r, int color, int radius) {
        int intensity = UiSettings.get().glowPercent(); if (intensity == 0) return;
        for (int i = radius; i >= 1; i--) {
            // Rings are drawn from the outermost inward with rising alpha; radius 4 at intensity
            // 100 gives 8, 16, 24 and 32 from outside to centre.
            int alpha = ((radius - i + 1) * 32 * intensity) / (Math.max(1, radius) * 100);
            outline(g, new UiRect(r.x() - i, r.y() - i, r.width() + i * 2, r.height() + i * 2),
                    (alpha << 24) | (color & 0xFFFFFF));
        }
    }

    public static void wallpaper(class_332 g, UiRect r, ThemeId id) {
        // A null theme draws MOON art; TRANSPARENT draws no art at all, and the source is treated
        // as 1024x640.
        var theme = id == null ? ThemeId.MOON : id; if (theme == ThemeId.TRANSPARENT) return;
        imageCover(g, r, ART.get(theme), 1024, 640); }
    public static void thumbnail(class_332 g, UiRect r, ThemeId id) {
        var theme = id == null ? ThemeId.MOON : id;
        // TRANSPARENT has no thumbnail texture, so a translucent chamfered placeholder with a
        // border and a dark wash stands in; other thumbnails are treated as 512x200.
        if (theme == ThemeId.TRANSPARENT) { rounded(g, r, 0x1EFFFFFF); outline(g, r, BORDER);
            g.method_25294(r.x(), r.y(), r.right(), r.bottom(), 0x18000000); return; }
        imageCover(g, r, THUMBS.get(theme), 512, 200); }
    /** Cover-crops to the target aspect so no letter/pillarboxing ever appears. */
    private static void imageCover(class_332 g, UiRect r, class_2960 texture, int tw, int th) {
        if (r.width() <= 0 || r.height() <= 0) return;
        double ratio = (double) r.width() / r.height(); int rw = tw, rh = th;
        // Only the source region shrinks, on the axis that is too long, and it stays centred. A
        // 400x100 target has ratio 4, above 1024/640, so rh = round(1024/4) = 256 and the crop
        // starts 192 texels down.
        if (ratio > (double) tw / th) rh = Math.max(1, (int) Math.round(tw / ratio));
        else rw = Math.max(1, (int) Math.round(th * ratio));
        // The matching method_44380 call sits in finally, so it runs even if the draw throws.
        clip(g, r);
        try { g.method_25302(class_10799.field_56883, texture, r.x(), r.y(),
                (tw - rw) * 0.5f, (th - rh) * 0.5f, r.width(), r.height(), rw, rh, tw, th); }
        finally { g.method_44380(); }
    }

    public static void backdrop(class_332 g, int sw, int sh) {
        // Covers the whole screen and draws no panel.
        g.method_25294(0, 0, sw, sh, 0x46000000);
        // dim the screen further with a soft vertical gradient
        g.method_25296(0, 0, sw, sh, 0x10080A17, 0x04080A17); g.method_71048(); }

    /** Shared surface for popup windows and tooltips. */
    public static void popupWindow(class_332 g, UiRect p) {
        // accent halo around a chamfered body slightly tinted toward the accent
        glow(g, p, BLUE, 4);
        // The body is near-opaque dark tinted 6% toward the accent whatever the theme, so popups
        // stay readable over TRANSPARENT windows.
        rounded(g, p, blend(0xFF101322, current.accent, 0.06f));
        outline(g, p, BORDER); }

    /** Top-level window with a drop shadow and optional wallpaper art; small rectangles fall back
     *  to the popup surface. */
    public static void window(class_332 g, UiRect p) {
        // Windows under 300x170 take the popup look instead.
        if (p.width() < 300 || p.height() < 170) { popupWindow(g, p); return; }
        // The shadow is 3px lower and 3px wider on each side; it is drawn first so the body covers
        // all but its edges.
        rounded(g, new UiRect(p.x() - 3, p.y() + 3, p.width() + 6, p.height() + 3), 0x50000000);
        glow(g, p, BLUE, 4);
        rounded(g, p, current == ThemeId.TRANSPARENT ? 0x2A080C18 : 0xFF080C16);
        if (UiSettings.get().wallpaperVisible() && current != ThemeId.TRANSPARENT) {
            // Art is inset 2px to stay inside the border, then darkened, and a gradient shades its
            // top 58px at most; with art off or under TRANSPARENT a translucent layer is drawn
            // instead.
            UiRect art = p.inset(2); wallpaper(g, art, current); fill(g, art, 0x52080B18);
            g.method_25296(art.x(), art.y(), art.right(), Math.min(art.bottom(), art.y() + 58),
                    0x30080A17, 0x08080A17); }
        else rounded(g, p, 0x36080C18);
        outline(g, p, BORDER); }

    /** Shared logo-and-title header for dialogs. */
    public static void heading(class_332 g, class_327 f, class_2561 title, UiRect p) {
        UiIcon.LOGO.draw(g, p.x() + 12, p.y() + 10, 21, TEXT);
        // The title starts 42px in, past the 21px logo, and its width reserves 42px on each side.
        text(g, f, title, p.x() + 42, p.y() + 16, Math.max(0, p.width() - 84), TEXT); }

    /** Section title with a leading accent-coloured icon. */
    public static void section(class_332 g, class_327 f, UiIcon icon, class_2561 label, int x, int y, int width) {
        // The icon is drawn 2px above the label baseline y, and the label starts 18px right of x.
        icon.draw(g, x, y - 2, 12, BLUE);
        text(g, f, label, x + 18, y, width - 18, MUTED);
    }
    public static void clip(class_332 g, UiRect r) { g.method_44379(r.x(), r.y(), r.right(), r.bottom()); }
    public static void text(class_332 g, class_327 f, String text, int x, int y, int width, int color) {
        // A non-positive width draws nothing. The string is shortened with UiText.fit, measured by
        // f.method_1727, and drawn inside a clip one pixel taller than f.field_2000.
        if (width <= 0) return; String fitted = UiText.fit(text, width, f::method_1727);
        g.method_44379(x, y, x + width, y + f.field_2000 + 1); try { g.method_51433(f, fitted, x, y, color, false); }
        finally { g.method_44380(); } }
    /**
     * Passes getString(), so only the component's plain text reaches the string overload.
     */
    public static void text(class_332 g, class_327 f, class_2561 text, int x, int y, int width, int color) {
        text(g, f, text.getString(), x, y, width, color); }
    public static void styled(class_332 g, class_327 f, class_2561 text, UiRect box) {
        // Unlike text(), the component itself is passed, clipped to the box, with no fitting.
        if (box.width() <= 0 || box.height() <= 0) return; clip(g, box);
        try { g.method_51439(f, text, box.x(), box.y(), TEXT, false); } finally { g.method_44380(); } }
    public static void chip(class_332 g, class_327 f, String label, int x, int y, int width, int color, boolean active) {
        // Chips are a fixed 13px tall; active chips use color for both border and label, inactive
        // ones a fixed border and DIM text.
        UiRect r = new UiRect(x, y, width, 13); card(g, r, active ? 0xFF192937 : 0xFF151E29, active ? color : 0xFF293747);
        text(g, f, label, x + 3, y + 2, width - 6, active ? color : DIM); }

    public static List<String> wrap(class_327 f, String raw, int width) {
        // Null, blank text or a non-positive width gives an empty list. Splitting with -1 keeps
        // trailing empty lines, and each empty paragraph becomes an empty line.
        List<String> lines = new ArrayList<>(); if (raw == null || raw.isBlank() || width <= 0) return lines;
        for (String paragraph : raw.split("\n", -1)) {
            if (paragraph.isEmpty()) { lines.add(""); continue; } String rest = paragraph;
            while (f.method_1727(rest) > width) { int end = 0, lastSpace = -1;
                while (end < rest.length()) { int next = rest.offsetByCodePoints(end, 1);
                    if (f.method_1727(rest.substring(0, next)) > width) break;
                    // This advances one code point at a time until the next prefix is too wide,
                    // remembering the last whitespace seen.
                    if (Character.isWhitespace(rest.charAt(end))) lastSpace = end; end = next; }
                // A first code point too wide on its own is still taken, so the loop always
                // progresses. Breaking at a space drops it, as with "hello world" split into
                // "hello" and "world". A space at index 0 is never a break point.
                if (end == 0) end = rest.offsetByCodePoints(0, 1); if (lastSpace > 0) end = lastSpace;
                lines.add(rest.substring(0, end)); rest = rest.substring(end).stripLeading(); }
            lines.add(rest);
        } return lines;
    }

    public static void tooltip(class_332 g, class_327 f, String text, int mouseX, int mouseY, int sw, int sh) {
        // Lines are at most 310px or the screen width minus 28, and are cut to as many as fit
        // vertically.
        if (text == null || text.isBlank()) return; int max = Math.min(310, Math.max(1, sw - 28));
        List<String> lines = wrap(f, text, max); int maxLines = Math.max(1, (sh - 24)
                / (f.field_2000 + 3)); if (lines.size() > maxLines) lines = new ArrayList<>(lines.subList(0, maxLines));
        int tw = 0; for (String line : lines) tw = Math.max(tw, f.method_1727(line));
        int w = tw + 18, h = lines.size() * (f.field_2000 + 3) + 14,
                x = Math.max(4, Math.min(mouseX + 12, sw - w - 4)),
                y = mouseY + h + 16 > sh ? mouseY - h - 8 : mouseY + 14;
        // A final clamp keeps the box 4px inside the screen on both axes.
        y = Math.max(4, Math.min(y, sh - h - 4)); g.method_71048(); popupWindow(g, new UiRect(x, y, w, h));
        int cy = y + 7; for (String line : lines) { text(g, f, line, x + 9, cy, w - 18, TEXT);
            cy += f.field_2000 + 3; }
    }
}
