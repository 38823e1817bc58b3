/*
 * Client-side container screen that shows a battle clone's reward slots and lets the local player
 * edit a win command, a loss command and a one-per-player flag for that clone. On init it reads
 * the current values from the clone entity found through the menu's entity id, trims them, and
 * keeps them as a last-synced baseline. The save button stays active only while editing is allowed
 * and the inputs differ from that baseline. persistRewardCommand sends an
 * UpdateRewardCommandPacket through NetworkHelper, copies the same values into the client-side
 * entity and advances the baseline; it runs on the save button, on two key codes, on close and on
 * the back button. Rendering draws hand-coloured panel and slot frames, labels, hints over empty
 * unfocused fields, and a tooltip for the checkbox.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.menu.BattleCloneRewardsMenu;
import com.ralvivel.secretbasetrainer.network.UpdateRewardCommandPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_4286;
import net.minecraft.class_465;

/**
 * Each call to method_25426 rebuilds the widgets and overwrites the baseline and layout fields
 * below, so none of them keep values from an earlier init.
 */
@Environment(EnvType.CLIENT)
public class BattleCloneRewardsScreen extends class_465<BattleCloneRewardsMenu> {
    private static final class_2960 TEXTURE =
            class_2960.method_60656("textures/gui/container/generic_54.png");
    private static final int MAX_REWARD_COMMAND_LENGTH = 512;
    /**
     * Height of both command fields and the save button; renderFieldPlaceholder also uses it to
     * size its clip box, so changing it moves the hint clip as well.
     */
    private static final int REWARD_COMMAND_FIELD_HEIGHT = 16;
    private class_342 rewardWinCommandField;
    private class_342 rewardLossCommandField;
    private class_4286 rewardCommandOnePerPlayerCheckbox;
    private class_4185 saveCommandButton;
    private class_4185 backButton;
    /**
     * Trimmed values last read from the entity or last sent; isCommandDirty and
     * persistRewardCommand compare the current input against them, so a value equal to the
     * baseline is never resent.
     */
    private String lastSyncedWinCommand = "";
    private String lastSyncedLossCommand = "";
    private boolean lastSyncedRewardCommandOnePerPlayer = false;
    /**
     * Mirror of the checkbox state, kept by the checkbox callback and read only when the checkbox
     * field is null.
     */
    private boolean rewardCommandOnePerPlayer = false;
    /**
     * Positions are stored at init because renderFieldPlaceholder needs them on every frame to
     * place the hints.
     */
    private int rewardWinCommandFieldX;
    private int rewardWinCommandFieldY;
    private int rewardLossCommandFieldX;
    private int rewardLossCommandFieldY;
    private int rewardCommandFieldWidth;
    /**
     * When false, both fields get false through method_1888, the checkbox and save button stay
     * inactive, key and char input skips the fields, and persistRewardCommand returns without
     * sending.
     */
    private boolean canEditRewardCommand;

