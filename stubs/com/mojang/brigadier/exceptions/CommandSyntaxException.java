// Stand-in for Brigadier's CommandSyntaxException (not Mojang's code): a command line that does not parse.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
