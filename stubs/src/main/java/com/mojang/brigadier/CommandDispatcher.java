/* Sustituto de Brigadier para la demo: solo lo que usan el juego sustituto y el agente. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN =
            new SimpleCommandExceptionType(new LiteralMessage("Comando desconocido o incompleto"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        // Registering a second literal with the same name replaces the first here, whereas
        // Brigadier merges the new node's children and command into the existing one.
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Lee el comando nodo a nodo, entre los hijos que la fuente puede usar, y lo ejecuta. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = walk(new StringReader(input), source, arguments, true);
        if (node == null || node.getCommand() == null) throw UNKNOWN.create();
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Sugerencias para la última palabra del texto. */
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        int last = input.lastIndexOf(' ') + 1;
        CommandNode<S> node = walk(new StringReader(input.substring(0, last)), source, new HashMap<>(), false);
        List<String> out = new ArrayList<>();
        if (node != null) {
            for (CommandNode<S> child : node.getChildren()) {
                if (child.canUse(source)) out.addAll(child.listSuggestions(input.substring(last)));
            }
        }
        return out;
    }

    private CommandNode<S> walk(StringReader reader, S source, Map<String, Object> arguments, boolean strict)
            throws CommandSyntaxException {
        CommandNode<S> node = root;
        while (reader.canRead()) {
            CommandNode<S> next = null;
            // The first usable child whose parse succeeds is taken, in registration order, while
            // Brigadier tries every child and keeps the best parse.
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                Object value = child.parse(reader);
                if (value != null) {
                    arguments.put(child.getName(), value);
                    next = child;
                    break;
                }
            }
            if (next == null) return strict ? null : node;
            node = next;
            reader.skipWhitespace();
        }
        return node;
    }
}
