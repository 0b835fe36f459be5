/*
 * Rewrites the name that method_5476 returns for class_1657. The name is first run through
 * ClanTagManager.decorateDisplayName, and then a beside tag is joined to the left or right of it.
 * Tags flagged above are skipped here and drawn by AvatarRendererMixin instead.
 */
package de.sytemex.mixin;

import de.sytemex.tag.ClanTagManager;
import de.sytemex.tag.TagData;
import de.sytemex.tag.TagManager;
import de.sytemex.tag.TagStyle;

import net.minecraft.class_1657;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class PlayerDisplayNameMixin {

    @Inject(method = "method_5476", at = @At("RETURN"), cancellable = true)
    private void customtags$appendBesideTag(CallbackInfoReturnable<class_2561> cir) {
        class_1657 player = (class_1657) (Object) this;
        // Nothing changes unless method_73183().method_8608() returns true.
        if (!player.method_73183().method_8608()) {
            return;
        }

        class_2561 original = cir.getReturnValue();
        if (original == null) {
            return;
        }

        class_2561 baseName = ClanTagManager.decorateDisplayName(original, player.method_7334().id(), player.method_7334().name());
        TagData tag = TagManager.getTag(player.method_7334().id(), player.method_7334().name());
        // With no usable beside tag, only the clan decoration is applied. The reference check
        // avoids setting the same object back when the clan step changed nothing.
        if (tag == null || tag.above || tag.text == null || tag.text.isBlank()) {
            if (baseName != original) {
                cir.setReturnValue(baseName);
            }
            return;
        }
        class_2561 renderedTag = TagStyle.bracketed(tag);
        // With rendered tag T and name N, a left-side tag gives "T N" and any other gives "N T",
        // always joined by a single space.
        if (tag.besideLeft()) {
            cir.setReturnValue(renderedTag.method_27661().method_10852(class_2561.method_43470(" ")).method_10852(baseName.method_27661()));
        } else {
            cir.setReturnValue(baseName.method_27661().method_10852(class_2561.method_43470(" ")).method_10852(renderedTag));
        }
    }
}
