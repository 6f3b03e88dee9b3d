/*
 * Mixin that rewrites the text argument of the renderer's method_3926 on entry, passing it through
 * VortexTierOverlayClient.decorateNametag when the entity is a class_742 and leaving it unchanged
 * for any other entity.
 */
package com.valdanix.v1_21.mixin;

import com.valdanix.v1_21.VortexTierOverlayClient;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_742;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_897.class)
public abstract class EntityRendererMixin<T extends class_1297> {

    /**
     * With argsOnly the matched variable is the method's own text parameter, and injecting at HEAD
     * means the returned value replaces it before the method body reads it.
     */
    @ModifyVariable(method = "method_3926", at = @At("HEAD"), argsOnly = true)
    private class_2561 vortex$addTierToNameplate(class_2561 text, T entity) {
        if (entity instanceof class_742 player) {
            return VortexTierOverlayClient.decorateNametag(player, text);
        }
        return text;
    }
}
