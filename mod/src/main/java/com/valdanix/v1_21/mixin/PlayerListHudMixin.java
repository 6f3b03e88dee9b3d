/*
 * Runs after class_355's method_27538 has built a tab-list entry's display name. While the
 * config's showTiersInPlayerList flag is set, it swaps in the result of
 * VortexTierOverlayClient.decorateNametag; otherwise the built name stands.
 */
package com.valdanix.v1_21.mixin;

import com.valdanix.v1_21.VortexTierOverlayClient;

import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_355.class)
public abstract class PlayerListHudMixin {

    /**
     * Replaces the name method_27538 returns for a tab-list entry while showTiersInPlayerList is on.
     */
    @Inject(method = "method_27538", at = @At("RETURN"), cancellable = true)
    private void vortex$addTierToPlayerList(class_640 entry, CallbackInfoReturnable<class_2561> cir) {
        if (VortexTierOverlayClient.getConfig().showTiersInPlayerList) {
            // The profile name from method_2966 is the lookup key, and the name method_27538
            // already built is the text that gets decorated.
            cir.setReturnValue(VortexTierOverlayClient.decorateNametag(entry.method_2966().getName(), cir.getReturnValue()));
        }
    }
}
