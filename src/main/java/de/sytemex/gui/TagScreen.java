/*
 * Edits one player's tag for one of three areas (nametag, tab list, chat): its text, color,
 * position, font, animation mode and speed, plus a frame with its own style, color, mode and
 * speed. method_25426 rebuilds every widget from the state that lives between builds: target,
 * page, draft, the two hex strings and scroll. Form widgets sit at logical y offsets mapped
 * through fy, and setScroll later shifts them in place without a rebuild. Rendering draws the
 * clipped form, each child widget, the side preview, the footer save status and the action popup
 * and emoji picker on top. Both overlays get the first claim on clicks, wheel and keys. Saving
 * stores a cleaned copy of the draft through TagManager, and while templateReturn is set, saving
 * and closing lead back to the template screen.
 */
package de.sytemex.gui;

import com.mojang.authlib.GameProfile;

import de.sytemex.CustomTagsClient;
import de.sytemex.gui.management.ActionPopup;
import de.sytemex.gui.management.AppSidebar;
import de.sytemex.gui.management.ButtonHelp;
import de.sytemex.gui.management.EditorColorLayout;
import de.sytemex.gui.management.EditorLayout;
import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.gui.management.MenuButton;
import de.sytemex.gui.management.MenuSlider;
import de.sytemex.gui.management.ModalUi;
import de.sytemex.gui.management.PlayerHeadIcons;
import de.sytemex.gui.management.PositionChoiceButton;
import de.sytemex.gui.management.TagFrameLayout;
import de.sytemex.gui.management.UiIcon;
import de.sytemex.gui.management.UiRect;
import de.sytemex.gui.theme.UiSettings;
import de.sytemex.storage.DataTransfers;
import de.sytemex.storage.DebouncedConfigWriter;
import de.sytemex.tag.EmojiGlyphs;
import de.sytemex.tag.FontStyle;
import de.sytemex.tag.TagData;
import de.sytemex.tag.TagFrameStyle;
import de.sytemex.tag.TagManager;
import de.sytemex.tag.TagStyle;
import de.sytemex.tag.TagTemplate;
import de.sytemex.tag.TagTemplateApplier;
import de.sytemex.update.ReleaseNotes;
import de.sytemex.util.HexColor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_640;
import net.minecraft.class_7919;

import org.lwjgl.glfw.GLFW;

public class TagScreen extends class_437 {
    /**
     * Ordinals 0 to 2 are the nav button indices, and navigate and selectedPage rely on that
     * match.
     */
    private enum Target { NAMETAG, TAB, CHAT }

    private Target target = Target.NAMETAG;
    /**
     * The working copy the form edits. It is replaced wholesale when a template or a stored tag is
     * loaded.
     */
    private TagData draft = new TagData();
    private String playerName = "";
    /**
     * Hex text exactly as typed, which may be invalid. draft.color only changes when this parses,
     * so render and updateActions check the string, not the color.
     */
    private String colorHex = "FFFF00";
    private String frameColorHex = "FFFFFF";
    private String notice = "";
    /**
     * Guards against a feedback loop: a picker change writes the hex field, and a hex edit writes
     * the picker, so each side skips its echo while this is true.
     */
    private boolean syncing;
    private boolean animatePreview = true;
    private boolean showHeads = true;
    /**
     * navigate only stores indices other than 3, 4 and 5, so 0 shows the editor form and 6 shows
     * the about view.
     */
    private int page = 0;
    /**
     * Pixels the form content is scrolled down, kept within 0 to maxScroll(). It survives rebuilds
     * and is clamped again in method_25426.
     */
    private int scroll = 0;

    /**
     * Set to null at the start of every build, so callbacks check for null before touching them.
     */
    private class_342 playerField, tagField, hexField, frameHexField;
    private ColorPicker picker, framePicker;
    private EditorLayout layout;
    private MenuButton saveButton, templateButton, frameStyleButton, fontButton;
    /**
     * Widgets inside the scrolling form. setScroll moves them, render clips them to the form, and
     * clicks outside the form hide them for that click.
     */
    private final List<class_339> formWidgets = new ArrayList<>();
    /**
     * Every text box, used for the outline drawn around each box and for dropping focus on a click
     * elsewhere.
     */
    private final List<class_342> fields = new ArrayList<>();
    private final ActionPopup popup = new ActionPopup();
    private final PlayerHeadIcons heads = new PlayerHeadIcons();
    /**
     * Non-null while designing a template. It relabels the save button, redirects its action to
     * saveAsTemplate, lifts the player-name rule in updateActions, and makes close return to this
     * screen.
     */
    private class_437 templateReturn;
    private final InlineEmojiPicker emojiPicker = new InlineEmojiPicker();
    private boolean draggingScroll;
    private boolean emojiFieldDragging;
    /**
     * Distance from the top of the scrollbar thumb to the point held by the cursor. A click on the
     * track sets it to half the thumb height, so the thumb centers under the pointer.
     */
    private double scrollGrab;

    /**
     * May be null when built with the no-argument constructor. Closing outside template mode
     * passes it to method_1507 as it stands.
     */
    private final class_437 returnScreen;

    public TagScreen() { this(null); }
    public TagScreen(class_437 returnScreen) {
        super(class_2561.method_43470("Custom Tags"));
        this.returnScreen = returnScreen;
    }

    /**
     * Goes through navigate, so indices 3 to 5 open other screens instead of changing this one.
     */
    public void showPage(int index) { navigate(index); }

    /**
     * Maps the state back to a nav index: on the form page the target ordinal 0 to 2, otherwise
     * the page number.
     */
    public int selectedPage() { return page == 0 ? target.ordinal() : page; }

    private class_2561 tr(String key) { return class_2561.method_43471(key); }
    private String trs(String key) { return tr(key).getString(); }
    /**
     * Adds the button as a child without putting it in formWidgets, so it stays put when the form
     * scrolls.
     */
    private MenuButton fixed(UiRect box, class_2561 label, Runnable action) {
        return method_37063(new MenuButton(box, label, action));
    }
    private MenuButton inForm(UiRect box, class_2561 label, Runnable action) {
        MenuButton b = fixed(box, label, action);
        formWidgets.add(b);
        return b;
    }
    /**
     * Turns a logical form offset into a screen y. With form y 40, logical 72 and scroll 30 the
     * result is 82.
     */
    private int fy(int logical) { return layout.form().y() + logical - scroll; }

    private boolean showPosition() { return target == Target.NAMETAG; }
    /**
     * Pushes later rows down by the extra height the color row needs, which depends on whether the
     * position buttons are shown (nametag only).
     */
    private int afterColor(int logical) { return logical + layout.colorExtraHeight(showPosition()); }
    /**
     * Rows narrower than 260 pixels get the taller frame panel (300 instead of 260), and the frame
     * rows move down by 34.
     */
    private boolean narrowFrameLayout() { return layout.form().width() - 28 < 260; }
    /**
     * These offsets chain. With no extra color height and the wide frame layout, the design panel
     * starts at 202, the frame panel at 202 + 180 + 10 = 392, the template button at 392 + 260 + 8
     * = 660, and content height is 694.
     */
    private int designStart() { return afterColor(202); }
    private int tagPanelHeight() { return 180; }
    private int framePanelTopLogical() { return designStart() + tagPanelHeight() + 10; }
    private int framePanelHeight() { return narrowFrameLayout() ? 300 : 260; }
    private int templateLogicalY() { return framePanelTopLogical() + framePanelHeight() + 8; }
    private int contentHeight() {
        int h = templateLogicalY() + 34;
        // Without a side preview, the mini preview drawn below the template button needs 70 more
        // pixels.
        if (layout != null && layout.preview().width() == 0) h += 70;
        return h;
    }
    /**
     * For example, content 694 in a form 300 high allows 394 pixels of scroll. Content shorter
     * than the form gives 0.
     */
    private int maxScroll() { return Math.max(0, contentHeight() - layout.form().height()); }
    /**
     * Rows start 10 pixels into the form and end 18 short of its right edge, which leaves room for
     * the scrollbar track at right - 7.
     */
    private UiRect row(int logical, int h) {
        return new UiRect(layout.form().x() + 10, fy(logical), layout.form().width() - 28, h);
    }
    private class_342 field(UiRect r, class_2561 hint, String value, int limit,
                            Consumer<String> onEdit) {
        return field(r, hint, value, limit, onEdit, false);
    }
    /**
     * Insets the edit box 5 and 4 pixels inside r, because render draws the box's card 5 and 4
     * pixels outside the widget, so the card fills r exactly. The emoji flag picks EmojiEditBox
     * for the tag field. Each box joins children, fields and formWidgets.
     */
    private class_342 field(UiRect r, class_2561 hint, String value, int limit,
                            Consumer<String> onEdit, boolean emoji) {
        class_342 box = emoji
                ? new EmojiEditBox(field_22793, r.x() + 5, r.y() + 4, r.width() - 10, r.height() - 8, hint)
                : new class_342(field_22793, r.x() + 5, r.y() + 4, r.width() - 10, r.height() - 8, hint);
        box.method_1858(false);
        box.method_1880(limit);
        box.method_47404(hint);
        box.method_1868(ManagementTheme.TEXT);
        // The initial value is set before the responder is attached, so filling the box during a
        // build does not run onEdit.
        box.method_1852(value);
        box.method_1863(onEdit);
        class_2561 help = ButtonHelp.describe(hint);
        // A tooltip is attached only when ButtonHelp has a description for this hint, and it
        // appears after 650 ms.
        if (help != null) {
            box.method_47400(class_7919.method_47407(help));
            box.method_47402(Duration.ofMillis(650L));
        }
        method_37063(box);
        fields.add(box);
        formWidgets.add(box);
        return box;
    }

