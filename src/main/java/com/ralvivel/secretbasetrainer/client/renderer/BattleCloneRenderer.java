package com.ralvivel.secretbasetrainer.client.renderer;

import com.mojang.authlib.GameProfile;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.client.skin.CloneSkinManager;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_640;
import net.minecraft.class_7833;
import net.minecraft.class_8685;
import net.minecraft.class_897;

/**
 * Renders trainer player models for {@link BattleCloneEntity}.
 *
 * Resolves skins in this order:
 * 0. Custom skin selected for the clone
 * 1. Owner's player list entry (when the owner is known to the client)
 * 2. Cached owner profile resolved through the client skin provider
 * 3. Fallback to Steve
 *
 * Supports slim (Alex) model detection for both sources.
 */
@Environment(EnvType.CLIENT)
public class BattleCloneRenderer extends class_897<BattleCloneEntity> {

    private final class_591<?> playerModel;
    private final class_591<?> slimModel;

    private static final class_2960 DEFAULT_SKIN = class_2960.method_60656("textures/entity/player/wide/steve.png");
    private static final Pattern SKIN_URL_PATTERN = Pattern.compile("\"SKIN\"\\s*:\\s*\\{[^}]*\"url\"\\s*:\\s*\"([^\"]+)\"");

    public BattleCloneRenderer(class_5617.class_5618 context) {
        super(context);
        this.playerModel = new class_591<>(context.method_32167(class_5602.field_27577), false);
        this.slimModel = new class_591<>(context.method_32167(class_5602.field_27581), true);
    }

    @Override
    public void method_3936(BattleCloneEntity entity, float entityYaw, float partialTicks, class_4587 poseStack, class_4597 buffer, int packedLight) {
        // Interpolating between the previous and current yaw keeps rotation smooth between ticks.
        float yaw = class_3532.method_17821(partialTicks, entity.field_5982, entity.method_36454());
        poseStack.method_22903();
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(180F - yaw));
        // Negative X and Y scale flips the model into entity space; together with the -1.5 Y
        // offset this places the feet on the entity's position.
        poseStack.method_22905(-1.0F, -1.0F, 1.0F);
        poseStack.method_22904(0.0, -1.5, 0.0);

        // Select slim or wide model based on detected skin geometry
        class_591<?> model = resolveIsSlim(entity) ? slimModel : playerModel;
        // The texture is resolved before the model reset; method_3931 picks the skin by the same
        // custom skin and owner sources that resolveIsSlim uses for the model choice.
        class_4588 vertexConsumer = buffer.getBuffer(class_1921.method_23578(this.method_3931(entity)));

        // Reset model state
        model.field_3448 = false;
        model.field_3400 = false;
        model.field_3449 = false;
        model.field_3447 = 0.0F;
        model.field_3396 = 0.0F;
        model.field_3399 = class_572.class_573.field_3409;
        model.field_3395 = class_572.class_573.field_3409;

        model.field_3398.field_3654 = 0.0F;
        model.field_3398.field_3675 = 0.0F;
        model.field_3398.field_3674 = 0.0F;
        // The hat layer copies the head only after the head angles are zeroed, so the two stay
        // aligned.
        model.field_3394.method_17138(model.field_3398);

        model.field_3391.field_3654 = 0.0F;
        model.field_3391.field_3675 = 0.0F;
        model.field_3391.field_3674 = 0.0F;

        model.field_3401.field_3654 = 0.0F;
        model.field_3401.field_3675 = 0.0F;
        model.field_3401.field_3674 = 0.0F;

        model.field_27433.field_3654 = 0.0F;
        model.field_27433.field_3675 = 0.0F;
        model.field_27433.field_3674 = 0.0F;

        model.field_3392.field_3654 = 0.0F;
        model.field_3392.field_3675 = 0.0F;
        model.field_3392.field_3674 = 0.0F;

        model.field_3397.field_3654 = 0.0F;
        model.field_3397.field_3675 = 0.0F;
        model.field_3397.field_3674 = 0.0F;

        // Copy to outer parts (layer models)
        model.field_3486.method_17138(model.field_3401);
        model.field_3484.method_17138(model.field_27433);
        model.field_3479.method_17138(model.field_3392);
        model.field_3482.method_17138(model.field_3397);
        model.field_3483.method_17138(model.field_3391);

        // Render model
        model.method_60879(poseStack, vertexConsumer, packedLight, class_4608.field_21444);
        // The pose is popped before the nametag so the label is not drawn with the flipped, scaled
        // transform.
        poseStack.method_22909();

