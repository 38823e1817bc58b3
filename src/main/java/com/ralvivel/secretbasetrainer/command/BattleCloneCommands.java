/*
 * Registers an operator-only /bclone command tree with two jobs: removing every battle clone
 * entity from all server worlds, and viewing or editing a player's per-link defeat progress. Each
 * progress subcommand resolves one game profile from the "player" argument and, where a "linkId"
 * is given, normalizes it and rejects it if the result is blank. It then fetches the server's
 * progress saved data and reports the outcome through translation keys. Return values are counts
 * or 1/0 flags, so anything storing the command result sees a nonzero value only when something
 * was removed, changed, found or listed.
 */
package com.ralvivel.secretbasetrainer.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.progression.CloneLinkProgressSavedData;
import com.ralvivel.secretbasetrainer.progression.CloneLinkUtils;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2191;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_5575;
import net.minecraft.server.MinecraftServer;

public final class BattleCloneCommands {

    /**
     * Private constructor, since the class only holds static registration and handler methods.
     */
    private BattleCloneCommands() {}

    /**
     * Builds the whole tree in one register call. The level-2 requirement sits on the root
     * literal, so Brigadier applies it to every subcommand below it. Each progress branch ends in
     * executes only after all of its arguments, so a command with a missing player or linkId is a
     * syntax error rather than a handler call.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("bclone")
                .requires(src -> src.method_9259(2))

                // SUBCOMANDO: cleanup (somente remover clones)
                .then(class_2170.method_9247("cleanup")
                    .executes(ctx -> cleanupAll(ctx.getSource()))
                )

                .then(class_2170.method_9247("progress")
                    .then(class_2170.method_9247("grant")
                        .then(class_2170.method_9244("player", class_2191.method_9329())
                            .then(class_2170.method_9244("linkId", StringArgumentType.word())
                                .executes(ctx -> grantProgress(ctx))
                            )
                        )
                    )
                    .then(class_2170.method_9247("revoke")
                        .then(class_2170.method_9244("player", class_2191.method_9329())
                            .then(class_2170.method_9244("linkId", StringArgumentType.word())
                                .executes(ctx -> revokeProgress(ctx))
                            )
                        )
                    )
                    .then(class_2170.method_9247("list")
                        .then(class_2170.method_9244("player", class_2191.method_9329())
                            .executes(ctx -> listProgress(ctx))
                        )
                    )
                    .then(class_2170.method_9247("check")
                        .then(class_2170.method_9244("player", class_2191.method_9329())
                            .then(class_2170.method_9244("linkId", StringArgumentType.word())
                                .executes(ctx -> checkProgress(ctx))
                            )
                        )
                    )
                    .then(class_2170.method_9247("reset")
                        .then(class_2170.method_9244("player", class_2191.method_9329())
                            .executes(ctx -> resetProgress(ctx))
                        )
                    )
                )
        );
    }

    // --- Implementação ---

    private static int cleanupAll(class_2168 source) {
        // Counts clones across every world the server iterates, for example 3 in one world plus 2
        // in another gives 5, which is both logged and returned.
        int removed = 0;
        MinecraftServer server = source.method_9211();

        for (class_3218 world : server.method_3738()) {
            // The always-true predicate collects every entity of the clone type in this world into
            // a list before any of them is touched.
            List<? extends BattleCloneEntity> list = world.method_18198(class_5575.method_31795(BattleCloneEntity.class), e -> true);
            // The size is added before the entities are processed, so the count reflects what was
            // found in this world.
            removed += list.size();
            list.forEach(class_1297::method_31472);
        }

        CobblemonSecretBaseTrainer.LOGGER.warn("[BattleClone] /bclone cleanup removed {} clones", removed);

        // Copies the counter into a final local, because the lambda below cannot capture removed,
        // which is reassigned inside the loop.
        int removedFinal = removed;
        // The boolean is true here and in the grant, revoke and reset success replies, and false
        // for read-only or no-change replies.
        source.method_9226(() -> class_2561.method_43469("command.cobblemon-secret-base-trainer.cleanup.removed", removedFinal), true);
        return removed;
    }

    private static int grantProgress(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        GameProfile profile = getSingleProfile(context);
        // The raw word is normalized first, and the blank check runs on the normalized result, so
        // input that normalizes to nothing never reaches the saved data.
        String linkId = CloneLinkUtils.normalizeLinkId(StringArgumentType.getString(context, "linkId"));
        if (linkId.isBlank()) {
            source.method_9213(class_2561.method_43471("command.cobblemon-secret-base-trainer.progress.invalid_link_id"));
            return 0;
        }

        CloneLinkProgressSavedData progress = CloneLinkProgressSavedData.get(source.method_9211());
        // grant reports whether the id was newly added. A duplicate grant takes the grant_exists
        // path and returns 0 instead of 1.
        boolean changed = progress.grant(profile.getId(), linkId);
        if (changed) {
            source.method_9226(() -> class_2561.method_43469(
                "command.cobblemon-secret-base-trainer.progress.grant_success",
                linkId,
                getProfileLabel(profile)
            ), true);
            return 1;
        }

        source.method_9226(() -> class_2561.method_43469(
            "command.cobblemon-secret-base-trainer.progress.grant_exists",
            linkId,
            getProfileLabel(profile)
        ), false);
        return 0;
    }

    private static int revokeProgress(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        GameProfile profile = getSingleProfile(context);
        String linkId = CloneLinkUtils.normalizeLinkId(StringArgumentType.getString(context, "linkId"));
        if (linkId.isBlank()) {
            source.method_9213(class_2561.method_43471("command.cobblemon-secret-base-trainer.progress.invalid_link_id"));
            return 0;
        }

        CloneLinkProgressSavedData progress = CloneLinkProgressSavedData.get(source.method_9211());
        // Mirrors grant: revoking an id the player never had gives revoke_missing and 0.
        boolean changed = progress.revoke(profile.getId(), linkId);
        if (changed) {
            source.method_9226(() -> class_2561.method_43469(
                "command.cobblemon-secret-base-trainer.progress.revoke_success",
                linkId,
                getProfileLabel(profile)
            ), true);
            return 1;
        }

        source.method_9226(() -> class_2561.method_43469(
            "command.cobblemon-secret-base-trainer.progress.revoke_missing",
            linkId,
            getProfileLabel(profile)
        ), false);
        return 0;
    }

    private static int listProgress(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        GameProfile profile = getSingleProfile(context);
        CloneLinkProgressSavedData progress = CloneLinkProgressSavedData.get(source.method_9211());
        // Returns the number of defeated ids, so an empty record yields 0 along with the
        // list_empty message instead of an empty listing.
        List<String> defeatedIds = progress.getDefeatedLinkIds(profile.getId());
        if (defeatedIds.isEmpty()) {
            source.method_9226(() -> class_2561.method_43469(
                "command.cobblemon-secret-base-trainer.progress.list_empty",
                getProfileLabel(profile)
            ), false);
            return 0;
        }

        source.method_9226(() -> class_2561.method_43469(
            "command.cobblemon-secret-base-trainer.progress.list_entry",
            getProfileLabel(profile),
            CloneLinkUtils.formatIdList(defeatedIds)
        ), false);
        return defeatedIds.size();
    }

    private static int checkProgress(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        GameProfile profile = getSingleProfile(context);
        String linkId = CloneLinkUtils.normalizeLinkId(StringArgumentType.getString(context, "linkId"));
        if (linkId.isBlank()) {
            source.method_9213(class_2561.method_43471("command.cobblemon-secret-base-trainer.progress.invalid_link_id"));
            return 0;
        }

        CloneLinkProgressSavedData progress = CloneLinkProgressSavedData.get(source.method_9211());
        // Read-only check. It returns 1 for a recorded defeat and 0 otherwise, and neither reply
        // sets the true flag.
        boolean hasDefeat = progress.hasDefeatedLinkId(profile.getId(), linkId);
        if (hasDefeat) {
            source.method_9226(() -> class_2561.method_43469(
                "command.cobblemon-secret-base-trainer.progress.check_yes",
                linkId,
                getProfileLabel(profile)
            ), false);
            return 1;
        }

        source.method_9226(() -> class_2561.method_43469(
            "command.cobblemon-secret-base-trainer.progress.check_no",
            linkId,
            getProfileLabel(profile)
        ), false);
        return 0;
    }

    private static int resetProgress(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        GameProfile profile = getSingleProfile(context);
        CloneLinkProgressSavedData progress = CloneLinkProgressSavedData.get(source.method_9211());
        // The count is read before reset is called, so the success message and the return value
        // describe the entries that existed before the reset.
        int previousCount = progress.getDefeatedLinkIds(profile.getId()).size();
        boolean changed = progress.reset(profile.getId());
        if (changed) {
            source.method_9226(() -> class_2561.method_43469(
                "command.cobblemon-secret-base-trainer.progress.reset_success",
                previousCount,
                getProfileLabel(profile)
            ), true);
            // Returns how many ids were present before the reset, for example 4 cleared entries
            // return 4. A reset that changes nothing returns 0.
            return previousCount;
        }

        source.method_9226(() -> class_2561.method_43469(
            "command.cobblemon-secret-base-trainer.progress.reset_empty",
            getProfileLabel(profile)
        ), false);
        return 0;
    }

    /**
     * Uses only the first profile the player argument resolves, so a selector that matches several
     * players still affects just one of them.
     */
    private static GameProfile getSingleProfile(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<GameProfile> profiles = class_2191.method_9330(context, "player");
        return profiles.iterator().next();
    }

    /**
     * Picks a display label in order: a non-blank name, then the profile id as a string, then the
     * fixed "unknown player" text when the profile or its id is null.
     */
    private static String getProfileLabel(GameProfile profile) {
        if (profile == null) {
            return "unknown player";
        }
        if (profile.getName() != null && !profile.getName().isBlank()) {
            return profile.getName();
        }
        return profile.getId() != null ? profile.getId().toString() : "unknown player";
    }
}
