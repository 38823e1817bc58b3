// Stand-in for the RCT API's RCTBattleAIConfig: the AI's biases, made by its Builder.
package com.gitlab.srcmc.rctapi.api.ai.config;

public record RCTBattleAIConfig(double moveBias, double statusMoveBias, double switchBias, double itemBias,
                                double maxSelectMargin) {
    public static final class Builder {
        private double moveBias = 1;
        private double statusMoveBias;
        private double switchBias;
        private double itemBias;
        private double maxSelectMargin;

        public Builder withMoveBias(double moveBias) {
            this.moveBias = moveBias;
            return this;
        }

        public Builder withStatusMoveBias(double statusMoveBias) {
            this.statusMoveBias = statusMoveBias;
            return this;
        }

        public Builder withSwitchBias(double switchBias) {
            this.switchBias = switchBias;
            return this;
        }

        public Builder withItemBias(double itemBias) {
            this.itemBias = itemBias;
            return this;
        }

        public Builder withMaxSelectMargin(double maxSelectMargin) {
            this.maxSelectMargin = maxSelectMargin;
            return this;
        }

        public RCTBattleAIConfig build() {
            return new RCTBattleAIConfig(moveBias, statusMoveBias, switchBias, itemBias, maxSelectMargin);
        }
    }
}