    /**
     * Rebuilds every widget from the current state. Old form widget references are nulled first
     * so callbacks and render never touch a previous layout, and the overlays close because they
     * were placed against the old geometry.
     */
    @Override
    protected void method_25426() {
        // UI settings are read on each build, so a change made on the settings screen applies on
        // return.
        animatePreview = UiSettings.get().animatePreview();
        showHeads = UiSettings.get().showHeads();
        layout = EditorLayout.create(field_22789, field_22790);
        popup.close();
        emojiPicker.close();
        draggingScroll = false;
        emojiFieldDragging = false;
        formWidgets.clear();
        fields.clear();
        picker = null;
        framePicker = null;
        playerField = null;
        tagField = null;
        hexField = null;
        frameHexField = null;
        frameStyleButton = null;
        fontButton = null;

        UiRect p = layout.panel();
        // The close button is added before the size check, so a window too small for the editor
        // can still be closed.
        fixed(new UiRect(p.right() - 32, p.y() + 8, 22, 22), class_2561.method_43470("×"), this::method_25419);
        if (!layout.supported()) return;

        // navKeys, navIcons and help must stay index-aligned with navigate: 0 to 2 are targets, 3 is
        // clan, 4 is manage, 5 is settings and 6 is about.
        String[] navKeys = {"customtags.editor.nametag", "customtags.editor.tab",
                "customtags.editor.chat", "customtags.clan.nav",
                "customtags.manage", "customtags.editor.settings",
                "customtags.editor.about"};
        UiIcon[] navIcons = {UiIcon.NAMETAG, UiIcon.LIST, UiIcon.CHAT, UiIcon.FLAG,
                UiIcon.GRID, UiIcon.SETTINGS, UiIcon.INFO};
        for (int i = 0; i < navKeys.length; i++) {
            int idx = i;
            MenuButton b = fixed(layout.nav(i), tr(navKeys[i]), () -> navigate(idx)).alignLeft().icon(navIcons[i]);
            if (layout.compact()) b.iconOnly(navIcons[i]);
            // Target buttons are selected only on the form page and only for the current target.
            // The other buttons are selected when page equals their index.
            b.selected(i < 3 ? page == 0 && target.ordinal() == i : page == i);
            String[] help = {"nav_nametag", "nav_tab", "nav_chat", "nav_clan",
                    "nav_manage", "nav_settings", "nav_about"};
            b.hint(tr("customtags.help." + help[i]));
        }
        // The about view adds only its own buttons and skips the form, so scroll is not clamped
        // there.
        if (page == 6) { initInfo(); return; }
        // Clamped before initForm places widgets through fy, since a resize or a target change
        // (which alters the color row height) can shrink maxScroll below the kept scroll.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        initForm();
        templateButton = fixed(layout.action(0), tr("customtags.templates.save_as"), this::saveAsTemplate);
        // The label is chosen from templateReturn at build time.
        saveButton = fixed(layout.action(1), tr(templateReturn != null
                ? "customtags.templates.save" : saveKey()), () -> {
            if (templateReturn != null) saveAsTemplate();
            else saveTarget();
        }).primary();
        // Runs after both buttons exist; on the first build, earlier calls are skipped by their null
        // checks.
        updateActions();
    }