        // Render nametag
        class_2561 nameComponent = class_2561.method_43470(entity.getCloneDisplayName());
        this.method_3926(entity, nameComponent, poseStack, buffer, packedLight, partialTicks);
    }

    /**
     * Determines whether to use the slim (Alex) model for this clone.
     * Checks the owner's skin geometry through multiple sources.
     */
    private boolean resolveIsSlim(BattleCloneEntity entity) {
        // A custom skin carries no slim flag, so it is drawn on the wide model, as Minecraft draws
        // any skin without one.
        String selectedSkin = entity.getSelectedSkin();
        if (selectedSkin != null && !selectedSkin.isEmpty() && CloneSkinManager.getSkinTexture(selectedSkin) != null) {
            return false;
        }
        // The player list entry wins when present; the cached profile is consulted only when the
        // owner is not listed on this client.
        if (entity.getOwnerUUID() != null) {
            class_310 mc = class_310.method_1551();
            if (mc.method_1562() != null) {
                class_640 playerInfo = mc.method_1562().method_2871(entity.getOwnerUUID());
                if (playerInfo != null) {
                    class_8685 textures = playerInfo.method_52810();
                    return textures.comp_1629() == class_8685.class_7920.field_41122;
                }
            }
        }
        // Fallback: try offline skin's model hint
        try {
            GameProfile cached = entity.buildCachedOwnerProfile();
            if (cached == null) {
                return false;
            }
            class_8685 skin = class_310.method_1551().method_1582().method_52862(cached);
            if (skin == null) {
                return false;
            }
            return skin.comp_1629() == class_8685.class_7920.field_41122;
        } catch (Throwable ignored) {
            // ignore
        }
        return false;
    }

    @Override
    public class_2960 method_3931(BattleCloneEntity entity) {
        // The debug flag is a JVM system property read every call; logging is throttled to one
        // line per 200 ticks of entity age.
        boolean debug = Boolean.getBoolean("cobblemon_sbt.debug_clone_skin");

        String selectedSkin = entity.getSelectedSkin();
        // A selected skin name that does not resolve to a texture falls through to the owner
        // sources, not to Steve.
        if (selectedSkin != null && !selectedSkin.isEmpty()) {
            class_2960 customSkin = CloneSkinManager.getSkinTexture(selectedSkin);
            if (customSkin != null) {
                if (debug && entity.field_6012 % 200 == 0) {
                    CobblemonSecretBaseTrainer.LOGGER.debug("[BattleClone] Using custom skin: {} for clone {}", selectedSkin, entity.getOwnerName());
                }
                return customSkin;
            }
        }

        // Source 1: owner's player list entry on the client.
        if (entity.getOwnerUUID() != null) {
            class_310 minecraft = class_310.method_1551();
            if (minecraft.method_1562() != null) {
                class_640 playerInfo = minecraft.method_1562().method_2871(entity.getOwnerUUID());
                if (playerInfo != null) {
                    if (debug && entity.field_6012 % 200 == 0) {
                        CobblemonSecretBaseTrainer.LOGGER.debug("[BattleClone] Using PlayerInfo skin for owner {}", entity.getOwnerName());
                    }
                    return playerInfo.method_52810().comp_1626();
                }
            }
        }

        // Source 2: cached owner profile resolved through the client skin provider.
        try {
            GameProfile cached = entity.buildCachedOwnerProfile();
            if (cached != null) {
                GameProfile full = cached;

                // A profile without an id is rebuilt with the owner UUID, keeping its name and properties.
                if (full.getId() == null && entity.getOwnerUUID() != null) {
                    full = new GameProfile(entity.getOwnerUUID(), full.getName());
                    full.getProperties().putAll(entity.buildCachedOwnerProfile().getProperties());
                }

                class_8685 skin = class_310.method_1551().method_1582().method_52862(full);
                if (skin != null && skin.comp_1626() != null) {
                    if (debug && entity.field_6012 % 200 == 0) {
                        CobblemonSecretBaseTrainer.LOGGER.debug("[BattleClone] Using SkinManager cached/offline skin for owner {}", entity.getOwnerName());
                    }
                    return skin.comp_1626();
                }
            }
        } catch (Throwable ignored) {
            // ignore
        }

        // Source 3: Default Steve fallback
        if (debug && entity.field_6012 == 1) {
            CobblemonSecretBaseTrainer.LOGGER.warn("[BattleClone] Falling back to Steve for owner {} (no texture data available)", entity.getOwnerName());
        }
        return DEFAULT_SKIN;
    }
}