    public BattleCloneRewardsScreen(BattleCloneRewardsMenu menu, class_1661 playerInventory, class_2561 title) {
        super(menu, playerInventory, title);
        // method_2389 uses field_2779 as the drawn panel height; with the loss field at offset 204
        // and 16 high, its bottom at 220 stays inside 228.
        this.field_2779 = 228;
        // method_2388 draws field_29347 at this y, just above the three-row frame grid that starts
        // at offset 83.
        this.field_25270 = 72;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Centres the title horizontally: for a field_2792 of 176 and a 60-pixel-wide title,
        // field_25267 becomes (176 - 60) / 2 = 58.
        this.field_25267 = (this.field_2792 - this.field_22793.method_27525(this.field_22785)) / 2;

        // False whenever the client or its player is missing, which makes the whole screen
        // read-only.
        this.canEditRewardCommand = this.field_22787 != null
                && this.field_22787.field_1724 != null
                && this.field_22787.field_1724.method_5687(2);

        // Defaults used when the client, level, entity id or entity is missing; empty strings make
        // both fields start empty and show their hints.
        String initialWinCommand = "";
        String initialLossCommand = "";
        boolean initialOnePerPlayer = false;
        if (this.field_22787 != null && this.field_22787.field_1687 != null) {
            // A negative id means there is no entity to look up.
            if (this.field_2797.getEntityId() >= 0) {
                class_1297 entity = this.field_22787.field_1687.method_8469(this.field_2797.getEntityId());
                // The pattern check rejects both a null lookup and an entity of any other type.
                if (entity instanceof BattleCloneEntity battleClone) {
                    initialWinCommand = battleClone.getRewardWinCommand();
                    initialLossCommand = battleClone.getRewardLossCommand();
                    initialOnePerPlayer = battleClone.isRewardWinCommandOnePerPlayer();
                }
            }
        }
        // Trimming the baseline matches the trimming in isCommandDirty, so whitespace-only
        // differences never count as changes.
        this.lastSyncedWinCommand = normalizeCommand(initialWinCommand);
        this.lastSyncedLossCommand = normalizeCommand(initialLossCommand);
        this.lastSyncedRewardCommandOnePerPlayer = initialOnePerPlayer;
        // Mirror and baseline start equal, so the save button starts inactive.
        this.rewardCommandOnePerPlayer = initialOnePerPlayer;

        // Layout: win and loss command rows stacked, with the checkbox and save button to the right of the fields.
        int fieldX = this.field_2776 + 8;
        // Both rows are offsets from field_2800; method_2388 puts their labels at 166 and 194, 10
        // pixels above each field.
        int winFieldY = this.field_2800 + 176;
        int lossFieldY = this.field_2800 + 204;
        int saveButtonWidth = 32;
        // The save button sits 6 pixels from the panel's right edge, the checkbox 21 pixels left
        // of it, and the fields fill the rest with a 4-pixel gap. With field_2776 = 0 and
        // field_2792 = 176: saveButtonX = 138, checkboxX = 117, fieldWidth = 117 - 8 - 4 = 105.
        int saveButtonX = this.field_2776 + this.field_2792 - 6 - saveButtonWidth;
        int checkboxX = saveButtonX - 21;
        // The floor of 40 keeps the width positive if the panel were too narrow for the computed
        // value.
        int fieldWidth = Math.max(40, checkboxX - fieldX - 4);
        this.rewardWinCommandFieldX = fieldX;
        this.rewardWinCommandFieldY = winFieldY;
        this.rewardLossCommandFieldX = fieldX;
        this.rewardLossCommandFieldY = lossFieldY;
        this.rewardCommandFieldWidth = fieldWidth;

        this.rewardWinCommandField = new class_342(
                this.field_22793,
                fieldX,
                winFieldY,
                fieldWidth,
                REWARD_COMMAND_FIELD_HEIGHT,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.rewards.command")
        );
        this.rewardWinCommandField.method_1880(MAX_REWARD_COMMAND_LENGTH);
        // Starting from the trimmed baseline means an untouched field is never dirty.
        this.rewardWinCommandField.method_1852(this.lastSyncedWinCommand);
        this.rewardWinCommandField.method_1888(this.canEditRewardCommand);
        this.method_37063(this.rewardWinCommandField);

        this.rewardLossCommandField = new class_342(
                this.field_22793,
                fieldX,
                lossFieldY,
                fieldWidth,
                REWARD_COMMAND_FIELD_HEIGHT,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.rewards.loss_command")
        );
        this.rewardLossCommandField.method_1880(MAX_REWARD_COMMAND_LENGTH);
        this.rewardLossCommandField.method_1852(this.lastSyncedLossCommand);
        this.rewardLossCommandField.method_1888(this.canEditRewardCommand);
        this.method_37063(this.rewardLossCommandField);

        // The checkbox sits on the win row, one pixel higher. saveCommandButton is created later
        // in this method, so the callback checks it for null before recomputing its active state.
        this.rewardCommandOnePerPlayerCheckbox = this.method_37063(
                class_4286.method_54787(class_2561.method_43473(), this.field_22793)
                        .method_54789(checkboxX, winFieldY - 1)
                        .method_54794(this.rewardCommandOnePerPlayer)
                        .method_54791((checkbox, checked) -> {
                            this.rewardCommandOnePerPlayer = checked;
                            if (this.saveCommandButton != null) {
                                this.saveCommandButton.field_22763 = this.canEditRewardCommand && this.isCommandDirty();
                            }
                        })
                        .method_54788()
        );
        // Read-only viewers see the checkbox but cannot toggle it.
        this.rewardCommandOnePerPlayerCheckbox.field_22763 = this.canEditRewardCommand;

        // Back saves silently, then reopens the config screen through returnToConfigScreen.
        this.backButton = this.method_37063(
                new CobblemonStyledButton(
                        this.field_2776 + 4,
                        this.field_2800 + 6,
                        30,
                        16,
                        class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue_editor.back"),
                        button -> returnToConfigScreen()
                )
        );

        // The save button shares the loss row and is the only caller that asks for the saved
        // message.
        this.saveCommandButton = this.method_37063(
                new CobblemonStyledButton(
                        saveButtonX,
                        lossFieldY,
                        saveButtonWidth,
                        REWARD_COMMAND_FIELD_HEIGHT,
                        class_2561.method_43471("gui.cobblemon-secret-base-trainer.rewards.command_save"),
                        button -> persistRewardCommand(true)
                )
        );
        // Initial state only; method_37432 recomputes it on every tick.
        this.saveCommandButton.field_22763 = this.canEditRewardCommand && this.isCommandDirty();
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The parent draws the background first, then slots and widgets; then the placeholder hint
        // over the empty fields, then item and custom tooltips, so the tooltips end up on top.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        this.renderRewardCommandPlaceholder(guiGraphics);
        this.method_2380(guiGraphics, mouseX, mouseY);
        this.renderCustomTooltips(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void method_2389(class_332 guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Panel origin computed by centring field_2792 by field_2779 in the screen; a screen 300
        // high with 228 gives y = 36.
        int x = (this.field_22789 - this.field_2792) / 2;
        int y = (this.field_22790 - this.field_2779) / 2;

        // Fills are layered and each overwrites the last: a translucent margin 2 pixels out, then
        // fills inset by 0, 1 and 3 pixels.
        guiGraphics.method_25294(x - 2, y - 2, x + this.field_2792 + 2, y + this.field_2779 + 2, 0xC0101520);
        guiGraphics.method_25294(x, y, x + this.field_2792, y + this.field_2779, 0xFF1C2338);
        guiGraphics.method_25294(x + 1, y + 1, x + this.field_2792 - 1, y + this.field_2779 - 1, 0xFF232D48);
        guiGraphics.method_25294(x + 3, y + 3, x + this.field_2792 - 3, y + this.field_2779 - 3, 0xFF1C2338);

        // One-pixel edge lines are drawn after the fills so they sit over the outer margin.
        guiGraphics.method_25294(x - 1, y - 1, x + this.field_2792 + 1, y, 0x804B6E9E);
        guiGraphics.method_25294(x - 1, y + this.field_2779, x + this.field_2792 + 1, y + this.field_2779 + 1, 0x804B6E9E);
        guiGraphics.method_25294(x - 1, y, x, y + this.field_2779, 0x804B6E9E);
        guiGraphics.method_25294(x + this.field_2792, y, x + this.field_2792 + 1, y + this.field_2779, 0x804B6E9E);

        // Single framed slot at offset (79, 19): a ring one pixel outside the 18-by-18 box, then
        // bevel edges inside it, then the inner fill last.
        int guaranteedX = x + 79;
        int guaranteedY = y + 19;
        guiGraphics.method_25294(guaranteedX - 1, guaranteedY - 1, guaranteedX + 19, guaranteedY, 0x8000DD00);
        guiGraphics.method_25294(guaranteedX - 1, guaranteedY + 18, guaranteedX + 19, guaranteedY + 19, 0x8000DD00);
        guiGraphics.method_25294(guaranteedX - 1, guaranteedY, guaranteedX, guaranteedY + 18, 0x8000DD00);
        guiGraphics.method_25294(guaranteedX + 18, guaranteedY, guaranteedX + 19, guaranteedY + 18, 0x8000DD00);
        guiGraphics.method_25294(guaranteedX, guaranteedY, guaranteedX + 18, guaranteedY + 1, 0xFF00FF00);
        guiGraphics.method_25294(guaranteedX, guaranteedY + 17, guaranteedX + 18, guaranteedY + 18, 0xFF00AA00);
        guiGraphics.method_25294(guaranteedX, guaranteedY, guaranteedX + 1, guaranteedY + 18, 0xFF00DD00);
        guiGraphics.method_25294(guaranteedX + 17, guaranteedY, guaranteedX + 18, guaranteedY + 18, 0xFF00AA00);
        guiGraphics.method_25294(guaranteedX + 1, guaranteedY + 1, guaranteedX + 17, guaranteedY + 17, 0xFF1A2535);

        // Nine frames at y + 51, 18 pixels apart, so i = 8 starts at x + 151; each gets a shadow
        // offset by one pixel, drawn first so the frame covers it.
        for (int i = 0; i < 9; ++i) {
            int slotX = x + 7 + i * 18;
            int slotY = y + 51;
            guiGraphics.method_25294(slotX + 1, slotY + 1, slotX + 19, slotY + 19, 0x60000000);
            guiGraphics.method_25294(slotX, slotY, slotX + 18, slotY + 1, 0xFF3A4A6E);
            guiGraphics.method_25294(slotX, slotY + 17, slotX + 18, slotY + 18, 0xFF2A3A5E);
            guiGraphics.method_25294(slotX, slotY, slotX + 1, slotY + 18, 0xFF3A4A6E);
            guiGraphics.method_25294(slotX + 17, slotY, slotX + 18, slotY + 18, 0xFF2A3A5E);
            guiGraphics.method_25294(slotX + 1, slotY + 1, slotX + 17, slotY + 17, 0xFF1A2535);
        }

        // Three rows of nine frames from y + 83 with an 18-pixel pitch, so the last row starts at
        // y + 119 and ends at y + 137.
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                int slotX = x + 7 + col * 18;
                int slotY = y + 83 + row * 18;
                guiGraphics.method_25294(slotX, slotY, slotX + 18, slotY + 1, 0xFF3A4A6E);
                guiGraphics.method_25294(slotX, slotY + 17, slotX + 18, slotY + 18, 0xFF2A3A5E);
                guiGraphics.method_25294(slotX, slotY, slotX + 1, slotY + 18, 0xFF3A4A6E);
                guiGraphics.method_25294(slotX + 17, slotY, slotX + 18, slotY + 18, 0xFF2A3A5E);
                guiGraphics.method_25294(slotX + 1, slotY + 1, slotX + 17, slotY + 17, 0xFF1A2535);
            }
        }

        // The single row at y + 141 leaves a 4-pixel gap below the grid that ends at 137.
        for (int col = 0; col < 9; ++col) {
            int slotX = x + 7 + col * 18;
            int slotY = y + 141;
            guiGraphics.method_25294(slotX, slotY, slotX + 18, slotY + 1, 0xFF3A4A6E);
            guiGraphics.method_25294(slotX, slotY + 17, slotX + 18, slotY + 18, 0xFF2A3A5E);
            guiGraphics.method_25294(slotX, slotY, slotX + 1, slotY + 18, 0xFF3A4A6E);
            guiGraphics.method_25294(slotX + 17, slotY, slotX + 18, slotY + 18, 0xFF2A3A5E);
            guiGraphics.method_25294(slotX + 1, slotY + 1, slotX + 17, slotY + 17, 0xFF1A2535);
        }
    }

