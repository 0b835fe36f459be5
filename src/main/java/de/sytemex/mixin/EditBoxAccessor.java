package de.sytemex.mixin;

import net.minecraft.class_342;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the vanilla {@code EditBox} highlight position.
 */
@Mixin(class_342.class)
public interface EditBoxAccessor {

    /**
     * Generated getter for field_2101. It only reads the value and never writes it.
     */
    @Accessor("field_2101")
    int customtags$getHighlightPos();
}
