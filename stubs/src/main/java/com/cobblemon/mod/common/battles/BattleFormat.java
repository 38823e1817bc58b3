// Stand-in for Cobblemon's BattleFormat (a Kotlin data class): only the members this mod calls.
package com.cobblemon.mod.common.battles;

import java.util.Set;

public final class BattleFormat {
    public static final BattleFormat GEN_9_SINGLES = new BattleFormat("cobblemon", BattleType.SINGLES, Set.of(), 9, -1);
    public static final BattleFormat GEN_9_DOUBLES = new BattleFormat("cobblemon", BattleType.DOUBLES, Set.of(), 9, -1);
    public static final BattleFormat GEN_9_TRIPLES = new BattleFormat("cobblemon", BattleType.TRIPLES, Set.of(), 9, -1);
    public static final BattleFormat GEN_9_MULTI = new BattleFormat("cobblemon", BattleType.MULTI, Set.of(), 9, -1);

    private final String mod;
    private final BattleType battleType;
    private final Set<String> ruleSet;
    private final int gen;
    private final int adjustLevel;

    public BattleFormat(String mod, BattleType battleType, Set<String> ruleSet, int gen, int adjustLevel) {
        this.mod = mod;
        this.battleType = battleType;
        this.ruleSet = ruleSet;
        this.gen = gen;
        this.adjustLevel = adjustLevel;
    }

    public String getMod() {
        return mod;
    }

    public BattleType getBattleType() {
        return battleType;
    }

    public Set<String> getRuleSet() {
        return ruleSet;
    }

    public int getGen() {
        return gen;
    }

    public int getAdjustLevel() {
        return adjustLevel;
    }

    public BattleFormat copy(String mod, BattleType battleType, Set<String> ruleSet, int gen, int adjustLevel) {
        return new BattleFormat(mod, battleType, ruleSet, gen, adjustLevel);
    }
}