    @Override
    protected void method_2388(class_332 guiGraphics, int mouseX, int mouseY) {
        // Each label is drawn twice, first a shadow one pixel down and right, then the text on
        // top.
        guiGraphics.method_51439(this.field_22793, this.field_22785, this.field_25267 + 1, this.field_25268 + 1, 0x80000000, false);
        guiGraphics.method_51439(this.field_22793, this.field_22785, this.field_25267, this.field_25268, 0xFFFFFF, false);

        class_2561 guaranteedLabel = class_2561.method_43471("gui.cobblemon-secret-base-trainer.rewards.guaranteed");
        guiGraphics.method_51439(this.field_22793, guaranteedLabel, 19, 25, 0x8000FF00, false);
        guiGraphics.method_51439(this.field_22793, guaranteedLabel, 18, 24, 0xFF00FF00, false);
        class_2561 bonusLabel = class_2561.method_43471("gui.cobblemon-secret-base-trainer.rewards.bonus_pool");
        guiGraphics.method_51439(this.field_22793, bonusLabel, 9, 43, 0x80000000, false);
        guiGraphics.method_51439(this.field_22793, bonusLabel, 8, 42, 0xFFB0D0FF, false);
        // Uses the position set in the constructor, so moving that label means changing
        // field_25270 there.
        guiGraphics.method_51439(this.field_22793, this.field_29347, this.field_25269 + 1, this.field_25270 + 1, 0x80000000, false);
        guiGraphics.method_51439(this.field_22793, this.field_29347, this.field_25269, this.field_25270, 0xFFB0D0FF, false);

        class_2561 winCommandLabel = class_2561.method_43471("gui.cobblemon-secret-base-trainer.rewards.command");
        class_2561 lossCommandLabel = class_2561.method_43471("gui.cobblemon-secret-base-trainer.rewards.loss_command_label");
        guiGraphics.method_51439(this.field_22793, winCommandLabel, 8, 166, 0xFFB0D0FF, false);
        guiGraphics.method_51439(this.field_22793, lossCommandLabel, 8, 194, 0xFFB0D0FF, false);

    }

