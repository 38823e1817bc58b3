/*
 * Builds a container menu with 10 reward slots placed above the player's 27 inventory slots and 9
 * hotbar slots, so items can be moved into and out of a reward container. Every public constructor
 * leads into the private one, which stores the container, entity and id, opens the container for
 * the player and adds slots in a fixed order. Quick-move, the validity check and close handling
 * all depend on that order: menu indices 0–9 are rewards and 10–45 belong to the player.
 */
package com.ralvivel.secretbasetrainer.menu;

import com.ralvivel.secretbasetrainer.config.ServerConfig;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

/**
 * 10-slot container menu for editing BattleClone rewards.
 * Slot 0: guaranteed reward
 * Slots 1-9: bonus rewards
 */
public class BattleCloneRewardsMenu extends class_1703 {

    public static final int GUARANTEED_SLOT = 0;
    public static final int BONUS_SLOTS_START = 1;
    public static final int BONUS_SLOTS_COUNT = 9;
    /**
     * One guaranteed slot plus nine bonus slots gives 0 + 9 + 1 = 10, and 10 is also the first
     * menu index of the player's slots.
     */
    public static final int TOTAL_REWARD_SLOTS = GUARANTEED_SLOT + BONUS_SLOTS_COUNT + 1; // 10

    private final class_1263 rewardContainer;
    private final BattleCloneEntity entity;
    /**
     * Holds -1 when no entity was given.
     */
    private final int entityId;

    /** Creates a menu without an entity id. */
    public BattleCloneRewardsMenu(int containerId, class_1661 playerInventory) {
        this(containerId, playerInventory, -1);
    }

    /** Creates a menu with an empty reward container and no entity reference. */
    public BattleCloneRewardsMenu(int containerId, class_1661 playerInventory, int entityId) {
        // Without an entity, the slots are backed by a fresh 10-slot container, and the validity
        // check below always passes.
        this(containerId, playerInventory, new class_1277(TOTAL_REWARD_SLOTS), null, entityId);
    }

    /** Creates a menu backed by the entity's reward container. */
    public BattleCloneRewardsMenu(int containerId, class_1661 playerInventory,
                                   class_1263 rewardContainer, BattleCloneEntity entity) {
        // The id comes from the entity itself, or is -1 when the entity is null.
        this(containerId, playerInventory, rewardContainer, entity, entity != null ? entity.method_5628() : -1);
    }

    private BattleCloneRewardsMenu(int containerId, class_1661 playerInventory,
                                    class_1263 rewardContainer, BattleCloneEntity entity, int entityId) {
        super(ModContent.BATTLE_CLONE_REWARDS_MENU.get(), containerId);
        this.rewardContainer = rewardContainer;
        this.entity = entity;
        this.entityId = entityId;

        // Rejects a reward container with fewer than 10 slots before any slot is bound to it, then
        // opens it for the player; the close handler makes the matching close call.
        method_17359(rewardContainer, TOTAL_REWARD_SLOTS);
        rewardContainer.method_5435(playerInventory.field_7546);

        // Row 0: guaranteed slot centered horizontally (x=80)
        method_7621(new class_1735(rewardContainer, GUARANTEED_SLOT, 80, 20));

        // Row 1: 9 bonus reward slots
        for (int i = 0; i < BONUS_SLOTS_COUNT; i++) {
            // Bonus slots form one row at x = 8, 26, … up to 8 + 8×18 = 152, mapped to container
            // indices 1–9.
            method_7621(new class_1735(rewardContainer, BONUS_SLOTS_START + i, 8 + i * 18, 52));
        }

        // Player inventory (3 rows)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory rows use player indices 9–35, which come after the hotbar. For
                // example, row 2, col 3 gives 3 + 18 + 9 = 30. These slots become menu indices
                // 10–36.
                method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        // Hotbar
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0–8 become menu indices 37–45, drawn below the main rows at y = 142.
            method_7621(new class_1735(playerInventory, col, 8 + col * 18, 142));
        }
    }

    /**
     * Handles shift-clicks by moving the whole stack between the reward block and the player
     * block. It returns a copy of the original stack, or an empty stack when nothing could move,
     * which tells the caller to stop repeating the move.
     */
    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1799 result = class_1799.field_8037;
        class_1735 slot = field_7761.get(index);
        if (slot == null || !slot.method_7681()) return result;

        class_1799 slotStack = slot.method_7677();
        result = slotStack.method_7972();

        if (index < TOTAL_REWARD_SLOTS) {
            // From reward slots -> player inventory
            if (!method_7616(slotStack, TOTAL_REWARD_SLOTS, field_7761.size(), true)) {
                return class_1799.field_8037;
            }
        } else {
            // From player inventory -> reward slots
            if (!method_7616(slotStack, GUARANTEED_SLOT, TOTAL_REWARD_SLOTS, false)) {
                return class_1799.field_8037;
            }
        }

        // A fully moved stack clears the slot. A partly moved stack only marks the slot changed,
        // so the container sees the reduced count.
        if (slotStack.method_7960()) {
            slot.method_53512(class_1799.field_8037);
        } else {
            slot.method_7668();
        }

        return result;
    }

    /**
     * Keeps the menu open only while three conditions hold: the entity is alive, the player is
     * within a squared distance of 64 (8 blocks), and the player owns it or has permission level 2
     * while the server config lets admins edit other clones. A menu without an entity always stays
     * valid.
     */
    @Override
    public boolean method_7597(class_1657 player) {
        if (entity != null) {
            boolean isOwner = entity.getOwnerUUID() != null && entity.getOwnerUUID().equals(player.method_5667());
            boolean canConfigure = isOwner || (player.method_5687(2) && ServerConfig.get().canAdminsEditOtherClones());
            return entity.method_5805() && canConfigure && player.method_5858(entity) <= 64.0;
        }
        return true;
    }

    /**
     * Runs the base close logic, then closes the reward container for the player, matching the
     * open call made in the constructor.
     */
    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        this.rewardContainer.method_5432(player);
    }

    public class_1263 getRewardContainer() {
        return rewardContainer;
    }

    public int getEntityId() {
        return entityId;
    }
}
