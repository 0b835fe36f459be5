/*
 * After method_1918 has built an entry's text, appends a space and the bracketed tag from
 * TagManager.getTabTag.
 */
package de.sytemex.mixin;

import com.mojang.authlib.GameProfile;

import de.sytemex.tag.TagData;
import de.sytemex.tag.TagManager;
import de.sytemex.tag.TagStyle;

import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_355.class)
public abstract class PlayerTabOverlayMixin {

    @Inject(method = "method_1918", at = @At("RETURN"), cancellable = true)
    private void customtags$appendTabTag(class_640 playerInfo, CallbackInfoReturnable<class_2561> cir) {
        // A null entry or a null profile leaves the original result untouched.
        if (playerInfo == null || playerInfo.method_2966() == null) {
            return;
        }

        GameProfile profile = playerInfo.method_2966();
        TagData tag = TagManager.getTabTag(profile.id(), profile.name());
        // A missing or blank tab tag also returns early, before the original text is even read.
        if (tag == null || tag.text == null || tag.text.isBlank()) {
            return;
        }

        class_2561 original = cir.getReturnValue();
        if (original == null) {
            return;
        }

        // The tag is always placed after the name, with no left-side option as there is in
        // PlayerDisplayNameMixin. For text N and tag T, the result is "N T".
        cir.setReturnValue(original.method_27661().method_10852(class_2561.method_43470(" ")).method_10852(TagStyle.bracketed(tag)));
    }
}
