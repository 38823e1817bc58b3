/*
 * Shows a clone's team as a centred panel with one slot per team summary, a footer row of Save,
 * Close and Load buttons, and an optional save-name dialog drawn on top. The layout fields are set
 * in method_25426 and again by updateTeam, and both refreshWidgets and method_25394 read them, so
 * they must hold current values before widgets are rebuilt or drawn. The showingSaveDialog flag
 * decides which widget set refreshWidgets builds and whether method_25394 paints the dialog
 * overlay. Confirming a save stores the name and current team through
 * FullTeamDataHandler.setPendingSave and then sends a RequestFullTeamPacket for entityId. Close
 * hands control back to the parent screen, and Load opens LoadTeamScreen.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.network.RequestFullTeamPacket;
import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/**
 * Fabric's Environment annotation limits this class to the client side; its only traffic to the
 * server goes through NetworkHelper.sendToServer.
 */
@Environment(EnvType.CLIENT)
public class TeamViewScreen extends class_437 {
    
    /**
     * Packs four components into one ARGB int, with alpha in the top byte. For example, color(22,
     * 28, 40, 250) gives 0xFA161C28. Nothing is masked, so each argument must be in 0..255 or it
     * spills into the neighbouring byte; with alpha 255 the result is a negative int, which is
     * still the intended bit pattern.
     */
    private static int color(int r, int g, int b, int a) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    /**
     * Palette shared by the panel, the slots and the save dialog. Every entry is opaque except
     * PANEL_BG (alpha 250), SLOT_BORDER_GLOW (180) and PANEL_SHADOW (200).
     */
    private static final int PANEL_BG = color(22, 28, 40, 250);
    private static final int HEADER_BG = color(35, 48, 70, 255);
    private static final int HEADER_GRADIENT = color(28, 38, 58, 255);
    private static final int SLOT_BG = color(28, 36, 52, 255);
    private static final int SLOT_BORDER = color(55, 80, 125, 255);
    private static final int SLOT_BORDER_GLOW = color(75, 110, 170, 180);
    private static final int TEXT_PRIMARY = color(255, 255, 255, 255);
    private static final int TEXT_SECONDARY = color(210, 230, 250, 255);
    private static final int TEXT_DIM = color(150, 175, 200, 255);
    private static final int ACCENT_COLOR = color(130, 190, 255, 255);
    private static final int PANEL_SHADOW = color(10, 15, 25, 200);
    
    /**
     * Badge fill colour for each type, keyed by the lowercase type name; drawPokemonSlot
     * lowercases before the lookup and falls back to TEXT_SECONDARY for any name not listed.
     */
    private static final Map<String, Integer> TYPE_COLORS = new HashMap<>();
    static {
        TYPE_COLORS.put("normal", color(168, 168, 120, 255));
        TYPE_COLORS.put("fire", color(240, 128, 48, 255));
        TYPE_COLORS.put("water", color(104, 144, 240, 255));
        TYPE_COLORS.put("electric", color(248, 208, 48, 255));
        TYPE_COLORS.put("grass", color(120, 200, 80, 255));
        TYPE_COLORS.put("ice", color(152, 216, 216, 255));
        TYPE_COLORS.put("fighting", color(192, 48, 40, 255));
        TYPE_COLORS.put("poison", color(160, 64, 160, 255));
        TYPE_COLORS.put("ground", color(224, 192, 104, 255));
        TYPE_COLORS.put("flying", color(168, 144, 240, 255));
        TYPE_COLORS.put("psychic", color(248, 88, 136, 255));
        TYPE_COLORS.put("bug", color(168, 184, 32, 255));
        TYPE_COLORS.put("rock", color(184, 160, 56, 255));
        TYPE_COLORS.put("ghost", color(112, 88, 152, 255));
        TYPE_COLORS.put("dragon", color(112, 56, 248, 255));
        TYPE_COLORS.put("dark", color(112, 88, 72, 255));
        TYPE_COLORS.put("steel", color(184, 184, 208, 255));
        TYPE_COLORS.put("fairy", color(238, 153, 172, 255));
    }
    
    /**
     * Screen that method_25419 switches back to, and so the target of the Close button.
     */
    private final class_437 parent;
    private final String cloneName;
    /**
     * Not final, because updateTeam swaps in a new list; panelHeight and the slot loop both depend
     * on its size, so it must never be null.
     */
    private List<TeamInfoPacket.PokemonSummary> team;
    /**
     * Negative when built through the three-argument constructor; the save confirm then does
     * nothing. It is passed unchanged to LoadTeamScreen.
     */
    private final int entityId;
    
    /**
     * panelHeight is 44 for the header and padding, plus 36 per slot, plus 40 for the button
     * footer. For six members that is 44+216+40 = 300, and in a 480-high window panelY =
     * (480-300)/2 = 90.
     */
    private int panelX, panelY, panelWidth, panelHeight;
    
    private boolean showingSaveDialog = false;
    /**
     * Created again each time refreshWidgets builds the dialog; the dialog's save button reads its
     * text when clicked.
     */
    private class_342 saveNameField;
    