    private void initForm() {
        // When heads are shown the player field starts 36 pixels in, leaving room for the 24 pixel
        // head drawn at x + 1. It also ends 28 short for the 24 pixel choose button.
        UiRect playerRow = row(24, 24);
        int headInset = showHeads ? 36 : 0;
        playerField = field(new UiRect(playerRow.x() + headInset, playerRow.y(), playerRow.width() - headInset - 28, 24),
                tr("customtags.field.player"), playerName, 32, v -> {
                    playerName = v;
                    // Typing a name drops any previously bound UUID.
                    draft.uuid = "";
                    updateActions();
                });
        inForm(new UiRect(playerRow.right() - 24, playerRow.y(), 24, 24), class_2561.method_43470("..."),
                this::openPlayers)
                .hint(tr("customtags.help.choose_player"));

        UiRect tagRow = row(72, 24);
        // 56 pixels are left for the two 24 pixel buttons with 4 pixel gaps.
        tagField = field(new UiRect(tagRow.x(), tagRow.y(), tagRow.width() - 56, 24),
                tr("customtags.field.tag"), draft.text, 32, this::setTagText, true);
        inForm(new UiRect(tagRow.right() - 52, tagRow.y(), 24, 24), class_2561.method_43470("..."),
                () -> openTagPopup(row(72, 24).right() - 28, fy(72)))
                .hint(tr("customtags.help.tag_actions"));
        inForm(new UiRect(tagRow.right() - 24, tagRow.y(), 24, 24), EmojiGlyphs.component("😀"), this::openEmoji)
                .hint(tr("customtags.help.emoji"));

        EditorColorLayout colors = EditorColorLayout.in(row(120, 24), showPosition());
        // Invalid hex text only updates colorHex. draft.color and the picker keep the last valid
        // color until the text parses again.
        hexField = field(colors.hex(), tr("customtags.field.hex"), colorHex, 7, v -> {
            colorHex = v;
            Integer rgb = parseColor(v);
            if (rgb != null) {
                draft.color = rgb;
                if (!syncing && picker != null) { syncing = true; picker.setColor(rgb); syncing = false; }
            }
            updateActions();
        });
        // The color picker is not a child widget. It is moved by setScroll, drawn by render and
        // fed clicks, drags and releases by the mouse handlers.
        picker = new ColorPicker(colors.picker().x(), colors.picker().y(), 76, 10, draft.color,
                rgb -> {
                    // Returns when this change is the echo of a hex edit. Otherwise it writes the
                    // hex field under the guard, so the field's responder does not push the color
                    // back into the picker.
                    if (syncing) return;
                    draft.color = rgb;
                    colorHex = HexColor.format(rgb);
                    syncing = true;
                    if (hexField != null) hexField.method_1852(colorHex);
                    syncing = false;
                    updateActions();
                });
        if (showPosition()) {
            // Choosing either side on the beside button also clears draft.above, while the above
            // button's side choice leaves draft.above unchanged.
            PositionChoiceButton beside = method_37063(new PositionChoiceButton(colors.beside(),
                    PositionChoiceButton.Kind.BESIDE, tr("customtags.position.beside_title"),
                    tr("customtags.position.beside_help"), tr("customtags.position.left"),
                    tr("customtags.position.right"), () -> draft.above = false,
                    () -> !draft.above, draft::besideLeft,
                    left -> { draft.above = false; draft.besideSide = left ? "left" : "right"; }));
            PositionChoiceButton above = method_37063(new PositionChoiceButton(colors.above(),
                    PositionChoiceButton.Kind.ABOVE, tr("customtags.position.above_title"),
                    tr("customtags.position.above_help"), tr("customtags.position.left"),
                    tr("customtags.position.right"), () -> draft.above = true,
                    () -> draft.above, draft::besideLeft, left -> draft.besideSide = left ? "left" : "right"));
            formWidgets.add(beside);
            formWidgets.add(above);
        }

        int tagStart = designStart();
        UiRect tagTools = row(tagStart + 44, 22);
        // Two buttons split the row with a 6 pixel gap. A 300 pixel row gives 147 pixels each.
        int tagToolW = (tagTools.width() - 6) / 2;
        fontButton = inForm(new UiRect(tagTools.x(), tagTools.y(), tagToolW, 22),
                class_2561.method_43469("customtags.font", FontStyle.fromName(draft.fontStyle).displayName()),
                this::openFontPopup).hint(tr("customtags.help.fonts")).dropdown().accent(ManagementTheme.BLUE);
        inForm(new UiRect(tagTools.x() + tagToolW + 6, tagTools.y(), tagTools.width() - tagToolW - 6, 22),
                tr("customtags.gradient_editor"), this::openGradient).accent(ManagementTheme.BLUE);

        UiRect tagModes = row(tagStart + 95, 22);
        String[] modes = {"solid", "rainbow", "rgb", "gradient"};
        // Four buttons with 4 pixel gaps. The last one takes the remainder, so a 301 pixel row
        // gives 72, 72, 72 and 301 - 3 × 76 = 73.
        int tagBw = (tagModes.width() - 12) / 4;
        for (int i = 0; i < modes.length; i++) {
            String mode = modes[i];
            class_2561 label = tr("customtags.style." + mode);
            MenuButton b = inForm(new UiRect(tagModes.x() + i * (tagBw + 4), tagModes.y(),
                    i == 3 ? tagModes.width() - 3 * (tagBw + 4) : tagBw, 22), label,
                    () -> { draft.mode = mode; method_41843(); })
                    .selected(mode.equals(draft.mode()))
                    .accent(ManagementTheme.BLUE);
            if (!mode.equals("solid")) {
                // Each non-solid button draws its own label in its mode, using the draft's color,
                // speed, gradient ends and font, so the button previews the effect.
                b.liveLabel(() -> {
                    TagData sample = new TagData(label.getString(), draft.color, false, mode, draft.speed());
                    sample.gradientStart = draft.gradientStart;
                    sample.gradientEnd = draft.gradientEnd;
                    sample.fontStyle = draft.fontStyle;
                    return TagStyle.styled(label.getString(), sample);
                });
            }
        }
        // Sliders are added with method_37063 directly and joined to formWidgets by hand, so they
        // scroll with the form. The range is 0.1 to 5 in 0.1 steps.
        MenuSlider tagSpeed = method_37063(new MenuSlider(row(tagStart + 145, 26), draft.speed(),
                0.1, 5, 0.1, v -> draft.speed = (float) v).hint(tr("customtags.help.speed"))
                .accent(ManagementTheme.BLUE));
        formWidgets.add(tagSpeed);

        int frameStart = framePanelTopLogical();
        TagFrameLayout frame = TagFrameLayout.in(row(frameStart + 44, 24));
        TagFrameStyle currentFrame = TagFrameStyle.fromName(draft.frameStyle);
        // The NONE frame style is labeled with the translated "off" text, and every other style
        // with its preview string.
        class_2561 frameValue = currentFrame == TagFrameStyle.NONE ? tr("customtags.off")
                : class_2561.method_43470(currentFrame.preview());
        frameStyleButton = inForm(frame.style(),
                class_2561.method_43469("customtags.frame_value", frameValue), this::openFramePopup)
                .hint(tr("customtags.help.frame")).dropdown().accent(ManagementTheme.BLUE);
        // Mirrors the tag hex field for the frame color, with framePicker as its partner under the
        // same syncing guard.
        frameHexField = field(frame.hex(), tr("customtags.frame_color"), frameColorHex, 7, v -> {
            frameColorHex = v;
            Integer rgb = parseColor(v);
            if (rgb != null) {
                draft.frameColor = rgb;
                if (!syncing && framePicker != null) { syncing = true; framePicker.setColor(rgb); syncing = false; }
            }
            updateActions();
        });
        framePicker = new ColorPicker(frame.picker().x(), frame.picker().y(), 76, 10,
                draft.frameColor, rgb -> {
                    // Skips the echo of a frame hex edit. Otherwise it writes the frame hex field
                    // under the guard, as the tag picker does.
                    if (syncing) return;
                    draft.frameColor = rgb;
                    frameColorHex = HexColor.format(rgb);
                    syncing = true;
                    if (frameHexField != null) frameHexField.method_1852(frameColorHex);
                    syncing = false;
                    updateActions();
                });
        boolean narrowFrame = narrowFrameLayout();
        // Frame rows sit at 143, 171 and 222 below the frame panel top in the wide layout, or 34
        // pixels lower in the narrow one. render places its section labels at 126/160 and 205/239
        // to match.
        int frameModeY = frameStart + (narrowFrame ? 177 : 143);
        UiRect frameModes = row(frameModeY, 22);
        String[] frameModeValues = {"solid", "rainbow", "rgb", "gradient"};
        int frameBw = (frameModes.width() - 12) / 4;
        for (int i = 0; i < frameModeValues.length; i++) {
            String mode = frameModeValues[i];
            class_2561 label = tr("customtags.style." + mode);
            MenuButton b = inForm(new UiRect(frameModes.x() + i * (frameBw + 4), frameModes.y(),
                    i == 3 ? frameModes.width() - 3 * (frameBw + 4) : frameBw, 22), label,
                    () -> { draft.frameMode = mode; method_41843(); })
                    .selected(mode.equals(draft.frameMode())).accent(ManagementTheme.BLUE)
                    .hint(tr("customtags.help.frame"));
            if (!mode.equals("solid")) {
                b.liveLabel(() -> {
                    // The sample copies the frame's gradient flags as well as its ends, so the
                    // mode buttons preview the frame as it is currently set.
                    TagData sample = new TagData(label.getString(), draft.frameColor, false, mode, draft.frameSpeed());
                    sample.gradientStart = draft.frameGradientStart;
                    sample.gradientEnd = draft.frameGradientEnd;
                    sample.gradientReverse = draft.frameGradientReverse;
                    sample.gradientDuplicate = draft.frameGradientDuplicate;
                    sample.gradientInvert = draft.frameGradientInvert;
                    sample.fontStyle = draft.fontStyle;
                    return TagStyle.styled(label.getString(), sample);
                });
            }
        }
        int frameGradientY = frameStart + (narrowFrame ? 205 : 171);
        inForm(row(frameGradientY, 22), class_2561.method_43470(trs("customtags.frame")
                        + " · " + trs("customtags.gradient_editor")),
                this::openFrameGradient).accent(ManagementTheme.BLUE)
                .hint(tr("customtags.help.frame"));

        int frameSpeedY = frameStart + (narrowFrame ? 256 : 222);
        MenuSlider frameSpeed = method_37063(new MenuSlider(row(frameSpeedY, 26), draft.frameSpeed(),
                0.1, 5, 0.1, v -> draft.frameSpeed = (float) v)
                .format(v -> class_2561.method_43471("customtags.editor.speed")
                        .method_10852(class_2561.method_43470(String.format(Locale.ROOT, ": %.1f ×", v))))
                .hint(tr("customtags.help.speed")).accent(ManagementTheme.BLUE));
        formWidgets.add(frameSpeed);
        // Placed at templateLogicalY, the last logical row counted by contentHeight.
        inForm(row(templateLogicalY(), 22), tr("customtags.templates.open"), this::openTemplates);
    }

    private String saveKey() {
        return switch (target) { case NAMETAG -> "customtags.set_tag"; case TAB -> "customtags.set_tab"; case CHAT -> "customtags.set_chat"; };
    }
    /**
     * Indices 3 to 5 open another screen and leave target and page unchanged. Indices 0 to 2 pick
     * a target on the form page. Any other index becomes the page. Both overlays close first
     * because a rebuild or screen change would leave them stale.
     */
    private void navigate(int index) {
        popup.close();
        emojiPicker.close();
        if (index == 3) {
            if (field_22787 != null) field_22787.method_1507(new ClanTagsScreen(this));
            return;
        }
        if (index == 4) {
            openPlayers();
            return;
        }
        if (index == 5) {
            if (field_22787 != null) field_22787.method_1507(new ThemeSettingsScreen(this));
            return;
        }
        if (index < 3) { target = Target.values()[index]; page = 0; } else page = index;
        scroll = 0; notice = "";
        method_41843();
    }

