/*
 * Has no members and no mixin annotation, and its private constructor blocks instantiation.
 */
package de.sytemex.mixin;

public final class EntityRendererMixin {

    private EntityRendererMixin() {
    }
}
