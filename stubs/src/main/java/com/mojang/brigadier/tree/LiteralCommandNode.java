/* Sustituto de Brigadier para la demo: solo lo que usan el juego sustituto y el agente. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import java.util.List;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public Object parse(StringReader reader) {
        int start = reader.getCursor();
        if (reader.readUnquotedString().equals(literal)) return literal;
        reader.setCursor(start);
        return null;
    }

    @Override
    public List<String> listSuggestions(String remaining) {
        // This prefix match is case-sensitive, while Brigadier compares suggestions in lower case.
        return literal.startsWith(remaining) ? List.of(literal) : List.of();
    }
}
