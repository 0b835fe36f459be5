/*
 * Edits a two-colour text gradient and passes the result to onApply. The editable values are the
 * start and end colours, four toggles, five text formats, characters per colour and animation
 * speed. Each call of method_25426 rebuilds every widget from a GradientLayout sized to the
 * window. Widgets in the scrollable body are kept in bodyWidgets, so scrolling, clipping and click
 * filtering treat them apart from fixed widgets. Each colour lives in three linked places: the int
 * in settings, the hex text, and the ColorPicker. editHex, pickColor, selectColor and preset keep
 * these in step, using the syncingHex flag to stop feedback loops.
 */
package de.sytemex.gui;

import de.sytemex.gui.management.AppSidebar;
import de.sytemex.gui.management.GradientLayout;
import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.gui.management.MenuButton;
import de.sytemex.gui.management.MenuSlider;
import de.sytemex.gui.management.UiIcon;
import de.sytemex.gui.management.UiRect;
import de.sytemex.tag.TagData;
import de.sytemex.tag.TagStyle;
import de.sytemex.util.HexColor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public class GradientEditorScreen extends class_437 {
    /**
     * The three preset arrays are parallel and are read by the same index: PRESETS gives the label
     * key suffix, STARTS the start colour and ENDS the end colour.
     */
    private static final String[] PRESETS = {"ocean", "sunset", "fire", "purple", "aurora"};
    private static final int[] STARTS = {0x54DAF4, 0xFF7A59, 0xFFEA00, 0x6D4CFF, 0x36F1CD};
    private static final int[] ENDS = {0x5468F4, 0xFF1ACD, 0xFF2A00, 0xFF3CAC, 0x7B61FF};

    private final class_437 parent;
    private final String previewText;
    private final Consumer<GradientSettings> onApply;
    private final GradientSettings settings;
    private final Function<GradientSettings, TagData> previewFactory;
    /**
     * Holds every widget that moves with scrollOffset. scrollTo shifts each one, and rendering and
     * clicks treat them as clipped to layout.body().
     */
    private final List<class_339> bodyWidgets = new ArrayList<>();
    private final MenuButton[] colorButtons = new MenuButton[2];
    private GradientLayout layout;
    /**
     * The raw text of each hex field, which may not parse. settings.start and settings.end keep
     * the last colour that did parse, so invalid text only disables apply and turns the field
     * border red.
     */
    private String startHex;
    private String endHex;
    private class_342 startField;
    private class_342 endField;
    private ColorPicker colorPicker;
    private MenuButton applyButton;
    /**
     * Tells which colour the single ColorPicker is editing: true for the start colour, false for
     * the end colour.
     */
    private boolean editingStart = true;
    /**
     * Set while code writes to a hex field or the picker. The callbacks those writes trigger then
     * skip their back-propagation, so the two cannot re-enter each other.
     */
    private boolean syncingHex;
    private boolean draggingScroll;
    private int scrollOffset;
    /**
     * Distance from the thumb top to the point where the scrollbar thumb was grabbed. It keeps
     * that point under the cursor while dragging.
     */
    private double scrollGrab;

    public GradientEditorScreen(class_437 parent, String previewText, GradientSettings initial, Consumer<GradientSettings> onApply) {
        this(parent, previewText, initial, onApply, null);
    }

    public GradientEditorScreen(
            class_437 parent,
            String previewText,
            GradientSettings initial,
            Consumer<GradientSettings> onApply,
            Function<GradientSettings, TagData> previewFactory
    ) {
        super(class_2561.method_43471("customtags.gradient.title"));
        this.parent = parent;
        this.previewText = previewText != null && !previewText.isBlank()
                ? previewText
                : class_2561.method_43471("customtags.preview").getString();
        // The screen edits initial.copy(), or a fresh GradientSettings when initial is null. The
        // hex strings are seeded from those settings.
        this.settings = initial == null ? new GradientSettings() : initial.copy();
        this.onApply = onApply;
        this.previewFactory = previewFactory;
        this.startHex = HexColor.format(settings.start);
        this.endHex = HexColor.format(settings.end);
    }

    private class_2561 tr(String key) {
        return class_2561.method_43471(key);
    }

    /**
     * Maps a layout box to its on-screen position at the current scroll offset. Body widgets are
     * always placed through this, and scrollTo keeps their positions consistent with it.
     */
    private UiRect at(UiRect box) {
        return layout.at(box, scrollOffset);
    }

    private MenuButton fixed(UiRect box, class_2561 label, Runnable action) {
        return method_37063(new MenuButton(box, label, action));
    }

    /**
     * Registers the button like fixed does, but first offsets its box by scroll and records it in
     * bodyWidgets, so it scrolls and is clipped.
     */
    private MenuButton body(UiRect box, class_2561 label, Runnable action) {
        MenuButton button = fixed(at(box), label, action);
        bodyWidgets.add(button);
        return button;
    }

    private class_342 hexField(UiRect box, String value, class_2561 label, Consumer<String> callback) {
        UiRect rect = at(box);
        // The text field is inset by 6 px horizontally and 5 px vertically inside its card box.
        // For example, a 100×30 box gives an 88×20 field.
        class_342 field = new class_342(field_22793, rect.x() + 6, rect.y() + 5, rect.width() - 12, rect.height() - 10, label);
        field.method_1858(false);
        field.method_1880(7);
        field.method_1868(ManagementTheme.TEXT);
        field.method_1852(value);
        // The callback is registered after the initial value is set, so building the field does
        // not run editHex.
        field.method_1863(callback);
        method_37063(field);
        bodyWidgets.add(field);
        return field;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // The layout is rebuilt from the current window size, and the old scrollOffset is clamped
        // into the new range. Otherwise a shrunken body could be left scrolled past its end.
        layout = GradientLayout.create(field_22789, field_22790);
        scrollOffset = layout.clamp(scrollOffset);
        draggingScroll = false;
        bodyWidgets.clear();
        // Cleared with bodyWidgets so no picker from a previous build is reused. A new one is
        // created below, only when the layout is supported.
        colorPicker = null;

        UiRect panel = layout.panel();
        fixed(new UiRect(panel.right() - 32, panel.y() + 8, 22, 22),
                class_2561.method_43470("×"), this::method_25419).hint(tr("customtags.help.gradient_cancel"));
        // When the window is too small, only the close button exists. Every handler below checks
        // layout.supported() before touching colorPicker or the fields.
        if (!layout.supported()) {
            return;
        }

        if (parent instanceof TagScreen editor) {
            AppSidebar.install(layout.sidebar(), editor, editor.selectedPage(), w -> method_37063(w), () -> {
            });
        }
        colorButtons[0] = body(layout.colorSelect(0), tr("customtags.gradient.start_color"), () -> selectColor(true)).hoverOnly();
        colorButtons[1] = body(layout.colorSelect(1), tr("customtags.gradient.end_color"), () -> selectColor(false)).hoverOnly();
        startField = hexField(layout.hex(0), startHex, tr("customtags.gradient.start_hex"), value -> editHex(true, value));
        endField = hexField(layout.hex(1), endHex, tr("customtags.gradient.end_hex"), value -> editHex(false, value));

        UiRect pickerBox = at(layout.picker());
        colorPicker = new ColorPicker(
                pickerBox.x(),
                pickerBox.y(),
                96,
                10,
                editingStart ? settings.start : settings.end,
                this::pickColor
        );
        // Must run after colorButtons and colorPicker exist, because it marks the selected colour
        // button and loads the active colour into the picker.
        selectColor(editingStart);

        String[] toggles = {"reverse", "duplicate", "invert", "trim"};
        for (int i = 0; i < toggles.length; i++) {
            int index = i;
            MenuButton button = body(layout.toggle(i), tr("customtags.gradient.option." + toggles[i]), () -> toggleOption(index));
            // Each button's starting state comes from option(i). Index i must match the order of
            // cases in option and toggleOption.
            button.selected(option(i)).asToggle().stateOnly().hoverOnly();
            button.hint(tr("customtags.help." + toggles[i]));
        }
        String[] formats = {"bold", "italic", "underline", "strike", "obfuscate"};
        for (int i = 0; i < formats.length; i++) {
            int index = i;
            MenuButton button = body(layout.format(i), tr("customtags.gradient." + formats[i]), () -> toggleFormat(index));
            button.selected(format(i)).asToggle().stateOnly().hoverOnly();
            button.hint(tr("customtags.help." + formats[i]));
        }

        // The slider covers 1 to 32 in steps of 1, and the callback truncates the double to an
        // int. For example, 7.0 becomes charsPerColor 7.
        MenuSlider chars = method_37063(new MenuSlider(
                at(layout.charsSlider()), settings.charsPerColor, 1.0, 32.0, 1.0,
                value -> settings.charsPerColor = (int) value
        ).format(value -> class_2561.method_43469("customtags.gradient.chars_count", (int) value))
                .hint(tr("customtags.help.chars")));
        bodyWidgets.add(chars);
        // Runs 0.1 to 5.0 in steps of 0.1. Locale.ROOT keeps a dot as the decimal separator in the
        // label whatever the user's locale, so 2.5 shows as "2.5".
        MenuSlider speed = method_37063(new MenuSlider(
                at(layout.speedSlider()), settings.speed, 0.1, 5.0, 0.1,
                value -> settings.speed = (float) value
        ).format(value -> class_2561.method_43469(
                "customtags.gradient.animation_speed", String.format(Locale.ROOT, "%.1f", value)))
                .hint(tr("customtags.help.speed")));
        bodyWidgets.add(speed);

        for (int i = 0; i < PRESETS.length; i++) {
            int index = i;
            class_2561 label = tr("customtags.gradient.preset." + PRESETS[i]);
            body(layout.preset(i), label, () -> preset(index))
                    .hint(tr("customtags.help.preset"))
                    .liveLabel(() -> {
                        // The label renders in the preset's own gradient at the current animation
                        // speed, so presets preview themselves.
                        TagData demo = new TagData(label.getString(), STARTS[index], false, "gradient", settings.speed);
                        demo.gradientStart = STARTS[index];
                        demo.gradientEnd = ENDS[index];
                        return TagStyle.styled(label.getString(), demo);
                    });
        }

        fixed(layout.action(0), tr("customtags.gradient.back"), this::method_25419);
        applyButton = fixed(
                layout.action(1),
                tr(layout.footer().width() < 350 ? "customtags.gradient.apply_compact" : "customtags.gradient.apply_save"),
                this::applyAndClose
        ).primary();
        // Runs last because applyButton is null until the line above. Earlier editHex calls
        // therefore leave the button state alone.
        updateValidity();
    }

    /**
     * The text is always stored, even during syncing, so startHex and endHex match the fields.
     * When syncing, parsing is skipped because the colour came from code that already updated
     * settings. A parsed colour only updates the picker if that colour is the one being edited.
     */
    private void editHex(boolean start, String value) {
        if (start) {
            startHex = value;
        } else {
            endHex = value;
        }
        if (syncingHex) {
            return;
        }
        Integer parsed = HexColor.parse(value);
        if (parsed != null) {
            if (start) {
                settings.start = parsed;
            } else {
                settings.end = parsed;
            }
            if (start == editingStart && colorPicker != null) {
                syncingHex = true;
                colorPicker.setColor(parsed);
                syncingHex = false;
            }
        }
        updateValidity();
    }

    /**
     * Picker callback. It updates the colour being edited and rewrites its hex field, with
     * syncingHex set, so the resulting editHex call only stores text. The early return ignores
     * picker callbacks fired by setColor during syncing.
     */
    private void pickColor(int color) {
        if (syncingHex) {
            return;
        }
        syncingHex = true;
        if (editingStart) {
            settings.start = color;
            startHex = HexColor.format(color);
            startField.method_1852(startHex);
        } else {
            settings.end = color;
            endHex = HexColor.format(color);
            endField.method_1852(endHex);
        }
        syncingHex = false;
        updateValidity();
    }

    /**
     * Switches the picker between start and end. mouseReleased ends any drag in progress, so a
     * drag cannot carry over into the other colour. setColor is wrapped in syncingHex so loading
     * the colour does not write it back.
     */
    private void selectColor(boolean start) {
        editingStart = start;
        if (colorPicker != null) {
            colorPicker.mouseReleased();
            syncingHex = true;
            colorPicker.setColor(start ? settings.start : settings.end);
            syncingHex = false;
        }
        colorButtons[0].selected(start);
        colorButtons[1].selected(!start);
    }

    private void updateValidity() {
        if (applyButton != null) {
            // Apply is enabled only while both hex strings parse. applyAndClose repeats the check
            // before using them.
            applyButton.field_22763 = HexColor.parse(startHex) != null && HexColor.parse(endHex) != null;
        }
    }

    private boolean option(int i) {
        return switch (i) {
            case 0 -> settings.reverse;
            case 1 -> settings.duplicate;
            case 2 -> settings.invert;
            default -> settings.trimSpaces;
        };
    }

    private void toggleOption(int i) {
        switch (i) {
            case 0 -> settings.reverse = !settings.reverse;
            case 1 -> settings.duplicate = !settings.duplicate;
            case 2 -> settings.invert = !settings.invert;
            case 3 -> settings.trimSpaces = !settings.trimSpaces;
            default -> {
            }
        }
        // Toggle buttons are not stored by index. The button is found by comparing its position
        // with where layout.toggle(i) sits at the current scroll, and its selected state is
        // refreshed.
        for (class_339 widget : bodyWidgets) {
            if (widget instanceof MenuButton button && sameBox(button, at(layout.toggle(i)))) {
                button.selected(option(i)).asToggle();
            }
        }
    }

    private boolean format(int i) {
        return switch (i) {
            case 0 -> settings.bold;
            case 1 -> settings.italic;
            case 2 -> settings.underlined;
            case 3 -> settings.strikethrough;
            default -> settings.obfuscated;
        };
    }

    private void toggleFormat(int i) {
        switch (i) {
            case 0 -> settings.bold = !settings.bold;
            case 1 -> settings.italic = !settings.italic;
            case 2 -> settings.underlined = !settings.underlined;
            case 3 -> settings.strikethrough = !settings.strikethrough;
            case 4 -> settings.obfuscated = !settings.obfuscated;
            default -> {
            }
        }
        for (class_339 widget : bodyWidgets) {
            if (widget instanceof MenuButton button && sameBox(button, at(layout.format(i)))) {
                button.selected(format(i)).asToggle();
            }
        }
    }

    /**
     * Compares only x and y. This is enough because no two toggle or format boxes share a top-left
     * corner at the same scroll offset.
     */
    private boolean sameBox(class_339 widget, UiRect r) {
        return widget.method_46426() == r.x() && widget.method_46427() == r.y();
    }

    private void preset(int index) {
        settings.start = STARTS[index];
        settings.end = ENDS[index];
        startHex = HexColor.format(settings.start);
        endHex = HexColor.format(settings.end);
        // Both fields are rewritten with syncingHex set, so the editHex callbacks just store the
        // text. The picker then shows whichever colour is being edited.
        syncingHex = true;
        startField.method_1852(startHex);
        endField.method_1852(endHex);
        colorPicker.setColor(editingStart ? settings.start : settings.end);
        syncingHex = false;
        updateValidity();
    }

    /**
     * A previewFactory, when given, builds the preview from a copy of the settings. Otherwise the
     * preview text gets the start colour, the current speed and settings.applyTo.
     */
    private TagData preview() {
        if (previewFactory != null) {
            return previewFactory.apply(settings.copy());
        }
        TagData data = new TagData(previewText, settings.start, false, "gradient", settings.speed);
        settings.applyTo(data);
        return data;
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        ManagementTheme.backdrop(g, field_22789, field_22790);
        // layout is null until method_25426 has run, so only the backdrop is drawn.
        if (layout == null) {
            return;
        }
        ManagementTheme.window(g, layout.panel());
        AppSidebar.draw(g, field_22793, layout.sidebar());
        ManagementTheme.heading(g, field_22793, field_22785, layout.panel());
        if (!layout.supported()) {
            ManagementTheme.text(
                    g, field_22793, tr("customtags.manage.small_window"),
                    layout.panel().x() + 12, layout.panel().y() + 45,
                    layout.panel().width() - 24, ManagementTheme.MUTED
            );
            super.method_25394(g, mx, my, delta);
            return;
        }

        ManagementTheme.clip(g, layout.body());
        // The finally makes sure g.method_44380, the call paired with ManagementTheme.clip, runs
        // even if drawing throws.
        try {
            UiRect colorsCard = at(layout.colors());
            UiRect effectsCard = at(layout.effects());
            UiRect presetsCard = at(layout.presets());
            ManagementTheme.card(g, colorsCard);
            ManagementTheme.card(g, effectsCard);
            ManagementTheme.card(g, presetsCard);
            ManagementTheme.section(
                    g, field_22793, UiIcon.PALETTE,
                    tr("customtags.gradient.colors_heading"), colorsCard.x() + 10, colorsCard.y() + 12, colorsCard.width() - 20
            );
            ManagementTheme.section(
                    g, field_22793, UiIcon.SLIDERS,
                    tr("customtags.gradient.effects_heading"), effectsCard.x() + 10, effectsCard.y() + 12, effectsCard.width() - 20
            );
            ManagementTheme.text(
                    g, field_22793, tr("customtags.gradient.format_heading"),
                    effectsCard.x() + 10, effectsCard.y() + 93, effectsCard.width() - 20, ManagementTheme.MUTED
            );
            ManagementTheme.section(
                    g, field_22793, UiIcon.SPARKLES,
                    tr("customtags.gradient.presets_heading"), presetsCard.x() + 10, presetsCard.y() + 6, presetsCard.width() - 20
            );

            for (int i = 0; i < 2; i++) {
                UiRect hexBox = at(layout.hex(i));
                class_342 field = i == 0 ? startField : endField;
                boolean valid = HexColor.parse(i == 0 ? startHex : endHex) != null;
                ManagementTheme.card(
                        g, hexBox, ManagementTheme.CARD,
                        !valid ? ManagementTheme.RED : field.method_25370() ? ManagementTheme.BLUE : ManagementTheme.BORDER
                );
                ManagementTheme.card(
                        g, at(layout.swatch(i)), 0xFF000000 | (i == 0 ? settings.start : settings.end),
                        ManagementTheme.BORDER
                );
            }
            colorPicker.render(g);
            ManagementTheme.text(
                    g, field_22793,
                    tr(editingStart ? "customtags.gradient.editing_start" : "customtags.gradient.editing_end"),
                    colorsCard.x() + 10, colorsCard.y() + 211, colorsCard.width() - 20, ManagementTheme.BLUE
            );
        } finally {
            g.method_44380();
        }

        // Each widget is drawn one by one so body widgets can be clipped to the body. When the
        // cursor is outside the body, body widgets get the coordinates -10000 instead, so a widget
        // scrolled under the header or footer cannot show hover.
        for (class_364 child : method_25396()) {
            if (child instanceof class_339 widget) {
                boolean inBody = bodyWidgets.contains(widget);
                if (inBody) {
                    ManagementTheme.clip(g, layout.body());
                }
                try {
                    widget.method_25394(
                            g,
                            inBody && !layout.body().contains(mx, my) ? -10000 : mx,
                            inBody && !layout.body().contains(mx, my) ? -10000 : my,
                            delta
                    );
                } finally {
                    if (inBody) {
                        g.method_44380();
                    }
                }
            }
        }
        renderPreview(g);
        // The scrollbar is drawn only when there is something to scroll, after the widgets so it
        // stays on top.
        if (layout.maxScroll() > 0) {
            ScrollbarLayout track = layout.track(scrollOffset);
            g.method_25294(track.x(), track.y(), track.x() + track.width(), track.y() + track.height(), ManagementTheme.BORDER);
            g.method_25294(track.x(), track.thumbY(), track.x() + track.width(), track.thumbY() + track.thumbHeight(), ManagementTheme.BLUE);
        }
    }

    private void renderPreview(class_332 g) {
        UiRect r = layout.preview();
        ManagementTheme.card(g, r, 0xFF102434, 0xFF2C5571);
        ManagementTheme.clip(g, r.inset(2));
        try {
            ManagementTheme.section(g, field_22793, UiIcon.EYE, tr("customtags.gradient.live_preview"),
                    r.x() + 10, r.y() + 7, r.width() - 20);
            ManagementTheme.styled(g, field_22793, TagStyle.bracketed(preview()),
                    new UiRect(r.x() + 10, r.y() + 24, r.width() - 20, 15));
            // The strip is filled in 2 px columns. t runs from 0 to 1 over width-1, and Math.max
            // guards a width of 1 against dividing by zero. For width 200 the last column is at px
            // 198, so t = 198/199 ≈ 0.995. Reverse swaps the endpoints, and invert flips all 24
            // colour bits of each step.
            int width = r.width() - 20;
            for (int px = 0; px < width; px += 2) {
                float t = px / (float) Math.max(1, width - 1);
                int a = settings.reverse ? settings.end : settings.start;
                int b = settings.reverse ? settings.start : settings.end;
                int rgb = lerp(a, b, t);
                if (settings.invert) {
                    rgb ^= 0xFFFFFF;
                }
                g.method_25294(
                        r.x() + 10 + px, r.bottom() - 10,
                        r.x() + 10 + Math.min(width, px + 2), r.bottom() - 6,
                        0xFF000000 | rgb
                );
            }
        } finally {
            g.method_44380();
        }
    }

    /**
     * Blends each 8-bit channel separately and rounds the result. For example, lerp(0xFF0000,
     * 0x0000FF, 0.5f) gives red round(127.5) = 128 and blue 128, which is 0x800080. Alpha is
     * dropped, so callers OR in 0xFF000000.
     */
    private static int lerp(int a, int b, float t) {
        int r = Math.round(((a >> 16) & 0xFF) * (1F - t) + ((b >> 16) & 0xFF) * t);
        int g = Math.round(((a >> 8) & 0xFF) * (1F - t) + ((b >> 8) & 0xFF) * t);
        int blue = Math.round((a & 0xFF) * (1F - t) + (b & 0xFF) * t);
        return (r << 16) | (g << 8) | blue;
    }

    /**
     * delta is old minus new offset, so scrolling down moves widgets up. For example, going from 0
     * to 24 gives delta -24, and every body widget's y drops by 24. The picker is moved by the
     * same amount because it is not in bodyWidgets.
     */
    private void scrollTo(int value) {
        int next = layout.clamp(value);
        int delta = scrollOffset - next;
        if (delta == 0) {
            return;
        }
        scrollOffset = next;
        for (class_339 w : bodyWidgets) {
            w.method_46419(w.method_46427() + delta);
        }
        colorPicker.moveY(delta);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubled) {
        if (layout == null || !layout.supported()) {
            return super.method_25402(event, doubled);
        }
        if (event.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // On a left click, each hex field the click misses gets method_25365(false). This
            // happens before any other handling of the click.
            for (class_342 field : new class_342[] {startField, endField}) {
                if (!new UiRect(field.method_46426(), field.method_46427(), field.method_25368(), field.method_25364())
                        .contains(event.comp_4798(), event.comp_4799())) {
                    field.method_25365(false);
                }
            }
            if (layout.body().contains(event.comp_4798(), event.comp_4799())) {
                ScrollbarLayout track = layout.track(scrollOffset);
                // Clicking the thumb starts a drag. Clicking elsewhere on the track jumps the
                // scroll so the thumb centres on the cursor, because half the thumb height is
                // subtracted from the click y.
                if (layout.maxScroll() > 0 && track.contains(event.comp_4798(), event.comp_4799())) {
                    if (track.thumbContains(event.comp_4799())) {
                        draggingScroll = true;
                        scrollGrab = event.comp_4799() - track.thumbY();
                    } else {
                        scrollTo(track.offsetForThumbTop(event.comp_4799() - track.thumbHeight() / 2D));
                    }
                    return true;
                }
                if (colorPicker.mouseClicked(event.comp_4798(), event.comp_4799())) {
                    return true;
                }
            }
        }
        // Clicks outside the body must not reach body widgets that are scrolled out of view.
        // field_22764 is cleared on those widgets for the super call only, and the finally
        // restores it even if dispatch throws.
        List<class_339> hidden = new ArrayList<>();
        if (!layout.body().contains(event.comp_4798(), event.comp_4799())) {
            for (class_339 w : bodyWidgets) {
                if (w.field_22764) {
                    hidden.add(w);
                    w.field_22764 = false;
                }
            }
        }
        try {
            return super.method_25402(event, doubled);
        } finally {
            hidden.forEach(w -> w.field_22764 = true);
        }
    }

    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        if (layout == null || !layout.supported()) {
            return super.method_25403(event, dx, dy);
        }
        // While the thumb is held, the new offset keeps the original grab point under the cursor.
        // This takes priority over dragging the picker.
        if (draggingScroll) {
            scrollTo(layout.track(scrollOffset).offsetForThumbTop(event.comp_4799() - scrollGrab));
            return true;
        }
        if (colorPicker.mouseDragged(event.comp_4798(), event.comp_4799())) {
            return true;
        }
        return super.method_25403(event, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // Ends both kinds of drag on any release. The null check covers the case where the layout
        // was unsupported and no picker was built.
        draggingScroll = false;
        if (colorPicker != null) {
            colorPicker.mouseReleased();
        }
        return super.method_25406(event);
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        if (layout != null && layout.supported() && layout.body().contains(mx, my)) {
            // Each wheel notch moves a fixed 24 px whatever its size, using only the sign.
            // Non-finite values are ignored, but the event is still consumed inside the body.
            if (Double.isFinite(vertical)) {
                scrollTo(scrollOffset - (int) Math.signum(vertical) * 24);
            }
            return true;
        }
        return super.method_25401(mx, my, horizontal, vertical);
    }

    /**
     * Parses the text again instead of trusting settings, so apply always uses what the fields
     * show. The callback receives a copy, and then the parent is restored.
     */
    private void applyAndClose() {
        Integer start = HexColor.parse(startHex);
        Integer end = HexColor.parse(endHex);
        if (start == null || end == null) {
            return;
        }
        settings.start = start;
        settings.end = end;
        onApply.accept(settings.copy());
        method_25419();
    }

    @Override
    public void method_25419() {
        // Hands control back to the parent screen through field_22787. This is a no-op if
        // field_22787 is null.
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
