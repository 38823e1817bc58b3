/*
 * Checks the slot screen where an owner limits which party slots may use Terastallization and
 * Dynamax. Slots are numbered from 1 in both the drawn list and the stored sets. The choices reach
 * the clone only after the slot screen and then the configuration screen are both saved.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;

class BattleCloneGimmickConfigScreenTest {

    @Test
    void theOwnerPicksTheSlotsThatMayTerastallizeOrDynamax() throws Exception {
        Host host = TestWorld.fresh();
        class_3222 owner = TestWorld.trainer(host, "Ash", 0, 20, "pikachu", "charmander");
        BattleCloneEntity clone = TestWorld.place(host, owner, TestWorld.cloneItem());
        owner.method_6122(class_1268.field_5808, class_1799.field_8037);
        host.useEntity(owner, clone, class_1268.field_5808);
        Ui.press("Singles");
        // This is the Battle tab, which holds the Slots button.
        Ui.press("Battle");

        Ui.press("Slots");
        assertInstanceOf(BattleCloneGimmickConfigScreen.class, Ui.screen());
        assertTrue(Ui.drawn().contains("2. Charmander"));
        // Pressing an ON toggle removes that slot. Turning off the second slot's Tera toggle
        // leaves Tera allowed only in slot 1, and turning off the first slot's Dmax toggle leaves
        // Dmax only in slot 2.
        Ui.press("Tera ON", 1);
        Ui.press("Dmax ON", 0);
        Ui.press("Save");
        // Saving the slot screen returns to the configuration screen, whose own Save is pressed
        // before the clone is checked.
        assertInstanceOf(BattleCloneConfigScreen.class, Ui.screen());
        Ui.press("Save");

        assertTrue(clone.isTeraSlotRestrictionEnabled());
        assertEquals(List.of(1), List.copyOf(clone.getAllowedTeraSlots()));
        assertTrue(clone.isDynamaxSlotRestrictionEnabled());
        assertEquals(List.of(2), List.copyOf(clone.getAllowedDynamaxSlots()));
    }
}