    /**
     * Saving needs non-blank text and two parseable hex colors, plus a player name unless
     * designing a template. The template button stays enabled and reports problems through
     * saveAsTemplate instead.
     */
    private void updateActions() {
        boolean valid = draft.text != null && !draft.text.trim().isEmpty()
                && parseColor(colorHex) != null && parseColor(frameColorHex) != null;
        if (saveButton != null) saveButton.field_22763 = valid
                && (templateReturn != null || !playerName.trim().isEmpty());
        if (templateButton != null) templateButton.field_22763 = true;
    }
    /**
     * Text written by this method itself arrives with syncing set and is only recorded. Otherwise
     * the text is normalized with EmojiGlyphs.replaceWithGlyphs. If that changed it, the field is
     * rewritten and the cursor is kept but clamped, so a cursor at 10 in text that becomes 6 long
     * ends at 6.
     */
    private void setTagText(String value) {
        if (syncing) { draft.text = value; return; }
        String normalized = EmojiGlyphs.replaceWithGlyphs(value);
        if (!normalized.equals(value) && tagField != null) {
            int cursor = tagField.method_1881();
            syncing = true;
            tagField.method_1852(normalized);
            tagField.method_1875(Math.min(cursor, tagField.method_1882().length()));
            syncing = false;
            draft.text = tagField.method_1882();
        } else {
            draft.text = value;
        }
        updateActions();
    }
    /**
     * Returns null for text that is not a valid color, and every caller treats null as invalid
     * input.
     */
    private static Integer parseColor(String value) {
        return HexColor.parse(value);
    }

    /**
     * Returns null when either hex color fails to parse or the text is blank. Otherwise it builds
     * a copy, so the draft is not changed, with the parsed colors, trimmed and normalized text,
     * and no player binding. Both saving paths use this same result.
     */
    public TagData createTemplateDataFromEditor() {
        Integer color = parseColor(colorHex);
        Integer frameColor = parseColor(frameColorHex);
        if (color == null || frameColor == null || draft.text == null || draft.text.trim().isEmpty())
            return null;
        TagData data = draft.copy();
        data.color = color;
        data.frameColor = frameColor;
        data.text = EmojiGlyphs.replaceWithGlyphs(data.text.trim());
        data.uuid = "";
        data.playerName = "";
        data.normalize();
        return data;
    }

    public String currentEditorPlayerName() { return playerName.trim(); }

    /**
     * The hex strings are rebuilt from the new draft as six uppercase hex digits, so 0xFF8800
     * becomes "FF8800". page is reset so the next build shows the form.
     */
    public void applyTemplateToEditor(TagTemplate template, boolean keepText, boolean keepPosition) {
        if (template == null || template.data == null) return;
        draft = TagTemplateApplier.apply(template.data, draft, keepText, keepPosition);
        draft.uuid = "";
        draft.playerName = "";
        colorHex  = String.format(Locale.ROOT, "%06X", draft.color);
        frameColorHex = String.format(Locale.ROOT, "%06X", draft.frameColor);
        page = 0;
        notice = trs("customtags.templates.loaded");
    }

    public void loadPlayerIntoEditorFromManagement(String name) {
        if (name == null || name.isBlank()) return;
        // The player binding is cleared only when the name really changes, compared without case
        // after trimming.
        if (!name.trim().equalsIgnoreCase(playerName)) {
            // Do not inherit a visible head from the previously selected player.
            draft.uuid = "";
            draft.playerName = "";
        }
        playerName = name.trim();
        // Tries the current target first. If it has no tag, it checks nametag, tab and chat in
        // that order and switches the target to the first area that has one. If no area has one,
        // the draft is kept as it was and only the player changes.
        TagData data = getTargetTag(playerName);
        if (data == null) for (Target area : Target.values()) {
            TagData candidate = switch (area) {
                case NAMETAG -> TagManager.getTag(name);
                case TAB -> TagManager.getTabTag(name);
                case CHAT -> TagManager.getChatTag(name);
            };
            if (candidate != null) { target = area; data = candidate; break; }
        }
        if (data != null) {
            draft = data.copy();
            colorHex = String.format(Locale.ROOT, "%06X", draft.color);
            frameColorHex = String.format(Locale.ROOT, "%06X", draft.frameColor);
        }
        page = 0;
        notice = "";
    }

    /**
     * Only area indices 0 to 2 are accepted, and the target is switched even when the player has
     * no tag in that area.
     */
    public void loadPlayerArea(String name, int index) {
        if (name == null || name.isBlank() || index < 0 || index > 2) return;
        if (!name.trim().equalsIgnoreCase(playerName)) {
            draft.uuid = "";
            draft.playerName = "";
        }
        playerName = name.trim();
        target = Target.values()[index];
        TagData data = getTargetTag(playerName);
        if (data != null) {
            draft = data.copy();
            colorHex = String.format(Locale.ROOT, "%06X", draft.color);
            frameColorHex = String.format(Locale.ROOT, "%06X", draft.frameColor);
        }
        page = 0;
        notice = "";
    }

    public void refreshFromManagement() {
        updateActions();
    }

    /**
     * Puts the editor into template mode and shows it. A later save or close hands control back to
     * returnTo.
     */
    public void startTemplateDesign(class_437 returnTo) {
        templateReturn = returnTo;
        page = 0;
        scroll = 0;
        notice = trs("customtags.templates.workflow");
        if (field_22787 != null) field_22787.method_1507(this);
    }

    private void openPlayers() {
        if (field_22787 != null) field_22787.method_1507(new TagManagementScreen(this));
    }

    private void openTemplates() {
        if (field_22787 != null) field_22787.method_1507(new TagManagementScreen(this, true));
    }

    /**
     * An invalid design only sets a hint. A valid one opens the save dialog, whose callback
     * reports the saved name. In template mode it also clears templateReturn before switching
     * back, so a later close uses returnScreen, and it tells a TagManagementScreen about the new
     * template.
     */
    private void saveAsTemplate() {
        TagData data = createTemplateDataFromEditor();
        if (data == null) {
            notice = trs("customtags.templates.enter_design");
            return;
        }
        if (field_22787 == null) return;
        field_22787.method_1507(new TemplateSaveScreen(this, data, t -> {
            notice = class_2561.method_43469("customtags.templates.saved", t.name).getString();
            if (templateReturn != null) {
                var back = templateReturn;
                templateReturn = null;
                if (back instanceof TagManagementScreen management) management.templateCreated(t);
                field_22787.method_1507(back);
            }
        }));
    }

    private TagData getTargetTag(String name) {
        return switch (target) {
            case NAMETAG -> TagManager.getTag(name);
            case TAB -> TagManager.getTabTag(name);
            case CHAT -> TagManager.getChatTag(name);
        };
    }
    /**
     * Returns without notice on invalid data or a blank name. After storing, it walks the player
     * entries from method_1562() for a case-insensitive name match and passes that entry's profile
     * id and name to TagManager.observePlayer, stopping at the first match.
     */
    private void saveTarget() {
        TagData data = createTemplateDataFromEditor();
        if (data == null || playerName.isBlank()) return;
        switch (target) {
            case NAMETAG -> TagManager.setTag(playerName, data);
            case TAB -> TagManager.setTabTag(playerName, data);
            case CHAT -> TagManager.setChatTag(playerName, data);
        }
        if (field_22787 != null && field_22787.method_1562() != null) {
            for (class_640 info : field_22787.method_1562().method_2880()) {
                GameProfile profile = info.method_2966();
                if (profile.name().equalsIgnoreCase(playerName)) {
                    TagManager.observePlayer(profile.id(), profile.name());
                    break;
                }
            }
        }
        notice = trs("customtags.editor.saved");
    }
    private void openGradient() {
        if (field_22787 == null) return;
        // The callback applies the edited gradient to the tag and forces gradient mode. It saves
        // at once when not designing a template, a player is set and the design is valid.
        // Otherwise it only reports that the design was applied.
        field_22787.method_1507(new GradientEditorScreen(this, draft.text, GradientSettings.from(draft), settings -> {
            settings.applyTo(draft);
            draft.mode = "gradient";
            if (templateReturn == null && !playerName.isBlank() && createTemplateDataFromEditor() != null) saveTarget();
            else notice = trs("customtags.editor.design_applied");
        }));
    }

