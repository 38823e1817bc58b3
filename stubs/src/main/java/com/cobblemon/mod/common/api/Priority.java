// Stand-in for Cobblemon's Priority enum: the order in which event listeners run, first to last.
package com.cobblemon.mod.common.api;

/**
 * Has no HIGH or LOW, unlike Cobblemon's Priority.
 */
public enum Priority {
    HIGHEST,
    NORMAL,
    LOWEST
}
