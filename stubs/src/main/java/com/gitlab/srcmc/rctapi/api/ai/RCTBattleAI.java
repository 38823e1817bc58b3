// Stand-in for the RCT API's RCTBattleAI: runs the mod's HEAD mixins on choose, then makes a plain choice.
package com.gitlab.srcmc.rctapi.api.ai;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.gitlab.srcmc.rctapi.api.ai.config.RCTBattleAIConfig;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import standin.MixinHooks;

public class RCTBattleAI implements BattleAI {
    private final RCTBattleAIConfig config;

    public RCTBattleAI(RCTBattleAIConfig config) {
        this.config = config;
    }

    /**
     * The first move offered (or a pass when forced to switch or given no moves), using a gimmick whenever the
     * moveset still offers one: Tera first, else Dynamax.
     */
    @Override
    public ShowdownActionResponse choose(ActiveBattlePokemon pkmn, PokemonBattle battle, BattleSide aiSide,
                                         ShowdownMoveset moveset, boolean forceSwitch) {
        CallbackInfoReturnable<ShowdownActionResponse> cir =
                MixinHooks.headReturnable(RCTBattleAI.class, "choose", pkmn, battle, aiSide, moveset, forceSwitch);
        if (cir.isCancelled()) {
            return cir.getReturnValue();
        }
        if (forceSwitch || moveset == null || moveset.getMoves().isEmpty()) {
            return ShowdownActionResponse.PASS;
        }
        String tera = moveset.getCanTerastallize();
        String gimmick = tera != null && !tera.isEmpty() ? "terastal" : moveset.getCanDynamax() ? "dynamax" : null;
        return new ShowdownActionResponse(moveset.getMoves().get(0), gimmick);
    }
}
