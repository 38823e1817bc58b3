package com.ralvivel.secretbasetrainer.item;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import java.util.List;
import java.util.Objects;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Battle Clone Item - Right-click to spawn a Battle Clone entity.
 * A stack carrying a copied configuration applies it to the spawned clone.
 */
public class BattleCloneItem extends class_1792 {
    
    // NBT key to mark that this clone has a copied configuration
    public static final String COPIED_CLONE_FLAG_KEY = "SecretBaseTrainerCopiedClone";
    public static final String COPIED_CLONE_CONFIG_KEY = "SecretBaseTrainerCopiedCloneConfig";
    
    public BattleCloneItem(class_1792.class_1793 properties) {
        super(properties);
        CobblemonSecretBaseTrainer.LOGGER.debug("BattleCloneItem created!");
    }
    
    /**
     * Sets the copied configuration on an ItemStack's item data.
     */
    public static void setCopiedCloneConfig(class_1799 stack, class_2487 cloneConfigTag) {
        // A null or empty tag leaves the stack unchanged, so no flag is set without a config to go
        // with it.
        if (cloneConfigTag == null || cloneConfigTag.method_33133()) return;

        // new ItemStack may contain null CUSTOM_DATA; ensure a non-null mutable tag
        class_2487 customRoot = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        // Stores a copy, so later edits to the caller's tag do not reach the stack.
        customRoot.method_10566(COPIED_CLONE_CONFIG_KEY, cloneConfigTag.method_10553());
        customRoot.method_10556(COPIED_CLONE_FLAG_KEY, true);
        // The custom data component is rebuilt from the edited tag and set back, rather than
        // relying on edits to the tag read from the stack.
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(customRoot));
        // Forces the enchantment glint on, marking stacks that carry a copied config.
        stack.method_57379(class_9334.field_49641, true);
    }
    
    /**
     * Checks if the ItemStack has a copied configuration.
     */
    public static boolean hasCopiedCloneConfig(class_1799 stack) {
        // Read custom data tag safely
        class_2487 customRoot = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        // True when either the config compound is present or the flag alone is set; a stack may
        // therefore report a config that getCopiedCloneConfig returns as null.
        return customRoot.method_10573(COPIED_CLONE_CONFIG_KEY, 10) || customRoot.method_10577(COPIED_CLONE_FLAG_KEY);
    }
    
    /**
     * Gets the copied configuration from an ItemStack's item data.
     */
    public static class_2487 getCopiedCloneConfig(class_1799 stack) {
        class_2487 customRoot = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        // Type 10 is the compound tag id; a value of another type under this key counts as absent.
        if (!customRoot.method_10573(COPIED_CLONE_CONFIG_KEY, 10)) return null;
        // Returns a copy so the caller cannot change the stack's stored data.
        return customRoot.method_10562(COPIED_CLONE_CONFIG_KEY).method_10553();
    }
    
    /**
     * Passing on block clicks lets the same placement logic run from use() whether or not a block
     * is targeted.
     */
    @Override
    public class_1269 method_7884(class_1838 context) {
        // Disabled - always send through use()
        return class_1269.field_5811;
    }
    
    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        CobblemonSecretBaseTrainer.LOGGER.debug("BattleCloneItem.use() called!");
        
        class_1799 itemStack = player.method_5998(hand);
        
        // Spawning happens only on the server; the client falls through to pass.
        if (!level.field_9236 && level instanceof class_3218 serverLevel && player instanceof class_3222 serverPlayer) {
            CobblemonSecretBaseTrainer.LOGGER.debug("Server-side use detected!");
            
            // Check if player has any Pokemon (the gappy list keeps empty slots as nulls)
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(serverPlayer);
            // An empty party, or one of all empty slots, blocks placement with a message and fails
            // the use.
            if (party.toGappyList().stream().allMatch(Objects::isNull)) {
                player.method_43496(class_2561.method_43470("You need at least one Pokémon to create a Battle Clone!"));
                return class_1271.method_22431(itemStack);
            }
            
            // Get where the player is looking
            class_243 eyePos = player.method_5836(1.0F);
            class_243 lookVec = player.method_5720();
            // Looks up to 10 blocks ahead along the view direction.
            class_243 endPos = eyePos.method_1019(lookVec.method_1021(10.0));
            
            // Raycast to find where to place the clone
            class_3965 hitResult = level.method_17742(new class_3959(eyePos, endPos, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player));
            
            class_243 spawnPos;
            // A block hit places the clone on the hit point; a miss places it 3 blocks ahead of
            // the eyes, which can be in mid air.
            if (hitResult.method_17783() == class_239.class_240.field_1332) {
                spawnPos = hitResult.method_17784();
            } else {
                // Place in the air in front of player
                spawnPos = eyePos.method_1019(lookVec.method_1021(3.0));
            }
            
            // Calculate spawn rotation - opposite of player facing (facing back at player)
            float playerYaw = class_3532.method_15393(player.method_36454());
            // Example: a player yaw of 30 gives a clone yaw of -150 after wrapping, so the clone
            // faces the player.
            float cloneYaw = class_3532.method_15393(playerYaw + 180.0f); // Face opposite direction
            
            // Create the Battle Clone entity
            BattleCloneEntity battleClone = new BattleCloneEntity(serverLevel, serverPlayer, spawnPos, cloneYaw);
            
            // If we have a copied configuration, apply it
            class_2487 copiedConfig = getCopiedCloneConfig(itemStack);
            // The config is applied before the position is set and before spawning, so it is in
            // place when the entity joins the world.
            if (copiedConfig != null && !copiedConfig.method_33133()) {
                battleClone.applyCopiedConfiguration(copiedConfig);
            }
            
            // Sets position and facing again, with pitch 0, after the config is applied.
            battleClone.method_5808(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, cloneYaw, 0.0F);
            
            boolean spawned = serverLevel.method_8649(battleClone);
            
            if (spawned) {
                player.method_43496(class_2561.method_43470("Placed " + serverPlayer.method_5477().getString() + "'s Battle Clone at " + 
                    String.format("%.1f, %.1f, %.1f", spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350)));
                // The stack is returned as is; this method does not shrink it.
                return class_1271.method_22427(itemStack);
            } else {
                player.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.spawn_failed"));
                return class_1271.method_22431(itemStack);
            }
        }
        
        return class_1271.method_22430(itemStack);
    }
    
    @Override
    public boolean method_7886(class_1799 stack) {
        // Copied-config stacks glint even when the base item would not.
        return hasCopiedCloneConfig(stack) || super.method_7886(stack);
    }
    
    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, 
                                 List<class_2561> tooltipComponents, 
                                 class_1836 tooltipFlag) {
        // The description line always comes first, followed by the copied-config line when
        // present.
        tooltipComponents.add(class_2561.method_43471("item.cobblemon_secret_base_trainer.battle_clone.desc"));
        
        if (hasCopiedCloneConfig(stack)) {
            tooltipComponents.add(class_2561.method_43471("item.cobblemon_secret_base_trainer.battle_clone.copied_config"));
        }
        
        super.method_7851(stack, context, tooltipComponents, tooltipFlag);
    }
}
