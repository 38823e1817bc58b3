/*
 * Registers the mod's content on Fabric: two entity types with the same size and tracking
 * settings, the battle clone item, a creative-tab entry for that item, and a rewards menu type.
 * Each registration result is stored in a static field of ModContent, so other code reads the
 * content through those fields. The walking clone's default attributes are registered right after
 * its type by calling get() on the freshly stored handle, so that step must stay after the walking
 * clone's type registration. The menu type carries a small payload holding an entity id, which is
 * handed to each BattleCloneRewardsMenu it builds.
 */
package com.ralvivel.secretbasetrainer.fabric.registry;

import com.ralvivel.secretbasetrainer.Constants;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.entity.WalkingBattleCloneEntity;
import com.ralvivel.secretbasetrainer.platform.fabric.PlatformHelperImpl;
import com.ralvivel.secretbasetrainer.item.BattleCloneItem;
import com.ralvivel.secretbasetrainer.menu.BattleCloneRewardsMenu;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_4048;
import net.minecraft.class_7706;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Registers all mod content for Fabric.
 */
public class FabricRegistries {

    // Network Payload for Rewards Menu
    public record RewardsMenuData(int entityId) {
        /**
         * The encoder writes only the entity id and the decoder reads it back into a new record.
         * Both lambdas must handle the same fields in the same order, so any field added to the
         * record needs matching changes in both.
         */
        public static final class_9139<class_9129, RewardsMenuData> STREAM_CODEC =
                class_9139.method_56437(
                        (buf, data) -> buf.method_10804(data.entityId()),
                        buf -> new RewardsMenuData(buf.method_10816())
                );
    }

    /**
     * Must run before any code reads the ModContent fields it assigns, because they hold nothing
     * useful until this method stores the registration results.
     */
    public static void register() {

        Constants.LOGGER.debug("Registering Fabric content...");

        // Register Battle Clone entity
        ModContent.BATTLE_CLONE_ENTITY = PlatformHelperImpl.registerEntity(
            "battle_clone",
            () -> FabricEntityTypeBuilder.<BattleCloneEntity>create(class_1311.field_17715, BattleCloneEntity::new)
                .dimensions(class_4048.method_18384(0.6F, 1.8F))
                .trackRangeChunks(8)
                .trackedUpdateRate(3)
                .forceTrackedVelocityUpdates(true)
                .build()
        );
        Constants.LOGGER.debug("Registered battle clone entity");

        // Register Walking Battle Clone entity
        ModContent.WALKING_BATTLE_CLONE_ENTITY = PlatformHelperImpl.registerEntity(
            "walking_battle_clone",
            () -> FabricEntityTypeBuilder.<WalkingBattleCloneEntity>create(class_1311.field_17715, WalkingBattleCloneEntity::new)
                .dimensions(class_4048.method_18384(0.6F, 1.8F))
                .trackRangeChunks(8)
                .trackedUpdateRate(3)
                .forceTrackedVelocityUpdates(true)
                .build()
        );
        
        // Register entity attributes for Walking Battle Clone
        FabricDefaultAttributeRegistry.register(
            ModContent.WALKING_BATTLE_CLONE_ENTITY.get(),
            WalkingBattleCloneEntity.createAttributes()
        );
        Constants.LOGGER.debug("Registered walking battle clone entity");

        // Register Battle Clone item
        ModContent.BATTLE_CLONE_ITEM = PlatformHelperImpl.registerItem(
            "battle_clone",
            () -> new BattleCloneItem(new class_1792.class_1793().method_7889(1))
        );
        Constants.LOGGER.debug("Registered battle clone item");

        // Register items in creative tab
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
            .register(content -> {
                // get() runs inside the listener when the tab's entries are built, not when the
                // listener is registered, so the item handle only has to be set by that later
                // time.
                content.method_45421(ModContent.BATTLE_CLONE_ITEM.get());
                Constants.LOGGER.debug("Added BATTLE_CLONE to creative tab");
            });

        // Register Rewards Menu (using Fabric's ExtendedScreenHandlerType)
        ModContent.BATTLE_CLONE_REWARDS_MENU = PlatformHelperImpl.registerMenuType(
            "battle_clone_rewards",
            () -> new ExtendedScreenHandlerType<BattleCloneRewardsMenu, RewardsMenuData>(
                (id, playerInventory, data) -> new BattleCloneRewardsMenu(id, playerInventory, data.entityId()),
                RewardsMenuData.STREAM_CODEC
            )
        );
        // The menu factory takes the decoded RewardsMenuData and passes its entityId to the menu
        // constructor, so the menu receives the id sent in the payload.
        Constants.LOGGER.debug("Registered battle clone rewards menu");
    }
}
