package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** Test stand-in of Brigadier's CommandSyntaxException. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(Message message) {
        super(message.getString());
    }
}
