// Stand-in for Minecraft's Entity (intermediary class_1297): only the members this mod calls, plus what the host needs.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unlike Minecraft's Entity, nothing here checks collisions or keeps a previous position, and
 * tick, damage and removal come down to plain field updates.
 */
public abstract class class_1297 implements class_2165 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    protected final class_2945 field_6011;
    protected final class_5819 field_5974 = class_5819.method_43047();
    public boolean field_5960;
    public float field_5982;
    public int field_6012;

    private final class_1299<?> type;
    private class_1937 world;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private float headYaw;
    private float bodyYaw;
    private class_243 velocity = class_243.field_1353;
    private class_2561 customName;
    private boolean customNameVisible;
    private boolean invisible;
    private boolean invulnerable;
    private boolean silent;
    private class_5529 removalReason;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        this.field_6011 = builder.build();
    }

    protected abstract void method_5693(class_2945.class_9222 builder);

    public abstract void method_5749(class_2487 nbt);

    protected abstract void method_5652(class_2487 nbt);

    /** Writes the custom data; the host saves it with the type, UUID and position. */
    public void writeCustomData(class_2487 nbt) {
        method_5652(nbt);
    }

    public void method_5674(class_2940<?> key) {
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    public class_1937 method_37908() {
        return world;
    }

    public void setWorld(class_1937 world) {
        this.world = world;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_33574(class_243 pos) {
        method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        this.pitch = pitch;
        this.field_5982 = yaw;
    }

    public float method_36454() {
        return yaw;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public void method_5847(float headYaw) {
        this.headYaw = headYaw;
    }

    public void method_5636(float bodyYaw) {
        this.bodyYaw = bodyYaw;
    }

    /** The unit vector the entity looks along (pitch and yaw in degrees, yaw 0 looking to +z). */
    public class_243 method_5720() {
        double pitchRad = Math.toRadians(pitch);
        double yawRad = Math.toRadians(-yaw);
        double horizontal = Math.cos(pitchRad);
        return new class_243(Math.sin(yawRad) * horizontal, -Math.sin(pitchRad), Math.cos(yawRad) * horizontal);
    }

    public float method_5751() {
        return method_18377(class_4050.field_18076).height() * 0.85F;
    }

    /**
     * The tick delta is ignored and the current position is used, whereas Minecraft interpolates
     * between the previous and current position.
     */
    public class_243 method_5836(float tickDelta) {
        return new class_243(x, y + method_5751(), z);
    }

    public class_4048 method_18377(class_4050 pose) {
        return type.method_18386();
    }

    public class_238 method_5829() {
        class_4048 dimensions = method_18377(class_4050.field_18076);
        double half = dimensions.width() / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + dimensions.height(), z + half);
    }

    public double method_5858(class_1297 other) {
        return method_19538().method_1025(other.method_19538());
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public class_2561 method_5477() {
        return customName != null ? customName : type.method_5897();
    }

    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    public void method_5880(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean method_5733() {
        return customNameVisible;
    }

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /**
     * This returns the flag alone, whereas Minecraft's Entity also treats a removed entity as
     * invulnerable and lets some damage sources, such as a creative player, bypass the flag.
     */
    public boolean method_5679(class_1282 source) {
        return invulnerable;
    }

    public void method_5803(boolean silent) {
        this.silent = silent;
    }

    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    /**
     * Here the base tick itself adds the velocity to the position, with no collision, unless
     * field_5960 is set; Minecraft's Entity.tick moves nothing by itself.
     */
    public void method_5773() {
        field_6012++;
        if (velocity.method_1027() > 0 && !field_5960) {
            method_33574(method_19538().method_1019(velocity));
        }
    }

    /**
     * This calls the world's removeEntity directly, whereas Minecraft passes the removal on
     * through the entity's change listener.
     */
    public void method_5650(class_5529 reason) {
        if (removalReason == null) {
            removalReason = reason;
            if (world != null) {
                world.removeEntity(this);
            }
        }
    }

    public void method_31472() {
        method_5650(class_5529.field_26999);
    }

    public boolean method_31481() {
        return removalReason != null;
    }

    public boolean method_5805() {
        return !method_31481();
    }

    public boolean method_5863() {
        return false;
    }

    public boolean method_7325() {
        return false;
    }

    public boolean method_31746() {
        return removalReason == null || removalReason.method_31487();
    }

    public boolean method_5687(int level) {
        return false;
    }

    @Override
    public void method_43496(class_2561 message) {
    }

    /** Entity$RemovalReason. */
    public enum class_5529 {
        field_26998(true, false),
        field_26999(true, false),
        field_27000(false, true),
        field_27001(false, false),
        field_27002(false, false);

        private final boolean destroy;
        private final boolean save;

        class_5529(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean method_31486() {
            return destroy;
        }

        public boolean method_31487() {
            return save;
        }
    }
}
