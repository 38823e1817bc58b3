package com.ralvivel.secretbasetrainer.secretbasetrainer.mixin;

import com.cobblemon.mod.common.client.net.battle.BattleEndHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleEndPacket;
import com.ralvivel.secretbasetrainer.client.audio.BattleMusicManager;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BattleEndHandler.class, remap = false)
public class BattleEndHandlerMixin {

    /**
     * Injects into BattleEndHandler.handle() to stop battle music when the battle ends.
     */
    @Inject(method = "handle", at = @At("HEAD"), remap = false)
    private void secretBaseTrainer$stopBattleMusic(BattleEndPacket packet, class_310 client, CallbackInfo ci) {
        // Stop battle music immediately when BattleEndPacket is received
        BattleMusicManager.stopBattleMusic();
    }
}
