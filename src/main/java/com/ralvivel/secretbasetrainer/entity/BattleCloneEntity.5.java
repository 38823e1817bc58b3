package com.ralvivel.secretbasetrainer.entity;

import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.gitlab.srcmc.rctapi.api.battle.BattleRules;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerBag;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.util.Text;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.audio.MusicFileIndex;
import com.ralvivel.secretbasetrainer.network.BattleMusicPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class BattleCloneEntity extends class_1297 {

    private static final class_2940<String> OWNER_NAME =
            class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    // Current battle format
    private static final class_2940<String> BATTLE_FORMAT =
            class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    /**
     * The owner UUID is optional so a clone can exist without an owner.
     */
    private static final class_2940<Optional<UUID>> OWNER_UUID =
            class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13313);

    // Custom battle rules
    private boolean level50Forced = false;
    private boolean noBagItems = false;
    private boolean noHeldItems = false;
    private boolean monotype = false;
    private boolean noLegendary = false;
    private int teamSize = 0;
    private boolean teamSizeEnabled = false; // When true, teamSize limits battle participation
    private int teamSizeLimit = 6; // Numeric limit for team size
    private boolean noTera = false;
    private boolean noDynamax = false;
    private boolean teraSlotRestrictionEnabled = false;
    private boolean dynamaxSlotRestrictionEnabled = false;
    private final Set<Integer> allowedTeraSlots = new HashSet<>();
    private final Set<Integer> allowedDynamaxSlots = new HashSet<>();
    private String battleFormatCustom = "Custom Rules";
    private int levelLimit = 50; // Default level limit for Level 50 battles
    private String aiDifficulty = "Medium"; // RCTApi AI difficulty

    // Current battle ID
    private UUID currentBattleId = null;
    /**
     * This map keeps one entry per started battle. Entries are added in finalizeStartedBattle.
     */
    private final Map<UUID, Boolean> battleLineOfSightContextByBattleId = new HashMap<>();

    /**
     * Validates challenger restrictions and returns whether the battle can proceed.
     * When sendWarnings is true, chat warnings are sent to the challenger.
     */
    private boolean validateChallengerRestrictions(class_3222 challenger, List<Pokemon> validTeam, int minRequired, String formatDisplayName, boolean sendWarnings) {
        // Checks run in a fixed order and stop at the first failure, so a challenger sees only one
        // rule's warnings per attempt.
        if (validTeam.size() < minRequired) {
            if (sendWarnings) {
                challenger.method_43496(
                        class_2561.method_43470("§cYou need at least " + minRequired + " Pokémon for a " + formatDisplayName + "!"));
                challenger.method_43496(
                        class_2561.method_43470("§eYou currently have " + validTeam.size() + " valid Pokémon."));
            }
            return false;
        }

        if (teamSizeEnabled && teamSizeLimit > 0) {
            // The effective cap is the smaller of the two fields, so with teamSizeLimit 6 and
            // teamSize 3 at most 3 Pokémon may enter. While teamSize is still 0, any non-empty
            // team is rejected here.
            int maxAllowed = Math.min(teamSizeLimit, teamSize);
            if (validTeam.size() > maxAllowed) {
                if (sendWarnings) {
                    challenger.method_43496(
                            class_2561.method_43470("§cYou can only use up to " + maxAllowed + " Pokémon to battle this clone!"));
                    challenger.method_43496(
                            class_2561.method_43470("§eYou currently have " + validTeam.size() + " valid Pokémon."));
                }
                return false;
            }
        }

        // The flag decides whether the cap applies at all. levelLimit only sets the threshold, and
        // a Pokémon exactly at the limit passes.
        if (level50Forced) {
            List<String> invalidPokemon = new ArrayList<>();
            for (Pokemon pokemon : validTeam) {
                if (pokemon.getLevel() > levelLimit) {
                    invalidPokemon.add(pokemon.getSpecies().getName() + " (Lv. " + pokemon.getLevel() + ")");
                }
            }
            if (!invalidPokemon.isEmpty()) {
                if (sendWarnings) {
                    challenger.method_43496(class_2561.method_43470("§cAll Pokémon must be Level " + levelLimit + " or below!"));
                    challenger.method_43496(class_2561.method_43470("§7Too high: " + String.join(", ", invalidPokemon)));
                }
                return false;
            }
        }

        if (monotype) {
            // The first Pokémon's primary type becomes the reference type that every later Pokémon
            // is compared with.
            String firstType = null;
            boolean isMonotype = true;
            for (Pokemon pokemon : validTeam) {
                String primaryType = pokemon.getPrimaryType().getName();
                if (firstType == null) {
                    firstType = primaryType;
                } else if (!primaryType.equals(firstType)) {
                    String secondaryType = pokemon.getSecondaryType() != null
                            ? pokemon.getSecondaryType().getName()
                            : null;
                    // A Pokémon with no secondary type fails as soon as its primary type differs
                    // from the reference type.
                    if (secondaryType == null || (!secondaryType.equals(firstType) && !primaryType.equals(firstType))) {
                        isMonotype = false;
                        break;
                    }
                }
            }
            if (!isMonotype) {
                if (sendWarnings) {
                    challenger.method_43496(class_2561.method_43470("§cThis battle requires a monotype team!"));
                    challenger.method_43496(class_2561.method_43470("§eAll your Pokémon must share at least one type."));
                }
                return false;
            }
        }

        if (noLegendary) {
            for (Pokemon pokemon : validTeam) {
                if (pokemon.isLegendary()) {
                    if (sendWarnings) {
                        challenger.method_43496(class_2561.method_43470("§cThis battle does not allow Legendary Pokémon!"));
                        challenger.method_43496(class_2561.method_43470("§e" + pokemon.getSpecies().getName() + " is not allowed."));
                    }
                    return false;
                }
            }
        }

        // This rule is keyed on the display string, so renaming the "Little League" format text
        // turns the rule off.
        if ("Little League".equals(battleFormatCustom)) {
            for (Pokemon pokemon : validTeam) {
                // A form with no evolutions counts as fully evolved and is rejected.
                if (pokemon.getForm().getEvolutions().isEmpty()) {
                    if (sendWarnings) {
                        challenger.method_43496(class_2561.method_43470("§cLittle League requires Pokémon that can evolve!"));
                        challenger.method_43496(class_2561.method_43470("§e" + pokemon.getSpecies().getName() + " cannot evolve."));
                    }
                    return false;
                }
            }
        }

        if (noHeldItems) {
            for (Pokemon pokemon : validTeam) {
                // A null held item and an empty stack both count as holding nothing.
                if (pokemon.heldItem() != null && !pokemon.heldItem().method_7960()) {
                    if (sendWarnings) {
                        challenger.method_43496(class_2561.method_43470("§cThis battle does not allow held items!"));
                        challenger.method_43496(class_2561.method_43470("§e" + pokemon.getSpecies().getName() + " is holding " + pokemon.heldItem().method_7954().getString()));
                    }
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns null when the API is missing, and callers must check for it. With sendWarnings false
     * the player gets no message.
     */
    private RCTApi getRctApi(class_3222 challenger, boolean sendWarnings) {
        RCTApi rctApi = RCTApi.getInstance("cobblemon_secret_base_trainer");
        if (rctApi != null) {
            return rctApi;
        }
        if (sendWarnings) {
            challenger.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.rct_api_missing"));
        }
        return null;
    }

    private com.gitlab.srcmc.rctapi.api.battle.BattleFormat getRctBattleFormat(String formatName) {
        // Names are matched case-insensitively. Any unknown or misspelled format falls back to
        // singles rather than failing.
        return switch (formatName.toUpperCase(Locale.ROOT)) {
            case "GEN_9_DOUBLES" -> com.gitlab.srcmc.rctapi.api.battle.BattleFormat.GEN_9_DOUBLES;
            case "GEN_9_TRIPLES" -> com.gitlab.srcmc.rctapi.api.battle.BattleFormat.GEN_9_TRIPLES;
            case "GEN_9_MULTI" -> com.gitlab.srcmc.rctapi.api.battle.BattleFormat.GEN_9_MULTI;
            default -> com.gitlab.srcmc.rctapi.api.battle.BattleFormat.GEN_9_SINGLES;
        };
    }

    private BattleFormat createCobblemonBattleFormat(String formatName, int forcedLevel) {
        BattleFormat cobblemonFormat = getRctBattleFormat(formatName).getCobblemonBattleFormat();
        CobblemonSecretBaseTrainer.LOGGER.info("SECRET BASE TRAINER: Starting battle with forcedLevel={}", forcedLevel);
        // Only levels from 1 to 100 create an adjusted copy of the format. 0, negatives, and
        // values above 100 keep the default format with no level scaling.
        if (forcedLevel > 0 && forcedLevel <= 100) {
            cobblemonFormat = cobblemonFormat.copy(cobblemonFormat.getMod(), cobblemonFormat.getBattleType(), cobblemonFormat.getRuleSet(), cobblemonFormat.getGen(), forcedLevel);
            CobblemonSecretBaseTrainer.LOGGER.info("SECRET BASE TRAINER: Created custom format with adjustLevel={}, actual value in format: {}", forcedLevel, cobblemonFormat.getAdjustLevel());
        } else {
            CobblemonSecretBaseTrainer.LOGGER.info("SECRET BASE TRAINER: Using default format (no level adjustment)");
        }
        return cobblemonFormat;
    }

    private BattleRules createBattleRules(int forcedLevel) {
        return new BattleRules.Builder()
                .withMaxItemUses(noBagItems ? 0 : -1)
                .withAdjustPlayerLevels(forcedLevel > 0)
                .withAdjustNPCLevels(forcedLevel > 0)
                .withHealPlayers(false)
                .build();
    }

    private TrainerNPC createTemporaryTrainer(class_3218 serverLevel, Pokemon[] team, String trainerName) {
        // Hidden placeholder entity that stands in for the trainer at the clone's position
        class_1642 dummyEntity = new class_1642(class_1299.field_6051, serverLevel);
        dummyEntity.method_33574(method_19538());
        dummyEntity.method_5684(true);
        dummyEntity.method_5977(true);
        dummyEntity.method_5803(true);
        dummyEntity.method_5648(true);
        dummyEntity.method_5665(class_2561.method_43470(trainerName));
        dummyEntity.method_5880(false);

        return new TrainerNPC(
                Text.literal(trainerName),
                team,
                new TrainerBag(),
                createAIForDifficulty(aiDifficulty),
                dummyEntity
        );
    }

    /**
     * Every per-battle registry is keyed by battleId, so all registrations must happen before the
     * battle can raise events that look them up. The method always returns true, so callers can
     * return its result directly.
     */
    private boolean finalizeStartedBattle(UUID battleId, boolean useLineOfSightContext, List<class_3222> challengers, class_2561 successMessage) {
        this.currentBattleId = battleId;
        CobblemonSecretBaseTrainer.registerBattleCloneForBattle(battleId, this);
        // Records whether this battle was started in line-of-sight mode, so it can be looked up
        // later by battle ID.
        battleLineOfSightContextByBattleId.put(battleId, useLineOfSightContext);
        CobblemonSecretBaseTrainer.registerBattleDifficulty(battleId, this.aiDifficulty);
        CobblemonSecretBaseTrainer.registerBattleNoTera(battleId, this.noTera);
        CobblemonSecretBaseTrainer.registerBattleNoDynamax(battleId, this.noDynamax);
        CobblemonSecretBaseTrainer.registerBattleGimmickSlotRestrictions(
                battleId,
                buildClonePokemonSlotMap(),
                teraSlotRestrictionEnabled,
                allowedTeraSlots,
                dynamaxSlotRestrictionEnabled,
                allowedDynamaxSlots
        );

        String music = getBattleMusic();
        if (music != null && !music.isEmpty()) {
            // The resolved name is used both for the registry and for the packet, so the server
            // and clients refer to the same track.
            String resolvedMusic = resolveBattleMusicFileName(music);
            CobblemonSecretBaseTrainer.registerBattleMusic(battleId, resolvedMusic);
            // Every challenger gets the packet, which covers multi battles with several players.
            for (class_3222 challenger : challengers) {
                NetworkHelper.sendToClient(challenger, new BattleMusicPacket(battleId, resolvedMusic, false));
            }
            CobblemonSecretBaseTrainer.LOGGER.info("Sent battle music packet to client(s): {}", resolvedMusic);
        }

        for (class_3222 challenger : challengers) {
            challenger.method_43496(successMessage);
        }
        return true;
    }

    /**
     * Only IDs in this mod's namespace with a "music/" path are mapped to a file name. Any other
     * value, or an ID with no matching index entry, is returned unchanged.
     */
    private String resolveBattleMusicFileName(String music) {
        String resolvedMusic = music;
        if (music.contains(":")) {
            // A limit of 2 keeps any later colons inside the sound path.
            String[] parts = music.split(":", 2);
            String namespace = parts[0];
            String soundPath = parts[1];
            if ("cobblemon_secret_base_trainer".equals(namespace) && soundPath.startsWith("music/")) {
                Path configDir = CobblemonSecretBaseTrainer.getConfigDir();
                // When no config directory is available, this falls back to a relative path, which
                // is resolved against the working directory.
                Path musicDir = (configDir != null)
                        ? configDir.resolve("cobblemon_secret_base_trainer").resolve("music")
                        : Path.of("config/cobblemon_secret_base_trainer/music");
                // The index is rebuilt on every lookup, so files added to the music folder are
                // picked up without a restart, at the cost of a directory scan for each battle
                // start.
                MusicFileIndex index = new MusicFileIndex(musicDir);
                index.rebuild();
                for (MusicFileIndex.Entry entry : index.getEntries().values()) {
                    if (entry.soundPath().equals(soundPath)) {
                        return entry.fileName();
                    }
                }
            }
        }
        return resolvedMusic;
    }

    public UUID getOwnerUUID() {
        // An owner that is not set reads as an empty Optional and is returned as null.
        return this.field_6011.method_12789(OWNER_UUID).orElse(null);
    }

    public String getOwnerName() {
        return this.field_6011.method_12789(OWNER_NAME);
    }

    public void setBattleFormat(String format) {
        this.field_6011.method_12778(BATTLE_FORMAT, format);
    }

    public String getBattleFormat() {
        return this.field_6011.method_12789(BATTLE_FORMAT);
    }
}
