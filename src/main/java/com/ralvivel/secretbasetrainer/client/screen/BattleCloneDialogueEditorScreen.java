/*
 * Edits one of a clone entity's two dialogue lists, the interact list or the line-of-sight list,
 * on the client and sends the result to the server. It copies the chosen list into DraftEntry
 * objects and shows one draft at a time in text fields and toggle buttons. Each navigation action
 * (prev/next, clicking a step row, add, delete, mode switch) first calls saveCurrentFromFields to
 * copy widget text into the current draft, then changes currentIndex or the list, then calls
 * loadCurrentToFields; without the first call, typed text would be lost. Jump, battle and
 * start-line buttons write straight into drafts or screen fields, and 1-based start lines are
 * clamped to the draft count after the list changes.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueOption;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueUtils;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.DialogueConfigPacket;
import com.ralvivel.secretbasetrainer.network.TestDialoguePacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4286;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class BattleCloneDialogueEditorScreen extends class_437 {
    /**
     * Six rows of 12 pixels make a 72-pixel step list; method_25402 and the render loop both use
     * these constants, so the clickable rows line up with the drawn ones.
     */
    private static final int STEP_LIST_ROWS = 6;
    private static final int STEP_ROW_HEIGHT = 12;

    /**
     * Reopened by method_25419 when this editor closes.
     */
    private final class_437 parent;
    private final BattleCloneEntity entity;
    /**
     * Drafts for the mode being edited. loadEntriesFromEntity leaves at least one draft and
     * deleteEntry never removes the last one, so the button handlers can call
     * entries.get(currentIndex) without an empty check.
     */
    private final List<DraftEntry> entries = new ArrayList<>();
    /**
     * Set in method_25426 and passed to method_1888 on each command field; when false,
     * saveCurrentFromFields leaves command1-3 unchanged, so commands loaded from the entity are
     * sent back as they were.
     */
    private boolean canEditCommands;
    /**
     * Screen copies of the entity's battle and victory settings. The interact and line-of-sight
     * victory values are kept apart, and the victory buttons touch only the pair chosen by
     * editingLineOfSightDialogue; saveToServer sends all of them in either mode.
     */
    private boolean startBattleAfterDialogue;
    private int interactBattleDialogueStartLine;
    private boolean interactVictoryDialogueOnWin;
    private int interactVictoryDialogueStartLine;
    private boolean lineOfSightVictoryDialogueOnWin;
    private int lineOfSightVictoryDialogueStartLine;
    /**
     * False means the interact list, matching the loadEntriesFromEntity(false) call in the
     * constructor; switchDialogueMode flips it.
     */
    private boolean editingLineOfSightDialogue = false;

    /**
     * Zero-based index into entries; labels show it as currentIndex + 1.
     */
    private int currentIndex = 0;

    /**
     * Computed in method_25426 and reused by rendering and click hit-testing, so they stay valid
     * only after method_25426 has run.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int stepListX;
    private int stepListY;
    private int stepListWidth;
    private int stepListHeaderY;

    /**
     * Widgets are created in method_25426. Helpers that can run earlier, such as
     * normalizeVictoryDialogueStartLine from the constructor, check the buttons for null before
     * updating their labels.
     */
    private class_342 lineField;
    private class_342 option1Field;
    private class_342 option1CommandField;
    private class_342 option2Field;
    private class_342 option2CommandField;
    private class_342 option3Field;
    private class_342 option3CommandField;
    private class_4286 oncePerPlayerCheckbox;
    private class_4185 option1JumpButton;
    private class_4185 option2JumpButton;
    private class_4185 option3JumpButton;
    private class_4185 option1BattleToggleButton;
    private class_4185 option2BattleToggleButton;
    private class_4185 option3BattleToggleButton;
    private class_4185 startBattleToggleButton;
    private class_4185 startBattleLineButton;
    private class_4185 victoryDialogueToggleButton;
    private class_4185 victoryDialogueLineButton;
    private class_4185 previousLineButton;
    private class_4185 nextLineButton;
    private class_4185 dialogueModeButton;

    /**
     * Math.max(1, ...) raises a stored start line of 0 or less to 1. loadEntriesFromEntity then
     * caps the interact victory line at the draft count. The battle start line gets its upper cap
     * only on add, delete or a switch back to interact mode.
     */
    public BattleCloneDialogueEditorScreen(class_437 parent, BattleCloneEntity entity) {
        super(class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.title"));
        this.parent = parent;
        this.entity = entity;
        this.startBattleAfterDialogue = entity.isStartBattleAfterDialogue();
        this.interactBattleDialogueStartLine = Math.max(1, entity.getBattleDialogueStartLine());
        this.interactVictoryDialogueOnWin = entity.isVictoryDialogueOnWin();
        this.interactVictoryDialogueStartLine = Math.max(1, entity.getVictoryDialogueStartLine());
        this.lineOfSightVictoryDialogueOnWin = entity.isLineOfSightVictoryDialogueOnWin();
        this.lineOfSightVictoryDialogueStartLine = Math.max(1, entity.getLineOfSightVictoryDialogueStartLine());
        loadEntriesFromEntity(false);
    }

    /**
     * Replaces the drafts with fresh copies of the entity's stored list for the requested mode.
     * Drafts held before the call are dropped, so edits that were not sent through saveToServer do
     * not survive a mode switch.
     */
    private void loadEntriesFromEntity(boolean lineOfSightDialogue) {
        entries.clear();
        List<CloneDialogueEntry> configuredEntries =
                lineOfSightDialogue ? entity.getLineOfSightDialogueEntries() : entity.getDialogueEntries();
        if (configuredEntries != null) {
            for (CloneDialogueEntry entry : configuredEntries) {
                entries.add(DraftEntry.fromEntry(entry));
            }
        }

        // A null or empty stored list still gives one blank draft, so the editor always has a
        // current entry to bind the fields to.
        if (entries.isEmpty()) {
            entries.add(new DraftEntry());
        }
        // Restarts at the first draft and clamps the active mode's victory start line to the new
        // count; for example, 5 with three drafts becomes 3.
        currentIndex = 0;
        normalizeVictoryDialogueStartLine();
    }

    /**
     * Builds every widget from the current screen size and then fills them from the current draft.
     * The drafts live in entries, so they survive a rebuild of the widgets.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        // Recomputed on every rebuild from a level-2 check on field_22787.field_1724; with no
        // client or player the commands stay read-only.
        canEditCommands = field_22787 != null
                && field_22787.field_1724 != null
                && field_22787.field_1724.method_5687(2);

        // The fixed 340x256 panel is centred; for a 854-wide screen, panelX = (854 - 340) / 2 =
        // 257.
        panelWidth = 340;
        panelHeight = 256;
        panelX = (field_22789 - panelWidth) / 2;
        panelY = (field_22790 - panelHeight) / 2;

        int contentX = panelX + 10;
        int contentW = panelWidth - 20;
        int topButtonW = 34;
        int topButtonY = panelY + 6;
        // Prev and next are 34 wide with a 4-pixel gap at the right edge: nextX = panelX + 296 and
        // prevX = panelX + 258.
        int nextX = panelX + panelWidth - 10 - topButtonW;
        int prevX = nextX - 4 - topButtonW;

        // The mode button starts 8 pixels after the measured width of field_22785, which render
        // draws at panelX + 10, panelY + 8.
        int modeX = panelX + 10 + field_22793.method_27525(field_22785) + 8;
        int modeW = 42;
        // Measures the step label for the index and count at build time only; render later clamps
        // the label position itself, so a wider label after adding steps still fits.
        int stepW = field_22793.method_27525(class_2561.method_43469(
                "gui.cobblemon-secret-base-trainer.dialogue_editor.step",
                currentIndex + 1,
                entries.size()
        ));
        // Shrinks the mode button to fit between the title and the step label, but never below 28;
        // if only 20 pixels remain, modeW becomes 28 and may overlap.
        int maxModeW = prevX - 6 - stepW - modeX;
        if (maxModeW < modeW) {
            modeW = Math.max(28, maxModeW);
        }

        previousLineButton = method_37063(new CobblemonStyledButton(
                prevX, topButtonY, topButtonW, 14,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.prev"),
                b -> previousEntry()
        ));
        nextLineButton = method_37063(new CobblemonStyledButton(
                nextX, topButtonY, topButtonW, 14,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.next"),
                b -> nextEntry()
        ));
        dialogueModeButton = method_37063(new TooltipButton(
                modeX, topButtonY, modeW, 14,
                getDialogueModeButtonMessage(),
                b -> {
                    // switchDialogueMode already refreshes this button's label and tooltip through
                    // dialogueModeButton; the instanceof branch sets the tooltip again on the
                    // clicked instance.
                    switchDialogueMode();
                    if (b instanceof TooltipButton) {
                        ((TooltipButton) b).withTooltip(getDialogueModeTooltip());
                    }
                }
        ).withTooltip(getDialogueModeTooltip()));

        // Layout rows start 26 pixels below the panel top, under the title row.
        int y = panelY + 26;
        int lineRowY = y;
        int oncePerPlayerSectionWidth = 110;
        // With contentW = 320, the line field is 320 - 110 - 4 = 206 wide, leaving 110 pixels for
        // the checkbox and its label; 120 is the floor on narrow layouts.
        int lineFieldWidth = Math.max(120, contentW - oncePerPlayerSectionWidth - 4);
        lineField = new class_342(field_22793, contentX, lineRowY, lineFieldWidth, 14,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.line"));
        lineField.method_1880(CloneDialogueUtils.MAX_TEXT_LENGTH);
        lineField.method_47404(class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.line"));
        // The checkbox has an empty label; render draws its text 22 pixels to the right and
        // renderCustomTooltips shows its tooltip. Its callback writes straight into the current
        // draft, guarded by an index range check.
        oncePerPlayerCheckbox = method_37063(
                class_4286.method_54787(class_2561.method_43473(), field_22793)
                        .method_54789(contentX + lineFieldWidth + 4, lineRowY - 1)
                        .method_54794(false)
                        .method_54791((checkbox, selected) -> {
                            if (currentIndex >= 0 && currentIndex < entries.size()) {
                                entries.get(currentIndex).oncePerPlayer = selected;
                            }
                        })
                        .method_54788()
        );

        y = lineRowY + 16;
        int optionWidth = 92;
        int jumpWidth = 22;
        int toggleWidth = 30;
        // Whatever width is left goes to the command column: 320 - 92 - 4 - 22 - 4 - 30 - 4 = 164
        // pixels.
        int commandWidth = contentW - optionWidth - 4 - jumpWidth - 4 - toggleWidth - 4;
        option1Field = new class_342(field_22793, contentX, y, optionWidth, 14,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.option_1"));
        option1Field.method_1880(CloneDialogueUtils.MAX_OPTION_TEXT_LENGTH);
        option1Field.method_47404(class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.option_1"));
        option1CommandField = new class_342(field_22793, contentX + optionWidth + 4, y, commandWidth, 14,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.command_1"));
        option1CommandField.method_1880(CloneDialogueUtils.MAX_COMMAND_LENGTH);
        option1CommandField.method_47404(class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.command_1"));
        option1CommandField.method_1888(canEditCommands);
        // Each click advances jumpLineOption1 through 0..entries.size() and wraps around; with
        // three drafts it goes 0, 1, 2, 3, 0. The initial label shows 0 until loadCurrentToFields
        // sets the real value.
        option1JumpButton = method_37063(new TooltipButton(
                contentX + optionWidth + 4 + commandWidth + 4, y, jumpWidth, 14,
                getJumpToLineMessage(0),
                b -> {
                    DraftEntry entry = entries.get(currentIndex);
                    int maxLine = entries.size();
                    entry.jumpLineOption1 = (entry.jumpLineOption1 + 1) % (maxLine + 1);
                    b.method_25355(getJumpToLineMessage(entry.jumpLineOption1));
                }
        ).withTooltip(getJumpToLineTooltip()));
        // Flips the draft's flag and redraws the label right away; the flag reaches the server as
        // startBattleOnSelect of option 1.
        option1BattleToggleButton = method_37063(new TooltipButton(
                contentX + optionWidth + 4 + commandWidth + 4 + jumpWidth + 4, y, toggleWidth, 14,
                getOptionBattleToggleMessage(false),
                b -> {
                    DraftEntry entry = entries.get(currentIndex);
                    entry.startBattleOnOption1 = !entry.startBattleOnOption1;
                    b.method_25355(getOptionBattleToggleMessage(entry.startBattleOnOption1));
                }
        ).withTooltip(getOptionBattleToggleTooltip()));

        // Option rows are 17 pixels apart, 14 for the field plus a 3-pixel gap; rows 2 and 3
        // repeat row 1's layout.
        y += 17;
        option2Field = new class_342(field_22793, contentX, y, optionWidth, 14,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.option_2"));
        option2Field.method_1880(CloneDialogueUtils.MAX_OPTION_TEXT_LENGTH);
        option2Field.method_47404(class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.option_2"));
        option2CommandField = new class_342(field_22793, contentX + optionWidth + 4, y, commandWidth, 14,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.command_2"));
        option2CommandField.method_1880(CloneDialogueUtils.MAX_COMMAND_LENGTH);
        option2CommandField.method_47404(class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.command_2"));
        option2CommandField.method_1888(canEditCommands);
        option2JumpButton = method_37063(new TooltipButton(
                contentX + optionWidth + 4 + commandWidth + 4, y, jumpWidth, 14,
                getJumpToLineMessage(0),
                b -> {
                    DraftEntry entry = entries.get(currentIndex);
                    int maxLine = entries.size();
                    entry.jumpLineOption2 = (entry.jumpLineOption2 + 1) % (maxLine + 1);
                    b.method_25355(getJumpToLineMessage(entry.jumpLineOption2));
                }
        ).withTooltip(getJumpToLineTooltip()));
        option2BattleToggleButton = method_37063(new TooltipButton(
                contentX + optionWidth + 4 + commandWidth + 4 + jumpWidth + 4, y, toggleWidth, 14,
                getOptionBattleToggleMessage(false),
                b -> {
                    DraftEntry entry = entries.get(currentIndex);
                    entry.startBattleOnOption2 = !entry.startBattleOnOption2;
                    b.method_25355(getOptionBattleToggleMessage(entry.startBattleOnOption2));
                }
        ).withTooltip(getOptionBattleToggleTooltip()));

        y += 17;
        option3Field = new class_342(field_22793, contentX, y, optionWidth, 14,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.option_3"));
        option3Field.method_1880(CloneDialogueUtils.MAX_OPTION_TEXT_LENGTH);
        option3Field.method_47404(class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.option_3"));
        option3CommandField = new class_342(field_22793, contentX + optionWidth + 4, y, commandWidth, 14,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.command_3"));
        option3CommandField.method_1880(CloneDialogueUtils.MAX_COMMAND_LENGTH);
        option3CommandField.method_47404(class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.command_3"));
        option3CommandField.method_1888(canEditCommands);
        option3JumpButton = method_37063(new TooltipButton(
                contentX + optionWidth + 4 + commandWidth + 4, y, jumpWidth, 14,
                getJumpToLineMessage(0),
                b -> {
                    DraftEntry entry = entries.get(currentIndex);
                    int maxLine = entries.size();
                    entry.jumpLineOption3 = (entry.jumpLineOption3 + 1) % (maxLine + 1);
                    b.method_25355(getJumpToLineMessage(entry.jumpLineOption3));
                }
        ).withTooltip(getJumpToLineTooltip()));
        option3BattleToggleButton = method_37063(new TooltipButton(
                contentX + optionWidth + 4 + commandWidth + 4 + jumpWidth + 4, y, toggleWidth, 14,
                getOptionBattleToggleMessage(false),
                b -> {
                    DraftEntry entry = entries.get(currentIndex);
                    entry.startBattleOnOption3 = !entry.startBattleOnOption3;
                    b.method_25355(getOptionBattleToggleMessage(entry.startBattleOnOption3));
                }
        ).withTooltip(getOptionBattleToggleTooltip()));

        // The step list starts 34 pixels below the third option row, which is panelY + 110 with
        // the values above. Its header text sits 10 pixels higher, and the add and delete buttons
        // share that header row to the right of the label.
        y += 34;
        stepListX = contentX;
        stepListY = y;
        stepListWidth = contentW;
        stepListHeaderY = stepListY - 10;

        method_37063(new CobblemonStyledButton(
                stepListX + 34, stepListHeaderY - 5, 68, 12,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.add"),
                b -> addEntry()
        ));
        method_37063(new CobblemonStyledButton(
                stepListX + 106, stepListHeaderY - 5, 56, 12,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.delete"),
                b -> deleteEntry()
        ));

        // The list ends at stepListY + 72 = panelY + 182. actionRowY is the larger of panelY + 256
        // - 68 = panelY + 188 and panelY + 192, so it is panelY + 192. The three 20-pixel rows
        // then end at panelY + 248, inside the panel.
        int listBottomY = stepListY + STEP_LIST_ROWS * STEP_ROW_HEIGHT;
        int actionRowY = Math.max(panelY + panelHeight - 16 - 20 - 20 - 12, listBottomY + 10);

        int victoryLineButtonWidth = 54;
        y = actionRowY;
        startBattleToggleButton = method_37063(new CobblemonStyledButton(
                contentX, y, contentW - victoryLineButtonWidth - 4, 16,
                getStartBattleToggleMessage(),
                b -> {
                    startBattleAfterDialogue = !startBattleAfterDialogue;
                    b.method_25355(getStartBattleToggleMessage());
                }
        ));
        startBattleLineButton = method_37063(new TooltipButton(
                contentX + contentW - victoryLineButtonWidth, y, victoryLineButtonWidth, 16,
                getStartBattleLineMessage(),
                b -> {
                    cycleBattleDialogueStartLine();
                    b.method_25355(getStartBattleLineMessage());
                }
        ).withTooltip(getStartBattleLineTooltip()));
        // The start-battle controls belong to interact dialogue, so their field_22763 follows
        // !editingLineOfSightDialogue here and again in switchDialogueMode.
        startBattleToggleButton.field_22763 = !editingLineOfSightDialogue;
        startBattleLineButton.field_22763 = !editingLineOfSightDialogue;

        y += 20;
        // The victory toggle and its line button go through the getActive/setActive helpers, so
        // they edit the interact or line-of-sight pair depending on the mode.
        victoryDialogueToggleButton = method_37063(new CobblemonStyledButton(
                contentX, y, contentW - victoryLineButtonWidth - 4, 16,
                getVictoryDialogueToggleMessage(),
                b -> {
                    setActiveVictoryDialogueOnWin(!getActiveVictoryDialogueOnWin());
                    b.method_25355(getVictoryDialogueToggleMessage());
                }
        ));
        victoryDialogueLineButton = method_37063(new TooltipButton(
                contentX + contentW - victoryLineButtonWidth, y, victoryLineButtonWidth, 16,
                getVictoryDialogueStartLineMessage(),
                b -> {
                    cycleActiveVictoryDialogueStartLine();
                    b.method_25355(getVictoryDialogueStartLineMessage());
                }
        ).withTooltip(getVictoryDialogueStartLineTooltip()));

        y += 20;
        // Four equal buttons share 320 pixels with three 4-pixel gaps: (320 - 12) / 4 = 77 each.
        int actionW = (contentW - 12) / 4;
        // Sends only the entity id from method_5628 and the mode flag, with no draft data.
        method_37063(new CobblemonStyledButton(
                contentX, y, actionW, 16,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.test"),
                b -> NetworkHelper.sendToServer(new TestDialoguePacket(entity.method_5628(), editingLineOfSightDialogue))
        ));
        method_37063(new CobblemonStyledButton(
                contentX + actionW + 4, y, actionW, 16,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.save"),
                b -> saveToServer()
        ));
        method_37063(new CobblemonStyledButton(
                contentX + (actionW + 4) * 2, y, actionW, 16,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.clear"),
                b -> clearCurrent()
        ));
        method_37063(new CobblemonStyledButton(
                contentX + (actionW + 4) * 3, y, actionW, 16,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.back"),
                b -> method_25419()
        ));

        // The text fields were created earlier; they are registered here, after every button.
        method_37063(lineField);
        method_37063(option1Field);
        method_37063(option1CommandField);
        method_37063(option2Field);
        method_37063(option2CommandField);
        method_37063(option3Field);
        method_37063(option3CommandField);

        // The new widgets start blank, so they must be filled from entries after they exist; this
        // also restores draft text after a rebuild.
        loadCurrentToFields();
    }

    /**
     * At the first draft the index stays at 0, but the save and reload still run.
     */
    private void previousEntry() {
        saveCurrentFromFields();
        if (currentIndex > 0) {
            currentIndex--;
        }
        loadCurrentToFields();
    }

    /**
     * Copies the widgets into the old list's current draft, then replaces the list with the other
     * mode's stored entries from the entity and refreshes each mode-dependent label.
     */
    private void switchDialogueMode() {
        saveCurrentFromFields();
        editingLineOfSightDialogue = !editingLineOfSightDialogue;
        loadEntriesFromEntity(editingLineOfSightDialogue);
        if (dialogueModeButton != null) {
            dialogueModeButton.method_25355(getDialogueModeButtonMessage());
            if (dialogueModeButton instanceof TooltipButton) {
                ((TooltipButton) dialogueModeButton).withTooltip(getDialogueModeTooltip());
            }
        }
        if (startBattleToggleButton != null) {
            startBattleToggleButton.field_22763 = !editingLineOfSightDialogue;
            startBattleToggleButton.method_25355(getStartBattleToggleMessage());
        }
        if (startBattleLineButton != null) {
            startBattleLineButton.field_22763 = !editingLineOfSightDialogue;
            startBattleLineButton.method_25355(getStartBattleLineMessage());
        }
        // The battle start line applies only to the interact list, so it is clamped against the
        // reloaded count only when the switch returns to interact mode.
        if (!editingLineOfSightDialogue) {
            normalizeBattleDialogueStartLine();
        }
        if (victoryDialogueToggleButton != null) {
            victoryDialogueToggleButton.method_25355(getVictoryDialogueToggleMessage());
        }
        if (victoryDialogueLineButton != null) {
            victoryDialogueLineButton.method_25355(getVictoryDialogueStartLineMessage());
        }
        loadCurrentToFields();
    }

    /**
     * At the last draft the index stays where it is, but the save and reload still run.
     */
    private void nextEntry() {
        saveCurrentFromFields();
        if (currentIndex < entries.size() - 1) {
            currentIndex++;
        }
        loadCurrentToFields();
    }

    /**
     * Inserts a blank draft right after the current one and selects it; with three drafts and
     * currentIndex 1, the new draft goes in at index 2. At MAX_STEPS only the save happens.
     * normalizeJumpTargets only resets values above the new count and does not renumber existing
     * targets.
     */
    private void addEntry() {
        saveCurrentFromFields();
        if (entries.size() >= CloneDialogueUtils.MAX_STEPS) {
            return;
        }
        currentIndex = Math.min(currentIndex + 1, entries.size());
        entries.add(currentIndex, new DraftEntry());
        normalizeJumpTargets();
        if (!editingLineOfSightDialogue) {
            normalizeBattleDialogueStartLine();
        }
        normalizeVictoryDialogueStartLine();
        loadCurrentToFields();
    }

    /**
     * With a single draft, deleting clears it instead, which keeps entries non-empty. The fields
     * are not saved first, because the draft being removed is the current one.
     */
    private void deleteEntry() {
        if (entries.size() <= 1) {
            clearCurrent();
            return;
        }
        entries.remove(currentIndex);
        // Removing the last draft moves the selection to the new last one; deleting index 3 of
        // four leaves currentIndex 2.
        if (currentIndex >= entries.size()) {
            currentIndex = entries.size() - 1;
        }
        normalizeJumpTargets();
        if (!editingLineOfSightDialogue) {
            normalizeBattleDialogueStartLine();
        }
        normalizeVictoryDialogueStartLine();
        loadCurrentToFields();
    }

    /**
     * Blanks the widgets and resets the draft's flags and jump targets, then saveCurrentFromFields
     * copies the blank text into the draft. When canEditCommands is false, the draft keeps its
     * commands even though their fields show empty.
     */
    private void clearCurrent() {
        lineField.method_1852("");
        option1Field.method_1852("");
        option1CommandField.method_1852("");
        option2Field.method_1852("");
        option2CommandField.method_1852("");
        option3Field.method_1852("");
        option3CommandField.method_1852("");
        DraftEntry entry = entries.get(currentIndex);
        entry.oncePerPlayer = false;
        setOncePerPlayerCheckboxState(false);
        entry.startBattleOnOption1 = false;
        entry.startBattleOnOption2 = false;
        entry.startBattleOnOption3 = false;
        if (option1BattleToggleButton != null) {
            option1BattleToggleButton.method_25355(getOptionBattleToggleMessage(false));
        }
        if (option2BattleToggleButton != null) {
            option2BattleToggleButton.method_25355(getOptionBattleToggleMessage(false));
        }
        if (option3BattleToggleButton != null) {
            option3BattleToggleButton.method_25355(getOptionBattleToggleMessage(false));
        }
        entry.jumpLineOption1 = 0;
        entry.jumpLineOption2 = 0;
        entry.jumpLineOption3 = 0;
        if (option1JumpButton != null) {
            option1JumpButton.method_25355(getJumpToLineMessage(0));
        }
        if (option2JumpButton != null) {
            option2JumpButton.method_25355(getJumpToLineMessage(0));
        }
        if (option3JumpButton != null) {
            option3JumpButton.method_25355(getJumpToLineMessage(0));
        }
        saveCurrentFromFields();
    }

    private void saveCurrentFromFields() {
        // Ignores an out-of-range index, so it is harmless to call when the index is not valid.
        if (currentIndex < 0 || currentIndex >= entries.size()) {
            return;
        }
        DraftEntry entry = entries.get(currentIndex);
        entry.line = lineField.method_1882();
        entry.option1 = option1Field.method_1882();
        if (canEditCommands) {
            entry.command1 = option1CommandField.method_1882();
        }
        entry.option2 = option2Field.method_1882();
        if (canEditCommands) {
            entry.command2 = option2CommandField.method_1882();
        }
        entry.option3 = option3Field.method_1882();
        if (canEditCommands) {
            entry.command3 = option3CommandField.method_1882();
        }
        // If the checkbox does not exist yet, the draft's flag is stored as false.
        entry.oncePerPlayer = oncePerPlayerCheckbox != null && oncePerPlayerCheckbox.method_20372();
    }

    /**
     * Mirrors saveCurrentFromFields and also refreshes the six option buttons' labels. These
     * buttons store their state only in the draft, so their labels have to be rewritten on every
     * index change.
     */
    private void loadCurrentToFields() {
        if (currentIndex < 0 || currentIndex >= entries.size()) {
            return;
        }
        DraftEntry entry = entries.get(currentIndex);
        lineField.method_1852(entry.line);
        option1Field.method_1852(entry.option1);
        option1CommandField.method_1852(entry.command1);
        option2Field.method_1852(entry.option2);
        option2CommandField.method_1852(entry.command2);
        option3Field.method_1852(entry.option3);
        option3CommandField.method_1852(entry.command3);
        setOncePerPlayerCheckboxState(entry.oncePerPlayer);
        if (option1BattleToggleButton != null) {
            option1BattleToggleButton.method_25355(getOptionBattleToggleMessage(entry.startBattleOnOption1));
        }
        if (option2BattleToggleButton != null) {
            option2BattleToggleButton.method_25355(getOptionBattleToggleMessage(entry.startBattleOnOption2));
        }
        if (option3BattleToggleButton != null) {
            option3BattleToggleButton.method_25355(getOptionBattleToggleMessage(entry.startBattleOnOption3));
        }
        if (option1JumpButton != null) {
            option1JumpButton.method_25355(getJumpToLineMessage(entry.jumpLineOption1));
        }
        if (option2JumpButton != null) {
            option2JumpButton.method_25355(getJumpToLineMessage(entry.jumpLineOption2));
        }
        if (option3JumpButton != null) {
            option3JumpButton.method_25355(getJumpToLineMessage(entry.jumpLineOption3));
        }
    }

    /**
     * Resets any jump target above the draft count to 0 and keeps 0..count; going from four drafts
     * to three turns a 4 into 0 and keeps a 3.
     */
    private void normalizeJumpTargets() {
        int maxLine = entries.size();
        for (DraftEntry entry : entries) {
            if (entry.jumpLineOption1 > maxLine) {
                entry.jumpLineOption1 = 0;
            }
            if (entry.jumpLineOption2 > maxLine) {
                entry.jumpLineOption2 = 0;
            }
            if (entry.jumpLineOption3 > maxLine) {
                entry.jumpLineOption3 = 0;
            }
        }
    }

    /**
     * Clamps the interact battle start line into 1..max(1, size) and refreshes its button label
     * when the button exists.
     */
    private void normalizeBattleDialogueStartLine() {
        int maxLine = Math.max(1, entries.size());
        if (interactBattleDialogueStartLine < 1) {
            interactBattleDialogueStartLine = 1;
        } else if (interactBattleDialogueStartLine > maxLine) {
            interactBattleDialogueStartLine = maxLine;
        }
        if (startBattleLineButton != null) {
            startBattleLineButton.method_25355(getStartBattleLineMessage());
        }
    }

    /**
     * Clamps only the active mode's victory start line; the other mode's value is checked again
     * when that mode is loaded.
     */
    private void normalizeVictoryDialogueStartLine() {
        int maxLine = Math.max(1, entries.size());
        if (editingLineOfSightDialogue) {
            if (lineOfSightVictoryDialogueStartLine < 1) {
                lineOfSightVictoryDialogueStartLine = 1;
            } else if (lineOfSightVictoryDialogueStartLine > maxLine) {
                lineOfSightVictoryDialogueStartLine = maxLine;
            }
        } else {
            if (interactVictoryDialogueStartLine < 1) {
                interactVictoryDialogueStartLine = 1;
            } else if (interactVictoryDialogueStartLine > maxLine) {
                interactVictoryDialogueStartLine = maxLine;
            }
        }
        if (victoryDialogueLineButton != null) {
            victoryDialogueLineButton.method_25355(getVictoryDialogueStartLineMessage());
        }
    }

    /**
     * Steps forward and wraps to 1 after the last draft: with three drafts, 1, 2, 3, 1. A stale
     * value above the count, such as 5, also wraps to 1 on the next click.
     */
    private void cycleBattleDialogueStartLine() {
        int maxLine = Math.max(1, entries.size());
        interactBattleDialogueStartLine++;
        if (interactBattleDialogueStartLine > maxLine) {
            interactBattleDialogueStartLine = 1;
        }
    }

    /**
     * Picks the line-of-sight or interact victory flag to match the mode being edited.
     */
    private boolean getActiveVictoryDialogueOnWin() {
        return editingLineOfSightDialogue ? lineOfSightVictoryDialogueOnWin : interactVictoryDialogueOnWin;
    }

    private void setActiveVictoryDialogueOnWin(boolean enabled) {
        if (editingLineOfSightDialogue) {
            lineOfSightVictoryDialogueOnWin = enabled;
        } else {
            interactVictoryDialogueOnWin = enabled;
        }
    }

    /**
     * The start line shown on the victory line button, taken from the same mode-matched pair.
     */
    private int getActiveVictoryDialogueStartLine() {
        return editingLineOfSightDialogue ? lineOfSightVictoryDialogueStartLine : interactVictoryDialogueStartLine;
    }

    /**
     * Same wrap rule as cycleBattleDialogueStartLine, applied to the active mode's victory line.
     */
    private void cycleActiveVictoryDialogueStartLine() {
        int maxLine = Math.max(1, entries.size());
        if (editingLineOfSightDialogue) {
            lineOfSightVictoryDialogueStartLine++;
            if (lineOfSightVictoryDialogueStartLine > maxLine) {
                lineOfSightVictoryDialogueStartLine = 1;
            }
        } else {
            interactVictoryDialogueStartLine++;
            if (interactVictoryDialogueStartLine > maxLine) {
                interactVictoryDialogueStartLine = 1;
            }
        }
    }

    private int getStepListStartIndex() {
        if (entries.size() <= STEP_LIST_ROWS) {
            return 0;
        }
        int start = currentIndex - 3;
        int maxStart = entries.size() - STEP_LIST_ROWS;
        if (start < 0) {
            start = 0;
        }
        if (start > maxStart) {
            start = maxStart;
        }
        return start;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (mouseX >= stepListX && mouseX < stepListX + stepListWidth
                    && mouseY >= stepListY && mouseY < stepListY + STEP_LIST_ROWS * STEP_ROW_HEIGHT) {
                int row = (int) ((mouseY - stepListY) / STEP_ROW_HEIGHT);
                int idx = getStepListStartIndex() + row;
                if (idx >= 0 && idx < entries.size()) {
                    saveCurrentFromFields();
                    currentIndex = idx;
                    loadCurrentToFields();
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Builds entries from every draft. An option slot with blank text is dropped together with its
     * command, battle flag and jump, and later slots move up: if slot 2 is blank, slot 3 becomes
     * the second option. The list passes through CloneDialogueUtils.sanitize and is copied into
     * packet records. The packet carries all battle and victory settings and the mode flag
     * alongside the list for the mode being edited.
     */
    private void saveToServer() {
        saveCurrentFromFields();
        List<CloneDialogueEntry> finalEntries = new ArrayList<>();
        for (DraftEntry draft : entries) {
            List<CloneDialogueOption> options = new ArrayList<>();
            if (!draft.option1.isBlank()) {
                options.add(new CloneDialogueOption(draft.option1, draft.command1, draft.startBattleOnOption1, draft.jumpLineOption1));
            }
            if (!draft.option2.isBlank()) {
                options.add(new CloneDialogueOption(draft.option2, draft.command2, draft.startBattleOnOption2, draft.jumpLineOption2));
            }
            if (!draft.option3.isBlank()) {
                options.add(new CloneDialogueOption(draft.option3, draft.command3, draft.startBattleOnOption3, draft.jumpLineOption3));
            }
            finalEntries.add(new CloneDialogueEntry(draft.line, options, draft.oncePerPlayer));
        }

        finalEntries = CloneDialogueUtils.sanitize(finalEntries);

        List<DialogueConfigPacket.DialogueEntryData> packetEntries = new ArrayList<>();
        for (CloneDialogueEntry entry : finalEntries) {
            List<DialogueConfigPacket.DialogueOptionData> options = new ArrayList<>();
            for (CloneDialogueOption option : entry.options()) {
                options.add(new DialogueConfigPacket.DialogueOptionData(
                        option.text(),
                        option.command(),
                        option.startBattleOnSelect(),
                        option.jumpToLine()
                ));
            }
            packetEntries.add(new DialogueConfigPacket.DialogueEntryData(
                    entry.text(),
                    options,
                    entry.oncePerPlayer()
            ));
        }

        NetworkHelper.sendToServer(new DialogueConfigPacket(
                entity.method_5628(),
                editingLineOfSightDialogue,
                startBattleAfterDialogue,
                interactBattleDialogueStartLine,
                interactVictoryDialogueOnWin,
                interactVictoryDialogueStartLine,
                lineOfSightVictoryDialogueOnWin,
                lineOfSightVictoryDialogueStartLine,
                packetEntries
        ));

    }

    /**
     * In line-of-sight mode a fixed label is shown and startBattleAfterDialogue is not reflected.
     */
    private class_2561 getStartBattleToggleMessage() {
        if (editingLineOfSightDialogue) {
            return class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.start_battle_los_forced");
        }
        return class_2561.method_43469(
                "gui.cobblemon-secret-base-trainer.dialogue_editor.start_battle",
                startBattleAfterDialogue
                        ? class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.on")
                        : class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.off")
        );
    }

    /**
     * Always shows the interact battle start line, because no line-of-sight counterpart exists.
     */
    private class_2561 getStartBattleLineMessage() {
        return class_2561.method_43469(
                "gui.cobblemon-secret-base-trainer.dialogue_editor.start_battle_line",
                interactBattleDialogueStartLine
        );
    }

    private class_2561 getStartBattleLineTooltip() {
        return class_2561.method_43471(
                "gui.cobblemon-secret-base-trainer.dialogue_editor.tooltip.start_battle_line"
        );
    }

    /**
     * Shows the on or off state for the mode being edited, through getActiveVictoryDialogueOnWin.
     */
    private class_2561 getVictoryDialogueToggleMessage() {
        return class_2561.method_43469(
                "gui.cobblemon-secret-base-trainer.dialogue_editor.victory_dialogue",
                getActiveVictoryDialogueOnWin()
                        ? class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.on")
                        : class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.off")
        );
    }

    private class_2561 getVictoryDialogueStartLineMessage() {
        return class_2561.method_43469(
                "gui.cobblemon-secret-base-trainer.dialogue_editor.victory_line",
                getActiveVictoryDialogueStartLine()
        );
    }

    private class_2561 getVictoryDialogueStartLineTooltip() {
        return class_2561.method_43471(
                "gui.cobblemon-secret-base-trainer.dialogue_editor.tooltip.victory_line"
        );
    }

    /**
     * The on and off labels get different text colours through method_27694, so a slot's battle
     * state can be read at a glance.
     */
    private class_2561 getOptionBattleToggleMessage(boolean enabled) {
        if (enabled) {
            return class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.on")
                    .method_27694(style -> style.method_36139(0x55FF55));
        }
        return class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.off")
                .method_27694(style -> style.method_36139(0xFF5555));
    }

    /**
     * The jump column shows the bare number with no translation key.
     */
    private class_2561 getJumpToLineMessage(int line) {
        return class_2561.method_43470(String.valueOf(line));
    }

    private class_2561 getDialogueModeMessage() {
        return class_2561.method_43469(
                "gui.cobblemon-secret-base-trainer.dialogue_editor.mode",
                editingLineOfSightDialogue
                        ? class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.mode.los")
                        : class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.mode.interact")
        );
    }

    private class_2561 getDialogueModeButtonMessage() {
        return class_2561.method_43471(
                editingLineOfSightDialogue
                        ? "gui.cobblemon-secret-base-trainer.dialogue_editor.mode_button.los"
                        : "gui.cobblemon-secret-base-trainer.dialogue_editor.mode_button.interact"
        );
    }

    private class_2561 getJumpToLineTooltip() {
        return class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.tooltip.jump_line");
    }

    private class_2561 getOptionBattleToggleTooltip() {
        return class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.tooltip.battle_toggle");
    }

    /**
     * Changes the checkbox only when its state differs, by calling method_25306 once, so a
     * repeated load does not flip it back.
     */
    private void setOncePerPlayerCheckboxState(boolean selected) {
        if (oncePerPlayerCheckbox == null) {
            return;
        }
        if (oncePerPlayerCheckbox.method_20372() != selected) {
            oncePerPlayerCheckbox.method_25306();
        }
    }

    private class_2561 getOncePerPlayerLabel() {
        return class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.once_per_player");
    }

    private class_2561 getOncePerPlayerTooltip() {
        return class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.tooltip.once_per_player");
    }

    private class_2561 getDialogueModeTooltip() {
        if (editingLineOfSightDialogue) {
            return class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.tooltip.mode.los");
        }
        return class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.tooltip.mode.interact");
    }

    /**
     * Draws in order: the overlay, the panel fill, four 1-pixel border strips, the title and step
     * label, the column headers and the step list. The superclass then draws the widgets over
     * these, and the tooltips come last so they sit on top.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Semi-transparent overlay behind the panel.
        context.method_25294(0, 0, field_22789, field_22790, 0xA0000000);

        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xF0141923);
        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + 1, 0xFF32466E);
        context.method_25294(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, 0xFF32466E);
        context.method_25294(panelX, panelY, panelX + 1, panelY + panelHeight, 0xFF32466E);
        context.method_25294(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, 0xFF32466E);

        context.method_51439(field_22793, field_22785, panelX + 10, panelY + 8, 0xFFFFFFFF, true);
        class_2561 stepLabel = class_2561.method_43469(
                "gui.cobblemon-secret-base-trainer.dialogue_editor.step",
                currentIndex + 1,
                entries.size()
        );
        // The step label goes 8 pixels after the mode button, but is pulled left so it ends 4
        // pixels before the prev button when the label is wide.
        int stepX = dialogueModeButton.method_46426() + dialogueModeButton.method_25368() + 8;
        int maxStepX = previousLineButton.method_46426() - field_22793.method_27525(stepLabel) - 4;
        if (stepX > maxStepX) {
            stepX = maxStepX;
        }
        context.method_51439(field_22793, stepLabel, stepX, panelY + 8, 0xFFB0C0D8, false);

        // The column headers sit 16 pixels below the line field, in the gap above the first option
        // row, and line up with the option, command, jump and battle columns.
        context.method_51439(field_22793,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.column.answers"),
                lineField.method_46426() + 1, lineField.method_46427() + 16, 0xFF93A6BF, false);
        if (oncePerPlayerCheckbox != null) {
            context.method_51439(
                    field_22793,
                    getOncePerPlayerLabel(),
                    oncePerPlayerCheckbox.method_46426() + 22,
                    lineField.method_46427() + 3,
                    0xFF93A6BF,
                    false
            );
        }
        context.method_51439(field_22793,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.column.command"),
                option1CommandField.method_46426() + 1, lineField.method_46427() + 16, 0xFF93A6BF, false);
        context.method_51439(field_22793,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.column.jump"),
                option1JumpButton.method_46426() + 1, lineField.method_46427() + 16, 0xFF93A6BF, false);
        context.method_51439(field_22793,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.column.battle"),
                option1BattleToggleButton.method_46426() + 1, lineField.method_46427() + 16, 0xFF93A6BF, false);

        context.method_51439(field_22793,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.lines"),
                stepListX + 1, stepListHeaderY, 0xFF93A6BF, false);
        int start = getStepListStartIndex();
        // All six row backgrounds are drawn even with fewer drafts; text is drawn only for rows
        // that have a draft, and the current draft's row gets the highlight fill.
        for (int row = 0; row < STEP_LIST_ROWS; row++) {
            int index = start + row;
            int y = stepListY + row * STEP_ROW_HEIGHT;
            int bg = 0xFF0E1420;
            if (index == currentIndex) {
                bg = 0xFF233A5E;
            }
            context.method_25294(stepListX, y, stepListX + stepListWidth, y + STEP_ROW_HEIGHT - 1, bg);
            context.method_25294(stepListX, y, stepListX + stepListWidth, y + 1, 0xFF32466E);

            if (index < entries.size()) {
                DraftEntry entry = entries.get(index);
                String line = entry.line == null ? "" : entry.line.trim();
                // Previews longer than 44 characters after trimming are cut to 44 characters plus
                // "..." so they fit in the row.
                if (line.length() > 44) {
                    line = line.substring(0, 44) + "...";
                }
                String text = (index + 1) + ". " + line;
                context.method_51433(field_22793, text, stepListX + 4, y + 2, 0xFFE3ECF8, false);
            }
        }

        super.method_25394(context, mouseX, mouseY, delta);

        renderCustomTooltips(context, mouseX, mouseY);
    }

    /**
     * At most one tooltip is drawn: the checkbox's takes priority and returns early; otherwise the
     * first hovered TooltipButton that has a custom tooltip is used.
     */
    private void renderCustomTooltips(class_332 context, int mouseX, int mouseY) {
        if (oncePerPlayerCheckbox != null && oncePerPlayerCheckbox.method_49606()) {
            CustomTooltipRenderer.renderTooltip(
                    context, field_22793, getOncePerPlayerTooltip(), mouseX, mouseY,
                    field_22789, field_22790);
            return;
        }
        for (class_364 child : method_25396()) {
            if (child instanceof TooltipButton button && button.method_49606() && button.hasCustomTooltip()) {
                CustomTooltipRenderer.renderTooltip(
                        context, field_22793, button.getCustomTooltip(), mouseX, mouseY,
                        field_22789, field_22790);
                break;
            }
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Intentionally empty; the overlay is drawn in method_25394.
    }

    /**
     * Returns to the parent screen without saving; only the Save button sends drafts to the
     * server.
     */
    @Override
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * A mutable, flat copy of one dialogue entry with exactly three option slots. New drafts start
     * with empty strings, jump 0 and false flags, which are also the values clearCurrent restores.
     */
    private static final class DraftEntry {
        private String line = "";
        private String option1 = "";
        private String command1 = "";
        private String option2 = "";
        private String command2 = "";
        private String option3 = "";
        private String command3 = "";
        private int jumpLineOption1 = 0;
        private int jumpLineOption2 = 0;
        private int jumpLineOption3 = 0;
        private boolean oncePerPlayer = false;
        private boolean startBattleOnOption1 = false;
        private boolean startBattleOnOption2 = false;
        private boolean startBattleOnOption3 = false;

        /**
         * Copies options 0-2 into slots 1-3 and ignores any further options; slots with no stored
         * option keep their blank defaults, so an entry with two options leaves slot 3 empty.
         */
        private static DraftEntry fromEntry(CloneDialogueEntry entry) {
            DraftEntry draft = new DraftEntry();
            draft.line = entry.text();
            draft.oncePerPlayer = entry.oncePerPlayer();
            if (entry.options().size() > 0) {
                draft.option1 = entry.options().get(0).text();
                draft.command1 = entry.options().get(0).command();
                draft.jumpLineOption1 = entry.options().get(0).jumpToLine();
                draft.startBattleOnOption1 = entry.options().get(0).startBattleOnSelect();
            }
            if (entry.options().size() > 1) {
                draft.option2 = entry.options().get(1).text();
                draft.command2 = entry.options().get(1).command();
                draft.jumpLineOption2 = entry.options().get(1).jumpToLine();
                draft.startBattleOnOption2 = entry.options().get(1).startBattleOnSelect();
            }
            if (entry.options().size() > 2) {
                draft.option3 = entry.options().get(2).text();
                draft.command3 = entry.options().get(2).command();
                draft.jumpLineOption3 = entry.options().get(2).jumpToLine();
                draft.startBattleOnOption3 = entry.options().get(2).startBattleOnSelect();
            }
            return draft;
        }
    }
}
