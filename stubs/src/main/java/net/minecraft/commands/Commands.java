/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ItemArgument;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Los comandos del servidor: {@code /give} y los que registran los mods. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register(literal("give").then(argument("targets", EntityArgument.players())
                .then(argument("item", ItemArgument.item()).executes(context -> {
                    Item item = context.getArgument("item", Item.class);
                    for (Player player : EntityArgument.getPlayers(context, "targets")) {
                        player.getInventory().add(new ItemStack(item));
                    }
                    context.getSource().sendSuccess("Se ha dado 1 [" + item + "]");
                    return 1;
                }))));
        // Lo que hace Fabric API al crear los comandos.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** La respuesta del juego a un comando escrito con su barra. */
    public String performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.substring(1), source);
            return source.getLastMessage();
        } catch (CommandSyntaxException e) {
            return e.getMessage();
        }
    }
}
