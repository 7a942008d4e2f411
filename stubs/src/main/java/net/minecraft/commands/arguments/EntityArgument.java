/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.player.Player;

import java.util.List;

/** Jugadores por selector; solo {@code @s}, quien escribe. */
public class EntityArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType UNKNOWN =
            new SimpleCommandExceptionType(new LiteralMessage("Selector no válido"));

    public static EntityArgument players() {
        return new EntityArgument();
    }

    public static List<Player> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        // The name argument is ignored; the game resolves the parsed selector instead.
        return List.of(context.getSource().getPlayerOrException());
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String selector = reader.readUnquotedString();
        // Only @s parses; the game also accepts names and selectors such as @a.
        if (!selector.equals("@s")) throw UNKNOWN.create();
        return selector;
    }
}
