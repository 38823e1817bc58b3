/*
 * Adds a Jade tooltip section for BattleCloneEntity. registerClient attaches the shared
 * BattleCloneComponentProvider to that entity class, and Jade then calls appendTooltip whenever it
 * draws the tooltip for a clone being looked at. appendTooltip reads the clone's getters and adds
 * one gray line per configured setting, skipping empty or disabled ones, and always ends with the
 * win/loss record. An unconfigured clone gets a single notice line instead.
 */
package com.ralvivel.secretbasetrainer.compat;

import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade integration for Cobblemon Secret Base Trainer.
 * Shows battle clone configuration info on tooltip.
 */
@WailaPlugin
public class JadePlugin implements IWailaPlugin {

    /**
     * getUid returns this identifier, built from the mod namespace and the "battle_clone" path, so
     * Jade can tell this provider apart from others.
     */
    public static final class_2960 BATTLE_CLONE_UID =
        class_2960.method_60655("cobblemon_secret_base_trainer", "battle_clone");

    /**
     * Registration happens on the client only, and the provider is tied to
     * BattleCloneEntity.class.
     */
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Register for Battle Clone entities
        registration.registerEntityComponent(BattleCloneComponentProvider.INSTANCE, BattleCloneEntity.class);
    }

    /**
     * Component provider for Battle Clone entities.
     * Shows configured battle rules and the win/loss record.
     */
    public static class BattleCloneComponentProvider implements IEntityComponentProvider {

        /**
         * appendTooltip keeps no fields, so this one stateless instance serves every clone.
         */
        public static final BattleCloneComponentProvider INSTANCE = new BattleCloneComponentProvider();

        @Override
        public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
            // A non-clone entity returns at once; the pattern variable clone is used for every
            // read below.
            if (!(accessor.getEntity() instanceof BattleCloneEntity clone)) {
                return;
            }

            // Check if configured
            if (!clone.isConfigured()) {
                // An unconfigured clone shows only this notice; the early return hides the rules
                // and the record until the clone is configured.
                tooltip.add(class_2561.method_43471("jade.cobblemon-secret-base-trainer.not_configured")
                    .method_27692(class_124.field_1080));
                return;
            }

            // Battle Format
            String format = clone.getBattleFormat();
            if (format != null && !format.isEmpty()) {
                // Each of the three known format constants is replaced by the string of its
                // config-screen key. Any other non-empty value, such as a custom format name, is
                // shown as stored.
                String displayFormat = switch (format) {
                    case "GEN_9_SINGLES" -> class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.single_battle").getString();
                    case "GEN_9_DOUBLES" -> class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.double_battle").getString();
                    case "GEN_9_TRIPLES" -> class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.triple_battle").getString();
                    default -> format;
                };
                tooltip.add(class_2561.method_43469("jade.cobblemon-secret-base-trainer.format", displayFormat)
                    .method_27692(class_124.field_1080));
            }

            // Custom Rules (League)
            String league = clone.getBattleFormatCustom();
            // This line appears only when a custom rule-set name is present; null and empty
            // strings add nothing.
            if (league != null && !league.isEmpty()) {
                tooltip.add(class_2561.method_43469("jade.cobblemon-secret-base-trainer.rules", league)
                    .method_27692(class_124.field_1080));
            }

            // AI Difficulty
            String ai = clone.getAIDifficulty();
            if (ai != null && !ai.isEmpty()) {
                // Matching ignores case, so "Hard" lowercases to "hard" and selects "§c". The code
                // string is never put into the text; it only drives the colour choice below.
                String aiColor = switch (ai.toLowerCase()) {
                    case "easy" -> "§a";    // Green
                    case "medium" -> "§e";  // Yellow
                    case "hard" -> "§c";    // Red
                    case "extreme" -> "§4"; // Dark Red
                    default -> "§f";        // White
                };

                // The same lowercase match picks the label for known levels. An unknown level such
                // as "custom" is shown as typed and falls back to white.
                String displayAI = switch (ai.toLowerCase()) {
                    case "easy" -> class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.ai.easy").getString();
                    case "medium" -> class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.ai.medium").getString();
                    case "hard" -> class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.ai.hard").getString();
                    case "extreme" -> class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.ai.extreme").getString();
                    default -> ai;
                };

                // The chosen code maps to an RGB value applied to the label alone. For example,
                // "§c" gives 0xFF5555, so a hard AI prints its label in red inside an otherwise
                // gray line.
                tooltip.add(class_2561.method_43469("jade.cobblemon-secret-base-trainer.ai",
                    class_2561.method_43470(displayAI).method_27694(style -> style.method_36139(
                        aiColor.equals("§a") ? 0x55FF55 :
                        aiColor.equals("§e") ? 0xFFFF55 :
                        aiColor.equals("§c") ? 0xFF5555 :
                        aiColor.equals("§4") ? 0xAA0000 : 0xFFFFFF)))
                    .method_27692(class_124.field_1080));
            }

            // Level Cap
            if (clone.isLevel50Forced()) {
                // Whether this line appears depends on isLevel50Forced, but the number printed
                // comes from getLevelLimit.
                tooltip.add(class_2561.method_43469("jade.cobblemon-secret-base-trainer.level_cap", clone.getLevelLimit())
                    .method_27692(class_124.field_1080));
            }

            // Team Size Limit
            if (clone.isTeamSizeEnabled()) {
                tooltip.add(class_2561.method_43469("jade.cobblemon-secret-base-trainer.team_size", clone.getTeamSizeLimit())
                    .method_27692(class_124.field_1080));
            }

            // Battle Restrictions
            List<class_2561> restrictions = new ArrayList<>();
            // Each enabled restriction adds one entry, always in this order: monotype, no
            // legendaries, no bag items, no held items.
            if (clone.isMonotype()) {
                restrictions.add(class_2561.method_43471("jade.cobblemon-secret-base-trainer.restriction.monotype"));
            }
            if (clone.isNoLegendary()) {
                restrictions.add(class_2561.method_43471("jade.cobblemon-secret-base-trainer.restriction.no_legends"));
            }
            if (clone.isNoBagItems()) {
                restrictions.add(class_2561.method_43471("jade.cobblemon-secret-base-trainer.restriction.no_bag"));
            }
            if (clone.isNoHeldItems()) {
                restrictions.add(class_2561.method_43471("jade.cobblemon-secret-base-trainer.restriction.no_items"));
            }

            if (!restrictions.isEmpty()) {
                class_5250 joinedRestrictions = class_2561.method_43473();
                // A single space goes before every entry except the first, so two restrictions
                // become entry, space, entry with no trailing space. Each entry gets style
                // field_1061 while the surrounding line stays gray.
                for (int i = 0; i < restrictions.size(); i++) {
                    if (i > 0) {
                        joinedRestrictions.method_10852(class_2561.method_43470(" "));
                    }
                    joinedRestrictions.method_10852(restrictions.get(i).method_27661().method_27692(class_124.field_1061));
                }
                tooltip.add(class_2561.method_43469("jade.cobblemon-secret-base-trainer.restrictions", joinedRestrictions)
                    .method_27692(class_124.field_1080));
            }

            // Wins/Losses
            int wins = clone.getWins();
            int losses = clone.getLosses();
            // This line is added for every configured clone, so a new clone shows 0 wins and 0
            // losses.
            tooltip.add(class_2561.method_43469("jade.cobblemon-secret-base-trainer.record", wins, losses)
                .method_27692(class_124.field_1080));

            // Battle Cooldown
            int cooldown = clone.getBattleCooldownMinutes();
            // A cooldown of zero or below adds no line.
            if (cooldown > 0) {
                tooltip.add(class_2561.method_43469("jade.cobblemon-secret-base-trainer.cooldown", cooldown)
                    .method_27692(class_124.field_1080));
            }
        }

        /**
         * Jade expects the same identifier on every call, so this returns the shared constant.
         */
        @Override
        public class_2960 getUid() {
            return BATTLE_CLONE_UID;
        }
    }
}