    private void openFrameGradient() {
        if (field_22787 == null) return;
        field_22787.method_1507(new GradientEditorScreen(this, draft.text, GradientSettings.fromFrame(draft), settings -> {
            settings.applyToFrame(draft);
            draft.frameMode = "gradient";
            if (templateReturn == null && !playerName.isBlank() && createTemplateDataFromEditor() != null) saveTarget();
            else notice = trs("customtags.editor.design_applied");
        }, settings -> {
            TagData preview = previewData();
            settings.applyToFrame(preview);
            preview.frameMode = "gradient";
            return preview;
        }));
    }

    /**
     * The same outline the field's card is drawn with, used to anchor the emoji picker and to
     * detect presses on the tag box.
     */
    private UiRect tagInputBox() {
        return new UiRect(tagField.method_46426() - 5, tagField.method_46427() - 4, tagField.method_25368() + 10, tagField.method_25364() + 8);
    }

    /**
     * Ends any color drag before an overlay opens, since the overlay would otherwise swallow the
     * release.
     */
    private void releaseColorPickers() {
        if (picker != null) picker.mouseReleased();
        if (framePicker != null) framePicker.mouseReleased();
    }

    /**
     * Toggles: a second call closes the picker. With scroll 64 the tag row at logical 72 sits 8
     * pixels below the form top. That scroll is forced when the side preview is under 216 wide.
     * Otherwise it is applied only when the row is scrolled past or would end within 2 pixels of
     * the form bottom.
     */
    private void openEmoji() {
        if (tagField == null || layout == null) return;
        if (emojiPicker.isOpen()) { emojiPicker.close(); return; }
        popup.close();
        releaseColorPickers();
        draggingScroll = false;
        // Scroll the tag field near the top of the form so it stays visible
        // while the picker is open.
        if (layout.preview().width() < 216) setScroll(64);
        else if (scroll > 64 || fy(72) + 24 > layout.form().bottom() - 2) {
            setScroll(64);
        }
        // The chosen emoji is inserted at the cursor. draft.text is then read back from the field
        // and focus returns to the field so typing can continue.
        emojiPicker.open(field_22789, field_22790, tagInputBox(), layout.preview(), emoji -> {
            tagField.method_1867(EmojiGlyphs.replaceWithGlyphs(emoji));
            draft.text = tagField.method_1882();
            updateActions();
            method_25395(tagField);
            tagField.method_25365(true);
        });
        method_25395(tagField);
        tagField.method_25365(true);
        updateEmojiPointer();
    }

    private void openTagPopup(double x, double y) {
        emojiPicker.close();
        releaseColorPickers();
        // Focus is dropped so a focused text box does not keep taking keys behind the popup.
        method_25395(null);
        popup.open(x, y, field_22789, field_22790, tr("customtags.field.tag"), List.of(
                new ActionPopup.Item(tr("customtags.context.copy"), ManagementTheme.TEXT,
                        () -> field_22787.field_1774.method_1455(draft.text)),
                new ActionPopup.Item(tr("customtags.context.paste"), ManagementTheme.TEXT,
                        () -> {
                            String value = field_22787.field_1774.method_1460();
                            if (value != null) {
                                // Line breaks become spaces, so a multi-line clipboard becomes one
                                // line. A rebuild then shows the pasted text in the tag field.
                                draft.text = EmojiGlyphs.replaceWithGlyphs(value.replace('\n', ' ').replace('\r', ' '));
                                draft.normalize();
                                method_41843();
                            }
                        }),
                new ActionPopup.Item(tr("customtags.context.emoji"), ManagementTheme.BLUE, this::openEmoji),
                new ActionPopup.Item(tr("customtags.templates.save_as"), ManagementTheme.GREEN,
                        this::saveAsTemplate)), field_22793);
    }

    private void openFramePopup() {
        emojiPicker.close();
        releaseColorPickers();
        method_25395(null);
        List<ActionPopup.Item> items = new ArrayList<>();
        TagFrameStyle selected = TagFrameStyle.fromName(draft.frameStyle);
        // One item per frame style, with the current style marked. Picking one stores its name and
        // rebuilds to update the dropdown label.
        for (TagFrameStyle style : TagFrameStyle.values()) {
            class_2561 label = style == TagFrameStyle.NONE ? tr("customtags.off")
                    : class_2561.method_43470(style.preview());
            items.add(new ActionPopup.Item(label, ManagementTheme.TEXT, () -> {
                draft.frameStyle = style.name();
                method_41843();
            }, style == selected, tr("customtags.help.frame")));
        }
        // Opens only once the style button exists, since its bounds anchor the dropdown.
        if (frameStyleButton != null) popup.openDropdown(new UiRect(frameStyleButton.method_46426(),
                frameStyleButton.method_46427(), frameStyleButton.method_25368(), frameStyleButton.method_25364()),
                field_22789, field_22790, tr("customtags.frame"), items, field_22793);
    }

