// Stand-in for Cobblemon's ShowdownActionResponse: an AI's answer, a move (with an optional gimmick) or a pass.
package com.cobblemon.mod.common.battles;

/** {@code move} is null for a pass; {@code gimmick} is null, "terastal" or "dynamax". */
public record ShowdownActionResponse(String move, String gimmick) {
    public static final ShowdownActionResponse PASS = new ShowdownActionResponse(null, null);
}