    /**
     * Recomputes only the vertical layout and keeps panelX and panelWidth, so it relies on
     * method_25426 having run first. It then rebuilds the widgets so the footer buttons follow the
     * new bottom edge.
     */
    public void updateTeam(List<TeamInfoPacket.PokemonSummary> newTeam) {
        this.team = newTeam;
        // With three members the height is 44+108+40 = 192, so the panel shrinks by 36 per member
        // removed.
        this.panelHeight = 44 + team.size() * 36 + 40;
        this.panelY = (this.field_22790 - panelHeight) / 2;
        refreshWidgets();
    }
    
    /**
     * Only stores the arguments; no layout is computed until method_25426 runs.
     */
    public TeamViewScreen(class_437 parent, String cloneName, List<TeamInfoPacket.PokemonSummary> team, int entityId) {
        super(class_2561.method_43471("gui.cobblemon-secret-base-trainer.team.title"));
        this.parent = parent;
        this.cloneName = cloneName;
        this.team = team;
        this.entityId = entityId;
    }
    
    /**
     * Passes entityId -1, which makes the dialog's save button close the dialog without storing or
     * sending anything.
     */
    public TeamViewScreen(class_437 parent, String cloneName, List<TeamInfoPacket.PokemonSummary> team) {
        this(parent, cloneName, team, -1);
    }
    
    /**
     * Sets the layout and then adds the footer row. The 56-wide buttons with 6-pixel gaps take 180
     * pixels, so startX = panelX + (240-180)/2 = panelX+30, and the buttons sit at +30, +92 and
     * +154. btnY is 36 above the panel bottom, inside the 40-pixel footer. The else branch of
     * refreshWidgets builds the same row, so any change here must be made there too.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        
        panelWidth = 240;
        panelHeight = 44 + team.size() * 36 + 40;
        panelX = (this.field_22789 - panelWidth) / 2;
        panelY = (this.field_22790 - panelHeight) / 2;
        
        int btnWidth = 56;
        int btnY = panelY + panelHeight - 36;
        int spacing = 6;
        int totalBtnWidth = btnWidth * 3 + spacing * 2;
        int startX = panelX + (panelWidth - totalBtnWidth) / 2;
        
        this.method_37063(new CobblemonStyledButton(
                startX, btnY, btnWidth, 14,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.team.save"),
                button -> showSaveDialog()));
        
        this.method_37063(new CobblemonStyledButton(
                startX + btnWidth + spacing, btnY, btnWidth, 14,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.team.close"),
                button -> method_25419()));
        
        this.method_37063(new CobblemonStyledButton(
                startX + (btnWidth + spacing) * 2, btnY, btnWidth, 14,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.team.load"),
                button -> openLoadScreen()));
    }
    
    /**
     * The flag must be set before refreshWidgets runs, because that method reads it to choose the
     * dialog widgets.
     */
    private void showSaveDialog() {
        showingSaveDialog = true;
        refreshWidgets();
    }
    
    /**
     * Calls method_37067 and then adds exactly one of two widget sets, chosen by
     * showingSaveDialog, so the dialog controls and the footer buttons are never present together.
     */
    private void refreshWidgets() {
        this.method_37067();
        
        if (showingSaveDialog) {
            // The dialog is centred on the window, not on the panel. In an 854x480 window it sits
            // at (327, 205), the field at (337, 230) is 180 wide, and the two 85-wide buttons
            // start at 337 and 432, leaving 10 pixels on each side. method_25394 repeats these
            // numbers when it draws the dialog frame.
            int dialogWidth = 200;
            int dialogHeight = 70;
            int dialogX = (this.field_22789 - dialogWidth) / 2;
            int dialogY = (this.field_22790 - dialogHeight) / 2;
            
            saveNameField = new class_342(this.field_22793, dialogX + 10, dialogY + 25, dialogWidth - 20, 16,
                    class_2561.method_43471("gui.cobblemon-secret-base-trainer.team.save_dialog.name"));
            // Input is capped at 32 characters, and the field is pre-filled with the default_name
            // translation built from cloneName.
            saveNameField.method_1880(32);
            saveNameField.method_47404(class_2561.method_43471("gui.cobblemon-secret-base-trainer.team.save_dialog.name_hint"));
            saveNameField.method_1852(class_2561.method_43469("gui.cobblemon-secret-base-trainer.team.default_name", new Object[]{cloneName}).getString());
            this.method_37063(saveNameField);
            
            this.method_37063(new CobblemonStyledButton(
                    dialogX + 10, dialogY + 48, 85, 16,
                    class_2561.method_43471("gui.cobblemon-secret-base-trainer.team.save"),
                    button -> {
                        // Whitespace is trimmed, so a blank name counts as empty and, like a
                        // negative entityId, skips both the store and the request.
                        String name = saveNameField.method_1882().trim();
                        if (!name.isEmpty() && entityId >= 0) {
                            // The pending name and team are stored before the request goes out, so
                            // they are already set by the time any reply can arrive.
                            FullTeamDataHandler.setPendingSave(name, team);
                            NetworkHelper.sendToServer(
                                    new RequestFullTeamPacket(entityId));
                        }
                        // The dialog closes whether or not anything was sent, and the footer row
                        // comes back.
                        showingSaveDialog = false;
                        refreshWidgets();
                    }));
            
            this.method_37063(new CobblemonStyledButton(
                    dialogX + dialogWidth - 95, dialogY + 48, 85, 16,
                    class_2561.method_43471("gui.cobblemon-secret-base-trainer.team.cancel"),
                    button -> {
                        // Cancel only clears the flag; whatever was typed is lost, because the
                        // next dialog builds a fresh field.
                        showingSaveDialog = false;
                        refreshWidgets();
                    }));
        } else {
            // Same button geometry as method_25426, but it uses the panelY and panelHeight that
            // updateTeam may have changed.
            int btnWidth = 56;
            int btnY = panelY + panelHeight - 36;
            int spacing = 6;
            int totalBtnWidth = btnWidth * 3 + spacing * 2;
            int startX = panelX + (panelWidth - totalBtnWidth) / 2;
            
            this.method_37063(new CobblemonStyledButton(
                    startX, btnY, btnWidth, 14,
                    class_2561.method_43471("gui.cobblemon-secret-base-trainer.team.save"),
                    button -> showSaveDialog()));
            
            this.method_37063(new CobblemonStyledButton(
                    startX + btnWidth + spacing, btnY, btnWidth, 14,
                    class_2561.method_43471("gui.cobblemon-secret-base-trainer.team.close"),
                    button -> method_25419()));
            
            this.method_37063(new CobblemonStyledButton(
                    startX + (btnWidth + spacing) * 2, btnY, btnWidth, 14,
                    class_2561.method_43471("gui.cobblemon-secret-base-trainer.team.load"),
                    button -> openLoadScreen()));
        }
    }
    