    private void openFontPopup() {
        emojiPicker.close();
        releaseColorPickers();
        method_25395(null);
        List<ActionPopup.Item> items = new ArrayList<>();
        FontStyle selected = FontStyle.fromName(draft.fontStyle);
        for (FontStyle style : FontStyle.values()) {
            items.add(new ActionPopup.Item(class_2561.method_43470(style.displayName()), ManagementTheme.TEXT,
                    () -> { draft.fontStyle = style.name(); method_41843(); }, style == selected,
                    tr("customtags.help.fonts")));
        }
        // The font list opens below its button through openDropdownDown, while the frame list uses
        // openDropdown.
        if (fontButton != null) popup.openDropdownDown(new UiRect(fontButton.method_46426(), fontButton.method_46427(),
                fontButton.method_25368(), fontButton.method_25364()), field_22789, field_22790,
                tr("customtags.editor.fonts"), items, field_22793);
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        ManagementTheme.backdrop(g, field_22789, field_22790);
        if (layout == null) return;
        updateEmojiPointer();
        heads.beginFrame();
        // An open popup makes the screen modal. Otherwise menu buttons have their interaction
        // suspended only while the emoji picker is open.
        if (popup.isOpen()) ModalUi.update(this, true);
        else for (class_364 child : this.method_25396())
            if (child instanceof MenuButton button) button.suspendInteraction(emojiPicker.isOpen());
        ManagementTheme.window(g, layout.panel());
        UiRect p = layout.panel();
        ManagementTheme.heading(g, field_22793, field_22785, p);
        // A window too small for the editor shows only a message and the child widgets, which at
        // that point are just the close button.
        if (!layout.supported()) {
            ManagementTheme.text(g, field_22793, tr("customtags.manage.small_window"), p.x() + 12, p.y() + 45, p.width() - 24, ManagementTheme.MUTED);
            super.method_25394(g, mx, my, delta);
            return;
        }
        AppSidebar.draw(g, field_22793, layout.sidebar());
        g.method_25294(layout.sidebar().right() + 5, layout.sidebar().y(), layout.sidebar().right() + 6,
                p.bottom() - 12, ManagementTheme.BORDER);
        if (page == 6) { renderInfo(g); super.method_25394(g, mx, my, delta); return; }
        ManagementTheme.card(g, layout.form());
        // Everything until the matching method_44380 in finally is clipped to the form. The
        // finally pops the clip even if drawing throws.
        ManagementTheme.clip(g, layout.form().inset(1));
        try {
            int x = row(0, 1).x(), w = row(0, 1).width();
            ManagementTheme.section(g, field_22793, UiIcon.USER, tr("customtags.manage.selected_player"), x, fy(9), w);
            if (showHeads) heads.draw(g, playerName, draft.uuid, x + 1, fy(24), 24, "customtags.help.head_clear");
            ManagementTheme.section(g, field_22793, UiIcon.NAMETAG, tr("customtags.field.tag"), x, fy(57), w);
            ManagementTheme.section(g, field_22793, UiIcon.PALETTE, tr("customtags.editor.color"), x, fy(105), w);
            // Recomputed from the same logical row as initForm, so the swatch and position label
            // line up with the widgets built there.
            EditorColorLayout colors = EditorColorLayout.in(row(120, 24), showPosition());
            ManagementTheme.swatch(g, colors.swatch(), draft.color);
            if (showPosition()) ManagementTheme.text(g, field_22793, tr("customtags.position"), x,
                    colors.positionLabelY(), colors.above().right() - colors.beside().x(), ManagementTheme.MUTED);
            int tagStart = designStart();
            UiRect tagPanel = new UiRect(x - 5, fy(tagStart), w + 10, tagPanelHeight());
            int accentBorder = ManagementTheme.blend(ManagementTheme.BORDER, ManagementTheme.BLUE, 0.72f);
            ManagementTheme.card(g, tagPanel, 0x32101827, accentBorder);
            g.method_25294(tagPanel.x() + 1, tagPanel.y() + 7, tagPanel.x() + 3, tagPanel.bottom() - 7, ManagementTheme.BLUE);
            UiIcon.NAMETAG.draw(g, tagPanel.x() + 11, tagPanel.y() + 10, 15, ManagementTheme.BLUE);
            ManagementTheme.text(g, field_22793, trs("customtags.field.tag").toUpperCase(Locale.ROOT),
                    tagPanel.x() + 34, tagPanel.y() + 10, tagPanel.width() - 45, ManagementTheme.BLUE);
            ManagementTheme.text(g, field_22793, tr("customtags.help.tag_field"), tagPanel.x() + 34,
                    tagPanel.y() + 25, tagPanel.width() - 45, ManagementTheme.MUTED);
            g.method_25294(tagPanel.x() + 10, tagPanel.y() + 38, tagPanel.right() - 10, tagPanel.y() + 39,
                    ManagementTheme.blend(ManagementTheme.BORDER, ManagementTheme.BLUE, 0.36f));
            ManagementTheme.section(g, field_22793, UiIcon.SPARKLES,
                    class_2561.method_43470(trs("customtags.field.tag") + " · "
                            + trs("customtags.style")), x, fy(tagStart + 78), w);
            ManagementTheme.section(g, field_22793, UiIcon.BOLT,
                    class_2561.method_43470(trs("customtags.field.tag") + " · "
                            + trs("customtags.editor.speed")), x, fy(tagStart + 128), w);
            int frameStart = framePanelTopLogical();
            boolean narrowFrame = narrowFrameLayout();
            UiRect framePanel = new UiRect(x - 5, fy(frameStart), w + 10, framePanelHeight());
            ManagementTheme.card(g, framePanel, 0x32101827, accentBorder);
            g.method_25294(framePanel.x() + 1, framePanel.y() + 7, framePanel.x() + 3,
                    framePanel.bottom() - 7, ManagementTheme.BLUE);
            UiIcon.GRID.draw(g, framePanel.x() + 11, framePanel.y() + 10, 15, ManagementTheme.BLUE);
            ManagementTheme.text(g, field_22793, trs("customtags.frame").toUpperCase(Locale.ROOT),
                    framePanel.x() + 34, framePanel.y() + 10, framePanel.width() - 45, ManagementTheme.BLUE);
            ManagementTheme.text(g, field_22793, tr("customtags.help.frame"), framePanel.x() + 34,
                    framePanel.y() + 25, framePanel.width() - 45, ManagementTheme.MUTED);
            g.method_25294(framePanel.x() + 10, framePanel.y() + 38, framePanel.right() - 10,
                    framePanel.y() + 39, ManagementTheme.blend(ManagementTheme.BORDER, ManagementTheme.BLUE, 0.36f));
            TagFrameLayout frame = TagFrameLayout.in(row(frameStart + 44, 24));
            ManagementTheme.swatch(g, frame.swatch(), draft.frameColor);
            ManagementTheme.section(g, field_22793, UiIcon.SPARKLES,
                    class_2561.method_43470(trs("customtags.frame") + " · "
                            + trs("customtags.style")), x, fy(frameStart + (narrowFrame ? 160 : 126)), w);
            ManagementTheme.section(g, field_22793, UiIcon.BOLT,
                    class_2561.method_43470(trs("customtags.frame") + " · "
                            + trs("customtags.editor.speed")), x, fy(frameStart + (narrowFrame ? 239 : 205)), w);
            // Outline per text box: red while its hex text fails to parse, blue when focused,
            // plain border otherwise.
            for (class_342 field : fields) {
                UiRect box = new UiRect(field.method_46426() - 5, field.method_46427() - 4,
                        field.method_25368() + 10, field.method_25364() + 8);
                boolean invalid = field == hexField && parseColor(colorHex) == null
                        || field == frameHexField && parseColor(frameColorHex) == null;
                ManagementTheme.card(g, box, ManagementTheme.CARD,
                        invalid ? ManagementTheme.RED : field.method_25370() ? ManagementTheme.BLUE : ManagementTheme.BORDER);
            }
            if (picker != null) picker.render(g);
            if (framePicker != null) framePicker.render(g);
            // Without a side preview, a compact preview is drawn 32 below the template row, inside
            // the 70 extra pixels counted by contentHeight.
            if (layout.preview().width() == 0) renderMiniPreview(g,
                    new UiRect(x, fy(templateLogicalY() + 32), w, 60));
        } finally { g.method_44380(); }
        // Children are drawn one by one so form widgets get the form clip and the others do not.
        // Blocked widgets receive the pointer at -10000, which keeps them from hovering. While the
        // emoji picker is open, only the tag field stays live.
        for (class_364 child : this.method_25396()) if (child instanceof class_339 widget) {
            boolean inForm = formWidgets.contains(widget);
            if (inForm) ManagementTheme.clip(g, layout.form().inset(1));
            try {
                boolean blocked = popup.isOpen() || emojiPicker.isOpen() && widget != tagField;
                widget.method_25394(g, blocked ? -10000 : mx, blocked ? -10000 : my, delta);
            } finally { if (inForm) g.method_44380(); }
        }
        if (layout.preview().width() > 0 && !emojiPicker.replacesPreview()) renderPreview(g);
        drawScroll(g);
        DebouncedConfigWriter.State saveState = DataTransfers.saveState();
        // When the save state is SAVED, the footer shows the notice, or a draft hint when there is
        // none. Any other state shows SaveFeedback's label and color.
        class_2561 footerNotice = saveState == DebouncedConfigWriter.State.SAVED
                ? notice.isBlank() ? tr("customtags.editor.draft_hint") : class_2561.method_43470(notice)
                : SaveFeedback.label(saveState);
        ManagementTheme.text(g, field_22793, footerNotice, layout.footer().x(), layout.footer().y() - 15,
                layout.footer().width(), saveState == DebouncedConfigWriter.State.SAVED
                        ? notice.isBlank() ? ManagementTheme.DIM : ManagementTheme.BLUE
                        : SaveFeedback.color(saveState));
        popup.draw(g, field_22793, mx, my);
        emojiPicker.draw(g, field_22793, field_22789, field_22790);
        // Head tooltips are suppressed while an overlay is open or the pointer is outside both the
        // form and the preview.
        heads.tooltip(g, field_22793, mx, my, field_22789, field_22790, popup.isOpen() || emojiPicker.isOpen()
                || !layout.form().contains(mx, my) && !layout.preview().contains(mx, my));
    }

    /**
     * Works on a copy. Blank text gets a placeholder and, with animation off, the mode is forced
     * to solid, so the preview never changes the draft.
     */
    private TagData previewData() {
        TagData d = draft.copy();
        if (d.text.isBlank()) d.text = trs("customtags.preview");
        if (!animatePreview) d.mode = "solid";
        return d;
    }

    private class_2561 inlinePreview(TagData data, class_2561 tag, String name) {
        // The tag goes before the name in chat and for a nametag placed beside on the left.
        // Otherwise the name comes first. method_27661 copies the tag so appending never changes
        // the caller's component.
        boolean beforeName = target == Target.CHAT
                || (target == Target.NAMETAG && data.besideLeft());
        return beforeName ? tag.method_27661().method_27693(" ").method_27693(name)
                : class_2561.method_43470(name).method_27693(" ").method_10852(tag.method_27661());
    }

    private void renderMiniPreview(class_332 g, UiRect box) {
        ManagementTheme.card(g, box, 0xFF101F2C, ManagementTheme.BORDER);
        ManagementTheme.text(g, field_22793, tr("customtags.manage.preview_label"), box.x() + 8, box.y() + 8, box.width() - 16, ManagementTheme.MUTED);
        TagData data = previewData();
        String name = playerName.isBlank() ? trs("customtags.field.player") : playerName;
        class_2561 tag = TagStyle.bracketed(data);
        // A nametag placed above is drawn as two lines, tag over name. Every other case is one
        // inline line.
        if (target == Target.NAMETAG && data.above) {
            ManagementTheme.styled(g, field_22793, tag, new UiRect(box.x() + 8, box.y() + 25, box.width() - 16, 15));
            ManagementTheme.text(g, field_22793, name, box.x() + 8, box.y() + 43, box.width() - 16, ManagementTheme.TEXT);
        } else {
            ManagementTheme.styled(g, field_22793, inlinePreview(data, tag, name), new UiRect(box.x() + 8, box.y() + 28, box.width() - 16, 18));
        }
    }

