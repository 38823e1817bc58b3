/*
 * Shows a centered challenge panel for one battle clone entity on the client, filled from the
 * fields of an OpenCloneBattleScreenPacket. The constructor and updateState both copy those fields
 * through applyPacket, and updateState then re-runs initialization so the buttons are rebuilt from
 * the new state. Initialization centers a fixed 250x128 panel and lays out four buttons. Three of
 * them send a packet carrying the stored entity id to the server; the fourth closes the screen.
 * Rendering draws a dimmed overlay, the framed panel and three centered text lines, then the
 * widgets on top.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.network.OpenCloneBattleScreenPacket;
import com.ralvivel.secretbasetrainer.network.RequestTeamPacket;
import com.ralvivel.secretbasetrainer.network.StartCloneBattlePacket;
import com.ralvivel.secretbasetrainer.network.ToggleCloneCoopQueuePacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class BattleCloneChallengeScreen extends class_437 {
    /**
     * ARGB colors packed by color(); for example, PANEL_BG puts alpha 245 in the top byte.
     */
    private static final int PANEL_BG = color(22, 28, 40, 245);
    private static final int PANEL_BORDER = color(80, 115, 170, 255);
    private static final int PANEL_GLOW = color(110, 155, 220, 120);
    private static final int HEADER_BG = color(35, 48, 70, 255);
    private static final int SUBTEXT = color(185, 205, 230, 255);
    private static final int TEXT_PRIMARY = color(255, 255, 255, 255);
    private static final int STATUS_READY = color(150, 220, 255, 255);
    private static final int STATUS_WAITING = color(255, 220, 140, 255);
    private static final int PANEL_SHADOW = color(8, 12, 20, 180);

    /**
     * Identifies the clone this screen belongs to: every button packet carries it, and isForEntity
     * compares against it.
     */
    private int entityId;
    private String cloneName;
    private String battleFormatName;
    /**
     * Chooses the label and the final argument of the co-op button, disables View Team, and picks
     * both the text and the color of the status line.
     */
    private boolean queuedForCoop;

    /**
     * Top-left corner of the panel, recomputed on each initialization from the current screen
     * size.
     */
    private int panelX;
    private int panelY;
    private final int panelWidth = 250;
    private final int panelHeight = 128;

    public BattleCloneChallengeScreen(OpenCloneBattleScreenPacket packet) {
        super(class_2561.method_43471("gui.cobblemon-secret-base-trainer.challenge.title"));
        applyPacket(packet);
    }

    public boolean isForEntity(int entityId) {
        return this.entityId == entityId;
    }

    /**
     * The fields are set before re-initializing so the rebuilt buttons read the new queue flag.
     * The call is skipped while no client is attached, since there is no size to lay out against
     * yet.
     */
    public void updateState(OpenCloneBattleScreenPacket packet) {
        applyPacket(packet);
        if (this.field_22787 != null) {
            this.method_25423(this.field_22787, this.field_22789, this.field_22790);
        }
    }

    private void applyPacket(OpenCloneBattleScreenPacket packet) {
        this.entityId = packet.entityId();
        this.cloneName = packet.cloneName();
        this.battleFormatName = packet.battleFormatName();
        this.queuedForCoop = packet.queuedForCoop();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // For example, a screen width of 854 gives (854 - 250) / 2 = 302.
        this.panelX = (this.field_22789 - this.panelWidth) / 2;
        this.panelY = (this.field_22790 - this.panelHeight) / 2;
        this.method_41843();
    }

    @Override
    protected void method_41843() {
        // Clears widgets added earlier, so a re-initialization from updateState does not stack a
        // second set of buttons.
        this.method_37067();

        // A 2x2 grid: buttons start at panelX + 16, and two 102-wide buttons with an 8 gap end at
        // panelX + 228. The rows sit at +76 and +100, so the second row ends at +116, inside the
        // 128-high panel.
        int buttonWidth = 102;
        int buttonHeight = 16;
        int gap = 8;
        int leftX = this.panelX + 16;
        int rightX = leftX + buttonWidth + gap;
        int firstRowY = this.panelY + 76;
        int secondRowY = firstRowY + buttonHeight + 8;

        // The lambdas read this.entityId when clicked, so after an in-place update they target the
        // current clone.
        this.method_37063(new CobblemonStyledButton(
            leftX,
            firstRowY,
            buttonWidth,
            buttonHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.battle"),
            btn -> NetworkHelper.sendToServer(new StartCloneBattlePacket(this.entityId))
        ));

        // The last constructor argument passes the same queue flag that chooses the label.
        this.method_37063(new CobblemonStyledButton(
            rightX,
            firstRowY,
            buttonWidth,
            buttonHeight,
            class_2561.method_43471(
                this.queuedForCoop
                    ? "gui.cobblemon-secret-base-trainer.challenge.leave_queue"
                    : "gui.cobblemon-secret-base-trainer.challenge.coop"
            ),
            btn -> NetworkHelper.sendToServer(new ToggleCloneCoopQueuePacket(this.entityId)),
            this.queuedForCoop
        ));

        CobblemonStyledButton viewTeamButton = new CobblemonStyledButton(
            leftX,
            secondRowY,
            buttonWidth,
            buttonHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.view_team"),
            btn -> NetworkHelper.sendToServer(new RequestTeamPacket(this.entityId))
        );
        // Team viewing is inactive while queued for co-op; the button is re-created with the
        // current flag on every initialization.
        viewTeamButton.field_22763 = !this.queuedForCoop;
        this.method_37063(viewTeamButton);

        this.method_37063(new CobblemonStyledButton(
            rightX,
            secondRowY,
            buttonWidth,
            buttonHeight,
            class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.close"),
            btn -> this.method_25419()
        ));
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // A full-screen black overlay at alpha 180 replaces the default background, which
        // method_25420 leaves empty.
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, color(0, 0, 0, 180));

        // Later fills paint over earlier ones, in this order: shadow 2 px out, 1 px glow edges
        // just outside the panel, the body, a 24-high header band, then 1 px borders on the inner
        // edges.
        graphics.method_25294(this.panelX - 2, this.panelY - 2, this.panelX + this.panelWidth + 2, this.panelY + this.panelHeight + 2, PANEL_SHADOW);
        graphics.method_25294(this.panelX - 1, this.panelY - 1, this.panelX + this.panelWidth + 1, this.panelY, PANEL_GLOW);
        graphics.method_25294(this.panelX - 1, this.panelY + this.panelHeight, this.panelX + this.panelWidth + 1, this.panelY + this.panelHeight + 1, PANEL_GLOW);
        graphics.method_25294(this.panelX - 1, this.panelY, this.panelX, this.panelY + this.panelHeight, PANEL_GLOW);
        graphics.method_25294(this.panelX + this.panelWidth, this.panelY, this.panelX + this.panelWidth + 1, this.panelY + this.panelHeight, PANEL_GLOW);
        graphics.method_25294(this.panelX, this.panelY, this.panelX + this.panelWidth, this.panelY + this.panelHeight, PANEL_BG);
        graphics.method_25294(this.panelX, this.panelY, this.panelX + this.panelWidth, this.panelY + 24, HEADER_BG);
        graphics.method_25294(this.panelX, this.panelY, this.panelX + this.panelWidth, this.panelY + 1, PANEL_BORDER);
        graphics.method_25294(this.panelX, this.panelY + this.panelHeight - 1, this.panelX + this.panelWidth, this.panelY + this.panelHeight, PANEL_BORDER);
        graphics.method_25294(this.panelX, this.panelY, this.panelX + 1, this.panelY + this.panelHeight, PANEL_BORDER);
        graphics.method_25294(this.panelX + this.panelWidth - 1, this.panelY, this.panelX + this.panelWidth, this.panelY + this.panelHeight, PANEL_BORDER);

        // Falls back to a translated generic name when the packet gave no name or a blank one.
        String title = cloneName != null && !cloneName.isBlank()
            ? cloneName
            : class_2561.method_43471("entity.cobblemon_secret_base_trainer.battle_clone").getString();

        // Centers horizontally; for example, text 50 px wide starts at panelX + (250 - 50) / 2 =
        // panelX + 100.
        int titleX = this.panelX + (this.panelWidth - this.field_22793.method_1727(title)) / 2;
        graphics.method_51433(this.field_22793, title, titleX, this.panelY + 8, TEXT_PRIMARY, true);

        class_2561 formatLine = class_2561.method_43469(
            "gui.cobblemon-secret-base-trainer.challenge.format",
            getBattleFormatLabel()
        );
        graphics.method_27534(this.field_22793, formatLine, this.panelX + this.panelWidth / 2, this.panelY + 34, SUBTEXT);

        class_2561 coopMode = class_2561.method_43471("gui.cobblemon-secret-base-trainer.challenge.coop_mode");
        graphics.method_27534(this.field_22793, coopMode, this.panelX + this.panelWidth / 2, this.panelY + 48, STATUS_READY);

        class_2561 status = class_2561.method_43471(
            this.queuedForCoop
                ? "gui.cobblemon-secret-base-trainer.challenge.status_waiting"
                : "gui.cobblemon-secret-base-trainer.challenge.status_ready"
        );
        graphics.method_27534(this.field_22793, status, this.panelX + this.panelWidth / 2, this.panelY + 60, this.queuedForCoop ? STATUS_WAITING : SUBTEXT);

        // Called last so the buttons draw above the panel fills.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Matching is case-insensitive through Locale.ROOT, so "gen_9_doubles" maps to the
     * double-battle label. Any other non-blank name, recognized or not, falls through to the
     * single-battle label.
     */
    private class_2561 getBattleFormatLabel() {
        if (battleFormatName == null || battleFormatName.isBlank()) {
            return class_2561.method_43471("gui.cobblemon-secret-base-trainer.challenge.unknown_format");
        }
        return switch (battleFormatName.toUpperCase(Locale.ROOT)) {
            case "GEN_9_DOUBLES" -> class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.double_battle");
            case "GEN_9_TRIPLES" -> class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.triple_battle");
            default -> class_2561.method_43471("gui.cobblemon-secret-base-trainer.config.single_battle");
        };
    }

    // The default background is skipped; render draws its own dimmed overlay.
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {}

    /**
     * Returning false keeps the game from pausing while this screen is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Packs 8-bit channels as ARGB; for example, color(22, 28, 40, 245) gives 0xF516_1C28. Any
     * alpha of 128 or more yields a negative int.
     */
    private static int color(int red, int green, int blue, int alpha) {
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }
}
