/*
 * Draws a walking clone with a player model, choosing each frame between a wide and a slim model
 * built once in the constructor. The render call sets the model before handing off to the base
 * renderer, and the texture comes from method_3931. resolveIsSlim and method_3931 check the same
 * sources in the same order: a selected skin that has a texture, then the owner's player list
 * entry, then the cached owner profile. The model therefore normally matches the skin drawn, and
 * with no source the wide model and Steve are used.
 */
package com.ralvivel.secretbasetrainer.client.renderer;

import com.mojang.authlib.GameProfile;
import com.ralvivel.secretbasetrainer.client.skin.CloneSkinManager;
import com.ralvivel.secretbasetrainer.entity.WalkingBattleCloneEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_640;
import net.minecraft.class_8685;
import net.minecraft.class_909;

/**
 * 渲染 {@link WalkingBattleCloneEntity}
 *
 * 皮肤来源顺序：
 * 0. 自选皮肤
 * 1. 在线玩家：客户端 PlayerListEntry
 * 2. 缓存的拥有者资料，经客户端皮肤提供器解析
 * 3. 默认皮肤：Steve
 *
 * 支持 slim 和 wide 模型以实现适当的手臂渲染
 */
@Environment(EnvType.CLIENT)
public class WalkingBattleCloneRenderer extends class_909<WalkingBattleCloneEntity, class_591<WalkingBattleCloneEntity>> {

    private final class_591<WalkingBattleCloneEntity> playerModel;
    private final class_591<WalkingBattleCloneEntity> slimModel;

    /**
     * This is the last fallback, used when no source yields a texture.
     */
    private static final class_2960 DEFAULT_SKIN = class_2960.method_60656("textures/entity/player/wide/steve.png");

    /**
     * Both models are built here and passed on, since the wide model must reach super before any
     * field can be set.
     */
    public WalkingBattleCloneRenderer(class_5617.class_5618 context) {
        this(context,
                new class_591<>(context.method_32167(class_5602.field_27577), false),
                new class_591<>(context.method_32167(class_5602.field_27581), true));
    }

    private WalkingBattleCloneRenderer(class_5617.class_5618 context,
                                       class_591<WalkingBattleCloneEntity> wideModel,
                                       class_591<WalkingBattleCloneEntity> slimModel) {
        super(context, wideModel, 0.45F);
        this.playerModel = wideModel;
        this.slimModel = slimModel;
    }

    @Override
    public void method_4054(WalkingBattleCloneEntity entity, float entityYaw, float partialTicks, class_4587 poseStack, class_4597 buffer, int packedLight) {
        // 每帧选择适当的模型以确保适当的手臂/袖子渲染
        this.field_4737 = resolveIsSlim(entity) ? slimModel : playerModel;
        // This runs after the swap so the base renderer draws with the model just chosen for this
        // clone.
        super.method_4054(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * 确定此数字克隆体是否应使用 slim（Alex）模型
     * 检查多个来源以匹配 BattleCloneRenderer
     */
    private boolean resolveIsSlim(WalkingBattleCloneEntity entity) {
        // A custom skin carries no slim flag, so it is drawn on the wide model, as Minecraft draws
        // any skin without one.
        String selectedSkin = entity.getSelectedSkin();
        // A custom skin counts only when CloneSkinManager has a texture for it, matching
        // method_3931; a name with no texture falls through to the owner sources in both methods.
        if (selectedSkin != null && !selectedSkin.isEmpty() && CloneSkinManager.getSkinTexture(selectedSkin) != null) {
            return false;
        }
        // 来源 1：在线玩家的客户端可见 PlayerListEntry
        if (entity.getOwnerUUID() != null) {
            class_310 mc = class_310.method_1551();
            if (mc.method_1562() != null) {
                class_640 playerInfo = mc.method_1562().method_2871(entity.getOwnerUUID());
                // When the owner is in the client's player list, that entry decides and the cached
                // profile is skipped.
                if (playerInfo != null) {
                    class_8685 textures = playerInfo.method_52810();
                    return textures.comp_1629() == class_8685.class_7920.field_41122;
                }
            }
        }
        // 回退：尝试离线皮肤的模型提示
        try {
            // Any exception from the profile or skin lookup is swallowed, and the clone is drawn
            // on the wide model.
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
    public class_2960 method_3931(WalkingBattleCloneEntity entity) {
        // 首先检查自定义商店选择的皮肤
        String selectedSkin = entity.getSelectedSkin();
        // An empty or unknown skin name is not an error; it moves on to the owner sources.
        if (selectedSkin != null && !selectedSkin.isEmpty()) {
            class_2960 customSkin = CloneSkinManager.getSkinTexture(selectedSkin);
            if (customSkin != null) {
                return customSkin;
            }
        }

        // 来源 1：在线玩家的客户端可见 PlayerListEntry
        if (entity.getOwnerUUID() != null) {
            class_310 minecraft = class_310.method_1551();
            if (minecraft.method_1562() != null) {
                class_640 playerInfo = minecraft.method_1562().method_2871(entity.getOwnerUUID());
                if (playerInfo != null) {
                    return playerInfo.method_52810().comp_1626();
                }
            }
        }

        // 来源 2：缓存的拥有者资料，经客户端皮肤提供器解析
        try {
            // The cached profile is passed as built, even without an id. A null profile, a thrown
            // exception or a skin without a texture all fall through to Steve.
            GameProfile cached = entity.buildCachedOwnerProfile();
            if (cached != null) {
                class_8685 skin = class_310.method_1551().method_1582().method_52862(cached);
                if (skin != null && skin.comp_1626() != null) {
                    return skin.comp_1626();
                }
            }
        } catch (Throwable ignored) {
            // ignore
        }

        // 来源 3：默认 Steve 回退
        return DEFAULT_SKIN;
    }
}
