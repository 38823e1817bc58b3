// Stand-in for Minecraft's GameProfileArgumentType (intermediary class_2191): a player name or UUID, resolved against online players.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class class_2191 implements ArgumentType<class_2191.class_2192> {

    public static class_2191 method_9329() {
        return new class_2191();
    }

    @Override
    public class_2192 parse(StringReader reader) throws CommandSyntaxException {
        // This stub does not read target selectors such as @a; Minecraft's argument accepts them
        // as well as plain names.
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw new CommandSyntaxException("Expected a player");
        }
        return source -> {
            class_3324 players = source.method_9211().method_3760();
            class_3222 player = players.method_14566(name);
            if (player == null) {
                try {
                    player = players.method_14602(UUID.fromString(name));
                } catch (IllegalArgumentException ignored) {
                    // not a UUID either
                }
            }
            if (player == null) {
                throw new CommandSyntaxException("Unknown player");
            }
            return List.of(player.method_7334());
        };
    }

    public static Collection<GameProfile> method_9330(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, class_2192.class).getNames(context.getSource());
    }

    /** GameProfileArgumentType$GameProfileArgument: the parsed argument, resolved when the command runs. */
    @FunctionalInterface
    public interface class_2192 {
        Collection<GameProfile> getNames(class_2168 source) throws CommandSyntaxException;
    }
}