    @Override
    protected void method_37432() {
        // Recomputing each tick makes the save button follow typing and checkbox changes without
        // extra listeners.
        super.method_37432();
        if (this.saveCommandButton != null) {
            this.saveCommandButton.field_22763 = this.canEditRewardCommand && this.isCommandDirty();
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Null checks cover input arriving before init has created the fields.
        boolean winFocused = this.rewardWinCommandField != null && this.rewardWinCommandField.method_25370();
        boolean lossFocused = this.rewardLossCommandField != null && this.rewardLossCommandField.method_25370();
        if (this.canEditRewardCommand && (winFocused || lossFocused)) {
            // These two key codes save with the message and consume the key while a command field
            // is focused.
            if (keyCode == 257 || keyCode == 335) {
                this.persistRewardCommand(true);
                return true;
            }
            if (winFocused && this.rewardWinCommandField.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
            if (lossFocused && this.rewardLossCommandField.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
            // Key 256 still reaches the parent, while every other key the field did not handle is
            // consumed, so parent handling never sees typing.
            if (keyCode == 256) {
                return super.method_25404(keyCode, scanCode, modifiers);
            }
            return true;
        }

        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        // Characters go only to the focused field, and only when editing is allowed.
        if (this.canEditRewardCommand && this.rewardWinCommandField != null && this.rewardWinCommandField.method_25370()) {
            return this.rewardWinCommandField.method_25400(codePoint, modifiers);
        }
        if (this.canEditRewardCommand && this.rewardLossCommandField != null && this.rewardLossCommandField.method_25370()) {
            return this.rewardLossCommandField.method_25400(codePoint, modifiers);
        }
        return super.method_25400(codePoint, modifiers);
    }

    @Override
    public void method_25419() {
        // Closing saves without the message; when nothing changed, persistRewardCommand sends
        // nothing.
        this.persistRewardCommand(false);
        super.method_25419();
    }

    private void returnToConfigScreen() {
        // Saving here first means the method_25419 fallback below finds nothing dirty and sends no
        // second packet.
        this.persistRewardCommand(false);
        if (this.field_22787 != null && this.field_22787.field_1687 != null) {
            class_1297 entity = this.field_22787.field_1687.method_8469(this.field_2797.getEntityId());
            if (entity instanceof BattleCloneEntity battleClone) {
                // The config screen is rebuilt around the same entity; if the lookup fails, the
                // screen just closes.
                this.field_22787.method_1507(new BattleCloneConfigScreen(battleClone));
                return;
            }
            this.method_25419();
            return;
        }
        this.method_25419();
    }

    private boolean isCommandDirty() {
        // Both sides are trimmed before comparing, so "  say hi " equals a baseline of "say hi".
        boolean winCommandDirty = this.rewardWinCommandField != null
                && !this.normalizeCommand(this.rewardWinCommandField.method_1882()).equals(this.lastSyncedWinCommand);
        boolean lossCommandDirty = this.rewardLossCommandField != null
                && !this.normalizeCommand(this.rewardLossCommandField.method_1882()).equals(this.lastSyncedLossCommand);
        // The checkbox's own state is preferred; the mirror is only a fallback when the checkbox
        // is null.
        boolean currentOnePerPlayer = this.rewardCommandOnePerPlayerCheckbox != null
                ? this.rewardCommandOnePerPlayerCheckbox.method_20372()
                : this.rewardCommandOnePerPlayer;
        boolean onePerPlayerDirty = currentOnePerPlayer != this.lastSyncedRewardCommandOnePerPlayer;
        return winCommandDirty || lossCommandDirty || onePerPlayerDirty;
    }

    private String normalizeCommand(String command) {
        // Null becomes an empty string and other input is trimmed, so "  /cmd  " becomes "/cmd".
        return command == null ? "" : command.trim();
    }

    private void persistRewardCommand(boolean showSavedToast) {
        // Any missing piece makes this return silently, leaving the baseline unchanged.
        if (!this.canEditRewardCommand
                || this.field_22787 == null
                || this.field_22787.method_1562() == null
                || this.rewardWinCommandField == null
                || this.rewardLossCommandField == null) {
            return;
        }

        int entityId = this.field_2797.getEntityId();
        if (entityId < 0) {
            return;
        }

        String normalizedWinCommand = this.normalizeCommand(this.rewardWinCommandField.method_1882());
        String normalizedLossCommand = this.normalizeCommand(this.rewardLossCommandField.method_1882());
        boolean normalizedOnePerPlayer = this.rewardCommandOnePerPlayerCheckbox != null
                ? this.rewardCommandOnePerPlayerCheckbox.method_20372()
                : this.rewardCommandOnePerPlayer;
        // Unchanged input sends nothing, so the back-then-close sequence produces at most one
        // packet.
        if (normalizedWinCommand.equals(this.lastSyncedWinCommand)
                && normalizedLossCommand.equals(this.lastSyncedLossCommand)
                && normalizedOnePerPlayer == this.lastSyncedRewardCommandOnePerPlayer) {
            return;
        }

        // Argument order is entity id, win command, flag, loss command.
        NetworkHelper.sendToServer(new UpdateRewardCommandPacket(entityId, normalizedWinCommand, normalizedOnePerPlayer, normalizedLossCommand));
        // The baseline advances as soon as the packet is sent; no reply is awaited here.
        this.lastSyncedWinCommand = normalizedWinCommand;
        this.lastSyncedLossCommand = normalizedLossCommand;
        this.lastSyncedRewardCommandOnePerPlayer = normalizedOnePerPlayer;
        this.rewardCommandOnePerPlayer = normalizedOnePerPlayer;

        // Updating the client-side entity lets a reopened screen read the new values from it.
        if (this.field_22787.field_1687 != null) {
            class_1297 entity = this.field_22787.field_1687.method_8469(entityId);
            if (entity instanceof BattleCloneEntity battleClone) {
                battleClone.setRewardWinCommand(normalizedWinCommand);
                battleClone.setRewardWinCommandOnePerPlayer(normalizedOnePerPlayer);
                battleClone.setRewardLossCommand(normalizedLossCommand);
            }
        }

        if (this.saveCommandButton != null) {
            // Inactive right away; the next tick would reach the same result because input now
            // equals the baseline.
            this.saveCommandButton.field_22763 = false;
        }

        // Only the button and key paths pass true, so close and back save without the message.
        if (showSavedToast && this.field_22787.field_1724 != null) {
            this.field_22787.field_1724.method_7353(
                    class_2561.method_43471("gui.cobblemon-secret-base-trainer.rewards.commands_saved")
                            .method_27694(style -> style.method_36139(0x55FF55)),
                    true
            );
        }
    }

    /** Draws hint text over empty, unfocused command fields. */
    private void renderRewardCommandPlaceholder(class_332 guiGraphics) {
        // Each field is paired with its own stored position and hint key.
        this.renderFieldPlaceholder(guiGraphics, this.rewardWinCommandField, this.rewardWinCommandFieldX, this.rewardWinCommandFieldY,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.rewards.command_hint"));
        this.renderFieldPlaceholder(guiGraphics, this.rewardLossCommandField, this.rewardLossCommandFieldX, this.rewardLossCommandFieldY,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.rewards.loss_command_hint"));
    }

    private class_2561 getRewardCommandOnePerPlayerTooltip() {
        return class_2561.method_43471("gui.cobblemon-secret-base-trainer.rewards.command_one_per_player_tooltip");
    }

    private void renderCustomTooltips(class_332 guiGraphics, int mouseX, int mouseY) {
        // The tooltip is drawn only while the checkbox reports true for method_49606.
        if (this.rewardCommandOnePerPlayerCheckbox != null && this.rewardCommandOnePerPlayerCheckbox.method_49606()) {
            CustomTooltipRenderer.renderTooltip(
                    guiGraphics,
                    this.field_22793,
                    this.getRewardCommandOnePerPlayerTooltip(),
                    mouseX,
                    mouseY,
                    this.field_22789,
                    this.field_22790
            );
        }
    }

    private void renderFieldPlaceholder(class_332 guiGraphics, class_342 field, int x, int y, class_2561 hint) {
        // The emptiness check uses the untrimmed text, so a field holding only spaces shows no
        // hint.
        if (field == null || field.method_25370() || !field.method_1882().isEmpty()) {
            return;
        }
        int textX = x + 4;
        int textY = y + 4;
        // Clips the hint 2 pixels inside the field edges; with width 105 the box runs from x + 2
        // to x + 103 and from y + 2 to y + 14, and the text starts at x + 4.
        int scissorLeft = x + 2;
        int scissorTop = y + 2;
        int scissorRight = x + this.rewardCommandFieldWidth - 2;
        int scissorBottom = y + REWARD_COMMAND_FIELD_HEIGHT - 2;
        guiGraphics.method_44379(scissorLeft, scissorTop, scissorRight, scissorBottom);
        guiGraphics.method_51439(this.field_22793, hint, textX, textY, 0xFF8A8A8A, false);
        // Ending the clip here keeps it from applying to later drawing such as tooltips.
        guiGraphics.method_44380();
    }

}
