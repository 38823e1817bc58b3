/*
 * Shows the client's saved teams as a list of up to six rows that scrolls one row at a time.
 * Clicking a row sends that team's stored JSON to the server for entityId, and clicking the row's
 * delete box removes the team. The list is read from SavedTeamsManager when the screen is built
 * and again after each delete. The render pass records which team is under the pointer, and the
 * click handler acts on that recorded index, so a click applies to the row hovered in the last
 * frame. Panel size and position come from the team count when method_25426 runs, and closing
 * returns to parent.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.client.SavedTeamsManager;
import com.ralvivel.secretbasetrainer.network.LoadTeamPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class LoadTeamScreen extends class_437 {
    // Modern color palette
    private static final int PANEL_BG = color(22, 28, 40, 250);
    private static final int HEADER_BG = color(35, 48, 70, 255);
    private static final int HEADER_GRADIENT = color(28, 38, 58, 255);
    private static final int SLOT_BG = color(28, 36, 52, 255);
    private static final int SLOT_HOVER = color(40, 55, 85, 255);
    private static final int SLOT_BORDER = color(55, 80, 125, 255);
    private static final int SLOT_BORDER_GLOW = color(75, 110, 170, 180);
    private static final int TEXT_PRIMARY = color(255, 255, 255, 255);
    private static final int TEXT_SECONDARY = color(210, 230, 250, 255);
    private static final int TEXT_DIM = color(150, 175, 200, 255);
    private static final int ACCENT_COLOR = color(130, 190, 255, 255);
    private static final int DELETE_COLOR = color(255, 110, 130, 255);
    private static final int PANEL_SHADOW = color(10, 15, 25, 200);

    /**
     * Packs the channels into one ARGB int with alpha in the top byte, for example color(22, 28,
     * 40, 250) = 0xFA161C28. Each channel must be 0 to 255, because larger values spill into the
     * next byte.
     */
    private static int color(int r, int g, int b, int a) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    private final class_437 parent;
    private final int entityId;
    /**
     * Not final, because a delete replaces it with a freshly read list.
     */
    private List<SavedTeamsManager.SavedTeam> savedTeams;
    
    // Panel dimensions
    private int panelX, panelY, panelWidth, panelHeight;
    /**
     * Index of the first team shown. The wheel handler keeps it between 0 and size minus
     * MAX_VISIBLE.
     */
    private int scrollOffset = 0;
    /**
     * Holds a team index, not a row index, with -1 meaning none. The render pass writes it and the
     * click handler reads it.
     */
    private int hoveredSlot = -1;
    
    /**
     * Row pitch. Each row paints and reacts to only its top 30 px, which leaves a 2 px gap before
     * the next row.
     */
    private static final int SLOT_HEIGHT = 32;
    private static final int MAX_VISIBLE = 6;
    
    public LoadTeamScreen(class_437 parent, int entityId) {
        super(class_2561.method_43471("gui.cobblemon-secret-base-trainer.load_team.title"));
        this.parent = parent;
        this.entityId = entityId;
        this.savedTeams = SavedTeamsManager.getSavedTeams();
    }
    
    @Override
    protected void method_25426() {
        super.method_25426();
        
        this.panelWidth = 260;
        // 44 px for the header plus 24 px for the cancel area, with rows capped at six. For
        // example, 3 teams give 44 + 96 + 24 = 164 and 10 teams give 44 + 192 + 24 = 260.
        this.panelHeight = 44 + Math.min(savedTeams.size(), MAX_VISIBLE) * SLOT_HEIGHT + 24;
        if (savedTeams.isEmpty()) {
            this.panelHeight = 100;
        }
        // Centres the panel. On a 480 px wide screen, panelX = (480 - 260) / 2 = 110.
        this.panelX = (this.field_22789 - panelWidth) / 2;
        this.panelY = (this.field_22790 - panelHeight) / 2;
        
        // Cancel button
        this.method_37063(new CobblemonStyledButton(
            panelX + panelWidth / 2 - 35,
            panelY + panelHeight - 20,
            70, 16,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.load_team.cancel"),
            btn -> this.method_25419()
        ));
    }
    
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Dark overlay
        context.method_25294(0, 0, this.field_22789, this.field_22790, color(0, 0, 0, 190));
        
        // Draw shadow
        context.method_25294(panelX - 2, panelY - 2, panelX + panelWidth + 2, panelY + panelHeight + 2, PANEL_SHADOW);
        
        // Draw main panel background
        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, PANEL_BG);
        // The translucent glow frame sits one pixel outside the panel. The solid border below it
        // paints the panel's own outermost pixels.
        context.method_25294(panelX - 1, panelY - 1, panelX + panelWidth + 1, panelY, SLOT_BORDER_GLOW);
        context.method_25294(panelX - 1, panelY + panelHeight, panelX + panelWidth + 1, panelY + panelHeight + 1, SLOT_BORDER_GLOW);
        context.method_25294(panelX - 1, panelY, panelX, panelY + panelHeight, SLOT_BORDER_GLOW);
        context.method_25294(panelX + panelWidth, panelY, panelX + panelWidth + 1, panelY + panelHeight, SLOT_BORDER_GLOW);
        
        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + 1, SLOT_BORDER);
        context.method_25294(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, SLOT_BORDER);
        context.method_25294(panelX, panelY, panelX + 1, panelY + panelHeight, SLOT_BORDER);
        context.method_25294(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, SLOT_BORDER);
        
        // Draw header with gradient
        context.method_25294(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + 12, HEADER_BG);
        // The second band, in a darker shade, covers the header's lower half and gives the
        // two-step gradient.
        context.method_25294(panelX + 1, panelY + 12, panelX + panelWidth - 1, panelY + 24, HEADER_GRADIENT);
        // Accent line under header
        context.method_25294(panelX + 1, panelY + 24, panelX + panelWidth - 1, panelY + 25, SLOT_BORDER);
        context.method_25294(panelX + 1, panelY + 25, panelX + panelWidth - 1, panelY + 26, SLOT_BORDER_GLOW);
        
        // Draw title
        String title = "Load Saved Team";
        // The title is centred by its measured width. It is drawn first offset by one pixel in
        // translucent black, which acts as a shadow.
        int titleX = panelX + (panelWidth - this.field_22793.method_1727(title)) / 2;
        context.method_51433(this.field_22793, title, titleX + 1, panelY + 9, color(0, 0, 0, 180), false);
        context.method_51433(this.field_22793, title, titleX, panelY + 8, TEXT_PRIMARY, true);
        
        if (savedTeams.isEmpty()) {
            // Empty state
            String noTeams = "📁 No saved teams found";
            int noTeamsX = panelX + (panelWidth - this.field_22793.method_1727(noTeams)) / 2;
            context.method_51433(this.field_22793, noTeams, noTeamsX + 1, panelY + 46, color(0, 0, 0, 140), false);
            context.method_51433(this.field_22793, noTeams, noTeamsX, panelY + 45, TEXT_DIM, false);
        } else {
            int slotY = panelY + 30;
            // Reset every frame, so a pointer that has left all rows clears the previous
            // selection.
            hoveredSlot = -1;
            
            // For example, 8 teams at offset 2 give min(6, 6) = 6 rows and draw teams 2 to 7.
            int visibleCount = Math.min(savedTeams.size() - scrollOffset, MAX_VISIBLE);
            for (int i = 0; i < visibleCount; i++) {
                int teamIndex = i + scrollOffset;
                SavedTeamsManager.SavedTeam team = savedTeams.get(teamIndex);
                
                // The hover box excludes 6 px on each side and the 2 px gap under the row, so it
                // matches the painted row exactly.
                boolean hovered = mouseX >= panelX + 6 && mouseX < panelX + panelWidth - 6 && 
                                  mouseY >= slotY && mouseY < slotY + SLOT_HEIGHT - 2;
                if (hovered) hoveredSlot = teamIndex;
                
                drawTeamSlot(context, panelX + 6, slotY, panelWidth - 12, team, hovered, mouseX, mouseY);
                slotY += SLOT_HEIGHT;
            }
            
            // Draw scroll indicator if needed
            if (scrollOffset > 0) {
                context.method_51433(this.field_22793, "▲", panelX + panelWidth - 16, panelY + 30, ACCENT_COLOR, false);
            }
            // The down arrow shows while at least one team lies below the last visible row. With 8
            // teams it shows at offsets 0 and 1 only.
            if (scrollOffset + MAX_VISIBLE < savedTeams.size()) {
                context.method_51433(this.field_22793, "▼", panelX + panelWidth - 16, panelY + panelHeight - 36, ACCENT_COLOR, false);
            }
        }
        
        // super is called last, so the cancel button is painted over the panel.
        super.method_25394(context, mouseX, mouseY, delta);
    }
    
    /**
     * Draws one row: a two-tone background, the name with a one-pixel shadow, a count badge, the
     * save time and a 16 px delete box. Here the delete hover only changes colours; the click
     * handler recomputes the same box itself.
     */
    private void drawTeamSlot(class_332 context, int x, int y, int width, 
                              SavedTeamsManager.SavedTeam team, boolean hovered, int mouseX, int mouseY) {
        // Slot shadow
        context.method_25294(x + 1, y + 1, x + width + 1, y + SLOT_HEIGHT - 1, color(10, 15, 25, 140));
        
        // Slot background with gradient
        int bgColor = hovered ? SLOT_HOVER : SLOT_BG;
        context.method_25294(x, y, x + width, y + 16, bgColor);
        
        // Gradient effect
        context.method_25294(x, y + 16, x + width, y + SLOT_HEIGHT - 2, darkenColor(bgColor, 8));
        
        // Slot border
        context.method_25294(x, y, x + width, y + 1, SLOT_BORDER);
        if (hovered) {
            context.method_25294(x - 1, y - 1, x + width + 1, y, SLOT_BORDER_GLOW);
        }
        context.method_25294(x, y + SLOT_HEIGHT - 3, x + width, y + SLOT_HEIGHT - 2, SLOT_BORDER);
        
        // Team name
        context.method_51433(this.field_22793, team.name, x + 5, y + 5, color(0, 0, 0, 140), false);
        context.method_51433(this.field_22793, team.name, x + 4, y + 4, TEXT_PRIMARY, false);
        
        // Pokemon count badge
        String countText = team.pokemon.size() + " Pokémon";
        // The badge is as wide as the text plus 4 px of padding on each side.
        int badgeWidth = this.field_22793.method_1727(countText) + 8;
        int badgeX = x + 4;
        int badgeY = y + 17;
        context.method_25294(badgeX, badgeY, badgeX + badgeWidth, badgeY + 11, color(50, 75, 115, 255));
        context.method_25294(badgeX, badgeY, badgeX + badgeWidth, badgeY + 3, color(70, 100, 150, 255));
        context.method_25294(badgeX, badgeY, badgeX + badgeWidth, badgeY + 1, color(90, 130, 190, 255));
        context.method_51433(this.field_22793, countText, badgeX + 4, badgeY + 2, TEXT_PRIMARY, false);
        
        // Date
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
        // savedAt is taken as milliseconds since the epoch. It is shown as month/day hour:minute
        // in the default time zone.
        String dateText = "⏱ " + sdf.format(new Date(team.savedAt));
        // Right-aligned to end 28 px before the row's right edge, which keeps it clear of the
        // delete box starting 20 px from that edge.
        int dateX = x + width - this.field_22793.method_1727(dateText) - 28;
        context.method_51433(this.field_22793, dateText, dateX + 1, y + 5, color(0, 0, 0, 140), false);
        context.method_51433(this.field_22793, dateText, dateX, y + 4, TEXT_DIM, false);
        
        // Delete button
        int deleteX = x + width - 20;
        int deleteY = y + 8;
        boolean deleteHovered = mouseX >= deleteX && mouseX < deleteX + 16 && 
                                mouseY >= deleteY && mouseY < deleteY + 16;
        
        if (deleteHovered) {
            context.method_25294(deleteX - 1, deleteY - 1, deleteX + 17, deleteY + 17, color(255, 80, 100, 60));
            context.method_25294(deleteX, deleteY, deleteX + 16, deleteY + 16, color(200, 60, 80, 255));
        } else {
            context.method_25294(deleteX, deleteY, deleteX + 16, deleteY + 16, color(120, 50, 60, 200));
        }
        
        // Delete button edges and icon
        context.method_25294(deleteX, deleteY, deleteX + 16, deleteY + 1, deleteHovered ? color(255, 120, 140, 255) : DELETE_COLOR);
        context.method_25294(deleteX, deleteY + 15, deleteX + 16, deleteY + 16, darkenColor(DELETE_COLOR, 40));
        context.method_51433(this.field_22793, "✕", deleteX + 4, deleteY + 4, deleteHovered ? 0xFFFFFFFF : 0xFFFFAAAA, false);
    }
    
    /**
     * Subtracts amount from each RGB channel, clamping at 0, and keeps alpha. For example, SLOT_BG
     * (28, 36, 52) darkened by 8 becomes (20, 28, 44).
     */
    private static int darkenColor(int color, int amount) {
        int a = (color >> 24) & 0xFF;
        int r = Math.max(0, ((color >> 16) & 0xFF) - amount);
        int g = Math.max(0, ((color >> 8) & 0xFF) - amount);
        int b = Math.max(0, (color & 0xFF) - amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only a left click with a team recorded by the last render acts here. The size check
        // guards against an index left over from before a delete.
        if (button == 0 && hoveredSlot >= 0 && hoveredSlot < savedTeams.size()) {
            SavedTeamsManager.SavedTeam team = savedTeams.get(hoveredSlot);
            // The same slot and delete button bounds as the render pass draws.
            int slotY = panelY + 30 + (hoveredSlot - scrollOffset) * SLOT_HEIGHT;
            
            // Check if clicked on delete button
            int deleteX = panelX + 6 + panelWidth - 12 - 20;
            int deleteY = slotY + 8;
            if (mouseX >= deleteX && mouseX < deleteX + 16 && mouseY >= deleteY && mouseY < deleteY + 16) {
                // Delete team
                SavedTeamsManager.deleteTeam(team.name);
                // Re-read so that rows and indices follow the stored list. The panel height stays
                // as computed in method_25426.
                savedTeams = SavedTeamsManager.getSavedTeams();
                // The offset is pulled back once the rows past it no longer fill the view; for
                // example 7 teams scrolled to offset 1, one deleted, shows all 6 from offset 0.
                if (scrollOffset > 0 && scrollOffset + MAX_VISIBLE > savedTeams.size()) {
                    scrollOffset = Math.max(0, savedTeams.size() - MAX_VISIBLE);
                }
                return true;
            }
            
            // A team without stored JSON sends an empty list instead of null.
            List<String> pokemonJsonList = team.pokemonJson != null ? team.pokemonJson : new ArrayList<>();
            NetworkHelper.sendToServer(new LoadTeamPacket(this.entityId, pokemonJsonList));

            // The parent is updated locally only when it is a TeamViewScreen and the team has
            // summaries; the server request is sent either way.
            if (this.parent instanceof TeamViewScreen teamViewScreen) {
                // Show the loaded team in the parent view right away
                if (team.pokemon != null) {
                    teamViewScreen.updateTeam(team.pokemon);
                }
            }

            // The confirmation names the team, is coloured 0x55FF55, and is shown only when
            // field_22787 and field_1724 are both present.
            if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_7353(
                    class_2561.method_43469("message.cobblemon-secret-base-trainer.loaded_team", new Object[]{team.name})
                        .method_27694(style -> style.method_36139(0x55FF55)), 
                    true
                );
            }
            
            // Closing right after sending returns to parent, so one click loads a team at most
            // once from this screen.
            this.method_25419();
            
            return true;
        }
        
        // Clicks with no recorded row, or with a button other than the left one, go on to super.
        return super.method_25402(mouseX, mouseY, button);
    }
    
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // With more than six teams every wheel event is consumed and moves one row, whatever its
        // size. A positive amount moves up. With 8 teams the offset stays within 0 to 2.
        if (savedTeams.size() > MAX_VISIBLE) {
            if (verticalAmount > 0 && scrollOffset > 0) {
                scrollOffset--;
            } else if (verticalAmount < 0 && scrollOffset + MAX_VISIBLE < savedTeams.size()) {
                scrollOffset++;
            }
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }
    
    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }
    
    public boolean method_25421() {
        return false;
    }

    /**
     * The full-screen overlay drawn at the start of method_25394 takes the place of this
     * background.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Skip built-in background rendering
    }
}
