// Stand-in for Brigadier's CommandSyntaxException (not Mojang's code): only what this mod and its example host call.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
