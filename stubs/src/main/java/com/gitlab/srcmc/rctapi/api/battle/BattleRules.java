// Stand-in for the RCT API's BattleRules: the rule values a battle is started with, made by its Builder.
package com.gitlab.srcmc.rctapi.api.battle;

/** {@code maxItemUses} -1 means unlimited bag use. */
public record BattleRules(int maxItemUses, boolean adjustPlayerLevels, boolean adjustNPCLevels, boolean healPlayers) {
    public static final class Builder {
        private int maxItemUses = -1;
        private boolean adjustPlayerLevels;
        private boolean adjustNPCLevels;
        private boolean healPlayers;

        public Builder withMaxItemUses(int maxItemUses) {
            this.maxItemUses = maxItemUses;
            return this;
        }

        public Builder withAdjustPlayerLevels(boolean adjustPlayerLevels) {
            this.adjustPlayerLevels = adjustPlayerLevels;
            return this;
        }

        public Builder withAdjustNPCLevels(boolean adjustNPCLevels) {
            this.adjustNPCLevels = adjustNPCLevels;
            return this;
        }

        public Builder withHealPlayers(boolean healPlayers) {
            this.healPlayers = healPlayers;
            return this;
        }

        public BattleRules build() {
            return new BattleRules(maxItemUses, adjustPlayerLevels, adjustNPCLevels, healPlayers);
        }
    }
}
