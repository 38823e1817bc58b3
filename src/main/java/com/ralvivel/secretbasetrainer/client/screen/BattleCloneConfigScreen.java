/*
 * Client-side screen that edits the settings of one BattleCloneEntity and sends them to the
 * server. The constructor copies the entity's current values into screen fields. method_25426 then
 * rebuilds the header, the tab buttons, only the active tab's widgets and the action buttons.
 * Typed text is copied back into the *Raw strings by syncVisibleInputsToState before any tab
 * switch, sub-screen or save. saveConfiguration parses and clamps those strings, builds the
 * saved-team pools and sends one BattleConfigPacket. Skin changes, battles, removal, rewards and
 * team requests each send their own packet. All drawing is scaled by uiScale, and incoming mouse
 * coordinates are divided by it so hit tests line up.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.google.gson.Gson;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.audio.MusicFileIndex;
import com.ralvivel.secretbasetrainer.client.SavedTeamsManager;
import com.ralvivel.secretbasetrainer.client.audio.MusicResourcePackManager;
import com.ralvivel.secretbasetrainer.client.skin.CloneSkinManager;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.BattleConfigPacket;
import com.ralvivel.secretbasetrainer.network.OpenRewardsPacket;
import com.ralvivel.secretbasetrainer.network.OwnerBattlePacket;
import com.ralvivel.secretbasetrainer.network.RemoveClonePacket;
import com.ralvivel.secretbasetrainer.network.RequestTeamPacket;
import com.ralvivel.secretbasetrainer.network.UpdateSkinPacket;
import com.ralvivel.secretbasetrainer.network.UploadSkinPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;
import com.ralvivel.secretbasetrainer.progression.CloneLinkUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Configuration screen for battle clones.
 */
@Environment(EnvType.CLIENT)
public class BattleCloneConfigScreen extends class_437 {
    /**
     * Upper bound applied in computeUiScale, so even a very large window draws the panel at no
     * more than 90% size.
     */
    private static final float CONFIG_UI_SCALE = 0.9F;

    /**
     * Colours are packed by color() as ARGB ints; for example color(20, 25, 35, 245) gives
     * 0xF5141923, a nearly opaque dark panel fill.
     */
    private static final int PANEL_BG = color(20, 25, 35, 245);
    private static final int HEADER_BG = color(30, 40, 60, 255);
    private static final int SECTION_BG = color(25, 32, 45, 255);
    private static final int BORDER_COLOR = color(50, 70, 110, 255);
    private static final int BORDER_HIGHLIGHT = color(100, 140, 200, 255);
    
    private static final int ACCENT_COLOR = color(120, 180, 255, 255);
    private static final int ACCENT_SECONDARY = color(255, 180, 100, 255);
    
    private static final int TEXT_PRIMARY = color(255, 255, 255, 255);
    private static final int TEXT_SECONDARY = color(200, 220, 240, 255);
    private static final int TEXT_DIM = color(140, 160, 180, 255);
    
    /**
     * Green and red used for the win/loss record, ON/OFF toggle labels and the easy/hard
     * difficulty text.
     */
    private static final int WINS_COLOR = color(100, 255, 150, 255);
    private static final int LOSSES_COLOR = color(255, 100, 120, 255);

    /**
     * Source of every initial value and of the ids put into each packet; the screen only reads
     * from it and never changes it directly, all changes go out as packets.
     */
    private final BattleCloneEntity entity;
    /**
     * Selects which group of widgets method_25426 builds; widgets for the other two tabs do not
     * exist while one tab is active.
     */
    private enum ConfigTab {
        GENERAL("gui.cobblemon-secret-base-trainer.config.tab.general"),
        BATTLE("gui.cobblemon-secret-base-trainer.config.tab.battle"),
        EXTRAS("gui.cobblemon-secret-base-trainer.config.tab.extras");

        private final String translationKey;

        ConfigTab(String translationKey) {
            this.translationKey = translationKey;
        }

        private class_2561 getLabel() {
            return class_2561.method_43471(this.translationKey);
        }
    }
    /**
     * Stays null when the entity's stored format is blank or unknown; while null,
     * updateButtonStates disables Save and Battle, and saveConfiguration and battleClone refuse
     * with a warning.
     */
    private BattleFormat selectedFormat = null; // No format pre-selected
    /**
     * battleFormatCustom is always reset to this key, while the packet carries CUSTOM_RULES_NAME
     * as the rule-set name.
     */
    private static final String CUSTOM_RULES_KEY = "custom_rules";
    private static final String CUSTOM_RULES_NAME = "Custom Rules";

    /**
     * Layout constants in unscaled panel units; with the 248-unit panel the content box is 248 -
     * 56 - 35 - 5 - 12 = 140 units tall.
     */
    private static final int CONTENT_TOP_OFFSET = 56;
    private static final int ACTION_BLOCK_HEIGHT = 35;
    private static final int CONTENT_TO_ACTION_GAP = 5;
    private static final int ACTION_BOTTOM_MARGIN = 12;

    private String battleFormatCustom = CUSTOM_RULES_KEY;
    private int levelLimit = 50;
    private boolean level50Forced = false;
    private boolean teamSizeEnabled = false;
    private int teamSizeLimit = 6;
    private boolean monotype = false;
    private boolean noBagItems = false;
    private boolean noHeldItems = false;
    private boolean noLegendary = false;
    /**
     * Held as a lowercase key from AI_KEYS; getAIDisplayNameForSave turns it into the capitalised
     * form that is sent.
     */
    private String aiDifficulty = "medium"; // Default AI difficulty (easy, medium, hard, extreme)
    private int battleCooldownMinutes = 0;
    private boolean oneWinPerPlayer = false;
    private boolean lineOfSightBattleEnabled = false;
    private int lineOfSightBattleRange = 6;
    private boolean requireRewards = false;
    private boolean noTera = false;
    private boolean noDynamax = false;
    private boolean teraSlotRestrictionEnabled = false;
    private boolean dynamaxSlotRestrictionEnabled = false;
    /**
     * Insertion-ordered sets of 1-based team slots, seeded from the entity and replaced wholesale
     * by applyGimmickSlotSelections; a set also drops duplicate slots.
     */
    private final Set<Integer> allowedTeraSlots = new LinkedHashSet<>();
    private final Set<Integer> allowedDynamaxSlots = new LinkedHashSet<>();
    private String customName = "";
    private String selectedSkin = "";
    private boolean infiniteRewards = false;
    private boolean randomSavedTeamsOnChallenge = false;
    private boolean randomWalkingEnabled = false;
    private boolean coopBattleEnabled = false;
    /**
     * Names of saved teams picked in CloneTeamPoolScreen; they are only turned into encoded teams
     * during saveConfiguration, and only if randomSavedTeamsOnChallenge is on.
     */
    private final Set<String> selectedRandomSavedTeams = new LinkedHashSet<>();
    private final Set<String> selectedRematchSavedTeams = new LinkedHashSet<>();
    private String battleMusic = "";
    private String linkId = "";
    /**
     * Comma-separated link ids as typed; parseRequiredDefeatIdsForSave splits it back into a list
     * at save time.
     */
    private String requiredDefeatsRaw = "";
    private String requiredDefeatsLockedMessage = "";

    /**
     * Text exactly as typed, kept here because the text fields are recreated on every rebuild;
     * values are only parsed and clamped in saveConfiguration, which then writes the clamped value
     * back.
     */
    private String levelLimitRaw = "50";
    private String teamSizeRaw = "6";
    private String forcedLevelRaw = "0";
    private String cooldownRaw = "0";
    private String lineOfSightRangeRaw = "6";
    private String randomWalkingRadiusRaw = "4";
    /**
     * Computed in method_25426 from the player's permission check; it decides whether the
     * infinite-rewards toggle is active and whether its callback may change the value.
     */
    private boolean canEditInfiniteRewards = false;

    /**
     * Skin list from CloneSkinManager; skinIndex 0 means the owner's skin, so skin i in this list
     * is skinIndex i + 1.
     */
    private List<String> availableSkins;
    private int skinIndex = 0;
    
    private int forcedBattleLevel = 0; // 0 = disabled

    /**
     * Same convention as skins: 0 is no music and availableMusic.get(i) is musicIndex i + 1;
     * musicFileNameToSoundId maps each listed file name to its namespaced sound id.
     */
    private int musicIndex = 0; // 0 = none, others are music files
    private List<String> availableMusic;
    private final Map<String, String> musicFileNameToSoundId = new HashMap<>();

    /**
     * The map holds each widget's tooltip lines, and the list keeps registration order so
     * renderHoveredWidgetTooltip can prefer the most recently added widget when two overlap.
     */
    private final Map<class_339, List<class_2561>> widgetTooltips = new HashMap<>();
    private final List<class_339> tooltipWidgets = new ArrayList<>();

    /**
     * Survives rebuilds, so resizing or returning from a sub-screen reopens the same tab.
     */
    private ConfigTab activeTab = ConfigTab.GENERAL;

    /**
     * Widget references are null whenever their tab is not built; every method that touches them
     * checks for null first.
     */
    private CobblemonStyledButton singlesButton;
    private CobblemonStyledButton doublesButton;
    private CobblemonStyledButton triplesButton;
    private class_342 levelLimitField;
    private class_342 customNameField;
    private class_342 linkIdField;
    private class_342 requiredDefeatsField;
    private class_342 requiredDefeatsLockedMessageField;
    private class_342 teamSizeField;
    private class_342 cooldownField;
    private class_342 lineOfSightRangeField;
    private class_342 forcedLevelField;
    private class_342 randomWalkingRadiusField;
    private class_4185 saveConfigButton;
    private class_4185 battleButton;
    private class_4185 removeCloneButton;
    private class_4185 musicButton;