    private void renderPreview(class_332 g) {
        UiRect box = layout.preview();
        ManagementTheme.card(g, box);
        ManagementTheme.clip(g, box.inset(2));
        try {
            int x = box.x() + 10, w = box.width() - 20, y = box.y() + 12;
            ManagementTheme.text(g, field_22793, tr("customtags.manage.selected_player"), x, y, w, ManagementTheme.MUTED);
            // The head sits at y + 22 inside the box, which is box.y + 34. The click handler tests
            // that same spot to clear the player.
            if (showHeads) heads.draw(g, playerName, draft.uuid, x, y + 22, 32, "customtags.help.head_clear");
            int dx = showHeads ? 42 : 0;
            ManagementTheme.text(g, field_22793, playerName.isBlank() ? trs("customtags.field.player") : playerName, x + dx, y + 24, w - dx, ManagementTheme.TEXT);
            ManagementTheme.text(g, field_22793, trs(target == Target.NAMETAG ? "customtags.editor.nametag" : target == Target.TAB ? "customtags.editor.tab" : "customtags.editor.chat"), x + dx, y + 41, w - dx, ManagementTheme.BLUE);
            UiRect preview = new UiRect(x, y + 70, w, 124);
            ManagementTheme.card(g, preview, 0xFF102434, ManagementTheme.BORDER);
            ManagementTheme.section(g, field_22793, UiIcon.EYE, tr("customtags.manage.preview_label"), x + 10, preview.y() + 10, w - 20);
            TagData data = previewData();
            String name = playerName.isBlank() ? trs("customtags.field.player") : playerName;
            class_2561 tag = TagStyle.bracketed(data), inline = inlinePreview(data, tag, name);
            // Chat previews get a sample message after the inline tag, so the result reads like a
            // chat line.
            if (target == Target.CHAT) inline = inline.method_27661().method_27693(": " + trs("customtags.theme.sample_chat"));
            if (target == Target.NAMETAG && draft.above) {
                ManagementTheme.styled(g, field_22793, tag, new UiRect(x + 10, preview.y() + 33, w - 20, 16));
                ManagementTheme.text(g, field_22793, name, x + 10, preview.y() + 48, w - 20, ManagementTheme.TEXT);
            } else ManagementTheme.styled(g, field_22793, inline, new UiRect(x + 10, preview.y() + 35, w - 20, 18));
            // Centered at x + (w - 32) / 2 and preview.y + 76, which is box.y + 158. The click
            // handler checks those same coordinates.
            if (showHeads) heads.draw(g, playerName, draft.uuid, x + (w - 32) / 2, preview.y() + 76, 32, "customtags.help.head_clear");
            int top = preview.bottom() + 16;
            ManagementTheme.section(g, field_22793, UiIcon.LAYERS, tr("customtags.editor.saved_areas"), x, top, w);
            String[] labels = {"Nametag", "TAB", "Chat"};
            for (int i = 0; i < 3; i++) {
                // Stored tags for all three areas are looked up on every frame, so the list
                // reflects saves at once. A missing tag shows the "not set" text.
                TagData stored = switch (i) { case 0 -> TagManager.getTag(playerName); case 1 -> TagManager.getTabTag(playerName); default -> TagManager.getChatTag(playerName); };
                int cy = top + 19 + i * 22;
                ManagementTheme.text(g, field_22793, labels[i], x, cy, 56, i == 0 ? ManagementTheme.GREEN : i == 1 ? ManagementTheme.BLUE : ManagementTheme.PURPLE);
                if (stored == null) ManagementTheme.text(g, field_22793, tr("customtags.manage.not_set"), x + 60, cy, w - 60, ManagementTheme.DIM);
                else ManagementTheme.styled(g, field_22793, TagStyle.bracketed(stored), new UiRect(x + 60, cy, w - 60, 16));
            }
        } finally { g.method_44380(); }
    }

    /**
     * Adds the about view's two action buttons: changelog history and data management.
     */
    private void initInfo() {
        if (page == 6) {
            fixed(layout.action(0), tr("customtags.changelog.history"), () -> {
                if (field_22787 != null) field_22787.method_1507(new ChangelogHistoryScreen(this));
            }).icon(UiIcon.LAYERS);
        }
        fixed(layout.action(1), tr("customtags.data.open"), () -> {
            if (field_22787 != null) field_22787.method_1507(new DataManagementScreen(this, this));
        }).icon(UiIcon.SAVE);
    }
    private void renderInfo(class_332 g) {
        UiRect card = new UiRect(layout.form().x(), layout.form().y(), layout.footer().width(), layout.form().height());
        ManagementTheme.card(g, card);
        ManagementTheme.clip(g, card.inset(2));
        try {
            int x = card.x() + 12, y = card.y() + 12, w = card.width() - 24;
            ManagementTheme.text(g, field_22793, tr("customtags.editor.about"), x, y, w, ManagementTheme.TEXT);
            // The version comes from the Fabric mod container and shows "?" when the container is
            // not found.
            String version = FabricLoader.getInstance().getModContainer(CustomTagsClient.MOD_ID)
                    .map(mod -> mod.getMetadata().getVersion().getFriendlyString()).orElse("?");
            ManagementTheme.text(g, field_22793, "Custom Tags · " + ReleaseNotes.displayVersion(version),
                    x, y + 28, w, ManagementTheme.BLUE);
            ManagementTheme.text(g, field_22793, "Minecraft 1.21.11 · Fabric", x, y + 47, w, ManagementTheme.MUTED);
            ManagementTheme.text(g, field_22793, "SampleCreator", x, y + 67, w, ManagementTheme.TEXT);
            g.method_65179(field_22793, tr("customtags.editor.about_text"), x, y + 96, w, ManagementTheme.MUTED);
        } finally { g.method_44380(); }
    }

    /**
     * The track is 4 pixels wide and at least 1 high.
     */
    private UiRect track() {
        return new UiRect(layout.form().right() - 7, layout.form().y() + 4, 4,
                Math.max(1, layout.form().height() - 8));
    }
    private int thumbH() {
        // The thumb is proportional to the visible share, with a minimum of 16. A 292 pixel track,
        // a 300 pixel form and 694 of content give 292 × 300 / 694 = 126.
        return Math.max(16, track().height() * layout.form().height() / contentHeight());
    }
    private void drawScroll(class_332 g) {
        if (maxScroll() <= 0) return;
        UiRect track = track();
        int thumb = Math.min(track.height(), thumbH());
        // Places the thumb by scroll fraction. With scroll 197 of 394 and a 126 thumb on a 292
        // track, it sits (292 − 126) × 197 / 394 = 83 below the track top.
        int thumbY = track.y() + (track.height() - thumb) * scroll / maxScroll();
        ManagementTheme.fill(g, track, ManagementTheme.BORDER);
        ManagementTheme.fill(g, new UiRect(track.x(), thumbY, track.width(), thumb), ManagementTheme.BLUE);
    }
    /**
     * Clamps the target, then shifts form widgets and both pickers by the difference instead of
     * rebuilding, so text, cursor and focus in the boxes survive. Scrolling down gives a negative
     * delta that moves widgets up.
     */
    private void setScroll(int value) {
        int next = Math.max(0, Math.min(maxScroll(), value));
        int delta = scroll - next;
        if (delta == 0) return;
        scroll = next;
        for (class_339 widget : formWidgets) widget.method_46419(widget.method_46427() + delta);
        if (picker != null) picker.moveY(delta);
        if (framePicker != null) framePicker.moveY(delta);
    }

    private void updateEmojiPointer() {
        if (!emojiPicker.isOpen()) return;
        // Hover is cleared when this is not the current screen or when the mouse cursor is captured.
        if (field_22787 == null || field_22787.field_1755 != this || field_22787.field_1729.method_1613()) {
            emojiPicker.clearHover();
            return;
        }
        class_1041 window = field_22787.method_22683();
        emojiPicker.updatePointer(
                field_22787.field_1729.method_68879(window),
                field_22787.field_1729.method_68883(window));
    }

