/*
 * Before the target method of class_1007 runs, draws an extra line of text for tags whose above
 * flag is set. It finds the entity whose id is stored in the render state, looks up its tag by
 * profile id and name, and hands the bracketed tag text to the collector at a computed vertical
 * offset. The injection never cancels, so the original method still runs afterwards.
 */
package de.sytemex.mixin;

import de.sytemex.tag.TagData;
import de.sytemex.tag.TagManager;
import de.sytemex.tag.TagStyle;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class AvatarRendererMixin {

    @Inject(method = "method_4213(Lnet/minecraft/class_10055;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At("HEAD"))
    private void customtags$renderAbove(class_10055 state, class_4587 poseStack, class_11659 collector, class_12075 camera, CallbackInfo ci) {
        class_310 minecraft = class_310.method_1551();
        // With no world loaded, the render state's id has nothing to be looked up in.
        if (minecraft.field_1687 == null) {
            return;
        }

        class_1297 entity = minecraft.field_1687.method_8469(state.field_53528);
        if (!(entity instanceof class_1657 player)) {
            return;
        }

        TagData tag = TagManager.getTag(player.method_7334().id(), player.method_7334().name());
        // Tags without the above flag are handled by PlayerDisplayNameMixin instead, so a tag
        // shows up in only one of the two places.
        if (tag == null || !tag.above || tag.text == null || tag.text.isBlank()) {
            return;
        }

        // The offset starts at -10 when field_62758 is set and 0 otherwise, then drops by 20 when
        // field_53525 is present and by 10 when it is not. For example, both set gives -10 - 20 =
        // -30, and neither gives 0 - 10 = -10.
        int vanillaBaseOffset = state.field_62758 ? -10 : 0;
        int customOffset = vanillaBaseOffset - ((state.field_53525 != null) ? 20 : 10);

        collector.method_73482(poseStack, state.field_53338, customOffset, TagStyle.bracketed(tag), !state.field_53334, state.field_61820, state.field_53332, camera);
    }
}
