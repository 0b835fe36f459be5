/*
 * Adds an icon-only button to class_433 that opens the Custom Tags screen and keeps it placed next
 * to an exit button. The button is created at the end of method_25426. It is placed again at the
 * start of every method_25394 and method_25393 call, so it follows any change to the other widgets
 * made after init. Each placement picks an anchor, collects the rectangles of the other widgets
 * and lets PauseShortcutLayout.place choose the target.
 */
package de.sytemex.mixin;

import de.sytemex.CustomTagsClient;
import de.sytemex.gui.management.MenuButton;
import de.sytemex.gui.management.PauseShortcutLayout;
import de.sytemex.gui.management.UiIcon;
import de.sytemex.gui.management.UiRect;

import java.util.ArrayList;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_433.class)
public abstract class PauseScreenMixin extends class_437 {

    @Shadow
    private class_4185 field_40792;

    @Unique
    private MenuButton customtags$shortcut;

    protected PauseScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25426", at = @At("RETURN"))
    private void customtags$addShortcut(CallbackInfo ci) {
        // The 0,0,20,20 bounds are only a starting value, because positionShortcut overwrites them
        // right away.
        customtags$shortcut = this.method_37063(new MenuButton(new UiRect(0, 0, 20, 20), class_2561.method_43470("Custom Tags"), () -> {
            // When field_22787 is null, the click does nothing.
            if (this.field_22787 != null) {
                CustomTagsClient.openCustomTags(this.field_22787, this);
            }
        }).iconOnly(UiIcon.LOGO).hint(class_2561.method_43471("customtags.help.pause_shortcut")));
        customtags$positionShortcut();
    }

    @Inject(method = "method_25394", at = @At("HEAD"))
    private void customtags$followExitRender(class_332 graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        customtags$positionShortcut();
    }

    @Inject(method = "method_25393", at = @At("HEAD"))
    private void customtags$followExitTick(CallbackInfo ci) {
        customtags$positionShortcut();
    }

    @Unique
    private void customtags$positionShortcut() {
        if (customtags$shortcut == null) {
            return;
        }
        // The shadowed field_40792 wins as anchor only while it is non-null, has field_22764 set
        // and is still among the children. Otherwise the loop searches for one by its label.
        class_339 anchor = this.field_40792 != null && this.field_40792.field_22764 && this.method_25396().contains(this.field_40792) ? this.field_40792 : null;
        ArrayList<UiRect> occupied = new ArrayList<>();
        for (class_364 child : this.method_25396()) {
            // The shortcut is left out so it never blocks its own placement. Widgets without
            // field_22764 set count neither as obstacles nor as anchors.
            if (child instanceof class_339 widget && widget != customtags$shortcut && widget.field_22764) {
                occupied.add(new UiRect(widget.method_46426(), widget.method_46427(), widget.method_25368(), widget.method_25364()));
                if (anchor == null && customtags$isExitLabel(widget.method_25369())) {
                    anchor = widget;
                }
            }
        }
        customtags$shortcut.field_22764 = anchor != null;
        if (anchor == null) {
            return;
        }
        UiRect target = PauseShortcutLayout.place(
                new UiRect(anchor.method_46426(), anchor.method_46427(), anchor.method_25368(), anchor.method_25364()),
                this.field_22789,
                this.field_22790,
                occupied
        );
        // A zero-width target counts as no placement, so the flag is cleared and the previous
        // bounds are kept.
        customtags$shortcut.field_22764 = target.width() > 0;
        if (target.width() == 0) {
            return;
        }
        customtags$shortcut.method_46421(target.x());
        customtags$shortcut.method_46419(target.y());
        customtags$shortcut.method_25358(target.width());
        customtags$shortcut.method_53533(target.height());
    }

    @Unique
    private static boolean customtags$isExitLabel(class_2561 message) {
        // Either the translatable key matches directly, or the plain string equals the key's
        // translated text.
        String[] keys = {"menu.returnToMenu", "menu.disconnect"};

        for (String key : keys) {
            if (message.method_10851() instanceof class_2588 translated && key.equals(translated.method_11022())) {
                return true;
            }

            if (message.getString().equals(class_2561.method_43471(key).getString())) {
                return true;
            }
        }

        // When the top level matches neither key, each sibling is checked recursively, so a key
        // nested inside composed text still matches. With no siblings, the result is false.
        for (class_2561 part : message.method_10855()) {
            if (customtags$isExitLabel(part)) {
                return true;
            }
        }

        return false;
    }
}
