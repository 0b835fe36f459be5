/*
 * Passes the value returned by comp_896 of each class_303.class_7590 through
 * ChatTagAnimation.animate and returns the result. The stored value is never replaced, so the
 * animation is applied again on every call.
 */
package de.sytemex.mixin;

import de.sytemex.tag.ChatTagAnimation;

import net.minecraft.class_303;
import net.minecraft.class_5481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_303.class_7590.class)
public abstract class ChatLineMixin {

    @Inject(method = "comp_896()Lnet/minecraft/class_5481;", at = @At("RETURN"), cancellable = true)
    private void customtags$animateTag(CallbackInfoReturnable<class_5481> cir) {
        cir.setReturnValue(ChatTagAnimation.animate(cir.getReturnValue()));
    }
}