    /** Keeps the emoji picker hover in sync with the cursor. */
    @Override
    public void method_25393() {
        super.method_25393();
        updateEmojiPointer();
    }

    /** Forwards pointer movement to the open emoji picker. */
    @Override
    public void method_16014(double x, double y) {
        if (emojiPicker.isOpen()) emojiPicker.updatePointer(x, y);
        super.method_16014(x, y);
    }

    @Override
    public boolean method_25402(class_11909 e, boolean doubled) {
        // With no overlay open, the modal state is lifted before the click is handled.
        if (!popup.isOpen() && !emojiPicker.isOpen()) ModalUi.update(this, false);
        if (popup.click(e.comp_4798(), e.comp_4799(), e.method_74245())) return true;
        // Records whether a left press landed on the tag box while the picker is open, so later
        // drags can extend a text selection there.
        if (emojiPicker.isOpen())
            emojiFieldDragging = e.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT
                    && tagInputBox().contains(e.comp_4798(), e.comp_4799());
        if (emojiPicker.click(e.comp_4798(), e.comp_4799(), e.method_74245())) return true;
        // Too-small windows and the about view have no form, so the default handling applies.
        if (layout == null || !layout.supported()) return super.method_25402(e, doubled);
        if (page != 0) return super.method_25402(e, doubled);
        // A right click on the tag box (a fixed 24 pixel outline), inside the visible form, opens
        // the tag actions popup at the cursor.
        if (tagField != null && e.method_74245() == GLFW.GLFW_MOUSE_BUTTON_RIGHT
                && new UiRect(tagField.method_46426() - 5, tagField.method_46427() - 4, tagField.method_25368() + 10, 24)
                .contains(e.comp_4798(), e.comp_4799()) && layout.form().contains(e.comp_4798(), e.comp_4799())) {
            openTagPopup(e.comp_4798(), e.comp_4799());
            return true;
        }
        if (e.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            if (showHeads && !playerName.isBlank()) {
                UiRect head = new UiRect(row(0, 1).x() + 1, fy(24), 24, 24);
                UiRect side = layout.preview();
                // Matches the two side preview heads drawn by renderPreview, at box.y + 34 and
                // box.y + 158. The form head is accepted only while the form is under the pointer,
                // so a head scrolled behind the header does not count.
                boolean sideHead = side.width() > 0 && (
                        new UiRect(side.x() + 10, side.y() + 34, 32, 32).contains(e.comp_4798(), e.comp_4799())
                                || new UiRect(side.x() + 10 + (side.width() - 20 - 32) / 2,
                                side.y() + 158, 32, 32).contains(e.comp_4798(), e.comp_4799()));
                if (layout.form().contains(e.comp_4798(), e.comp_4799()) && head.contains(e.comp_4798(), e.comp_4799()) || sideHead) {
                    clearSelectedPlayer();
                    return true;
                }
            }
            // Fields keep focus when a click lands on another control, so
            // clear it explicitly.
            for (class_342 field : fields) if (!new UiRect(field.method_46426(), field.method_46427(),
                    field.method_25368(), field.method_25364()).contains(e.comp_4798(), e.comp_4799()))
                field.method_25365(false);
            // Scrollbar and color picker presses count only inside the form, since both can be
            // scrolled beyond it.
            if (layout.form().contains(e.comp_4798(), e.comp_4799())) {
                if (track().contains(e.comp_4798(), e.comp_4799()) && maxScroll() > 0) {
                    draggingScroll = true;
                    scrollGrab = thumbH() / 2.0;
                    dragScroll(e.comp_4799());
                    return true;
                }
                if (picker != null && picker.mouseClicked(e.comp_4798(), e.comp_4799())) return true;
                if (framePicker != null && framePicker.mouseClicked(e.comp_4798(), e.comp_4799())) return true;
            }
        }
        // Form widgets are hidden for this one click when it lands outside the form, so controls
        // scrolled under the header or footer cannot be pressed. The finally makes them visible
        // again even if handling throws.
        List<class_339> hidden = new ArrayList<>();
        for (class_339 widget : formWidgets) {
            if (!layout.form().contains(e.comp_4798(), e.comp_4799()) && widget.field_22764) {
                widget.field_22764 = false;
                hidden.add(widget);
            }
        }
        try { return super.method_25402(e, doubled); }
        finally {
            for (class_339 widget : hidden) widget.field_22764 = true;
            // A popup opened by the click turns modal at once. With the emoji picker open, focus
            // is put back on the tag field.
            if (popup.isOpen()) ModalUi.update(this, true);
            else if (emojiPicker.isOpen()) {
                method_25395(tagField);
                tagField.method_25365(true);
            }
        }
    }

    /**
     * Clears the name and the bound head together, and empties the player field, so the editor has
     * no player selected and saving stays disabled.
     */
    private void clearSelectedPlayer() {
        playerName = "";
        draft.uuid = "";
        draft.playerName = "";
        if (playerField != null) {
            playerField.method_1852("");
            playerField.method_25365(false);
        }
        method_25395(null);
        updateActions();
    }
    /**
     * Maps the pointer onto the track's free length. With track y 44, height 292, thumb 126, grab
     * 63 and pointer y 190, progress is (190 − 44 − 63) / 166 = 0.5, giving scroll 197 of 394.
     * Math.max(1, …) avoids dividing by zero when the thumb fills the track.
     */
    private void dragScroll(double my) {
        UiRect track = track();
        double progress = (my - track.y() - scrollGrab) / Math.max(1, track.height() - thumbH());
        setScroll((int) Math.round(Math.max(0, Math.min(1, progress)) * maxScroll()));
    }
    @Override
    public boolean method_25403(class_11909 e, double dx, double dy) {
        // An open popup swallows drags. An open emoji picker forwards them only to the tag field,
        // and only when the press began on the tag box.
        if (popup.isOpen()) return true;
        if (emojiPicker.isOpen()) {
            if (emojiFieldDragging && tagField != null) tagField.method_25403(e, dx, dy);
            return true;
        }
        if (draggingScroll) { dragScroll(e.comp_4799()); return true; }
        if (picker != null && picker.mouseDragged(e.comp_4798(), e.comp_4799())) return true;
        if (framePicker != null && framePicker.mouseDragged(e.comp_4798(), e.comp_4799())) return true;
        return super.method_25403(e, dx, dy);
    }
    @Override
    public boolean method_25406(class_11909 e) {
        // Drag flags and picker drags end on every release, even one swallowed by an overlay, so
        // nothing stays stuck in drag mode.
        draggingScroll = false;
        emojiFieldDragging = false;
        releaseColorPickers();
        if (popup.isOpen() || emojiPicker.isOpen()) {
            super.method_25406(e);
            return true;
        }
        return super.method_25406(e);
    }
    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        if (popup.scroll(vertical) || emojiPicker.scroll(vertical)) return true;
        if (layout != null && layout.supported() && page == 0 && layout.form().contains(mx, my)) {
            // Each wheel step moves 22 pixels whatever the delta's size, since only its sign is
            // used. A delta of +1 scrolls up by 22. A non-finite delta is ignored but still
            // consumed.
            if (Double.isFinite(vertical)) setScroll(scroll - (int) Math.signum(vertical) * 22);
            return true;
        }
        return super.method_25401(mx, my, horizontal, vertical);
    }

    @Override
    public boolean method_25404(class_11908 e) {
        if (popup.key(e.comp_4795()) || emojiPicker.key(e.comp_4795())) return true;
        // While the emoji picker is open, keys it does not use go only to the tag field, and other
        // widgets get none.
        if (emojiPicker.isOpen()) return tagField != null && tagField.method_25404(e);
        return super.method_25404(e);
    }

    @Override
    public void method_25419() {
        // Closing peels one layer at a time: popup, then emoji picker, then template mode
        // (returning to the template screen), and only then the return screen.
        if (popup.isOpen()) { popup.close(); return; }
        if (emojiPicker.isOpen()) { emojiPicker.close(); return; }
        if (templateReturn != null) {
            var back = templateReturn;
            templateReturn = null;
            notice = "";
            if (field_22787 != null) field_22787.method_1507(back);
            return;
        }
        if (field_22787 != null) field_22787.method_1507(returnScreen);
    }

    @Override
    public boolean method_25421() { return false; }
}
