/*
 * Lets the player choose which saved teams go into two pools, a random pool and a rematch pool, by
 * toggling per-row checkboxes in a scrollable list. The constructor copies the incoming name sets,
 * so edits stay local until Done hands fresh copies to onSave; closing through method_25419 drops
 * them. method_25394 draws the rows and records the row under the mouse in hoveredSlot, and
 * method_25402 reads that value to decide what a click toggles, so clicks depend on the most
 * recent draw. Layout fields are computed in method_25426 and reused by drawing, hit tests and
 * getSlotY.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.client.SavedTeamsManager;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class CloneTeamPoolScreen extends class_437 {
    private final class_437 parent;
    private final BiConsumer<Set<String>, Set<String>> onSave;
    /**
     * Team names in the random pool, in insertion order; may hold names not in savedTeams, since
     * it starts as a copy of the caller's set and only the All or None buttons remove such names.
     */
    private final Set<String> selected;
    private final Set<String> rematchSelected;
    /**
     * Read once at construction; hoveredSlot and scrollOffset are indexes into this list.
     */
    private final List<SavedTeamsManager.SavedTeam> savedTeams;

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    /**
     * Index of the first shown row; stays in 0..size-10 when more than 10 teams exist, otherwise
     * 0.
     */
    private int scrollOffset = 0;
    /**
     * Absolute index into savedTeams of the row under the mouse at the last draw, or -1 when none.
     */
    private int hoveredSlot = -1;

    private static final int SLOT_HEIGHT = 18;
    private static final int MAX_VISIBLE = 10;
    /**
     * X offsets from panelX for column headers, checkbox markers and names; the rematch hit box in
     * method_25402 also starts at REMATCH_BOX_X.
     */
    private static final int RANDOM_HEADER_X = 12;
    private static final int RANDOM_BOX_X = 24;
    private static final int REMATCH_HEADER_X = 86;
    private static final int REMATCH_BOX_X = 110;
    private static final int TEAM_NAME_X = 168;

    public CloneTeamPoolScreen(class_437 parent, Set<String> selected, Set<String> rematchSelected, BiConsumer<Set<String>, Set<String>> onSave) {
            super(class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.manage_pool_title"));
        this.parent = parent;
        this.onSave = onSave;
        // Copies, so toggles don't touch the caller's sets before Done.
        this.selected = new LinkedHashSet<>(selected);
        this.rematchSelected = new LinkedHashSet<>(rematchSelected);
        this.savedTeams = SavedTeamsManager.getSavedTeams();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        panelWidth = 348;
        // 72 px of header space, one 18-px slot per shown row (at least one for the empty message,
        // at most 10), and 24 px for the button bar: 3 teams give 72+54+24 = 150, none give 114,
        // 15 give 276.
        panelHeight = 72 + Math.min(MAX_VISIBLE, Math.max(1, savedTeams.size())) * SLOT_HEIGHT + 24;
        panelX = (this.field_22789 - panelWidth) / 2;
        panelY = (this.field_22790 - panelHeight) / 2;

        // The button bar sits 20 px above the bottom edge; with 16-px buttons that leaves a 4-px
        // margin.
        int buttonY = panelY + panelHeight - 20;
        int buttonGap = 4;
        // Four equal buttons across the panel minus 8-px margins and three 4-px gaps:
        // (348-16-12)/4 = 80, so they start at panelX+8, +92, +176 and +260, and the last ends 8
        // px from the right edge.
        int buttonWidth = (panelWidth - 16 - buttonGap * 3) / 4;
        int buttonX = panelX + 8;

        // All replaces the random pool with exactly the current non-null team names, dropping
        // names that are no longer saved.
        this.method_37063(new CobblemonStyledButton(
            buttonX, buttonY, buttonWidth, 16,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.pool_all"),
            b -> {
                selected.clear();
                for (SavedTeamsManager.SavedTeam team : savedTeams) {
                    if (team != null && team.name != null) selected.add(team.name);
                }
            }
        ));

        // Same as All, but for the rematch pool only.
        this.method_37063(new CobblemonStyledButton(
            buttonX + buttonWidth + buttonGap, buttonY, buttonWidth, 16,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.pool_rematch_all"),
            b -> {
                rematchSelected.clear();
                for (SavedTeamsManager.SavedTeam team : savedTeams) {
                    if (team != null && team.name != null) rematchSelected.add(team.name);
                }
            }
        ));

        // None empties both pools.
        this.method_37063(new CobblemonStyledButton(
            buttonX + (buttonWidth + buttonGap) * 2, buttonY, buttonWidth, 16,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.pool_none"),
            b -> {
                selected.clear();
                rematchSelected.clear();
            }
        ));

        // Done is the only path that calls onSave; it passes new copies so later changes to this
        // screen's sets can't reach the caller, then hands parent to field_22787.method_1507 when
        // field_22787 is set.
        this.method_37063(new CobblemonStyledButton(
            buttonX + (buttonWidth + buttonGap) * 3, buttonY, buttonWidth, 16,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.pool_done"),
            b -> {
                onSave.accept(new LinkedHashSet<>(selected), new LinkedHashSet<>(rematchSelected));
                if (field_22787 != null) field_22787.method_1507(parent);
            }
        ));
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Left button (0) only, on a row found by the last draw; hoveredSlot is an absolute index,
        // so it is checked against the list size.
        if (button == 0 && hoveredSlot >= 0 && hoveredSlot < savedTeams.size()) {
            SavedTeamsManager.SavedTeam team = savedTeams.get(hoveredSlot);
            // Rows with a null team or name can't be toggled; the click falls through to super.
            if (team != null && team.name != null) {
                // hoveredSlot minus scrollOffset gives the on-screen row: offset 3 and hoveredSlot
                // 5 put the row at panelY+32+2*18.
                int rowY = getSlotY(hoveredSlot - scrollOffset);
                int rematchBoxX = panelX + REMATCH_BOX_X;
                int rematchBoxWidth = 22;
                // The rematch hit box is 22 px wide from REMATCH_BOX_X and as tall as the drawn
                // row (16 px); clicks there toggle only the rematch pool.
                if (mouseX >= rematchBoxX && mouseX < rematchBoxX + rematchBoxWidth &&
                    mouseY >= rowY && mouseY < rowY + SLOT_HEIGHT - 2) {
                    if (rematchSelected.contains(team.name)) {
                        rematchSelected.remove(team.name);
                    } else {
                        rematchSelected.add(team.name);
                    }
                    return true;
                }
                // Any other click on the row, including on the name or the random marker, toggles
                // the random pool.
                if (selected.contains(team.name)) {
                    selected.remove(team.name);
                } else {
                    selected.add(team.name);
                }
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling applies only when more rows exist than fit: positive verticalAmount moves up
        // and negative moves down, one row per event. With 13 teams scrollOffset stays in 0..3,
        // and events that can't move go to super.
        if (savedTeams.size() > MAX_VISIBLE) {
            if (verticalAmount > 0 && scrollOffset > 0) {
                scrollOffset--;
                return true;
            }
            if (verticalAmount < 0 && scrollOffset + MAX_VISIBLE < savedTeams.size()) {
                scrollOffset++;
                return true;
            }
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Dims the whole screen, then fills the panel and draws a 1-px border on each side.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xA0000000);
        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xF0141923);
        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + 1, 0xFF32466E);
        context.method_25294(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, 0xFF32466E);
        context.method_25294(panelX, panelY, panelX + 1, panelY + panelHeight, 0xFF32466E);
        context.method_25294(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, 0xFF32466E);

        context.method_51439(this.field_22793, this.field_22785, panelX + 8, panelY + 8, 0xFFFFFFFF, true);
        context.method_51439(this.field_22793, class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.pool_column_random"), panelX + RANDOM_HEADER_X, panelY + 20, 0xFF9AA6B8, false);
        context.method_51439(this.field_22793, class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.pool_column_rematch"), panelX + REMATCH_HEADER_X, panelY + 20, 0xFF9AA6B8, false);
        context.method_51439(this.field_22793, class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.pool_column_saved_team"), panelX + TEAM_NAME_X, panelY + 20, 0xFF9AA6B8, false);

        int listY = panelY + 32;
        // Cleared before the rows are checked, so an empty list or a mouse outside every row
        // leaves -1 and clicks skip the row logic.
        hoveredSlot = -1;
        if (savedTeams.isEmpty()) {
            context.method_51439(this.field_22793, class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.pool_empty"), panelX + 8, listY, 0xFF9AA6B8, false);
        } else {
            // Rows from scrollOffset on, at most 10; with 13 teams and offset 3 that shows indexes
            // 3..12.
            int visible = Math.min(MAX_VISIBLE, savedTeams.size() - scrollOffset);
            for (int i = 0; i < visible; i++) {
                int idx = scrollOffset + i;
                SavedTeamsManager.SavedTeam team = savedTeams.get(idx);
                int y = listY + i * SLOT_HEIGHT;
                // Hover spans the row width inside 8-px margins and the 16 drawn pixels, so the
                // 2-px gap between rows belongs to no row.
                boolean hovered = mouseX >= panelX + 8 && mouseX < panelX + panelWidth - 8 &&
                                  mouseY >= y && mouseY < y + SLOT_HEIGHT - 2;
                if (hovered) {
                    hoveredSlot = idx;
                }
                int bg = hovered ? 0xFF2C3D5E : 0xFF1D2535;
                context.method_25294(panelX + 8, y, panelX + panelWidth - 8, y + SLOT_HEIGHT - 2, bg);

                boolean isSelected = team != null && team.name != null && selected.contains(team.name);
                boolean isRematchSelected = team != null && team.name != null && rematchSelected.contains(team.name);
                String marker = isSelected ? "[x]" : "[ ]";
                String rematchMarker = isRematchSelected ? "[x]" : "[ ]";
                // Null teams or names show a translated placeholder but stay unselectable.
                String name = team != null && team.name != null ? team.name : class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.pool_unnamed").getString();
                context.method_51433(this.field_22793, marker, panelX + RANDOM_BOX_X, y + 5, 0xFFFFFFFF, false);
                context.method_51433(this.field_22793, rematchMarker, panelX + REMATCH_BOX_X, y + 5, 0xFFFFFFFF, false);
                context.method_51433(this.field_22793, name, panelX + TEAM_NAME_X, y + 5, 0xFFFFFFFF, false);
            }
        }

        // Called last so the buttons added in method_25426 draw over the panel.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Same row geometry as the draw loop: listY is panelY+32 and each visible row is SLOT_HEIGHT
     * lower.
     */
    private int getSlotY(int visibleIndex) {
        int listY = panelY + 32;
        return listY + visibleIndex * SLOT_HEIGHT;
    }

    /**
     * Empty, so this hook draws nothing; the dim overlay comes from method_25394 instead.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /**
     * Leaves without calling onSave, so toggles made since opening are discarded; parent is passed
     * to field_22787.method_1507 when field_22787 is set.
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
}
