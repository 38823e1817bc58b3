// Stand-in for Cobblemon's Pokemon: species, level, nickname, held item, health, ability and experience, saved as JSON.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent;
import com.cobblemon.mod.common.api.events.pokemon.HeldItemEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonFaintedEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.google.gson.JsonObject;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.class_1799;
import net.minecraft.class_2522;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.minecraft.class_5455;

import java.util.UUID;

public class Pokemon {
    public static final Companion Companion = new Companion();

    private UUID uuid = UUID.randomUUID();
    private Species species = PokemonSpecies.INSTANCE.getByName("eevee");
    private int level = 1;
    private class_5250 nickname;
    private class_1799 heldItem = class_1799.field_8037;
    private int currentHealth = getMaxHealth();
    private Ability ability = new Ability(species.defaultAbility());
    private int experience;
    private PokemonEntity entity;

    public UUID getUuid() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    /** Also resets the ability to the species' own, as a new species brings its own. */
    public void setSpecies(Species species) {
        this.species = species;
        this.ability = new Ability(species.defaultAbility());
        this.currentHealth = Math.min(currentHealth, getMaxHealth());
    }

    public FormData getForm() {
        // This is always the standard form here; Cobblemon keeps a current form that aspects can
        // change.
        return species.standardForm();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        // Experience is left as it is here; Cobblemon's setLevel also sets experience to match the
        // new level.
        this.level = Math.max(1, Math.min(100, level));
        this.currentHealth = Math.min(currentHealth, getMaxHealth());
    }

    public class_5250 getNickname() {
        return nickname;
    }

    public void setNickname(class_5250 nickname) {
        this.nickname = nickname;
    }

    public ElementalType getPrimaryType() {
        return species.primaryType();
    }

    public ElementalType getSecondaryType() {
        return species.secondaryType();
    }

    public boolean isLegendary() {
        return species.legendary();
    }

    public Ability getAbility() {
        return ability;
    }

    public class_1799 heldItem() {
        return heldItem;
    }

    /** Fires HELD_ITEM_PRE; a cancel keeps the current item and gives {@code stack} back. Returns the stack given back. */
    public class_1799 swapHeldItem(class_1799 stack, boolean decrement, boolean notify) {
        HeldItemEvent.Pre event = CobblemonEvents.HELD_ITEM_PRE.emit(new HeldItemEvent.Pre(this, stack, heldItem));
        if (event.isCanceled()) {
            return stack;
        }
        class_1799 returning = heldItem;
        if (decrement && !stack.method_7960()) {
            heldItem = stack.method_7971(1);
        } else {
            heldItem = stack;
        }
        return returning;
    }

    public int getMaxHealth() {
        // IVs are fixed at 31 and EVs at 0 here; Cobblemon computes HP from the Pokémon's own IVs
        // and EVs.
        return (2 * species.baseHp() + 31) * level / 100 + level + 10;
    }

    public int getCurrentHealth() {
        return currentHealth;
    }

    /** Host API: sets the health; dropping to 0 fires POKEMON_FAINTED. */
    public void setCurrentHealth(int health) {
        boolean wasAlive = currentHealth > 0;
        currentHealth = Math.max(0, Math.min(health, getMaxHealth()));
        if (wasAlive && currentHealth == 0) {
            CobblemonEvents.POKEMON_FAINTED.emit(new PokemonFaintedEvent(this));
        }
    }

    public boolean isFainted() {
        return currentHealth <= 0;
    }

    public void heal() {
        // Only health is restored here; Cobblemon's heal also restores move PP and clears status.
        currentHealth = getMaxHealth();
    }

    public int getExperience() {
        return experience;
    }

    /** Host API: fires EXPERIENCE_GAINED_EVENT_PRE and adds the experience its listeners leave; returns that amount. */
    public int addExperience(int amount) {
        int gained = CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.emit(new ExperienceGainedEvent.Pre(this, amount)).getExperience();
        // Experience never raises the level here; in Cobblemon enough experience levels the
        // Pokémon up.
        experience += Math.max(0, gained);
        return gained;
    }

    public PokemonEntity getEntity() {
        return entity;
    }

    /** Host API: the sent-out entity, set by PokemonEntity and cleared when it is recalled. */
    public void setEntity(PokemonEntity entity) {
        this.entity = entity;
    }

    /** Copies every saved field, the UUID included. */
    public Pokemon copyFrom(Pokemon other) {
        return load(other.saveToJSON(class_5455.EMPTY, new JsonObject()));
    }

    public JsonObject saveToJSON(class_5455 registryAccess, JsonObject json) {
        // Only these eight fields are saved; Cobblemon's save also holds moves, stats, gender and
        // much more.
        json.addProperty("UUID", uuid.toString());
        json.addProperty("Species", species.getResourceIdentifier().toString());
        json.addProperty("Level", level);
        if (nickname != null) {
            json.addProperty("Nickname", nickname.getString());
        }
        if (!heldItem.method_7960()) {
            json.addProperty("HeldItem", heldItem.method_57358(registryAccess).toString());
        }
        json.addProperty("Health", currentHealth);
        json.addProperty("Ability", ability.getName());
        json.addProperty("Experience", experience);
        return json;
    }

    private Pokemon load(JsonObject json) {
        Species read = PokemonSpecies.INSTANCE.getByIdentifier(class_2960.method_60654(json.get("Species").getAsString()));
        if (read == null) {
            throw new IllegalArgumentException("Unknown species " + json.get("Species"));
        }
        uuid = UUID.fromString(json.get("UUID").getAsString());
        species = read;
        level = json.get("Level").getAsInt();
        nickname = json.has("Nickname") ? class_2561.method_43470(json.get("Nickname").getAsString()) : null;
        try {
            heldItem = json.has("HeldItem")
                    ? class_1799.method_57359(class_5455.EMPTY, class_2522.method_10718(json.get("HeldItem").getAsString()))
                    : class_1799.field_8037;
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException("Bad held item " + json.get("HeldItem"), e);
        }
        currentHealth = json.get("Health").getAsInt();
        ability = new Ability(json.get("Ability").getAsString());
        experience = json.get("Experience").getAsInt();
        return this;
    }

    /** Stand-in for the Kotlin companion object of Pokemon. */
    public static final class Companion {
        private Companion() {
        }

        /** Null when the JSON does not hold a readable Pokémon. */
        public Pokemon loadFromJSON(class_5455 registryAccess, JsonObject json) {
            try {
                return new Pokemon().load(json);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
