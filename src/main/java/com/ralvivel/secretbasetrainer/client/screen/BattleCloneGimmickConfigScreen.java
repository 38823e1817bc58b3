/*
 * A client-only dialog that lets the user switch Tera and Dynamax on or off for each team slot and
 * hands the choices back to the parent config screen. The constructor fills two sets of 1-based
 * slot numbers, either from the current restrictions or with every slot. method_25426 sizes and
 * centres a panel to the team and adds one pair of toggle buttons per row; each button edits its
 * set and relabels itself. method_25394 draws the backdrop, panel and member names under the
 * buttons. Saving passes both sets and the team size to the parent, then reopens the parent.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class BattleCloneGimmickConfigScreen extends class_437 {
    /**
     * Colours are packed ARGB, with alpha in the top byte, so PANEL_BG, with alpha 0xF5, is
     * slightly see-through while the others are opaque.
     */
    private static final int PANEL_BG = 0xF5141923;
    private static final int HEADER_BG = 0xFF1E283C;
    private static final int BORDER_COLOR = 0xFF32466E;
    private static final int BORDER_HIGHLIGHT = 0xFF648CC8;
    private static final int TEXT_PRIMARY = 0xFFFFFFFF;
    private static final int TEXT_SECONDARY = 0xFFC8DCF0;
    private static final int TEXT_DIM = 0xFF8CA0B4;

    /**
     * The parent receives the selections on save and is shown again whenever this screen closes.
     */
    private final BattleCloneConfigScreen parent;
    private final List<TeamInfoPacket.PokemonSummary> team;
    /**
     * Slots are 1-based team positions; LinkedHashSet drops duplicates and keeps insertion order,
     * so a slot re-enabled by a toggle moves to the end.
     */
    private final Set<Integer> selectedTeraSlots = new LinkedHashSet<>();
    private final Set<Integer> selectedDynamaxSlots = new LinkedHashSet<>();
    private final List<class_4185> teraButtons = new ArrayList<>();
    private final List<class_4185> dynamaxButtons = new ArrayList<>();

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;

    public BattleCloneGimmickConfigScreen(
            BattleCloneConfigScreen parent,
            List<TeamInfoPacket.PokemonSummary> team,
            Set<Integer> currentTeraSlots,
            Set<Integer> currentDynamaxSlots,
            boolean teraRestrictionEnabled,
            boolean dynamaxRestrictionEnabled) {
        super(class_2561.method_43471("gui.cobblemon-secret-base-trainer.gimmick.title"));
        this.parent = parent;
        // A null team becomes an empty list, so later size checks and loops need no null test.
        this.team = team != null ? team : List.of();
        int teamSize = this.team.size();

        // With an empty team both sets stay empty.
        if (teamSize > 0) {
            // Only in-range, non-null slots are kept; with a team of 3, current slots {0, 2, 5}
            // become {2}. If the restriction is off or the set is null, the branch below turns on
            // every slot.
            if (teraRestrictionEnabled && currentTeraSlots != null) {
                for (Integer slot : currentTeraSlots) {
                    if (slot != null && slot >= 1 && slot <= teamSize) {
                        this.selectedTeraSlots.add(slot);
                    }
                }
            } else {
                for (int slot = 1; slot <= teamSize; slot++) {
                    this.selectedTeraSlots.add(slot);
                }
            }

            if (dynamaxRestrictionEnabled && currentDynamaxSlots != null) {
                for (Integer slot : currentDynamaxSlots) {
                    if (slot != null && slot >= 1 && slot <= teamSize) {
                        this.selectedDynamaxSlots.add(slot);
                    }
                }
            } else {
                for (int slot = 1; slot <= teamSize; slot++) {
                    this.selectedDynamaxSlots.add(slot);
                }
            }
        }
    }

    /**
     * The channels are assumed to be 0 to 255, since larger values spill into the next channel;
     * color(0, 0, 0, 160) gives 0xA0000000.
     */
    private static int color(int r, int g, int b, int a) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // At least one row is reserved so an empty team still leaves room for the empty-team
        // message.
        int teamRows = Math.max(1, this.team.size());
        this.panelWidth = 320;
        // Height is a 28 px header, 24 px, 22 px per row and a 28 px footer; a team of 6 gives 28
        // + 24 + 132 + 28 = 212.
        this.panelHeight = 28 + 24 + (teamRows * 22) + 28;
        this.panelX = (this.field_22789 - this.panelWidth) / 2;
        this.panelY = (this.field_22790 - this.panelHeight) / 2;
        int contentX = this.panelX + 10;
        int contentY = this.panelY + 30;
        int rowWidth = this.panelWidth - 20;

        // The lists are cleared first so running the layout again does not keep stale buttons.
        this.teraButtons.clear();
        this.dynamaxButtons.clear();

        for (int i = 0; i < this.team.size(); i++) {
            // The slot is copied into a final 1-based local so each button's callback keeps its
            // own row.
            final int slot = i + 1;
            int rowY = contentY + (i * 22);

            // Both buttons are 52 px wide: Tera ends 58 px before the row's right edge and Dynamax
            // starts 4 px later, ending 2 px inside the edge.
            class_4185 teraButton = new CobblemonStyledButton(contentX + rowWidth - 110, rowY, 52, 16,
                    gimmickButtonLabel("gui.cobblemon-secret-base-trainer.gimmick.tera", this.selectedTeraSlots.contains(slot)), button -> {
                // The label is rebuilt after toggling, from the set's new state, so the On/Off
                // text always matches the set's contents.
                toggleSlot(this.selectedTeraSlots, slot);
                button.method_25355(gimmickButtonLabel("gui.cobblemon-secret-base-trainer.gimmick.tera", this.selectedTeraSlots.contains(slot)));
            });
            this.teraButtons.add(teraButton);
            this.method_37063(teraButton);

            class_4185 dynamaxButton = new CobblemonStyledButton(contentX + rowWidth - 54, rowY, 52, 16,
                    gimmickButtonLabel("gui.cobblemon-secret-base-trainer.gimmick.dynamax", this.selectedDynamaxSlots.contains(slot)), button -> {
                toggleSlot(this.selectedDynamaxSlots, slot);
                button.method_25355(gimmickButtonLabel("gui.cobblemon-secret-base-trainer.gimmick.dynamax", this.selectedDynamaxSlots.contains(slot)));
            });
            this.dynamaxButtons.add(dynamaxButton);
            this.method_37063(dynamaxButton);
        }

        // The save button sits 20 px above the panel's bottom edge and spans the full content
        // width.
        int buttonsY = this.panelY + this.panelHeight - 20;
        this.method_37063(new CobblemonStyledButton(this.panelX + 10, buttonsY, this.panelWidth - 20, 16,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.gimmick.save"), button -> saveAndClose()));
    }

    /**
     * The type name and the On/Off word are passed as arguments to one translatable button key.
     */
    private class_2561 gimmickButtonLabel(String typeKey, boolean enabled) {
        return class_2561.method_43469("gui.cobblemon-secret-base-trainer.gimmick.button",
                class_2561.method_43471(typeKey),
                class_2561.method_43471(enabled ? "gui.cobblemon-secret-base-trainer.gimmick.on"
                        : "gui.cobblemon-secret-base-trainer.gimmick.off"));
    }

    private void toggleSlot(Set<Integer> slots, int slot) {
        if (slots.contains(slot)) {
            slots.remove(slot);
        } else {
            slots.add(slot);
        }
    }

    private void saveAndClose() {
        // The sets passed are this screen's own fields, and the team size goes with them.
        this.parent.applyGimmickSlotSelections(this.selectedTeraSlots, this.selectedDynamaxSlots, this.team.size());
        this.method_25419();
    }

    @Override
    public void method_25419() {
        // Closing goes back to the parent; if there is no client reference, nothing happens.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // The dimmed backdrop is drawn in method_25394 instead.
    }

    /**
     * This flag is always false for this screen.
     */
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The whole window is dimmed with black at alpha 160 before the panel is drawn.
        context.method_25294(0, 0, this.field_22789, this.field_22790, color(0, 0, 0, 160));
        drawPanel(context, this.panelX, this.panelY, this.panelWidth, this.panelHeight);

        int headerY = this.panelY + 2;
        // The header strip is inset 2 px to stay inside the border and is 18 px tall.
        context.method_25294(this.panelX + 2, headerY, this.panelX + this.panelWidth - 2, headerY + 18, HEADER_BG);
        context.method_51439(this.field_22793, this.field_22785, this.panelX + 10, this.panelY + 8, TEXT_PRIMARY, true);

        int contentX = this.panelX + 10;
        int contentY = this.panelY + 30;
        int rowWidth = this.panelWidth - 20;
        if (this.team.isEmpty()) {
            context.method_51439(this.field_22793,
                    class_2561.method_43471("gui.cobblemon-secret-base-trainer.gimmick.empty"),
                    contentX,
                    contentY + 4,
                    TEXT_DIM,
                    false);
        } else {
            for (int i = 0; i < this.team.size(); i++) {
                TeamInfoPacket.PokemonSummary summary = this.team.get(i);
                int rowY = contentY + (i * 22);
                // Rows use the same contentY and 22 px step as method_25426, so each 16 px box
                // with its 1 px line below lines up with its buttons.
                context.method_25294(contentX, rowY, contentX + rowWidth, rowY + 16, color(25, 32, 45, 255));
                context.method_25294(contentX, rowY + 16, contentX + rowWidth, rowY + 17, BORDER_COLOR);
                // A non-blank nickname is shown; otherwise the localized species name is used.
                String name = summary.nickname() != null && !summary.nickname().isBlank()
                        ? summary.nickname()
                        : PokemonNameLocalization.localizeSpecies(summary.species());
                context.method_51439(this.field_22793, class_2561.method_43470((i + 1) + ". " + name), contentX + 4, rowY + 4, TEXT_SECONDARY, false);
            }
        }

        // The parent's render runs last so the buttons are drawn on top of the panel and rows.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * The panel body is filled first, then a 2 px border on all four sides, then a 1 px highlight
     * just inside the top and left edges.
     */
    private void drawPanel(class_332 context, int x, int y, int width, int height) {
        context.method_25294(x, y, x + width, y + height, PANEL_BG);
        context.method_25294(x, y, x + width, y + 2, BORDER_COLOR);
        context.method_25294(x, y + height - 2, x + width, y + height, BORDER_COLOR);
        context.method_25294(x, y, x + 2, y + height, BORDER_COLOR);
        context.method_25294(x + width - 2, y, x + width, y + height, BORDER_COLOR);
        context.method_25294(x + 2, y + 2, x + width - 2, y + 3, BORDER_HIGHLIGHT);
        context.method_25294(x + 2, y + 2, x + 3, y + height - 2, BORDER_HIGHLIGHT);
    }
}
