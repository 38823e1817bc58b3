package com.ralvivel.secretbasetrainer.entity;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.util.EnumSet;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1314;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1655;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

public class WalkingBattleCloneEntity extends class_1314 implements class_1655 {
    /**
     * Tracked values registered on this class so the owner, name, skin, texture data, configured
     * flag, walk radius and yaw are kept in the entity's data tracker; defaults are set in
     * method_5693.
     */
    private static final class_2940<Optional<UUID>> OWNER_UUID =
            class_2945.method_12791(WalkingBattleCloneEntity.class, class_2943.field_13313);
    private static final class_2940<String> OWNER_NAME =
            class_2945.method_12791(WalkingBattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> DISPLAY_NAME =
            class_2945.method_12791(WalkingBattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> SELECTED_SKIN =
            class_2945.method_12791(WalkingBattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> OWNER_TEXTURE_VALUE =
            class_2945.method_12791(WalkingBattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> OWNER_TEXTURE_SIGNATURE =
            class_2945.method_12791(WalkingBattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<Boolean> CONFIGURED =
            class_2945.method_12791(WalkingBattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RANDOM_WALKING_RADIUS =
            class_2945.method_12791(WalkingBattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Float> CLONE_YAW =
            class_2945.method_12791(WalkingBattleCloneEntity.class, class_2943.field_13320);

    /**
     * Idle wait after each walk is 10 plus a random 0..20, giving 10 to 30 goal start checks.
     */
    private static final int RANDOM_WALKING_MIN_IDLE_TICKS = 10;
    private static final int RANDOM_WALKING_IDLE_VARIANCE_TICKS = 20;
    /**
     * Upper bound for the walk radius wherever it is read or stored; the lower bound used
     * everywhere is 1.
     */
    private static final int RANDOM_WALKING_MAX_RADIUS = 32;

    /**
     * Speed multiplier passed to navigation when walking to a target.
     */
    private static final double RANDOM_WALKING_SPEED = 0.8D;

    /**
     * Full state tag of the static clone this walker came from; restoreStaticClone loads a copy of
     * it into the rebuilt clone.
     */
    private class_2487 staticCloneData = new class_2487();

    /**
     * NaN means no anchor yet; getAnchor then adopts the current position.
     */
    private double anchorX = Double.NaN;
    private double anchorY = Double.NaN;
    private double anchorZ = Double.NaN;

    private class_243 randomWalkingTarget;
    private int randomWalkingTargetCooldown;
    /**
     * Set once conversion starts and never cleared, because the entity is removed in the same
     * step; it blocks a second conversion and stops the walking goal.
     */
    private boolean convertingBackToStatic;

    public WalkingBattleCloneEntity(class_1299<? extends WalkingBattleCloneEntity> entityType, class_1937 level) {
        super(entityType, level);
        this.method_5971();
        this.randomWalkingTargetCooldown = 0;
    }

    /**
     * Base attribute values for this entity type: 20.0, 0.30 and 16.0 for the three attributes
     * set.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 20.0D)
                .method_26868(class_5134.field_23719, 0.30D)
                .method_26868(class_5134.field_23717, 16.0D);
    }

    @Override
    protected void method_5959() {
        // Goals are added with priorities 0 and 1; the lower number has precedence when both
        // compete for the same controls.
        this.method_5942().method_6354(true);
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(1, new RandomWalkingGoal(this));
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(OWNER_UUID, Optional.empty());
        builder.method_56912(OWNER_NAME, "");
        builder.method_56912(DISPLAY_NAME, "Battle Clone");
        builder.method_56912(SELECTED_SKIN, "");
        builder.method_56912(OWNER_TEXTURE_VALUE, "");
        builder.method_56912(OWNER_TEXTURE_SIGNATURE, "");
        builder.method_56912(CONFIGURED, false);
        builder.method_56912(RANDOM_WALKING_RADIUS, 4);
        builder.method_56912(CLONE_YAW, 0.0f);
    }

    /**
     * Must run before the walker is spawned so it takes the static clone's UUID and position; the
     * tag is copied so later changes to the static clone do not alter the snapshot.
     */
    public void copyFromStaticClone(BattleCloneEntity clone) {
        this.staticCloneData = clone.createFullStateTag().method_10553();

        UUID ownerUuid = clone.getOwnerUUID();
        this.field_6011.method_12778(OWNER_UUID, ownerUuid != null ? Optional.of(ownerUuid) : Optional.empty());
        this.field_6011.method_12778(OWNER_NAME, clone.getOwnerName());
        this.field_6011.method_12778(DISPLAY_NAME, clone.getCloneDisplayName());
        this.field_6011.method_12778(SELECTED_SKIN, clone.getSelectedSkin());
        this.field_6011.method_12778(OWNER_TEXTURE_VALUE, clone.getOwnerTextureValue() != null ? clone.getOwnerTextureValue() : "");
        this.field_6011.method_12778(OWNER_TEXTURE_SIGNATURE,
                clone.getOwnerTextureSignature() != null ? clone.getOwnerTextureSignature() : "");
        this.field_6011.method_12778(CONFIGURED, clone.isConfigured());
        // Radius is clamped to 1..32, so 0 becomes 1 and 50 becomes 32.
        this.field_6011.method_12778(RANDOM_WALKING_RADIUS, Math.max(1, Math.min(RANDOM_WALKING_MAX_RADIUS, clone.getRandomWalkingRadius())));
        this.field_6011.method_12778(CLONE_YAW, clone.method_36454());

        class_243 anchor = clone.getRandomWalkingAnchorPosition();
        this.anchorX = anchor.field_1352;
        this.anchorY = anchor.field_1351;
        this.anchorZ = anchor.field_1350;

        // The walker reuses the static clone's UUID, which restoreStaticClone hands back, so the
        // clone keeps one identity across conversions.
        this.method_5826(clone.method_5667());
        // Position and yaw come from the static clone; pitch is reset to 0.
        this.method_5808(clone.method_23317(), clone.method_23318(), clone.method_23321(), clone.method_36454(), 0.0f);
    }

    public UUID getOwnerUUID() {
        return this.field_6011.method_12789(OWNER_UUID).orElse(null);
    }

    public String getOwnerName() {
        return this.field_6011.method_12789(OWNER_NAME);
    }

    public String getCloneDisplayName() {
        return this.field_6011.method_12789(DISPLAY_NAME);
    }

    public String getSelectedSkin() {
        return this.field_6011.method_12789(SELECTED_SKIN);
    }

    public String getOwnerTextureValue() {
        return this.field_6011.method_12789(OWNER_TEXTURE_VALUE);
    }

    public String getOwnerTextureSignature() {
        return this.field_6011.method_12789(OWNER_TEXTURE_SIGNATURE);
    }

    public boolean isConfigured() {
        return this.field_6011.method_12789(CONFIGURED);
    }

    public int getRandomWalkingRadius() {
        return this.field_6011.method_12789(RANDOM_WALKING_RADIUS);
    }

    /**
     * Builds a GameProfile from stored texture data.
     * Returns null if no texture value is available yet.
     */
    public GameProfile buildCachedOwnerProfile() {
        String value = getOwnerTextureValue();
        if (value == null || value.isBlank()) {
            return null;
        }

        UUID id = getOwnerUUID();
        String name = getOwnerName();
        // Without an owner UUID a random one is generated on each call, and a blank owner name
        // falls back to "Battle Clone".
        GameProfile profile = new GameProfile(id != null ? id : UUID.randomUUID(),
                name != null && !name.isBlank() ? name : "Battle Clone");
        // The stored signature is attached as is and may be an empty string.
        profile.getProperties().put("textures", new Property("textures", value, getOwnerTextureSignature()));
        return profile;
    }

    @Override
    public void method_5773() {
        // On the server an unconfigured walker reverts to a static clone on its first tick; the
        // guard flag prevents a second attempt after conversion has begun.
        super.method_5773();
        if (this.method_37908() instanceof class_3218 serverLevel) {
            if (this.convertingBackToStatic) {
                return;
            }
            if (!this.field_6011.method_12789(CONFIGURED)) {
                this.convertToStaticClone(serverLevel, null, null);
            }
        }
    }

    /**
     * Converts this walking clone back to a static BattleCloneEntity and passes
     * the interaction on to it.
     */
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // On the server any interaction converts the walker and forwards the same player and hand
        // to the new static clone; on the client only a result derived from the world's client
        // flag is returned.
        if (this.method_37908() instanceof class_3218 serverLevel) {
            return convertToStaticClone(serverLevel, player, hand);
        }
        return class_1269.method_29236(method_37908().field_9236);
    }

    /**
     * With no player or hand, as from the tick path, only the conversion happens; if no static
     * clone results, field_5814 is returned.
     */
    private class_1269 convertToStaticClone(class_3218 serverLevel, class_1657 player, class_1268 hand) {
        BattleCloneEntity staticClone = restoreStaticClone(serverLevel);
        if (staticClone == null) {
            return class_1269.field_5814;
        }

        if (player != null && hand != null) {
            return staticClone.method_5688(player, hand);
        }
        return class_1269.field_5812;
    }

    /**
     * Returns null if conversion already started or spawning failed; in the failure case this
     * walker has already been removed.
     */
    public BattleCloneEntity restoreStaticClone(class_3218 serverLevel) {
        if (this.convertingBackToStatic) {
            return null;
        }

        this.convertingBackToStatic = true;
        // The saved snapshot is loaded before the position is set, so the walker's current
        // location and yaw replace the position stored in the snapshot.
        BattleCloneEntity staticClone = new BattleCloneEntity(ModContent.BATTLE_CLONE_ENTITY.get(), serverLevel);
        staticClone.method_5826(this.method_5667());
        staticClone.method_5749(this.staticCloneData.method_10553());
        staticClone.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), this.method_36454(), 0.0f);
        // Gives the restored clone a 40-tick delay before it may resume walking.
        staticClone.setRandomWalkingResumeCooldownTicks(40);
        // The walker is removed before the copy is added, so the shared UUID is no longer in use
        // when the new entity joins the world.
        this.method_31472();

        if (!serverLevel.method_8649(staticClone)) {
            return null;
        }
        return staticClone;
    }

    /**
     * Lazily fixes the anchor to the current position the first time any coordinate is not finite;
     * after that the anchor stays put.
     */
    private class_243 getAnchor() {
        if (!Double.isFinite(this.anchorX) || !Double.isFinite(this.anchorY) || !Double.isFinite(this.anchorZ)) {
            this.anchorX = this.method_23317();
            this.anchorY = this.method_23318();
            this.anchorZ = this.method_23321();
        }
        return new class_243(this.anchorX, this.anchorY, this.anchorZ);
    }

    /**
     * Clearing the target and setting a 10..30 cooldown makes the walking goal pause before
     * choosing again.
     */
    private void resetRandomWalkingTarget() {
        this.randomWalkingTarget = null;
        this.randomWalkingTargetCooldown = RANDOM_WALKING_MIN_IDLE_TICKS
                + this.field_5974.method_43048(RANDOM_WALKING_IDLE_VARIANCE_TICKS + 1);
    }

    /**
     * Returns the anchor when the walker has strayed too far or no valid spot is found, so it
     * heads home instead of wandering further.
     */
    private class_243 chooseRandomWalkingTarget() {
        class_243 anchor = getAnchor();
        int radius = Math.max(1, Math.min(RANDOM_WALKING_MAX_RADIUS,
                this.field_6011.method_12789(RANDOM_WALKING_RADIUS)));

        // Squared distance is compared with (radius + 1) squared; with radius 4 any squared
        // distance above 25 sends the walker back to the anchor.
        if (this.method_19538().method_1025(anchor) > (radius + 1.0D) * (radius + 1.0D)) {
            return anchor;
        }

        // Rejection sampling: a random point in the square from -radius to +radius is kept only if
        // it lies inside the disc, with up to 12 tries.
        for (int attempt = 0; attempt < 12; attempt++) {
            double offsetX = this.field_5974.method_43058() * (radius * 2.0D) - radius;
            double offsetZ = this.field_5974.method_43058() * (radius * 2.0D) - radius;
            if (offsetX * offsetX + offsetZ * offsetZ > radius * radius) {
                continue;
            }
            // Candidates use the anchor's height, so walking targets stay level with the anchor.
            class_243 candidate = new class_243(anchor.field_1352 + offsetX, anchor.field_1351, anchor.field_1350 + offsetZ);
            if (canStandAt(candidate)) {
                return candidate;
            }
        }

        return anchor;
    }

    /**
     * Moves the current bounding box by the offset to the candidate and requires both the block
     * just below the candidate (0.2 under its height) to pass method_51366 and the moved box to
     * pass method_8587.
     */
    private boolean canStandAt(class_243 pos) {
        class_238 movedBox = this.method_5829().method_989(pos.field_1352 - this.method_23317(),
                pos.field_1351 - this.method_23318(), pos.field_1350 - this.method_23321());
        class_2338 belowPos = class_2338.method_49637(pos.field_1352, pos.field_1351 - 0.2D, pos.field_1350);
        return this.method_37908().method_8320(belowPos).method_51366()
                && this.method_37908().method_8587(this, movedBox);
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean method_31746() {
        return true;
    }

    @Override
    public boolean method_5863() {
        return true;
    }

    @Override
    public boolean method_5679(class_1282 damageSource) {
        return true;
    }

    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        return false;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(this.getCloneDisplayName());
    }

    @Override
    public boolean method_5733() {
        return true;
    }

    @Override
    public void method_5749(class_2487 tag) {
        this.staticCloneData = tag.method_10573("StaticCloneData", 10)
                ? tag.method_10562("StaticCloneData").method_10553()
                : new class_2487();

        if (tag.method_25928("OwnerUUID")) {
            this.field_6011.method_12778(OWNER_UUID, Optional.of(tag.method_25926("OwnerUUID")));
        } else {
            this.field_6011.method_12778(OWNER_UUID, Optional.empty());
        }
        this.field_6011.method_12778(OWNER_NAME, tag.method_10558("OwnerName"));
        this.field_6011.method_12778(DISPLAY_NAME, tag.method_10545("DisplayName") ? tag.method_10558("DisplayName") : "Battle Clone");
        this.field_6011.method_12778(SELECTED_SKIN, tag.method_10558("SelectedSkin"));
        this.field_6011.method_12778(OWNER_TEXTURE_VALUE, tag.method_10558("OwnerTextureValue"));
        this.field_6011.method_12778(OWNER_TEXTURE_SIGNATURE, tag.method_10558("OwnerTextureSignature"));
        this.field_6011.method_12778(CONFIGURED, tag.method_10577("Configured"));
        // A stored radius is clamped to 1..32 on load, so a hand-edited 100 becomes 32.
        this.field_6011.method_12778(RANDOM_WALKING_RADIUS,
                Math.max(1, Math.min(RANDOM_WALKING_MAX_RADIUS,
                        tag.method_10545("RandomWalkingRadius") ? tag.method_10550("RandomWalkingRadius") : 4)));
        this.field_6011.method_12778(CLONE_YAW, tag.method_10545("CloneYaw") ? tag.method_10583("CloneYaw") : this.method_36454());

        // The anchor is restored only when all three coordinates are present; otherwise it stays
        // unset and getAnchor adopts the current position later.
        if (tag.method_10545("RandomWalkingAnchorX") && tag.method_10545("RandomWalkingAnchorY") && tag.method_10545("RandomWalkingAnchorZ")) {
            this.anchorX = tag.method_10574("RandomWalkingAnchorX");
            this.anchorY = tag.method_10574("RandomWalkingAnchorY");
            this.anchorZ = tag.method_10574("RandomWalkingAnchorZ");
        }
    }

    @Override
    public void method_5652(class_2487 tag) {
        UUID ownerUuid = this.getOwnerUUID();
        if (ownerUuid != null) {
            tag.method_25927("OwnerUUID", ownerUuid);
        }
        tag.method_10582("OwnerName", this.getOwnerName());
        tag.method_10582("DisplayName", this.getCloneDisplayName());
        tag.method_10582("SelectedSkin", this.getSelectedSkin());
        tag.method_10582("OwnerTextureValue", this.getOwnerTextureValue());
        tag.method_10582("OwnerTextureSignature", this.getOwnerTextureSignature());
        tag.method_10556("Configured", this.isConfigured());
        tag.method_10569("RandomWalkingRadius", this.field_6011.method_12789(RANDOM_WALKING_RADIUS));
        // Yaw is stored wrapped into the -180..180 degree range.
        tag.method_10548("CloneYaw", class_3532.method_15393(this.method_36454()));

        // Going through getAnchor here means an unset anchor is fixed to the current position
        // before saving, so the saved coordinates are finite.
        class_243 anchor = this.getAnchor();
        tag.method_10549("RandomWalkingAnchorX", anchor.field_1352);
        tag.method_10549("RandomWalkingAnchorY", anchor.field_1351);
        tag.method_10549("RandomWalkingAnchorZ", anchor.field_1350);
        // A copy is stored so the saved tag does not share the live snapshot.
        tag.method_10566("StaticCloneData", this.staticCloneData.method_10553());
    }

    /**
     * Walking goal that owns the movement and look controls while active, takes its target from
     * chooseRandomWalkingTarget and, when it stops, starts the idle cooldown held on the entity.
     */
    private static final class RandomWalkingGoal extends class_1352 {
        private final WalkingBattleCloneEntity clone;
        private class_243 target;

        private RandomWalkingGoal(WalkingBattleCloneEntity clone) {
            this.clone = clone;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        /**
         * Each start check while cooling down uses up one unit of the cooldown, so with a cooldown
         * of 25 the 26th check may start a walk.
         */
        @Override
        public boolean method_6264() {
            if (this.clone.convertingBackToStatic || !this.clone.isConfigured()) {
                return false;
            }

            if (this.clone.randomWalkingTargetCooldown > 0) {
                this.clone.randomWalkingTargetCooldown--;
                return false;
            }

            this.target = this.clone.chooseRandomWalkingTarget();
            // chooseRandomWalkingTarget never returns null as shown, so this branch only resets
            // the cooldown if that changes.
            if (this.target == null) {
                this.clone.resetRandomWalkingTarget();
                return false;
            }

            this.clone.randomWalkingTarget = this.target;
            return true;
        }

        @Override
        public boolean method_6266() {
            return this.target != null
                    && !this.clone.convertingBackToStatic
                    && !this.clone.method_5942().method_6357();
        }

        @Override
        public void method_6269() {
            if (this.target == null) {
                return;
            }
            // Starts a path at the 0.8 speed multiplier and aims the gaze at the target raised by
            // the clone's eye height.
            this.clone.method_5942().method_6337(this.target.field_1352, this.target.field_1351, this.target.field_1350, RANDOM_WALKING_SPEED);
            this.clone.method_5988().method_20248(this.target.field_1352, this.target.field_1351 + this.clone.method_5751(), this.target.field_1350);
        }

        @Override
        public void method_6268() {
            if (this.target == null) {
                return;
            }
            // Re-aims the gaze every tick so the head keeps facing the target while walking.
            this.clone.method_5988().method_20248(this.target.field_1352, this.target.field_1351 + this.clone.method_5751(), this.target.field_1350);
        }

        @Override
        public void method_6270() {
            this.clone.method_5942().method_6340();
            this.target = null;
            this.clone.resetRandomWalkingTarget();
        }
    }
}
