// Stand-in for brigadier's CommandSyntaxException: a checked exception carrying a plain message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier's constructors take an exception type and a Message; this one takes only a string.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
