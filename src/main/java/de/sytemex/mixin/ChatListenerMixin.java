/*
 * Replaces the first class_2556.class_7602 argument of method_45748 before its body runs. The
 * replacement carries a sender name decorated with the sender's chat tag, which comes from
 * TagManager.getChatTag.
 */
package de.sytemex.mixin;

import com.mojang.authlib.GameProfile;

import de.sytemex.tag.ChatTagFormatter;
import de.sytemex.tag.TagData;
import de.sytemex.tag.TagManager;

import java.util.UUID;

import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_7471;
import net.minecraft.class_7594;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_7594.class)
public abstract class ChatListenerMixin {

    @ModifyVariable(method = "method_45748(Lnet/minecraft/class_7471;Lcom/mojang/authlib/GameProfile;Lnet/minecraft/class_2556$class_7602;)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private class_2556.class_7602 customtags$appendChatTag(class_2556.class_7602 params, class_7471 message, GameProfile sender) {
        // Null parameters or a null sender leave the original object unchanged, and so does a
        // missing, empty or blank tag, so untagged messages keep their exact parameters.
        if (params == null || sender == null) {
            return params;
        }

        UUID senderId = sender.id();
        String senderName = sender.name();
        TagData tag = TagManager.getChatTag(senderId, senderName);
        if (tag == null || tag.text == null || tag.text.isBlank()) {
            return params;
        }

        class_2561 newName = ChatTagFormatter.decorateSender(params.comp_920(), senderName, tag);
        // Only comp_920 is swapped out, while comp_919 and comp_921 are copied over from the
        // original arguments.
        return new class_2556.class_7602(params.comp_919(), newName, params.comp_921());
    }
}