    /**
     * Opens LoadTeamScreen with this screen and entityId, and does nothing when field_22787 is
     * null.
     */
    private void openLoadScreen() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(new LoadTeamScreen(this, entityId));
        }
    }
    
    /**
     * Painting order sets the layering: window dim, panel shadow, panel, border rings, header
     * bands, title, slots, and then the dialog overlay. super is called last, so whatever it draws
     * appears above all of these fills.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float partialTick) {
        // Global dim
        context.method_25294(0, 0, this.field_22789, this.field_22790, color(0, 0, 0, 190));
        
        // Shadow
        context.method_25294(panelX - 2, panelY - 2, panelX + panelWidth + 2, panelY + panelHeight + 2, PANEL_SHADOW);
        
        // Main panel
        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, PANEL_BG);
        
        // Enhanced borders with glow
        context.method_25294(panelX - 1, panelY - 1, panelX + panelWidth + 1, panelY, SLOT_BORDER_GLOW);
        // The glow ring lies one pixel outside the panel on all four sides, and the SLOT_BORDER
        // lines then trace the panel's own outermost pixels.
        context.method_25294(panelX - 1, panelY + panelHeight, panelX + panelWidth + 1, panelY + panelHeight + 1, SLOT_BORDER_GLOW);
        context.method_25294(panelX - 1, panelY, panelX, panelY + panelHeight, SLOT_BORDER_GLOW);
        context.method_25294(panelX + panelWidth, panelY, panelX + panelWidth + 1, panelY + panelHeight, SLOT_BORDER_GLOW);
        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + 1, SLOT_BORDER);
        context.method_25294(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, SLOT_BORDER);
        context.method_25294(panelX, panelY, panelX + 1, panelY + panelHeight, SLOT_BORDER);
        context.method_25294(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, SLOT_BORDER);
        
        // Header with gradient
        context.method_25294(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + 12, HEADER_BG);
        // The header is an 11-pixel band and a 12-pixel band, followed by two 1-pixel separator
        // lines at offsets 24 and 25, just above where the first slot starts at 30.
        context.method_25294(panelX + 1, panelY + 12, panelX + panelWidth - 1, panelY + 24, HEADER_GRADIENT);
        context.method_25294(panelX + 1, panelY + 24, panelX + panelWidth - 1, panelY + 25, SLOT_BORDER);
        context.method_25294(panelX + 1, panelY + 25, panelX + panelWidth - 1, panelY + 26, SLOT_BORDER_GLOW);
        
        // The header translation receives cloneName and the member count. The title is centred
        // from its measured width and drawn twice: once offset by (1,1) in translucent black and
        // once in white on top.
        String title = class_2561.method_43469("gui.cobblemon-secret-base-trainer.team.header", new Object[]{cloneName, team.size()}).getString();
        int titleX = panelX + (panelWidth - field_22793.method_1727(title)) / 2;
        context.method_51433(field_22793, title, titleX + 1, panelY + 9, color(0, 0, 0, 180), false);
        context.method_51433(field_22793, title, titleX, panelY + 8, TEXT_PRIMARY, true);
        
        // Team slots
        int slotY = panelY + 30;
        // Each slot is 34 pixels tall plus a 1-pixel shadow, so a 36-pixel step keeps slots from
        // touching. With n members the last slot ends above panelY+48+36n, where the buttons
        // begin.
        for (int i = 0; i < team.size(); i++) {
            drawPokemonSlot(context, panelX + 6, slotY, panelWidth - 12, team.get(i), i + 1);
            slotY += 36;
        }
        
        // Save dialog overlay
        if (showingSaveDialog) {
            // This second dim covers the panel and slots under the dialog but not the dialog
            // widgets, which super draws afterwards.
            context.method_25294(0, 0, this.field_22789, this.field_22790, color(0, 0, 0, 140));
            
            int dialogWidth = 200;
            int dialogHeight = 70;
            int dialogX = (this.field_22789 - dialogWidth) / 2;
            int dialogY = (this.field_22790 - dialogHeight) / 2;
            
            context.method_25294(dialogX - 2, dialogY - 2, dialogX + dialogWidth + 2, dialogY + dialogHeight + 2, PANEL_SHADOW);
            context.method_25294(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, PANEL_BG);
            
            context.method_25294(dialogX - 1, dialogY - 1, dialogX + dialogWidth + 1, dialogY, SLOT_BORDER_GLOW);
            context.method_25294(dialogX - 1, dialogY + dialogHeight, dialogX + dialogWidth + 1, dialogY + dialogHeight + 1, SLOT_BORDER_GLOW);
            context.method_25294(dialogX - 1, dialogY, dialogX, dialogY + dialogHeight, SLOT_BORDER_GLOW);
            context.method_25294(dialogX + dialogWidth, dialogY, dialogX + dialogWidth + 1, dialogY + dialogHeight, SLOT_BORDER_GLOW);
            
            context.method_25294(dialogX, dialogY, dialogX + dialogWidth, dialogY + 1, SLOT_BORDER);
            context.method_25294(dialogX, dialogY + dialogHeight - 1, dialogX + dialogWidth, dialogY + dialogHeight, SLOT_BORDER);
            context.method_25294(dialogX, dialogY, dialogX + 1, dialogY + dialogHeight, SLOT_BORDER);
            context.method_25294(dialogX + dialogWidth - 1, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, SLOT_BORDER);
            
            // The dialog title is centred and shadowed the same way as the panel title.
            String dialogTitle = class_2561.method_43471("gui.cobblemon-secret-base-trainer.team.save_dialog.title").getString();
            int dialogTitleX = dialogX + (dialogWidth - field_22793.method_1727(dialogTitle)) / 2;
            context.method_51433(field_22793, dialogTitle, dialogTitleX + 1, dialogY + 9, color(0, 0, 0, 180), false);
            context.method_51433(field_22793, dialogTitle, dialogTitleX, dialogY + 8, TEXT_PRIMARY, true);
        }
        
        super.method_25394(context, mouseX, mouseY, partialTick);
    }
    
    /**
     * Draws one 34-pixel card. The top row holds the 1-based slot badge, the name and a
     * right-aligned level badge; the ability sits at y+14; the type badges start at y+24 and the
     * held item is right-aligned on that same row.
     */
    private void drawPokemonSlot(class_332 context, int x, int y, int width, 
            TeamInfoPacket.PokemonSummary pokemon, int slot) {
        
        // Shadow
        context.method_25294(x + 1, y + 1, x + width + 1, y + 35, color(10, 15, 25, 120));
        
        // Background with gradient
        context.method_25294(x, y, x + width, y + 17, SLOT_BG);
        // The card is two 17-pixel halves in slightly different shades, which gives a two-step
        // gradient.
        context.method_25294(x, y + 17, x + width, y + 34, color(30, 40, 58, 255));
        
        // Borders with glow
        context.method_25294(x, y, x + width, y + 1, SLOT_BORDER);
        // The glow line is drawn one pixel above the card, in the gap left by the 36-pixel step.
        context.method_25294(x, y - 1, x + width, y, SLOT_BORDER_GLOW);
        
        // Slot number badge
        int badgeWidth = 18;
        // The badge spans x+1 to x+18 and is 11 pixels tall, with a lighter top line.
        context.method_25294(x + 1, y + 1, x + badgeWidth, y + 12, color(45, 65, 100, 255));
        context.method_25294(x + 1, y + 1, x + badgeWidth, y + 2, color(70, 100, 150, 255));
        context.method_51433(field_22793, "#" + slot, x + 4, y + 3, ACCENT_COLOR, false);
        
        // Pokemon name
        String displayName = pokemon.nickname().isEmpty() ? PokemonNameLocalization.localizeSpecies(pokemon.species()) : pokemon.nickname();
        context.method_51433(field_22793, displayName, x + 23, y + 4, color(0, 0, 0, 120), false);
        context.method_51433(field_22793, displayName, x + 22, y + 3, TEXT_PRIMARY, false);
        
        // Level badge
        String levelText = "Lv." + pokemon.level();
        // Six extra pixels give 3 pixels of padding on each side of the text, and the badge ends 3
        // pixels before the card's right edge. If "Lv.50" measures 27 pixels and the width is 228,
        // levelWidth is 33 and levelX is x+192.
        int levelWidth = field_22793.method_1727(levelText) + 6;
        int levelX = x + width - levelWidth - 3;
        context.method_25294(levelX, y + 1, levelX + levelWidth, y + 12, color(60, 90, 140, 255));
        context.method_25294(levelX, y + 1, levelX + levelWidth, y + 2, color(90, 130, 190, 255));
        context.method_51433(field_22793, levelText, levelX + 3, y + 3, TEXT_PRIMARY, false);
        
        // Ability
        if (!pokemon.ability().isEmpty()) {
            // The ability string is passed through formatAbilityName, so stored keys such as
            // "flashfire" show as "Flash Fire".
            String abilityText = "\u26A1 " + formatAbilityName(pokemon.ability());
            context.method_51433(field_22793, abilityText, x + 4, y + 14, TEXT_SECONDARY, false);
        }
        
        // Types with beveled style
        int typeY = y + 24;
        int typeX = x + 4;
        
        // An unknown type name gets the TEXT_SECONDARY colour; the label is shown in upper case
        // whatever case the summary uses.
        int primaryColor = TYPE_COLORS.getOrDefault(pokemon.primaryType().toLowerCase(), TEXT_SECONDARY);
        String primaryText = pokemon.primaryType().toUpperCase();
        int primaryWidth = field_22793.method_1727(primaryText) + 6;
        // Shadow
        context.method_25294(typeX + 1, typeY + 1, typeX + primaryWidth + 1, typeY + 11, color(0, 0, 0, 100));
        context.method_25294(typeX, typeY, typeX + primaryWidth, typeY + 10, primaryColor);
        // Bevel
        context.method_25294(typeX, typeY, typeX + primaryWidth, typeY + 3, lightenColor(primaryColor, 30));
        context.method_25294(typeX, typeY, typeX + primaryWidth, typeY + 1, lightenColor(primaryColor, 50));  // top extra
        context.method_25294(typeX, typeY, typeX + primaryWidth, typeY + 1, lightenColor(primaryColor, 60));  // top highlight
        context.method_25294(typeX, typeY + 9, typeX + primaryWidth, typeY + 10, darkenColor(primaryColor, 40));
        context.method_51433(field_22793, primaryText, typeX + 3, typeY + 1, 0xFFFFFFFF, false);
        // The next badge starts 4 pixels after this one.
        typeX += primaryWidth + 4;
        
        // The second badge is drawn only when the secondary type is non-empty.
        if (!pokemon.secondaryType().isEmpty()) {
            int secondaryColor = TYPE_COLORS.getOrDefault(pokemon.secondaryType().toLowerCase(), TEXT_SECONDARY);
            String secondaryText = pokemon.secondaryType().toUpperCase();
            int secondaryWidth = field_22793.method_1727(secondaryText) + 6;
            // Shadow
            context.method_25294(typeX + 1, typeY + 1, typeX + secondaryWidth + 1, typeY + 11, color(0, 0, 0, 100));
            context.method_25294(typeX, typeY, typeX + secondaryWidth, typeY + 10, secondaryColor);
            // Bevel
            context.method_25294(typeX, typeY, typeX + secondaryWidth, typeY + 3, lightenColor(secondaryColor, 30));
            context.method_25294(typeX, typeY, typeX + secondaryWidth, typeY + 1, lightenColor(secondaryColor, 50));  // top extra
            context.method_25294(typeX, typeY, typeX + secondaryWidth, typeY + 1, lightenColor(secondaryColor, 60));  // top highlight
            context.method_25294(typeX, typeY + 9, typeX + secondaryWidth, typeY + 10, darkenColor(secondaryColor, 40));
            context.method_51433(field_22793, secondaryText, typeX + 3, typeY + 1, 0xFFFFFFFF, false);
        }
        
        // Held item
        if (!pokemon.heldItem().isEmpty()) {
            // The held item text is drawn as received, with no formatting, and ends 4 pixels from
            // the card's right edge on the type row.
            String itemText = "\u25C6 " + pokemon.heldItem();
            int itemX = x + width - field_22793.method_1727(itemText) - 4;
            context.method_51433(field_22793, itemText, itemX + 1, typeY + 2, color(0, 0, 0, 120), false);
            context.method_51433(field_22793, itemText, itemX, typeY + 1, TEXT_SECONDARY, false);
        }
    }
    
    /**
     * Adds the amount to each of R, G and B, clamps at 255 and keeps alpha unchanged. Water
     * (104,144,240) lightened by 30 becomes (134,174,255).
     */
    private static int lightenColor(int color, int amount) {
        int a = (color >> 24) & 0xFF;
        int r = Math.min(255, ((color >> 16) & 0xFF) + amount);
        int g = Math.min(255, ((color >> 8) & 0xFF) + amount);
        int b = Math.min(255, (color & 0xFF) + amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    /**
     * Subtracts the amount from each of R, G and B, clamps at 0 and keeps alpha unchanged. Fire
     * (240,128,48) darkened by 40 becomes (200,88,8).
     */
    private static int darkenColor(int color, int amount) {
        int a = (color >> 24) & 0xFF;
        int r = Math.max(0, ((color >> 16) & 0xFF) - amount);
        int g = Math.max(0, ((color >> 8) & 0xFF) - amount);
        int b = Math.max(0, (color & 0xFF) - amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    /**
     * Overridden so that closing goes back to parent. This applies to the Close button and to
     * anything else that calls method_25419. Nothing happens when field_22787 is null.
     */
    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }
    
    // Background is drawn in method_25394 instead
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float partialTick) {}
    
    /**
     * Fixed to return false for this screen, whatever class_437 would otherwise return.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Keys are lowercase with spaces and hyphens removed, matching the key that formatAbilityName
     * builds. Values are display names and need not follow from the key: "staticshock" shows as
     * "Static", and two different keys both give "As One".
     */
    private static final Map<String, String> ABILITY_NAMES = new HashMap<>();
    static {
        ABILITY_NAMES.put("stancechange", "Stance Change");
        ABILITY_NAMES.put("superluck", "Super Luck");
        ABILITY_NAMES.put("battlearmor", "Battle Armor");
        ABILITY_NAMES.put("shellarmor", "Shell Armor");
        ABILITY_NAMES.put("compoundeyes", "Compound Eyes");
        ABILITY_NAMES.put("wonderguard", "Wonder Guard");
        ABILITY_NAMES.put("flashfire", "Flash Fire");
        ABILITY_NAMES.put("naturalcure", "Natural Cure");
        ABILITY_NAMES.put("serenegrace", "Serene Grace");
        ABILITY_NAMES.put("swiftswim", "Swift Swim");
        ABILITY_NAMES.put("chlorophyll", "Chlorophyll");
        ABILITY_NAMES.put("sandstream", "Sand Stream");
        ABILITY_NAMES.put("sandrush", "Sand Rush");
        ABILITY_NAMES.put("sandveil", "Sand Veil");
        ABILITY_NAMES.put("snowwarning", "Snow Warning");
        ABILITY_NAMES.put("slushrush", "Slush Rush");
        ABILITY_NAMES.put("snowcloak", "Snow Cloak");
        ABILITY_NAMES.put("drizzle", "Drizzle");
        ABILITY_NAMES.put("drought", "Drought");
        ABILITY_NAMES.put("speedboost", "Speed Boost");
        ABILITY_NAMES.put("hugepower", "Huge Power");
        ABILITY_NAMES.put("purepower", "Pure Power");
        ABILITY_NAMES.put("thickfat", "Thick Fat");
        ABILITY_NAMES.put("voltabsorb", "Volt Absorb");
        ABILITY_NAMES.put("waterabsorb", "Water Absorb");
        ABILITY_NAMES.put("dryskin", "Dry Skin");
        ABILITY_NAMES.put("ironfist", "Iron Fist");
        ABILITY_NAMES.put("innerfocus", "Inner Focus");
        ABILITY_NAMES.put("keeneye", "Keen Eye");
        ABILITY_NAMES.put("clearbody", "Clear Body");
        ABILITY_NAMES.put("whitesmoke", "White Smoke");
        ABILITY_NAMES.put("liquidooze", "Liquid Ooze");
        ABILITY_NAMES.put("rockhead", "Rock Head");
        ABILITY_NAMES.put("airlock", "Air Lock");
        ABILITY_NAMES.put("cloudnine", "Cloud Nine");
        ABILITY_NAMES.put("colorchange", "Color Change");
        ABILITY_NAMES.put("roughskin", "Rough Skin");
        ABILITY_NAMES.put("magicguard", "Magic Guard");
        ABILITY_NAMES.put("magicbounce", "Magic Bounce");
        ABILITY_NAMES.put("moldbreaker", "Mold Breaker");
        ABILITY_NAMES.put("multiscale", "Multiscale");
        ABILITY_NAMES.put("poisonpoint", "Poison Point");
        ABILITY_NAMES.put("poisontouch", "Poison Touch");
        ABILITY_NAMES.put("effectspore", "Effect Spore");
        ABILITY_NAMES.put("flamebody", "Flame Body");
        ABILITY_NAMES.put("staticshock", "Static");
        ABILITY_NAMES.put("magnetpull", "Magnet Pull");
        ABILITY_NAMES.put("shadowtag", "Shadow Tag");
        ABILITY_NAMES.put("arenatrap", "Arena Trap");
        ABILITY_NAMES.put("suctioncups", "Suction Cups");
        ABILITY_NAMES.put("stickyhold", "Sticky Hold");
        ABILITY_NAMES.put("hypercutter", "Hyper Cutter");
        ABILITY_NAMES.put("earlybird", "Early Bird");
        ABILITY_NAMES.put("vitalspirit", "Vital Spirit");
        ABILITY_NAMES.put("truant", "Truant");
        ABILITY_NAMES.put("slowstart", "Slow Start");
        ABILITY_NAMES.put("defiant", "Defiant");
        ABILITY_NAMES.put("competitive", "Competitive");
        ABILITY_NAMES.put("contrary", "Contrary");
        ABILITY_NAMES.put("unaware", "Unaware");
        ABILITY_NAMES.put("simple", "Simple");
        ABILITY_NAMES.put("technician", "Technician");
        ABILITY_NAMES.put("skilllink", "Skill Link");
        ABILITY_NAMES.put("tintedlens", "Tinted Lens");
        ABILITY_NAMES.put("solidrock", "Solid Rock");
        ABILITY_NAMES.put("filter", "Filter");
        ABILITY_NAMES.put("prismarmor", "Prism Armor");
        ABILITY_NAMES.put("furcoat", "Fur Coat");
        ABILITY_NAMES.put("icescales", "Ice Scales");
        ABILITY_NAMES.put("adaptability", "Adaptability");
        ABILITY_NAMES.put("download", "Download");
        ABILITY_NAMES.put("analytic", "Analytic");
        ABILITY_NAMES.put("sheerforce", "Sheer Force");
        ABILITY_NAMES.put("toughclaws", "Tough Claws");
        ABILITY_NAMES.put("strongjaw", "Strong Jaw");
        ABILITY_NAMES.put("megalauncher", "Mega Launcher");
        ABILITY_NAMES.put("parentalbond", "Parental Bond");
        ABILITY_NAMES.put("pixilate", "Pixilate");
        ABILITY_NAMES.put("refrigerate", "Refrigerate");
        ABILITY_NAMES.put("aerilate", "Aerilate");
        ABILITY_NAMES.put("galvanize", "Galvanize");
        ABILITY_NAMES.put("normalize", "Normalize");
        ABILITY_NAMES.put("protean", "Protean");
        ABILITY_NAMES.put("libero", "Libero");
        ABILITY_NAMES.put("beastboost", "Beast Boost");
        ABILITY_NAMES.put("soulheart", "Soul-Heart");
        ABILITY_NAMES.put("intrepidsword", "Intrepid Sword");
        ABILITY_NAMES.put("dauntlessshield", "Dauntless Shield");
        ABILITY_NAMES.put("gorillatactics", "Gorilla Tactics");
        ABILITY_NAMES.put("mirrorarmor", "Mirror Armor");
        ABILITY_NAMES.put("punkrock", "Punk Rock");
        ABILITY_NAMES.put("icebody", "Ice Body");
        ABILITY_NAMES.put("raindish", "Rain Dish");
        ABILITY_NAMES.put("solarpower", "Solar Power");
        ABILITY_NAMES.put("leafguard", "Leaf Guard");
        ABILITY_NAMES.put("flowergift", "Flower Gift");
        ABILITY_NAMES.put("forecast", "Forecast");
        ABILITY_NAMES.put("multitype", "Multitype");
        ABILITY_NAMES.put("rkssystem", "RKS System");
        ABILITY_NAMES.put("battlebond", "Battle Bond");
        ABILITY_NAMES.put("powerconstruct", "Power Construct");
        ABILITY_NAMES.put("schooling", "Schooling");
        ABILITY_NAMES.put("disguise", "Disguise");
        ABILITY_NAMES.put("watercompaction", "Water Compaction");
        ABILITY_NAMES.put("merciless", "Merciless");
        ABILITY_NAMES.put("stamina", "Stamina");
        ABILITY_NAMES.put("waterbubbble", "Water Bubble");
        ABILITY_NAMES.put("waterbubble", "Water Bubble");
        ABILITY_NAMES.put("steelworker", "Steelworker");
        ABILITY_NAMES.put("berserk", "Berserk");
        ABILITY_NAMES.put("longreach", "Long Reach");
        ABILITY_NAMES.put("liquidvoice", "Liquid Voice");
        ABILITY_NAMES.put("triage", "Triage");
        ABILITY_NAMES.put("galvanize", "Galvanize");
        ABILITY_NAMES.put("surgesurfer", "Surge Surfer");
        ABILITY_NAMES.put("receiver", "Receiver");
        ABILITY_NAMES.put("powerofalchemy", "Power of Alchemy");
        ABILITY_NAMES.put("corrosion", "Corrosion");
        ABILITY_NAMES.put("comatose", "Comatose");
        ABILITY_NAMES.put("queenlymajesty", "Queenly Majesty");
        ABILITY_NAMES.put("innardsout", "Innards Out");
        ABILITY_NAMES.put("dancer", "Dancer");
        ABILITY_NAMES.put("battery", "Battery");
        ABILITY_NAMES.put("fluffy", "Fluffy");
        ABILITY_NAMES.put("dazzling", "Dazzling");
        ABILITY_NAMES.put("emergencyexit", "Emergency Exit");
        ABILITY_NAMES.put("wimpout", "Wimp Out");
        ABILITY_NAMES.put("steelyspirit", "Steely Spirit");
        ABILITY_NAMES.put("perishbody", "Perish Body");
        ABILITY_NAMES.put("wanderingspirit", "Wandering Spirit");
        ABILITY_NAMES.put("screencleaner", "Screen Cleaner");
        ABILITY_NAMES.put("propellertail", "Propeller Tail");
        ABILITY_NAMES.put("stalwart", "Stalwart");
        ABILITY_NAMES.put("steamengine", "Steam Engine");
        ABILITY_NAMES.put("cottondown", "Cotton Down");
        ABILITY_NAMES.put("gulpmissile", "Gulp Missile");
        ABILITY_NAMES.put("hungerswitch", "Hunger Switch");
        ABILITY_NAMES.put("quickdraw", "Quick Draw");
        ABILITY_NAMES.put("unseenfist", "Unseen Fist");
        ABILITY_NAMES.put("curiousmedicine", "Curious Medicine");
        ABILITY_NAMES.put("transistor", "Transistor");
        ABILITY_NAMES.put("dragonsmaw", "Dragon's Maw");
        ABILITY_NAMES.put("chillingneigh", "Chilling Neigh");
        ABILITY_NAMES.put("grimneigh", "Grim Neigh");
        ABILITY_NAMES.put("asoneglastrier", "As One");
        ABILITY_NAMES.put("asonespectrier", "As One");
        ABILITY_NAMES.put("lingeringaroma", "Lingering Aroma");
        ABILITY_NAMES.put("seedsower", "Seed Sower");
        ABILITY_NAMES.put("thermalexchange", "Thermal Exchange");
        ABILITY_NAMES.put("angershell", "Anger Shell");
        ABILITY_NAMES.put("purifyingsalt", "Purifying Salt");
        ABILITY_NAMES.put("wellbakedbody", "Well-Baked Body");
        ABILITY_NAMES.put("windrider", "Wind Rider");
        ABILITY_NAMES.put("guarddog", "Guard Dog");
        ABILITY_NAMES.put("rockypayload", "Rocky Payload");
        ABILITY_NAMES.put("windpower", "Wind Power");
        ABILITY_NAMES.put("zerotohero", "Zero to Hero");
        ABILITY_NAMES.put("commander", "Commander");
        ABILITY_NAMES.put("electromorphosis", "Electromorphosis");
        ABILITY_NAMES.put("protosynthesis", "Protosynthesis");
        ABILITY_NAMES.put("quarkdrive", "Quark Drive");
        ABILITY_NAMES.put("goodasgold", "Good as Gold");
        ABILITY_NAMES.put("vesselofruin", "Vessel of Ruin");
        ABILITY_NAMES.put("swordofruin", "Sword of Ruin");
        ABILITY_NAMES.put("tabletsofruin", "Tablets of Ruin");
        ABILITY_NAMES.put("beadsofruin", "Beads of Ruin");
        ABILITY_NAMES.put("orichalcumpulse", "Orichalcum Pulse");
        ABILITY_NAMES.put("hadronengine", "Hadron Engine");
        ABILITY_NAMES.put("opportunist", "Opportunist");
        ABILITY_NAMES.put("cudchew", "Cud Chew");
        ABILITY_NAMES.put("sharpness", "Sharpness");
        ABILITY_NAMES.put("supremeoverlord", "Supreme Overlord");
        ABILITY_NAMES.put("costar", "Costar");
        ABILITY_NAMES.put("toxicdebris", "Toxic Debris");
        ABILITY_NAMES.put("armortail", "Armor Tail");
        ABILITY_NAMES.put("eartheater", "Earth Eater");
        ABILITY_NAMES.put("myceliummight", "Mycelium Might");
        ABILITY_NAMES.put("mindseye", "Mind's Eye");
        ABILITY_NAMES.put("supersweetsyrup", "Supersweet Syrup");
        ABILITY_NAMES.put("hospitality", "Hospitality");
        ABILITY_NAMES.put("toxicchain", "Toxic Chain");
        ABILITY_NAMES.put("embodyaspect", "Embody Aspect");
        ABILITY_NAMES.put("terashift", "Tera Shift");
        ABILITY_NAMES.put("terashell", "Tera Shell");
        ABILITY_NAMES.put("teraformzero", "Teraform Zero");
        ABILITY_NAMES.put("poisonpuppeteer", "Poison Puppeteer");
    }
    
    /**
     * Any spelling that normalises to a table key, such as "Flash-Fire" or "flash fire", becomes
     * "Flash Fire".
     */
    private String formatAbilityName(String ability) {
        // Null and empty input are returned unchanged, so charAt(0) below always has a character
        // to read.
        if (ability == null || ability.isEmpty()) return ability;
        String key = ability.toLowerCase().replace(" ", "").replace("-", "");
        if (ABILITY_NAMES.containsKey(key)) {
            return ABILITY_NAMES.get(key);
        }
        // Fallback for unlisted abilities: the first character is upper-cased and the rest
        // lower-cased, so "POISON HEAL" becomes "Poison heal".
        return Character.toUpperCase(ability.charAt(0)) + ability.substring(1).toLowerCase();
    }
}
