/*
 * Covers the rewards screen an owner opens from a clone's configuration. The owner moves a stack
 * into the guaranteed reward slot and saves trimmed win and loss commands. A non-operator's
 * command packet for their own clone must leave its win command empty. The test finally takes the
 * stack back out and restarts the host. The reloaded clone's guaranteed slot must be empty, so the
 * removal was saved.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.menu.BattleCloneRewardsMenu;
import com.ralvivel.secretbasetrainer.network.UpdateRewardCommandPacket;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;

class BattleCloneRewardsScreenTest {

    @Test
    void theOwnerFillsTheRewardSlotsAnOperatorSavesTheCommandsAndANonOperatorCannot() throws Exception {
        Host host = TestWorld.fresh();
        class_3222 owner = TestWorld.trainer(host, "Ash", 2, 20, "pikachu");
        class_3222 gary = TestWorld.trainer(host, "Gary", 0, 20, "eevee");
        // Gary's own clone is placed only for the later check that a level-0 owner cannot set a
        // command.
        BattleCloneEntity garysClone = TestWorld.place(host, gary, TestWorld.cloneItem());
        BattleCloneEntity clone = TestWorld.place(host, owner, TestWorld.cloneItem());
        owner.method_6122(class_1268.field_5808, class_1799.field_8037);
        // Five of an item go into the owner's inventory slot 9, to be moved into the reward slots.
        owner.method_31548().method_5447(9, new class_1799(class_1802.field_8477, 5));

        host.useEntity(owner, clone, class_1268.field_5808);
        Ui.press("Rewards");
        // The rewards screen is only open after a server tick, so the screen check follows it.
        host.tick();
        BattleCloneRewardsScreen screen = assertInstanceOf(BattleCloneRewardsScreen.class, Ui.screen());
        BattleCloneRewardsMenu menu = screen.getScreenHandler();
        // The menu slot just past the reward slots is used here; the assertions expect all 5 items
        // in the guaranteed slot and slot 9 empty.
        menu.method_7601(owner, BattleCloneRewardsMenu.TOTAL_REWARD_SLOTS);
        assertEquals(5, clone.getRewardInventory().method_5438(BattleCloneRewardsMenu.GUARANTEED_SLOT).method_7947());
        assertTrue(owner.method_31548().method_5438(9).method_7960());

        assertFalse(Ui.widget("Save", 0).field_22763);
        // The surrounding spaces are typed on purpose: the stored win command is expected without
        // them.
        Ui.type("Win Command", " bclone progress grant %player% gym ");
        Ui.type("Loss Command", "bclone progress revoke %player% gym");
        // After this unlabelled button is pressed and Save follows, the win command is marked as
        // once per player.
        Ui.press("");
        Ui.press("Save");
        assertEquals("bclone progress grant %player% gym", clone.getRewardWinCommand());
        assertEquals("bclone progress revoke %player% gym", clone.getRewardLossCommand());
        assertTrue(clone.isRewardWinCommandOnePerPlayer());
        Ui.press("Back");
        assertInstanceOf(BattleCloneConfigScreen.class, Ui.screen());

        // Gary has permission level 0, so his win command stays the empty string.
        TestWorld.sendAs(host, gary, new UpdateRewardCommandPacket(garysClone.method_5628(), "op %player%", false, ""));
        assertEquals("", garysClone.getRewardWinCommand());

        menu.method_7601(owner, BattleCloneRewardsMenu.GUARANTEED_SLOT);
        class_310.method_1551().field_1724.method_7346();
        host.stop();
        // The clone is looked up again by its id in the restarted host's world.
        BattleCloneEntity loaded = (BattleCloneEntity) Host.start().world().method_14190(clone.method_5667());
        assertTrue(loaded.getRewardInventory().method_5438(BattleCloneRewardsMenu.GUARANTEED_SLOT).method_7960());
    }
}