    /**
     * Panel position and size in virtual (unscaled) units, set by updatePanelMetrics before any
     * widget is placed.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private float uiScale = 1.0F;

    // AI difficulty keys
    private static final String[] AI_KEYS = {"easy", "medium", "hard", "extreme"};

    /**
     * Copies the entity's configuration into screen fields; widgets are not created here but later
     * in method_25426, which reads these fields.
     */
    public BattleCloneConfigScreen(BattleCloneEntity entity) {
        super(class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.title"));
        this.entity = entity;

        // Load current configuration from entity
        String currentFormat = entity.getBattleFormat();
        // A blank or unrecognised enum name leaves the format unselected, so the owner has to pick
        // one before saving.
        if (currentFormat != null && !currentFormat.isBlank()) {
            try {
                this.selectedFormat = BattleFormat.valueOf(currentFormat);
            } catch (IllegalArgumentException e) {
                this.selectedFormat = null; // No format selected if invalid
            }
        }

        this.level50Forced = entity.isLevel50Forced();
        this.noBagItems = entity.isNoBagItems();
        this.noHeldItems = entity.isNoHeldItems();
        this.monotype = entity.isMonotype();
        this.noLegendary = entity.isNoLegendary();

        // Convert AI difficulty to standardized lowercase format
        String loadedDifficulty = entity.getAIDifficulty();
        // For example a stored "Hard" becomes "hard"; a null or unknown value falls back to
        // "medium".
        this.aiDifficulty = convertToKey(loadedDifficulty, AI_KEYS, "medium");

        this.battleFormatCustom = CUSTOM_RULES_KEY;
        this.levelLimit = entity.getLevelLimit();
        this.battleCooldownMinutes = entity.getBattleCooldownMinutes();
        this.oneWinPerPlayer = entity.isOneWinPerPlayer();
        this.lineOfSightBattleEnabled = entity.isLineOfSightBattleEnabled();
        this.lineOfSightBattleRange = entity.getLineOfSightBattleRange();

        this.teamSizeEnabled = entity.isTeamSizeEnabled();
        this.teamSizeLimit = entity.getTeamSizeLimit();
        this.requireRewards = entity.isRequireRewards();
        this.noTera = entity.isNoTera();
        this.noDynamax = entity.isNoDynamax();
        this.teraSlotRestrictionEnabled = entity.isTeraSlotRestrictionEnabled();
        this.dynamaxSlotRestrictionEnabled = entity.isDynamaxSlotRestrictionEnabled();
        // Cleared before filling so the sets mirror the entity exactly, even though they start
        // empty here.
        this.allowedTeraSlots.clear();
        this.allowedTeraSlots.addAll(entity.getAllowedTeraSlots());
        this.allowedDynamaxSlots.clear();
        this.allowedDynamaxSlots.addAll(entity.getAllowedDynamaxSlots());
        this.forcedBattleLevel = entity.getForcedBattleLevel();
        this.customName = entity.getCloneCustomName() != null ? entity.getCloneCustomName() : "";
        this.infiniteRewards = entity.isInfiniteRewards();
        this.randomSavedTeamsOnChallenge = entity.isRandomSavedTeamsOnChallenge();
        this.randomWalkingEnabled = entity.isRandomWalkingEnabled();
        this.coopBattleEnabled = entity.isCoopBattleEnabled();
        this.selectedRandomSavedTeams.addAll(entity.getRandomSavedTeamPoolNames());
        this.selectedRematchSavedTeams.addAll(entity.getRematchSavedTeamPoolNames());
        this.battleMusic = entity.getBattleMusic() != null ? entity.getBattleMusic() : "";
        this.linkId = entity.getLinkId() != null ? entity.getLinkId() : "";
        // Ids are joined for the single text field; for example [gym1, gym2] becomes "gym1, gym2".
        this.requiredDefeatsRaw = String.join(", ", entity.getRequiredDefeatLinkIds());
        this.requiredDefeatsLockedMessage = entity.getRequiredDefeatsLockedMessage() != null
            ? entity.getRequiredDefeatsLockedMessage()
            : "";

        // Load skin list from config
        CloneSkinManager.refreshSkinList();
        // Refreshed just before this, so skins added to the config folder since the last open show
        // up.
        this.availableSkins = CloneSkinManager.getAvailableSkins();
        this.selectedSkin = entity.getSelectedSkin() != null ? entity.getSelectedSkin() : "";
        // Find index of selected skin
        this.skinIndex = 0; // 0 = use owner's skin
        // Finds the stored skin's position; with skins [a.png, b.png] and "b.png" stored,
        // skinIndex becomes 2. If the name is not in the list, skinIndex stays 0, so the button
        // shows the owner's skin while selectedSkin still holds the stored name and is sent
        // unchanged on save.
        if (!this.selectedSkin.isEmpty()) {
            for (int i = 0; i < availableSkins.size(); i++) {
                if (availableSkins.get(i).equals(this.selectedSkin)) {
                    this.skinIndex = i + 1; // +1 because 0 is owner's skin
                    break;
                }
            }
        }

        // Load music list from config
        this.availableMusic = getMusicFiles();
        // Find index of selected music
        syncMusicIndexFromCurrent();

        // Force doubles up-front when co-op is enabled.
        syncCoopFormatSelection();

        // Initialize text field values
        this.levelLimitRaw = String.valueOf(this.levelLimit);
        // Seeds the raw strings from the loaded numbers so the text fields show the current
        // values; the walking radius is read straight from the entity because it has no numeric
        // field here.
        this.teamSizeRaw = String.valueOf(this.teamSizeLimit);
        // A forced level of 0 means the feature is off, so the field shows "0" in that case.
        this.forcedLevelRaw = this.forcedBattleLevel > 0 ? String.valueOf(this.forcedBattleLevel) : "0";
        this.cooldownRaw = String.valueOf(this.battleCooldownMinutes);
        this.lineOfSightRangeRaw = String.valueOf(this.lineOfSightBattleRange);
        this.randomWalkingRadiusRaw = String.valueOf(entity.getRandomWalkingRadius());
    }
    
    /**
     * Load list of available music files from the music directory.
     * @return List of music file names
     */
    private List<String> getMusicFiles() {
        // Scans the music folder for .ogg files, returning their file names and refilling
        // musicFileNameToSoundId. The map is cleared first so a rescan never leaves stale ids
        // behind.
        List<String> musicFiles = new ArrayList<>();
        musicFileNameToSoundId.clear();
        try {
            Path configDir = CobblemonSecretBaseTrainer.getConfigDir();
            // Uses the mod config folder when one is known, otherwise the MUSIC_DIR path from
            // MusicResourcePackManager.
            Path musicDir = configDir != null ? configDir.resolve("cobblemon_secret_base_trainer").resolve("music") : Path.of(MusicResourcePackManager.MUSIC_DIR);
            
            // Creates the folder if it is missing, so the index has a directory to scan on a fresh
            // setup.
            Files.createDirectories(musicDir);
            MusicFileIndex index = new MusicFileIndex(musicDir);
            index.rebuild();
            for (MusicFileIndex.Entry entry : index.getEntries().values()) {
                // Files with any other extension are indexed but left out of the selectable list.
                if (!"ogg".equals(entry.extension())) {
                    continue;
                }
                // The sound id is the mod namespace plus the entry's sound path; saveConfiguration
                // sends the file name, and this mapping is used to translate a stored id back to a
                // file name.
                String soundId = "cobblemon_secret_base_trainer:" + entry.soundPath();
                musicFiles.add(entry.fileName());
                musicFileNameToSoundId.put(entry.fileName(), soundId);
            }
        } catch (Exception e) {
            CobblemonSecretBaseTrainer.LOGGER.error("Failed to load music files: {}", e.getMessage());
        }
        return musicFiles;
    }

    /**
     * Converts a potentially capitalized AI name back to its lowercase key.
     * Handles "Easy" -> "easy", "Medium" -> "medium", etc.
     */
    private String convertToKey(String displayName, String[] keys, String defaultKey) {
        // Null gives the default. Otherwise the name is lowercased and compared with each key,
        // also with underscores read as spaces, so a key like "a_b" would match "A B". Anything
        // unmatched also returns the default.
        if (displayName == null) return defaultKey;
        String lower = displayName.toLowerCase();
        for (String key : keys) {
            if (key.equals(lower) || key.replace("_", " ").equals(lower)) return key;
        }
        return defaultKey;
    }

    /**
     * Maps a stored sound id back to its file name and selects the matching music index.
     */
    private void syncMusicIndexFromCurrent() {
        // Relies on getMusicFiles having already filled availableMusic and musicFileNameToSoundId,
        // as the constructor does. A stored value containing ':' is treated as a sound id and
        // replaced by the matching file name before the index lookup.
        this.musicIndex = 0;
        if (!this.battleMusic.isEmpty() && this.battleMusic.contains(":")) {
            for (Map.Entry<String, String> entry : musicFileNameToSoundId.entrySet()) {
                if (entry.getValue().equals(this.battleMusic)) {
                    this.battleMusic = entry.getKey();
                    break;
                }
            }
        }

        // No stored music keeps index 0, which the button shows as none.
        if (this.battleMusic.isEmpty()) {
            return;
        }

        // With files [a.ogg, b.ogg] and "b.ogg" stored, musicIndex becomes 2; an unlisted name
        // keeps index 0 but battleMusic keeps that name until the user cycles.
        for (int i = 0; i < availableMusic.size(); i++) {
            if (availableMusic.get(i).equals(this.battleMusic)) {
                this.musicIndex = i + 1;
                return;
            }
        }
    }

    /**
     * Builds the difficulty button label: the translated difficulty name, coloured per key,
     * wrapped in the ai_prefix translation.
     */
    private class_2561 getAIDisplayName(String key) {
        int difficultyColor = switch (key) {
            case "easy" -> WINS_COLOR;
            case "medium" -> 0xFFFF55;
            case "hard" -> LOSSES_COLOR;
            case "extreme" -> color(170, 35, 35, 255);
            default -> TEXT_PRIMARY;
        };

        return class_2561.method_43469("gui.cobblemon-secret-base-trainer.config.ai_prefix",
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.ai." + key)
                    .method_27694(style -> style.method_36139(difficultyColor)));
    }

    /**
     * Removes one trailing colon from the translated label, so "Monotype:" becomes "Monotype: ON"
     * rather than "Monotype:: ON"; ON is drawn green and OFF red.
     */
    private class_2561 getToggleButtonLabel(class_2561 label, boolean enabled) {
        String labelText = label.getString();
        if (labelText.endsWith(":")) {
            labelText = labelText.substring(0, labelText.length() - 1);
        }

        return class_2561.method_43473()
            .method_10852(class_2561.method_43470(labelText))
            .method_10852(class_2561.method_43470(": "))
            .method_10852(class_2561.method_43470(enabled ? "ON" : "OFF").method_27694(style -> style.method_36139(enabled ? WINS_COLOR : LOSSES_COLOR)));
    }

    /**
     * Shorthand for a toggle that starts active.
     */
    private class_4185 addToggleButton(int x, int y, int width, int height, class_2561 label, boolean initialValue, Consumer<Boolean> onToggle) {
        return addToggleButton(x, y, width, height, label, initialValue, true, onToggle);
    }

    /**
     * The one-element array lets the press handler refer to the button that is being constructed
     * in the same expression.
     */
    private class_4185 addToggleButton(int x, int y, int width, int height, class_2561 label, boolean initialValue, boolean active, Consumer<Boolean> onToggle) {
        RuleToggleButton[] buttonRef = new RuleToggleButton[1];
        buttonRef[0] = new RuleToggleButton(x, y, width, height, getToggleButtonLabel(label, initialValue), initialValue, button -> {
            // The consumer receives the new value before the button flips, so callbacks such as
            // the coop one, which calls updateButtonStates, already run against the new setting.
            boolean nextValue = !buttonRef[0].isToggled();
            onToggle.accept(nextValue);
            buttonRef[0].setToggled(nextValue);
            buttonRef[0].method_25355(getToggleButtonLabel(label, nextValue));
        });
        // An inactive toggle, such as infinite rewards without permission, is drawn with the
        // dimmed colours in RuleToggleButton.
        buttonRef[0].field_22763 = active;
        this.method_37063(buttonRef[0]);
        return buttonRef[0];
    }

    /**
     * Attaches hover text to a widget. If the translation key resolves to itself, meaning no
     * translation was found, the English fallback text is used instead. Text is split on newlines
     * and blank lines are dropped; a widget with no remaining lines gets no tooltip.
     */
    private void registerWidgetTooltip(class_339 widget, String translationKey) {
        if (widget == null) {
            return;
        }

        String tooltipText = class_2561.method_43471(translationKey).getString();
        if (translationKey.equals(tooltipText)) {
            tooltipText = getFallbackTooltipText(translationKey);
        }

        if (tooltipText.isBlank()) {
            return;
        }

        List<class_2561> tooltipLines = new ArrayList<>();
        // The regex "\\n" splits on literal newline characters inside the translated text.
        for (String line : tooltipText.split("\\n")) {
            if (!line.isBlank()) {
                tooltipLines.add(class_2561.method_43470(line));
            }
        }

        if (tooltipLines.isEmpty()) {
            return;
        }

        widgetTooltips.put(widget, tooltipLines);
        tooltipWidgets.add(widget);
    }

    /**
     * English text used when a tooltip key has no translation; an unknown key yields an empty
     * string, which makes registerWidgetTooltip skip the widget.
     */
    private String getFallbackTooltipText(String translationKey) {
        return switch (translationKey) {
            case "gui.cobblemon-secret-base-trainer.config.tooltip.limit_level" -> "Caps the battle level at the value in the box.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.limit_level_value" -> "Maximum level allowed when Limit Level is ON.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.team_size" -> "Limits how many Pokemon the challenger may bring.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.team_size_value" -> "Maximum number of Pokemon allowed when Team Size is ON.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.force_level" -> "Sets all Pokemon in the battle to the exact level in the box.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.force_level_value" -> "Exact battle level used when Force Level is ON.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.monotype" -> "Requires the challenger's team to share one type.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.no_bag_items" -> "Prevents players from using bag items during the battle.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.coop_battle" -> "Lets two players challenge this clone together in co-op.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.cooldown" -> "Minutes a player must wait before challenging this clone again.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.one_win_per_player" -> "Allows retries until a player beats this clone once, then blocks future battles against it.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.no_legendary" -> "Prevents challengers from using Legendary Pokemon.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.no_held_items" -> "Prevents held items from being used in this battle.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.no_tera" -> "Disables Terastallization for this clone battle.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.gimmick_slots" -> "Choose which pokemon can terastallize or dynamax.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.no_dynamax" -> "Disables Dynamax for this clone battle.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.line_of_sight_battle" -> "Starts the encounter automatically when a player enters the clone's line of sight.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.line_of_sight_range" -> "How many blocks away the clone can detect players when LoS Battle is ON.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.require_rewards" -> "Only allows the battle if this clone has rewards configured.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.infinite_rewards" -> "Rewards do not get consumed, they last indefinitely.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.random_saved_teams" -> "Uses a random team from the selected saved team pool each challenge.";
            case "gui.cobblemon-secret-base-trainer.config.tooltip.random_walking_radius" -> "Block distance NPC walks within, anchored at placed location.";
            default -> "";
        };
    }

    /**
     * Walks the widgets newest-first and uses the scaled mouse position for hit tests. The tooltip
     * itself is drawn at the unscaled position because the caller runs this after the pose scale
     * has been popped. Only the first widget under the mouse is considered, even if it has no
     * lines.
     */
    private void renderHoveredWidgetTooltip(class_332 graphics, int scaledMouseX, int scaledMouseY, int mouseX, int mouseY) {
        for (int index = tooltipWidgets.size() - 1; index >= 0; index--) {
            class_339 widget = tooltipWidgets.get(index);
            // Widgets whose field_22764 flag is false are skipped, as are widgets not under the
            // scaled mouse.
            if (!widget.field_22764 || !widget.method_25405(scaledMouseX, scaledMouseY)) {
                continue;
            }

            List<class_2561> tooltip = widgetTooltips.get(widget);
            if (tooltip != null && !tooltip.isEmpty()) {
                graphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
            }
            return;
        }
    }

    /**
     * Rebuilds every widget from the stored state. The order matters: references are reset and the
     * panel is measured before anything is placed. updateButtonStates runs last because it needs
     * both the format buttons and the Save and Battle buttons to exist.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        // Only players with permission level 2 may edit infinite rewards.
        this.canEditInfiniteRewards = this.field_22787 != null
            && this.field_22787.field_1724 != null
            && this.field_22787.field_1724.method_5687(2);

        // Clearing old references prevents syncVisibleInputsToState from reading fields left over
        // from a previously built tab and overwriting the stored raw values with them.
        resetWidgetReferences();
        updatePanelMetrics();

        // With the fixed 290-unit panel, contentX is panelX + 10 and contentWidth is 290 - 11 - 10
        // = 269.
        int contentX = panelX + 10;
        int contentRight = panelX + panelWidth - 11;
        int contentWidth = contentRight - contentX;
        int rowHeight = 16;

        // Before opening the dialogue editor with this screen as parent, typed values are synced
        // so they survive the round trip.
        class_4185 dialoguesHeaderButton = new CobblemonStyledButton(
                panelX + panelWidth - 94,
            panelY + 5,
                84,
                14,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.dialogues"),
                btn -> {
                    syncVisibleInputsToState();
                    if (this.field_22787 != null) {
                        this.field_22787.method_1507(new BattleCloneDialogueEditorScreen(this, entity));
                    }
                }
        );
        this.method_37063(dialoguesHeaderButton);

        // Tabs sit at panelY + 38 and tab content starts at panelY + 59.
        buildTabButtons(contentX, contentRight, contentWidth, panelY + 38, rowHeight);

        switch (activeTab) {
            case GENERAL -> buildGeneralTab(contentX, contentRight, contentWidth, panelY + 59, rowHeight);
            case BATTLE -> buildBattleTab(contentX, contentRight, contentWidth, panelY + 59, rowHeight);
            case EXTRAS -> buildExtrasTab(contentX, contentRight, contentWidth, panelY + 59, rowHeight);
        }

        // The bottom action row starts at panelY + 248 - 12 - 16 = panelY + 220;
        // buildActionButtons places the upper row 19 units above it.
        buildActionButtons(contentX, contentRight, contentWidth, panelY + panelHeight - ACTION_BOTTOM_MARGIN - rowHeight, rowHeight);

        updateButtonStates();
    }

    /**
     * Computes the scale first, then a virtual screen size of real size divided by that scale,
     * never smaller than the panel, and centres the panel in it. For example, on 480x270: scale =
     * min(0.9, 1, 464/290, 254/248) = 0.9, virtual size 533x300, panelX = 121, panelY = 26.
     */
    private void updatePanelMetrics() {
        panelWidth = 290;
        panelHeight = 248;

        uiScale = computeUiScale(panelWidth, panelHeight);

        int virtualWidth = Math.max(panelWidth, Math.round(this.field_22789 / uiScale));
        int virtualHeight = Math.max(panelHeight, Math.round(this.field_22790 / uiScale));

        panelX = (virtualWidth - panelWidth) / 2;
        panelY = (virtualHeight - panelHeight) / 2;
    }

    /**
     * Tooltips are cleared with the references because every widget is recreated on rebuild and
     * the old ones would never be hovered again.
     */
    private void resetWidgetReferences() {
        widgetTooltips.clear();
        tooltipWidgets.clear();
        singlesButton = null;
        doublesButton = null;
        triplesButton = null;
        levelLimitField = null;
        customNameField = null;
        linkIdField = null;
        requiredDefeatsField = null;
        requiredDefeatsLockedMessageField = null;
        teamSizeField = null;
        cooldownField = null;
        lineOfSightRangeField = null;
        forcedLevelField = null;
        saveConfigButton = null;
        battleButton = null;
        removeCloneButton = null;
        musicButton = null;
        randomWalkingRadiusField = null;
    }

    /**
     * Three equal tabs with 4-unit gaps; for 269 units each is (269 - 8) / 3 = 87, and the third
     * takes whatever remains up to contentRight so rounding never leaves a gap. The last
     * constructor argument is true only for the active tab's button.
     */
    private void buildTabButtons(int contentX, int contentRight, int contentWidth, int y, int rowHeight) {
        int tabGap = 4;
        int tabWidth = (contentWidth - tabGap * 2) / 3;
        int secondTabX = contentX + tabWidth + tabGap;
        int thirdTabX = secondTabX + tabWidth + tabGap;
        int thirdTabWidth = contentRight - thirdTabX;

        this.method_37063(new CobblemonStyledButton(
                contentX,
                y,
                tabWidth,
                rowHeight,
                ConfigTab.GENERAL.getLabel(),
                button -> switchTab(ConfigTab.GENERAL),
                activeTab == ConfigTab.GENERAL));

        this.method_37063(new CobblemonStyledButton(
                secondTabX,
                y,
                tabWidth,
                rowHeight,
                ConfigTab.BATTLE.getLabel(),
                button -> switchTab(ConfigTab.BATTLE),
                activeTab == ConfigTab.BATTLE));

        this.method_37063(new CobblemonStyledButton(
                thirdTabX,
                y,
                thirdTabWidth,
                rowHeight,
                ConfigTab.EXTRAS.getLabel(),
                button -> switchTab(ConfigTab.EXTRAS),
                activeTab == ConfigTab.EXTRAS));
    }

    /**
     * Four text fields 14 units tall on an 18-unit pitch (22 after the last), followed by the
     * format row and the AI difficulty row.
     */
    private void buildGeneralTab(int contentX, int contentRight, int contentWidth, int y, int rowHeight) {
        customNameField = new class_342(this.field_22793, contentX, y, contentWidth, 14, class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.name"));
        customNameField.method_1852(customName);
        // Names are capped at 32 characters in the field itself.
        customNameField.method_1880(32);
        customNameField.method_47404(class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.name_hint").method_27694(style -> style.method_36139(TEXT_DIM)));
        this.method_37063(customNameField);
        y += 18;

        linkIdField = new class_342(this.field_22793, contentX, y, contentWidth, 14, class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.link_id"));
        linkIdField.method_1852(linkId);
        linkIdField.method_1880(CloneLinkUtils.MAX_LINK_ID_LENGTH);
        linkIdField.method_47404(class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.link_id_hint").method_27694(style -> style.method_36139(TEXT_DIM)));
        this.method_37063(linkIdField);
        y += 18;

        requiredDefeatsField = new class_342(this.field_22793, contentX, y, contentWidth, 14, class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.required_defeats"));
        requiredDefeatsField.method_1852(requiredDefeatsRaw);
        requiredDefeatsField.method_1880(256);
        requiredDefeatsField.method_47404(class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.required_defeats_hint").method_27694(style -> style.method_36139(TEXT_DIM)));
        this.method_37063(requiredDefeatsField);
        y += 18;

        requiredDefeatsLockedMessageField = new class_342(this.field_22793, contentX, y, contentWidth, 14, class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.locked_message"));
        requiredDefeatsLockedMessageField.method_1852(requiredDefeatsLockedMessage);
        requiredDefeatsLockedMessageField.method_1880(CloneLinkUtils.MAX_LOCK_MESSAGE_LENGTH);
        requiredDefeatsLockedMessageField.method_47404(class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.locked_message_hint").method_27694(style -> style.method_36139(TEXT_DIM)));
        this.method_37063(requiredDefeatsLockedMessageField);
        y += 22;

        // Bottom of the content box: panelY + 248 - 35 - 5 - 12 = panelY + 196.
        int contentBottom = panelY + panelHeight - ACTION_BLOCK_HEIGHT - CONTENT_TO_ACTION_GAP - ACTION_BOTTOM_MARGIN;
        int battleControlsHeight = rowHeight * 2 + 3;
        // Pushes the two button rows to the bottom of the content box when there is room. Here the
        // fields end at panelY + 135, while 196 - 35 - 4 gives 157, so the format row sits at
        // panelY + 157 and the AI row at panelY + 176.
        y = Math.max(y, contentBottom - battleControlsHeight - 4);

        int buttonGap = 1;
        // Three format buttons with 1-unit gaps: (269 - 2) / 3 = 89 each, and the third is
        // stretched to contentRight.
        int buttonWidth = (contentWidth - buttonGap * 2) / 3;
        int thirdBattleButtonX = contentX + (buttonWidth + buttonGap) * 2;
        int thirdBattleButtonWidth = contentRight - thirdBattleButtonX;
        
        singlesButton = new CobblemonStyledButton(contentX, y, buttonWidth, rowHeight, 
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.single_battle"), 
            btn -> selectFormat(BattleFormat.GEN_9_SINGLES));
        doublesButton = new CobblemonStyledButton(contentX + buttonWidth + buttonGap, y, buttonWidth, rowHeight, 
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.double_battle"), 
            btn -> selectFormat(BattleFormat.GEN_9_DOUBLES));
        triplesButton = new CobblemonStyledButton(thirdBattleButtonX, y, thirdBattleButtonWidth, rowHeight, 
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.triple_battle"), 
            btn -> selectFormat(BattleFormat.GEN_9_TRIPLES));
        
        this.method_37063(singlesButton);
        this.method_37063(doublesButton);
        this.method_37063(triplesButton);
        y += rowHeight + 3;

        // The difficulty button cycles through AI_KEYS; its label also shows the colour for the
        // chosen difficulty.
        this.method_37063(new CobblemonStyledButton(contentX, y, contentWidth, rowHeight,
                getAIDisplayName(aiDifficulty),
                this::cycleAIDifficulty));
    }

    /**
     * Two columns split by a 5-unit gap. The left column pairs toggles with small numeric fields;
     * the right column holds toggles, one tall gimmick-slot button and the line-of-sight field.
     * With 269 units: halfWidth 132, right column at contentX + 137 with its controls starting at
     * col2X = contentX + 141, left toggles 95 wide beside a field at contentX + 99.
     */
    private void buildBattleTab(int contentX, int contentRight, int contentWidth, int y, int rowHeight) {
        int rowSpacing = 1;
        int columnGap = 5;
        int halfWidth = (contentWidth - columnGap) / 2;
        int rightHalfX = contentX + halfWidth + columnGap;
        int rightHalfWidth = contentRight - rightHalfX;
        int col2X = rightHalfX + 4;

        int fieldWidth = 35;
        int leftFieldX = rightHalfX - fieldWidth - 3;
        int leftToggleWidth = leftFieldX - contentX - 4;

        int rightFieldWidth = 28;
        // The right field is 28 units wide and ends 5 units before the column edge; toggles
        // sharing its row shrink to rightFieldX - col2X - 4 = 95 units.
        int rightFieldX = col2X + rightHalfWidth - rightFieldWidth - 5;
        int rightToggleWidth = rightHalfWidth - 4;

        int rightToggleWithFieldWidth = rightFieldX - col2X - 4;
        int gimmickButtonWidth = 36;
        // The gimmick button takes the right 36 units of two rows, so the No Tera and No Dynamax
        // toggles narrow to 88 units.
        int gimmickButtonX = col2X + rightHalfWidth - gimmickButtonWidth - 4;
        int rightToggleWithGimmickWidth = gimmickButtonX - col2X - 4;

        // Separate cursor so the right column starts level with the left one and is advanced
        // independently.
        int rightY = y;

        // The toggle writes into level50Forced, and the level field's method_1888 flag follows the
        // toggle so the field and button stay in step.
        class_4185 limitLevelButton = addToggleButton(contentX, y, leftToggleWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.limit_level"), level50Forced, enabled -> {
            level50Forced = enabled;
            if (levelLimitField != null) {
                levelLimitField.method_1888(enabled);
            }
            });
        registerWidgetTooltip(limitLevelButton, "gui.cobblemon-secret-base-trainer.config.tooltip.limit_level");

        levelLimitField = new class_342(this.field_22793, leftFieldX, y + 1, fieldWidth, 12, class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.field.level"));
        levelLimitField.method_1852(levelLimitRaw);
        levelLimitField.method_1880(3);
        levelLimitField.method_1888(level50Forced);
        this.method_37063(levelLimitField);
        y += rowHeight + rowSpacing;

        class_4185 teamSizeButton = addToggleButton(contentX, y, leftToggleWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.team_size"), teamSizeEnabled, enabled -> {
            teamSizeEnabled = enabled;
            if (teamSizeField != null) {
                teamSizeField.method_1888(enabled);
            }
            });
        registerWidgetTooltip(teamSizeButton, "gui.cobblemon-secret-base-trainer.config.tooltip.team_size");

        teamSizeField = new class_342(this.field_22793, leftFieldX, y + 1, fieldWidth, 12, class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.field.size"));
        teamSizeField.method_1852(teamSizeRaw);
        teamSizeField.method_1880(1);
        teamSizeField.method_1888(teamSizeEnabled);
        this.method_37063(teamSizeField);
        y += rowHeight + rowSpacing;

        // Turning the toggle off zeroes the level and the field. Turning it on sets
        // forcedBattleLevel to 50 only as an "enabled" marker: the real level is parsed from
        // forcedLevelRaw at save. The raw text becomes "50" only if it was "0", so a previously
        // typed "75" survives off-on toggling.
        class_4185 forceLevelButton = addToggleButton(contentX, y, leftToggleWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.force_level"), forcedBattleLevel > 0, enabled -> {
            if (!enabled) {
                forcedBattleLevel = 0;
                forcedLevelRaw = "0";
                if (forcedLevelField != null) {
                    forcedLevelField.method_1852("0");
                    forcedLevelField.method_1888(false);
                }
            } else {
                forcedBattleLevel = 50;
                if (forcedLevelRaw.equals("0")) {
                    forcedLevelRaw = "50";
                }
                if (forcedLevelField != null) {
                    forcedLevelField.method_1852(forcedLevelRaw);
                    forcedLevelField.method_1888(true);
                }
            }
        });
        registerWidgetTooltip(forceLevelButton, "gui.cobblemon-secret-base-trainer.config.tooltip.force_level");

        forcedLevelField = new class_342(this.field_22793, leftFieldX, y + 1, fieldWidth, 12, class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.field.level"));
        forcedLevelField.method_1852(forcedLevelRaw);
        forcedLevelField.method_1880(3);
        forcedLevelField.method_1888(forcedBattleLevel > 0);
        this.method_37063(forcedLevelField);
        y += rowHeight + rowSpacing;

        class_4185 monotypeButton = addToggleButton(contentX, y, leftToggleWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.monotype"), monotype, enabled -> monotype = enabled);
        registerWidgetTooltip(monotypeButton, "gui.cobblemon-secret-base-trainer.config.tooltip.monotype");
        y += rowHeight + rowSpacing;

        class_4185 noBagItemsButton = addToggleButton(contentX, y, leftToggleWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.no_bag_items"), noBagItems, enabled -> noBagItems = enabled);
        registerWidgetTooltip(noBagItemsButton, "gui.cobblemon-secret-base-trainer.config.tooltip.no_bag_items");
        y += rowHeight + rowSpacing;

        // Coop changes take effect on the format buttons at once: updateButtonStates forces
        // doubles and disables all three.
        class_4185 coopBattleButton = addToggleButton(contentX, y, leftToggleWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.coop_battle"), coopBattleEnabled, enabled -> {
            coopBattleEnabled = enabled;
            updateButtonStates();
            });
        registerWidgetTooltip(coopBattleButton, "gui.cobblemon-secret-base-trainer.config.tooltip.coop_battle");
        // A wider 5-unit gap before the cooldown row, which has no toggle; its label is drawn in
        // method_25394 to the left of this field.
        y += rowHeight + 5;

        cooldownField = new class_342(this.field_22793, leftFieldX, y + 1, fieldWidth, 12, class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.field.cooldown"));
        cooldownField.method_1852(cooldownRaw);
        // Up to 4 characters; saveConfiguration still clamps the value to 0..1440 minutes.
        cooldownField.method_1880(4);
        this.method_37063(cooldownField);
        registerWidgetTooltip(cooldownField, "gui.cobblemon-secret-base-trainer.config.tooltip.cooldown");

        y += rowHeight + rowSpacing;

        class_4185 noLegendaryButton = addToggleButton(col2X, rightY, rightToggleWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.no_legendary"), noLegendary, enabled -> noLegendary = enabled);
        registerWidgetTooltip(noLegendaryButton, "gui.cobblemon-secret-base-trainer.config.tooltip.no_legendary");
        rightY += rowHeight + rowSpacing;

        class_4185 noHeldItemsButton = addToggleButton(col2X, rightY, rightToggleWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.no_held_items"), noHeldItems, enabled -> noHeldItems = enabled);
        registerWidgetTooltip(noHeldItemsButton, "gui.cobblemon-secret-base-trainer.config.tooltip.no_held_items");
        rightY += rowHeight + rowSpacing;

        // Tera and Dynamax toggles are narrowed so the gimmick-slot button can span both of their
        // rows.
        class_4185 noTeraButton = addToggleButton(col2X, rightY, rightToggleWithGimmickWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.no_tera"), noTera, enabled -> noTera = enabled);
        registerWidgetTooltip(noTeraButton, "gui.cobblemon-secret-base-trainer.config.tooltip.no_tera");
        int noTeraRowY = rightY;
        rightY += rowHeight + rowSpacing;

        class_4185 noDynamaxButton = addToggleButton(col2X, rightY, rightToggleWithGimmickWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.no_dynamax"), noDynamax, enabled -> noDynamax = enabled);
        registerWidgetTooltip(noDynamaxButton, "gui.cobblemon-secret-base-trainer.config.tooltip.no_dynamax");
        rightY += rowHeight + rowSpacing;

        // Height is two rows plus the spacing (16 * 2 + 1 = 33) so it lines up with both toggles;
        // pressing it syncs typed values before requesting the team.
        class_4185 gimmickSlotsButton = new CobblemonStyledButton(gimmickButtonX, noTeraRowY, gimmickButtonWidth, rowHeight * 2 + rowSpacing,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.gimmick_slots"), btn -> {
                syncVisibleInputsToState();
                openGimmickSlotConfig();
            });
        this.method_37063(gimmickSlotsButton);
        registerWidgetTooltip(gimmickSlotsButton, "gui.cobblemon-secret-base-trainer.config.tooltip.gimmick_slots");

        // The range field's method_1888 flag follows this toggle. The saved flag is also forced
        // off when coop is on, see saveConfiguration.
        class_4185 lineOfSightBattleButton = addToggleButton(col2X, rightY, rightToggleWithFieldWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.line_of_sight_battle"), lineOfSightBattleEnabled, enabled -> {
                lineOfSightBattleEnabled = enabled;
                if (lineOfSightRangeField != null) {
                    lineOfSightRangeField.method_1888(enabled);
                }
            });
        registerWidgetTooltip(lineOfSightBattleButton, "gui.cobblemon-secret-base-trainer.config.tooltip.line_of_sight_battle");

        lineOfSightRangeField = new class_342(this.field_22793, rightFieldX, rightY + 1, rightFieldWidth, 12, class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.field.los"));
        lineOfSightRangeField.method_1852(lineOfSightRangeRaw);
        // Two characters allow up to 99, but the saved range is clamped to 1..32.
        lineOfSightRangeField.method_1880(2);
        lineOfSightRangeField.method_1888(lineOfSightBattleEnabled);
        this.method_37063(lineOfSightRangeField);
        rightY += rowHeight + rowSpacing;

        class_4185 requireRewardsButton = addToggleButton(col2X, rightY, rightToggleWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.require_rewards"), requireRewards, enabled -> requireRewards = enabled);
        registerWidgetTooltip(requireRewardsButton, "gui.cobblemon-secret-base-trainer.config.tooltip.require_rewards");
        rightY += rowHeight + rowSpacing;

        // Without permission the button is built inactive, and the callback also checks
        // canEditInfiniteRewards so the value cannot change even if the button is pressed.
        class_4185 infiniteRewardsButton = addToggleButton(col2X, rightY, rightToggleWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.infinite_rewards"), infiniteRewards, canEditInfiniteRewards, enabled -> {
                if (canEditInfiniteRewards) {
                    infiniteRewards = enabled;
                }
            });
        registerWidgetTooltip(infiniteRewardsButton, "gui.cobblemon-secret-base-trainer.config.tooltip.infinite_rewards");
        rightY += rowHeight + rowSpacing;

        class_4185 oneWinPerPlayerButton = addToggleButton(col2X, rightY, rightToggleWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.one_win_per_player"), oneWinPerPlayer, enabled -> oneWinPerPlayer = enabled);
        registerWidgetTooltip(oneWinPerPlayerButton, "gui.cobblemon-secret-base-trainer.config.tooltip.one_win_per_player");
    }

    /**
     * The Extras block is five rows tall: 16 * 5 + 4 * 3 + 3 = 95. It is anchored to the content
     * bottom, max(59, 196 - 95 - 3) = 98, so it starts at panelY + 98 and ends just above the
     * action buttons.
     */
    private void buildExtrasTab(int contentX, int contentRight, int contentWidth, int y, int rowHeight) {
        int fieldGap = 5;
        int radiusFieldWidth = 40;
        int topRowGap = 4;
        int musicRowGap = 3;
        int extrasBlockHeight = rowHeight * 5 + topRowGap * 3 + musicRowGap;
        int contentBottom = panelY + panelHeight - ACTION_BLOCK_HEIGHT - CONTENT_TO_ACTION_GAP - ACTION_BOTTOM_MARGIN;
        y = Math.max(y, contentBottom - extrasBlockHeight - 3);

        int randomWalkingToggleWidth = contentWidth - radiusFieldWidth - fieldGap;

        // Opens CloneTeamPoolScreen with the current selections. Its callback replaces both name
        // sets with the returned ones and refreshes this button's count label; nothing is sent
        // until Save.
        class_4185 manageRandomPoolButton = new CobblemonStyledButton(contentX, y, contentWidth, rowHeight, getManagePoolButtonLabel(), button -> {
            syncVisibleInputsToState();
            if (this.field_22787 != null) {
                this.field_22787.method_1507(new CloneTeamPoolScreen(this, selectedRandomSavedTeams, selectedRematchSavedTeams, (selected, rematchSelected) -> {
                    selectedRandomSavedTeams.clear();
                    selectedRandomSavedTeams.addAll(selected);
                    selectedRematchSavedTeams.clear();
                    selectedRematchSavedTeams.addAll(rematchSelected);
                    button.method_25355(getManagePoolButtonLabel());
                }));
            }
        });
        this.method_37063(manageRandomPoolButton);

        y += rowHeight + topRowGap;

        class_4185 randomSavedTeamsButton = addToggleButton(contentX, y, contentWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.random_saved_teams"), randomSavedTeamsOnChallenge, enabled -> randomSavedTeamsOnChallenge = enabled);
        registerWidgetTooltip(randomSavedTeamsButton, "gui.cobblemon-secret-base-trainer.config.tooltip.random_saved_teams");
        y += rowHeight + topRowGap;

         // The radius field's method_1888 flag follows the walking toggle.
         addToggleButton(contentX, y, randomWalkingToggleWidth, rowHeight,
             class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.random_walking"), randomWalkingEnabled, enabled -> {
                randomWalkingEnabled = enabled;
                if (randomWalkingRadiusField != null) {
                    randomWalkingRadiusField.method_1888(enabled);
                }
             });

         randomWalkingRadiusField = new class_342(this.field_22793, contentX + randomWalkingToggleWidth + fieldGap, y + 1, radiusFieldWidth, 14, class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.random_walking_radius"));
         randomWalkingRadiusField.method_1852(randomWalkingRadiusRaw);
         randomWalkingRadiusField.method_1880(2);
         randomWalkingRadiusField.method_47404(class_2561.method_43470("4"));
         randomWalkingRadiusField.method_1888(randomWalkingEnabled);
         // The only field with a change listener, so randomWalkingRadiusRaw tracks every keystroke
         // as well as being synced on demand.
         randomWalkingRadiusField.method_1863(value -> randomWalkingRadiusRaw = value);
         this.method_37063(randomWalkingRadiusField);
         registerWidgetTooltip(randomWalkingRadiusField, "gui.cobblemon-secret-base-trainer.config.tooltip.random_walking_radius");

        y += rowHeight + topRowGap;

        int halfGap = 5;
        int halfWidth = (contentWidth - halfGap) / 2;
        int rightHalfX = contentX + halfWidth + halfGap;
        int rightHalfWidth = contentRight - rightHalfX;

        // The skin button takes half the width. Unlike other settings, cycling it sends packets
        // right away rather than waiting for Save.
        this.method_37063(new CobblemonStyledButton(contentX, y, halfWidth, rowHeight, getSkinDisplayName(), this::cycleSkin));
        y += rowHeight + musicRowGap;

        // Music only changes local state when cycled; the chosen file name is sent with the next
        // save.
        musicButton = new CobblemonStyledButton(contentX, y, contentWidth, rowHeight, 
            getMusicDisplayName(), this::cycleBattleMusic);
        this.method_37063(musicButton);
    }

    /**
     * Two rows of three: Save, Battle and Rewards above Remove, View Team and Close. Each button
     * is (269 - 10) / 3 = 86 wide and the third column takes the remaining 87. Only the Save and
     * Battle references are kept, because updateButtonStates enables them.
     */
    private void buildActionButtons(int contentX, int contentRight, int contentWidth, int bottomRowY, int rowHeight) {
        int actionGap = 5;
        int actionButtonWidth = (contentWidth - actionGap * 2) / 3;
        int secondActionX = contentX + actionButtonWidth + actionGap;
        int thirdActionX = secondActionX + actionButtonWidth + actionGap;
        int thirdActionWidth = contentRight - thirdActionX;
        int topRowY = bottomRowY - rowHeight - 3;

        saveConfigButton = new CobblemonStyledButton(contentX, topRowY, actionButtonWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.save"), 
            btn -> saveConfiguration());

        battleButton = new CobblemonStyledButton(secondActionX, topRowY, actionButtonWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.battle"), 
            btn -> battleClone());

        class_4185 rewardsButton = new CobblemonStyledButton(thirdActionX, topRowY, thirdActionWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.rewards"), 
            btn -> openRewards());

        removeCloneButton = new CobblemonStyledButton(contentX, bottomRowY, actionButtonWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.remove"), 
            btn -> removeClone());

        class_4185 viewTeamButton = new CobblemonStyledButton(secondActionX, bottomRowY, actionButtonWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.view_team"), 
            btn -> viewTeam());

        class_4185 closeButton = new CobblemonStyledButton(thirdActionX, bottomRowY, thirdActionWidth, rowHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.close"), 
            btn -> method_25419());

        this.method_37063(saveConfigButton);
        this.method_37063(battleButton);
        this.method_37063(rewardsButton);
        this.method_37063(removeCloneButton);
        this.method_37063(viewTeamButton);
        this.method_37063(closeButton);
    }

    /**
     * Selecting the tab already shown does nothing. Otherwise typed values are saved into the raw
     * fields before the widgets are rebuilt through method_25423, since the new widgets are filled
     * from those fields.
     */
    private void switchTab(ConfigTab tab) {
        if (activeTab == tab) {
            return;
        }

        syncVisibleInputsToState();
        activeTab = tab;
        if (this.field_22787 != null) {
            method_25423(this.field_22787, this.field_22789, this.field_22790);
        }
    }

    /**
     * Copies trimmed text from whichever fields currently exist into the stored strings. Fields
     * from other tabs are null and leave their stored values untouched. Called before every
     * rebuild, sub-screen open and save.
     */
    private void syncVisibleInputsToState() {
        if (customNameField != null) {
            customName = customNameField.method_1882().trim();
        }
        if (linkIdField != null) {
            linkId = linkIdField.method_1882().trim();
        }
        if (requiredDefeatsField != null) {
            requiredDefeatsRaw = requiredDefeatsField.method_1882().trim();
        }
        if (requiredDefeatsLockedMessageField != null) {
            requiredDefeatsLockedMessage = requiredDefeatsLockedMessageField.method_1882().trim();
        }
        if (levelLimitField != null) {
            levelLimitRaw = levelLimitField.method_1882().trim();
        }
        if (teamSizeField != null) {
            teamSizeRaw = teamSizeField.method_1882().trim();
        }
        if (forcedLevelField != null) {
            forcedLevelRaw = forcedLevelField.method_1882().trim();
        }
        if (cooldownField != null) {
            cooldownRaw = cooldownField.method_1882().trim();
        }
        if (lineOfSightRangeField != null) {
            lineOfSightRangeRaw = lineOfSightRangeField.method_1882().trim();
        }
        if (randomWalkingRadiusField != null) {
            randomWalkingRadiusRaw = randomWalkingRadiusField.method_1882().trim();
        }
    }

    /**
     * Cycle through AI difficulty options.
     */
    private void cycleAIDifficulty(class_4185 button) {
        // Find current index
        int currentIndex = 0;
        for (int i = 0; i < AI_KEYS.length; i++) {
            if (AI_KEYS[i].equals(aiDifficulty)) {
                currentIndex = i;
                break;
            }
        }
        
        // Advance to next
        currentIndex = (currentIndex + 1) % AI_KEYS.length;
        aiDifficulty = AI_KEYS[currentIndex];
        
        // Update button text
        button.method_25355(getAIDisplayName(aiDifficulty));
    }
    
    /**
     * Cycle through available skins (including custom uploaded skins).
     * Sends the selected skin to the server.
     */
    private void cycleSkin(class_4185 button) {
        // With two skins there are three options, so index 2 wraps to 0 and selects the owner's
        // skin again.
        int totalOptions = availableSkins.size() + 1; // +1 for owner's skin
        skinIndex = (skinIndex + 1) % totalOptions;
        
        if (skinIndex == 0) {
            selectedSkin = ""; // Use owner's skin
        } else {
            selectedSkin = availableSkins.get(skinIndex - 1);
        }
        
        button.method_25355(getSkinDisplayName());
        
        // Send skin name and data to server immediately
        if (this.field_22787 != null && this.field_22787.method_1562() != null) {
            NetworkHelper.sendToServer(new UpdateSkinPacket(entity.method_5628(), selectedSkin));
            
            // If custom skin selected, upload the image data
            if (!selectedSkin.isEmpty()) {
                uploadSkinToServer(selectedSkin);
            }
        }
    }
    
    /**
     * Upload custom skin data to server.
     */
    private void uploadSkinToServer(String skinName) {
        // Bytes are sent only when the manager returns data no larger than
        // UploadSkinPacket.MAX_SKIN_SIZE; otherwise nothing is uploaded even though the name was
        // already sent.
        byte[] skinData = CloneSkinManager.getSkinBytes(skinName);
        if (skinData != null && skinData.length <= UploadSkinPacket.MAX_SKIN_SIZE) {
            NetworkHelper.sendToServer(new UploadSkinPacket(entity.method_5628(), skinName, skinData));
        }
    }
    
    /**
     * Get display name for current skin selection.
     */
    private class_2561 getSkinDisplayName() {
        // A selectedSkin that did not match the list still shows as the owner's skin because
        // skinIndex stays 0.
        if (skinIndex == 0 || selectedSkin.isEmpty()) {
            return class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.skin_owner");
        }

         String displayName = selectedSkin;
         // Removes a case-insensitive .png suffix for display, so "Red.PNG" is shown as "Red".
         if (displayName.toLowerCase().endsWith(".png")) {
             displayName = displayName.substring(0, displayName.length() - 4);
         }
         return class_2561.method_43469("gui.cobblemon-secret-base-trainer.config.skin_custom", displayName);
    }
    
    /**
     * Cycle through available battle music.
     */
    private void cycleBattleMusic(class_4185 button) {
        // With three music files there are four options, and index 3 wraps to 0 (none).
        int totalOptions = availableMusic.size() + 1; // +1 for "None"
        musicIndex = (musicIndex + 1) % totalOptions;
        
        if (musicIndex == 0) {
            battleMusic = ""; // No music
        } else {
            battleMusic = availableMusic.get(musicIndex - 1);
        }
        
        button.method_25355(getMusicDisplayName());
    }
    
    /**
     * Get display name for current music selection.
     */
    private class_2561 getMusicDisplayName() {
        if (musicIndex == 0 || battleMusic.isEmpty()) {
            return class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.music_none");
        }

        // Display form only: "battle_theme.ogg" is shown as "battle theme", while the full file
        // name stays in battleMusic.
        String displayName = battleMusic;
        if (displayName.toLowerCase().endsWith(".ogg")) {
            displayName = displayName.substring(0, displayName.length() - 4);
        }

        displayName = displayName.replace('_', ' ');

        return class_2561.method_43469("gui.cobblemon-secret-base-trainer.config.music_selected", displayName);
    }

    /**
     * Show a message to the player, optionally on the action bar.
     */
    private void showMessage(class_2561 message, boolean actionBar) {
        // The second argument of method_7353 follows actionBar, as in the other message calls
        // here.
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            this.field_22787.field_1724.method_7353(message, actionBar);
        }
    }

    /**
     * Schedule a message to be shown on the main thread.
     */
    private void showMessageOnMainThread(class_2561 message) {
        if (this.field_22787 != null) {
            // Hands the message to field_22787.execute so it runs as a scheduled task rather than
            // on the calling thread; it is always shown with actionBar true.
            this.field_22787.execute(() -> showMessage(message, true));
        }
    }

    /**
     * Coop always forces doubles. Turning coop off leaves doubles selected rather than restoring
     * the earlier format.
     */
    private void syncCoopFormatSelection() {
        if (coopBattleEnabled) {
            selectedFormat = BattleFormat.GEN_9_DOUBLES;
        }
    }

    /**
     * Non-doubles choices are ignored while coop is on, matching the disabled buttons from
     * updateButtonStates.
     */
    private void selectFormat(BattleFormat format) {
        if (coopBattleEnabled && format != BattleFormat.GEN_9_DOUBLES) {
            return;
        }
        selectedFormat = format;
        updateButtonStates();
    }

    /**
     * With coop on, all three format buttons are inactive and none is shown as selected, although
     * doubles is the stored format. Without coop, the button matching selectedFormat is marked
     * selected. Save and Battle are active only when some format is set.
     */
    private void updateButtonStates() {
        syncCoopFormatSelection();

        if (coopBattleEnabled) {
            if (singlesButton != null) {
                singlesButton.field_22763 = false;
                singlesButton.setSelected(false);
            }
            if (doublesButton != null) {
                doublesButton.field_22763 = false;
                doublesButton.setSelected(false);
            }
            if (triplesButton != null) {
                triplesButton.field_22763 = false;
                triplesButton.setSelected(false);
            }
        } else {
            if (singlesButton != null) {
                singlesButton.field_22763 = true;
                singlesButton.setSelected(selectedFormat == BattleFormat.GEN_9_SINGLES);
            }
            if (doublesButton != null) {
                doublesButton.field_22763 = true;
                doublesButton.setSelected(selectedFormat == BattleFormat.GEN_9_DOUBLES);
            }
            if (triplesButton != null) {
                triplesButton.field_22763 = true;
                triplesButton.setSelected(selectedFormat == BattleFormat.GEN_9_TRIPLES);
            }
        }

        boolean hasSelection = selectedFormat != null;
        if (saveConfigButton != null) saveConfigButton.field_22763 = hasSelection;
        if (battleButton != null) battleButton.field_22763 = hasSelection;
    }

    /**
     * Inverse of convertToKey: produces the capitalised name that is sent to the server, with any
     * unknown key sent as "Medium".
     */
    private String getAIDisplayNameForSave(String key) {
        return switch (key) {
            case "easy" -> "Easy";
            case "medium" -> "Medium";
            case "hard" -> "Hard";
            case "extreme" -> "Extreme";
            default -> "Medium";
        };
    }

    /**
     * Splits on commas, trims and drops empty pieces, so "gym1, ,gym2," gives [gym1, gym2];
     * repeated ids are kept, and blank or null input gives an empty list.
     */
    private List<String> parseRequiredDefeatIdsForSave(String raw) {
        List<String> ids = new ArrayList<>();
        if (raw == null || raw.isBlank()) {
            return ids;
        }

        for (String piece : raw.split(",")) {
            String trimmed = piece.trim();
            if (!trimmed.isEmpty()) {
                ids.add(trimmed);
            }
        }
        return ids;
    }

    /**
     * Syncs the visible inputs, enforces the coop format, then refuses with a yellow warning if no
     * format is chosen. With a connection it parses every raw number, clamps it, writes the result
     * back to the raw string, and sends one packet. Without a connection nothing is parsed or sent
     * and no message appears.
     */
    private void saveConfiguration() {
        syncVisibleInputsToState();

        syncCoopFormatSelection();
        if (selectedFormat == null) {
            if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_7353(
                    class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.select_format_warning").method_27694(style -> style.method_36139(0xFFFF55)), 
                    true
                );
            }
            return;
        }
        
        if (this.field_22787 != null && this.field_22787.method_1562() != null) {
            int parsedLevel = 50;
            // Level limit is clamped to 1..100: "150" becomes 100 and "abc" becomes 50.
            try { parsedLevel = Integer.parseInt(levelLimitRaw); parsedLevel = Math.max(1, Math.min(100, parsedLevel)); } catch (NumberFormatException e) { parsedLevel = 50; }
            levelLimit = parsedLevel;
            levelLimitRaw = String.valueOf(parsedLevel);

            int parsedCooldown = 0;
            // Cooldown is clamped to 0..1440 minutes, and unparsable text gives 0.
            try { parsedCooldown = Integer.parseInt(cooldownRaw); parsedCooldown = Math.max(0, Math.min(1440, parsedCooldown)); } catch (NumberFormatException e) { parsedCooldown = 0; }
            battleCooldownMinutes = parsedCooldown;
            cooldownRaw = String.valueOf(parsedCooldown);

            int parsedLineOfSightRange = 6;
            // Range is clamped to 1..32 with 6 as the fallback, so "99" becomes 32.
            try { parsedLineOfSightRange = Integer.parseInt(lineOfSightRangeRaw); parsedLineOfSightRange = Math.max(1, Math.min(32, parsedLineOfSightRange)); } catch (NumberFormatException e) { parsedLineOfSightRange = 6; }
            lineOfSightBattleRange = parsedLineOfSightRange;
            lineOfSightRangeRaw = String.valueOf(parsedLineOfSightRange);

            int parsedRandomWalkingRadius = 4;
            // Radius is clamped to 1..32 with 4 as the fallback; only the local value and raw
            // string hold it, and the local value is passed straight into the packet.
            try { parsedRandomWalkingRadius = Integer.parseInt(randomWalkingRadiusRaw); parsedRandomWalkingRadius = Math.max(1, Math.min(32, parsedRandomWalkingRadius)); } catch (NumberFormatException e) { parsedRandomWalkingRadius = 4; }
            randomWalkingRadiusRaw = String.valueOf(parsedRandomWalkingRadius);

            int parsedTeamSize = 6;
            // Team size is clamped to 1..6, so "0" becomes 1 and "x" becomes 6.
            try { parsedTeamSize = Integer.parseInt(teamSizeRaw); parsedTeamSize = Math.max(1, Math.min(6, parsedTeamSize)); } catch (NumberFormatException e) { parsedTeamSize = 6; }
            teamSizeLimit = parsedTeamSize;
            teamSizeRaw = String.valueOf(parsedTeamSize);

            int parsedForcedLevel = 0;
            // The forced level is parsed only while the toggle is on (marker > 0): "120" becomes
            // 100 and invalid text becomes 50. When the toggle is off the saved level is 0.
            if (forcedBattleLevel > 0) {
                try { parsedForcedLevel = Integer.parseInt(forcedLevelRaw); parsedForcedLevel = Math.max(1, Math.min(100, parsedForcedLevel)); } catch (NumberFormatException e) { parsedForcedLevel = 50; }
            }
            forcedBattleLevel = parsedForcedLevel;
            forcedLevelRaw = String.valueOf(parsedForcedLevel);

            List<String> requiredDefeatLinkIds = parseRequiredDefeatIdsForSave(requiredDefeatsRaw);

            battleFormatCustom = CUSTOM_RULES_KEY;
            // Coop always saves doubles. Line-of-sight battles are sent as off while coop is on,
            // but the local toggle keeps its value so turning coop off restores it.
            BattleFormat formatToSave = coopBattleEnabled ? BattleFormat.GEN_9_DOUBLES : selectedFormat;
            boolean effectiveLineOfSightBattleEnabled = lineOfSightBattleEnabled && !coopBattleEnabled;

            List<String> savedTeamPoolNames = new ArrayList<>();
            List<String> savedTeamPoolEncoded = new ArrayList<>();
            List<String> rematchSavedTeamPoolNames = new ArrayList<>();
            List<String> rematchSavedTeamPoolEncoded = new ArrayList<>();

            // Team pools are built only when random saved teams are enabled; otherwise empty lists
            // are sent even if names are selected.
            if (randomSavedTeamsOnChallenge) {
                Gson gson = new Gson();
                List<SavedTeamsManager.SavedTeam> savedTeams = SavedTeamsManager.getSavedTeams();

                for (SavedTeamsManager.SavedTeam savedTeam : savedTeams) {
                    // Saved teams that are null or have no Pokemon data are skipped entirely.
                    if (savedTeam == null || savedTeam.pokemonJson == null || savedTeam.pokemonJson.isEmpty()) {
                        continue;
                    }

                    boolean includeTeam = selectedRandomSavedTeams.contains(savedTeam.name);

                    if (includeTeam) {
                        savedTeamPoolNames.add(savedTeam.name);
                        // Team data is serialized with Gson so each pool entry travels as one
                        // string.
                        savedTeamPoolEncoded.add(gson.toJson(savedTeam.pokemonJson));
                    }

                    boolean includeRematchTeam = selectedRematchSavedTeams.contains(savedTeam.name);

                    if (includeRematchTeam) {
                        // The rematch pool stops growing at 30 teams. The main pool has no
                        // per-entry limit here; the loop only ends early once both pools hold at
                        // least 30.
                        if (rematchSavedTeamPoolEncoded.size() < 30) {
                            rematchSavedTeamPoolNames.add(savedTeam.name);
                            rematchSavedTeamPoolEncoded.add(gson.toJson(savedTeam.pokemonJson));
                        }
                    }

                    if (savedTeamPoolEncoded.size() >= 30 && rematchSavedTeamPoolEncoded.size() >= 30) {
                        break;
                    }
                }
            }

            // Arguments are positional and must stay in the order the BattleConfigPacket
            // constructor expects. The slot sets go in as new lists in insertion order, and the AI
            // difficulty goes in as its capitalised name.
            NetworkHelper.sendToServer(new BattleConfigPacket(
                entity.method_5628(), entity.method_5667(), formatToSave, level50Forced, noBagItems, noHeldItems, monotype, noLegendary,
                CUSTOM_RULES_NAME, levelLimit, getAIDisplayNameForSave(aiDifficulty), battleCooldownMinutes, oneWinPerPlayer,
                teamSizeEnabled, teamSizeLimit, requireRewards, customName, selectedSkin,
                forcedBattleLevel, noTera, noDynamax,
                teraSlotRestrictionEnabled, new ArrayList<>(allowedTeraSlots),
                dynamaxSlotRestrictionEnabled, new ArrayList<>(allowedDynamaxSlots), infiniteRewards,
                randomSavedTeamsOnChallenge, coopBattleEnabled,
                savedTeamPoolNames, savedTeamPoolEncoded,
                rematchSavedTeamPoolNames, rematchSavedTeamPoolEncoded,
                battleMusic,
                linkId,
                requiredDefeatLinkIds,
                requiredDefeatsLockedMessage,
             effectiveLineOfSightBattleEnabled,
             lineOfSightBattleRange,
          randomWalkingEnabled,
          parsedRandomWalkingRadius
            ));

            // Confirmation is shown as soon as the packet is queued, not after any reply from the
            // server.
            if (this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_7353(
                    class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.saved").method_27694(style -> style.method_36139(0x55FF55)), 
                    true
                );
            }
        }
    }

    private class_2561 getManagePoolButtonLabel() {
        // The count argument reads like "3 | R 1": random-pool count, then rematch-pool count.
        return class_2561.method_43469("gui.cobblemon-secret-base-trainer.config.manage_pool", selectedRandomSavedTeams.size() + " | R " + selectedRematchSavedTeams.size());
    }
    
    /**
     * Battle the clone. Shows a warning instead if no battle format is selected.
     */
    private void battleClone() {
        // Only the format is checked; unsaved edits on this screen are not sent before the battle
        // request.
        if (selectedFormat == null) {
            if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_7353(
                    class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.select_format_warning").method_27694(style -> style.method_36139(0xFFFF55)), 
                    true
                );
            }
            return;
        }
        
        // Send battle request to server
        if (this.field_22787 != null && this.field_22787.method_1562() != null) {
            NetworkHelper.sendToServer(new OwnerBattlePacket(entity.method_5628()));
        }
        
        // method_25419 runs even when no connection was available and nothing was sent.
        this.method_25419();
    }
    
    /**
     * Remove the clone.
     */
    private void removeClone() {
        // Sends the removal request with no confirmation step, then calls method_25419 in every
        // case.
        if (this.field_22787 != null && this.field_22787.method_1562() != null) {
            NetworkHelper.sendToServer(new RemoveClonePacket(entity.method_5628()));
        }
        this.method_25419();
    }
    
    /**
     * Open the rewards management screen.
     */
    private void openRewards() {
        // Only sends the request; this screen calls method_25419 whether or not a connection
        // existed.
        if (this.field_22787 != null && this.field_22787.method_1562() != null) {
            NetworkHelper.sendToServer(new OpenRewardsPacket(entity.method_5628()));
        }
        this.method_25419();
    }
    
    /**
     * Request the clone's team from the server.
     */
    private void viewTeam() {
        // Unlike the other actions, this leaves the screen open after sending.
        if (this.field_22787 != null && this.field_22787.method_1562() != null) {
            NetworkHelper.sendToServer(new RequestTeamPacket(entity.method_5628()));
        }
    }

    /**
     * Needs a connection. GimmickSelectionScreenHandler.prepare receives this screen and the
     * entity id before the same team request used by viewTeam is sent.
     */
    private void openGimmickSlotConfig() {
        if (this.field_22787 == null || this.field_22787.method_1562() == null) {
            return;
        }

        GimmickSelectionScreenHandler.prepare(this, entity.method_5628());
        NetworkHelper.sendToServer(new RequestTeamPacket(entity.method_5628()));
    }

    public boolean isTeraSlotRestrictionEnabled() {
        return teraSlotRestrictionEnabled;
    }

    public boolean isDynamaxSlotRestrictionEnabled() {
        return dynamaxSlotRestrictionEnabled;
    }

    /**
     * Returns copies, so callers cannot change the screen's sets without going through
     * applyGimmickSlotSelections.
     */
    public Set<Integer> getAllowedTeraSlots() {
        return new LinkedHashSet<>(allowedTeraSlots);
    }

    public Set<Integer> getAllowedDynamaxSlots() {
        return new LinkedHashSet<>(allowedDynamaxSlots);
    }

    /**
     * Replaces both slot sets, keeping only non-null slots in 1..teamSize. A restriction counts as
     * enabled when fewer than all slots are allowed. For example, with teamSize 6 and Tera slots
     * {1, 3, 9}, the set becomes {1, 3} and 2 < 6 turns the Tera restriction on. Allowing all six
     * turns it off, and teamSize 0 leaves both sets empty and both restrictions off.
     */
    public void applyGimmickSlotSelections(Set<Integer> teraSlots, Set<Integer> dynamaxSlots, int teamSize) {
        allowedTeraSlots.clear();
        allowedDynamaxSlots.clear();

        if (teraSlots != null) {
            for (Integer slot : teraSlots) {
                if (slot != null && slot >= 1 && slot <= teamSize) {
                    allowedTeraSlots.add(slot);
                }
            }
        }

        if (dynamaxSlots != null) {
            for (Integer slot : dynamaxSlots) {
                if (slot != null && slot >= 1 && slot <= teamSize) {
                    allowedDynamaxSlots.add(slot);
                }
            }
        }

        teraSlotRestrictionEnabled = teamSize > 0 && allowedTeraSlots.size() < teamSize;
        dynamaxSlotRestrictionEnabled = teamSize > 0 && allowedDynamaxSlots.size() < teamSize;
    }


    /**
     * Fills the full real-size screen with a translucent dim, then pushes a pose scaled by uiScale
     * and draws the panel, content box, divider and cooldown label in virtual units. Widgets are
     * rendered with the mouse already divided by uiScale. Tooltips are drawn after the pose is
     * popped, at the unscaled mouse position.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int scaledMouseX = scaleMouseCoordinate(mouseX);
        int scaledMouseY = scaleMouseCoordinate(mouseY);
        
        // Semi-transparent black background
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, color(0, 0, 0, 160));

        graphics.method_51448().method_22903();
        graphics.method_51448().method_22905(uiScale, uiScale, 1.0F);
        
        // Draw main panel
        drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
        
        // Draw header
        drawHeader(graphics, panelX, panelY, panelWidth);
        
        // Draw content area
        int contentY = panelY + CONTENT_TOP_OFFSET;
        // 248 - 56 - 35 - 5 - 12 gives a 140-unit content box starting 56 units below the panel
        // top.
        int contentHeight = panelHeight - CONTENT_TOP_OFFSET - ACTION_BLOCK_HEIGHT - CONTENT_TO_ACTION_GAP - ACTION_BOTTOM_MARGIN;
        drawContentArea(graphics, panelX + 8, contentY, panelWidth - 16, contentHeight);

        if (activeTab == ConfigTab.BATTLE) {
            // A two-pixel divider down the middle of the panel separates the Battle tab's two
            // columns.
            int dividerX = panelX + panelWidth / 2;
            int dividerTop = contentY + 8;
            int dividerBottom = panelY + panelHeight - ACTION_BLOCK_HEIGHT - ACTION_BOTTOM_MARGIN - 6;
            graphics.method_25294(dividerX, dividerTop, dividerX + 1, dividerBottom, BORDER_COLOR);
            graphics.method_25294(dividerX + 1, dividerTop, dividerX + 2, dividerBottom, BORDER_HIGHLIGHT);
        }

        if (cooldownField != null) {
            class_2561 cooldownLabel = class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.cooldown");
            // The label is drawn its own width plus 24 units to the left of the cooldown field, on
            // the field's row, 2 units lower.
            int cooldownLabelX = cooldownField.method_46426() - this.field_22793.method_27525(cooldownLabel) - 24;
            int cooldownLabelY = cooldownField.method_46427() + 2;
            graphics.method_51439(this.field_22793, cooldownLabel, cooldownLabelX, cooldownLabelY, TEXT_SECONDARY, false);
        }

        // Render widgets
        super.method_25394(graphics, scaledMouseX, scaledMouseY, partialTick);

        graphics.method_51448().method_22909();

        // Only the Battle and Extras tabs register tooltips, so hover lookup is skipped on the
        // General tab.
        if (activeTab == ConfigTab.BATTLE || activeTab == ConfigTab.EXTRAS) {
            renderHoveredWidgetTooltip(graphics, scaledMouseX, scaledMouseY, mouseX, mouseY);
        }
    }

    /**
     * Left empty so the dim background is drawn only once, from method_25394.
     */
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Background is rendered in render() to avoid double background
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Every mouse handler divides screen coordinates by uiScale so clicks land on widgets placed
     * in virtual units; drag distances are divided too, while scroll amounts pass through
     * unchanged.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return super.method_25402(scaleMouseCoordinate(mouseX), scaleMouseCoordinate(mouseY), button);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return super.method_25406(scaleMouseCoordinate(mouseX), scaleMouseCoordinate(mouseY), button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return super.method_25403(scaleMouseCoordinate(mouseX), scaleMouseCoordinate(mouseY), button, dragX / uiScale, dragY / uiScale);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return super.method_25401(scaleMouseCoordinate(mouseX), scaleMouseCoordinate(mouseY), horizontalAmount, verticalAmount);
    }

    /**
     * Largest scale that leaves 8 units of margin on each side, capped at 1.0 and then at
     * CONFIG_UI_SCALE. On a 300x200 window: min(284/290, 184/248) gives about 0.74, so the panel
     * shrinks to fit.
     */
    private float computeUiScale(int panelWidth, int panelHeight) {
        float fitScaleX = (this.field_22789 - 16.0F) / panelWidth;
        float fitScaleY = (this.field_22790 - 16.0F) / panelHeight;
        return Math.min(CONFIG_UI_SCALE, Math.min(1.0F, Math.min(fitScaleX, fitScaleY)));
    }

    private int scaleMouseCoordinate(double coordinate) {
        // Rounds to the nearest virtual unit: at scale 0.9, x = 300 becomes round(333.3) = 333.
        return (int) Math.round(coordinate / uiScale);
    }

    private static int color(int r, int g, int b, int a) {
        // Packs the channels as alpha, red, green, blue, with each value expected to be 0..255;
        // for example color(0, 0, 0, 160) gives 0xA0000000.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    /**
     * Solid fill with a 2-pixel border on all sides and a 1-pixel lighter line inside the top and
     * left edges.
     */
    private void drawPanel(class_332 graphics, int x, int y, int width, int height) {
        graphics.method_25294(x, y, x + width, y + height, PANEL_BG);
        graphics.method_25294(x, y, x + width, y + 2, BORDER_COLOR);
        graphics.method_25294(x, y + height - 2, x + width, y + height, BORDER_COLOR);
        graphics.method_25294(x, y, x + 2, y + height, BORDER_COLOR);
        graphics.method_25294(x + width - 2, y, x + width, y + height, BORDER_COLOR);
        graphics.method_25294(x + 2, y + 2, x + width - 2, y + 3, BORDER_HIGHLIGHT);
        graphics.method_25294(x + 2, y + 2, x + 3, y + height - 2, BORDER_HIGHLIGHT);
    }

    /**
     * Header band 32 units tall with an accent bar, the screen title and the owner line. The
     * win/loss record is right-aligned at width - 14: losses are rightmost and wins sit 10 units
     * to their left, so "W: 3" ends 10 units before "L: 12" begins.
     */
    private void drawHeader(class_332 graphics, int x, int y, int width) {
        graphics.method_25294(x + 2, y + 2, x + width - 2, y + 34, HEADER_BG);
        
        // Accent indicator
        graphics.method_25294(x + 8, y + 8, x + 10, y + 30, ACCENT_COLOR);
        
        // Title
        graphics.method_51433(this.field_22793, this.field_22785.getString(), x + 16, y + 10, TEXT_PRIMARY, true);
        
        // Owner name
        graphics.method_51439(this.field_22793, class_2561.method_43469("gui.cobblemon-secret-base-trainer.config.owner_clone", entity.getOwnerName()), x + 16, y + 22, TEXT_SECONDARY, false);
        
        // Battle stats
        String winsText = "W: " + entity.getWins();
        String lossesText = "L: " + entity.getLosses();
        int recordX = x + width - 14;
        graphics.method_51433(this.field_22793, lossesText, recordX - this.field_22793.method_1727(lossesText), y + 22, LOSSES_COLOR, false);
        graphics.method_51433(this.field_22793, winsText, recordX - this.field_22793.method_1727(lossesText) - this.field_22793.method_1727(winsText) - 10, y + 22, WINS_COLOR, false);
        
        // Bottom border
        graphics.method_25294(x + 8, y + 34, x + width - 8, y + 35, BORDER_COLOR);
    }

    /**
     * Same style as drawPanel but with 1-pixel borders and a 1-pixel highlight on the top and
     * left.
     */
    private void drawContentArea(class_332 graphics, int x, int y, int width, int height) {
        graphics.method_25294(x, y, x + width, y + height, SECTION_BG);
        graphics.method_25294(x, y, x + width, y + 1, BORDER_COLOR);
        graphics.method_25294(x, y, x + 1, y + height, BORDER_COLOR);
        graphics.method_25294(x + width - 1, y, x + width, y + height, BORDER_COLOR);
        graphics.method_25294(x, y + height - 1, x + width, y + height, BORDER_COLOR);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + 2, BORDER_HIGHLIGHT);
        graphics.method_25294(x + 1, y + 1, x + 2, y + height - 1, BORDER_HIGHLIGHT);
    }

    /**
     * Button that stores its own ON/OFF state and draws itself green when on and red when off;
     * addToggleButton flips the state and relabels it on each press.
     */
    private static class RuleToggleButton extends class_4185 {
        private boolean toggled;

        protected RuleToggleButton(int x, int y, int width, int height, class_2561 message, boolean toggled, class_4185.class_4241 onPress) {
            super(x, y, width, height, message, onPress, field_40754);
            this.toggled = toggled;
        }

        public boolean isToggled() {
            return toggled;
        }

        public void setToggled(boolean toggled) {
            this.toggled = toggled;
        }

        @Override
        protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
            // Hover styling applies only to active buttons, so inactive toggles never light up.
            boolean hovered = this.field_22763 && this.method_49606();
            int baseColor = toggled ? color(30, 90, 48, 255) : color(105, 35, 35, 255);
            int hoverColor = toggled ? color(45, 125, 65, 255) : color(135, 48, 48, 255);
            int disabledColor = toggled ? color(28, 45, 34, 255) : color(50, 30, 30, 255);
            int borderColor = toggled ? color(110, 215, 140, 255) : color(225, 110, 110, 255);
            int borderDark = toggled ? color(40, 80, 52, 255) : color(95, 42, 42, 255);
            int textColor = this.field_22763 ? TEXT_PRIMARY : color(155, 155, 155, 255);
            // Inactive buttons use the dim colour; otherwise the hover colour applies while
            // hovered and the base colour at other times.
            int fillColor = !this.field_22763 ? disabledColor : hovered ? hoverColor : baseColor;

            // Drop shadow offset one unit right and down, drawn first so the fill covers all but
            // its outer edge.
            graphics.method_25294(this.method_46426() + 1, this.method_46427() + 1, this.method_46426() + this.field_22758 + 1, this.method_46427() + this.field_22759 + 1, color(10, 12, 18, 160));
            graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, fillColor);
            // Upper-half sheen: each fill channel is raised by 18 and capped at 255, so the ON
            // base (30, 90, 48) gets a sheen of (48, 108, 66).
            graphics.method_25294(this.method_46426() + 1, this.method_46427() + 1, this.method_46426() + this.field_22758 - 1, this.method_46427() + this.field_22759 / 2, color(Math.min(255, ((fillColor >> 16) & 0xFF) + 18), Math.min(255, ((fillColor >> 8) & 0xFF) + 18), Math.min(255, (fillColor & 0xFF) + 18), 255));
            // Light border on the top and left, dark border on the bottom and right, which gives
            // the raised look.
            graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + 1, borderColor);
            graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + 1, this.method_46427() + this.field_22759, borderColor);
            graphics.method_25294(this.method_46426(), this.method_46427() + this.field_22759 - 1, this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, borderDark);
            graphics.method_25294(this.method_46426() + this.field_22758 - 1, this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, borderDark);

            if (hovered) {
                graphics.method_25294(this.method_46426() - 1, this.method_46427() - 1, this.method_46426() + this.field_22758 + 1, this.method_46427(), color(255, 255, 255, 35));
                graphics.method_25294(this.method_46426() - 1, this.method_46427() + this.field_22759, this.method_46426() + this.field_22758 + 1, this.method_46427() + this.field_22759 + 1, color(255, 255, 255, 20));
            }

            // Text is centred horizontally, and vertically with an 8-unit glyph height: a 16-unit
            // button puts it 4 units down.
            graphics.method_27534(class_310.method_1551().field_1772, this.method_25369(), this.method_46426() + this.field_22758 / 2, this.method_46427() + (this.field_22759 - 8) / 2, textColor);
        }
    }

}
