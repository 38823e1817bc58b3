// Stand-in for Minecraft's LivingEntity (intermediary class_1309): health, attributes and held items.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    private final class_5132 attributes;
    private float health;
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132 defaults = class_5135.method_26873(type);
        this.attributes = defaults != null ? defaults : class_1308.method_26828().method_26866();
        this.health = (float) method_45325(class_5134.field_23716);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    public double method_45325(class_6880<class_1320> attribute) {
        return attributes.method_27310(attribute) ? attributes.method_26864(attribute) : attribute.comp_349().defaultValue();
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0F, Math.min(health, (float) method_45325(class_5134.field_23716)));
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && health > 0.0F;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_5679(source) || method_31481() || health <= 0.0F) {
            return false;
        }
        method_6033(health - amount);
        if (health <= 0.0F) {
            // The entity is removed at once when health reaches zero, whereas Minecraft's
            // LivingEntity runs its death handling and removes the body only after a short death
            // animation.
            method_5650(class_5529.field_26998);
        }
        return true;
    }

    @Override
    public boolean method_5863() {
        return !method_31481();
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? mainHand : offHand;
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    @Override
    public void method_5749(class_2487 nbt) {
    }

    @Override
    protected void method_5652(class_2487 nbt) {
    }
}
