/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.world.entity.player.Player;

/** Quien escribe el comando, y la respuesta que recibe. */
public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("Se necesita un jugador"));

    private final Player player;
    private String lastMessage = "";

    public CommandSourceStack(Player player) {
        this.player = player;
    }

    public Player getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw NOT_PLAYER.create();
        return player;
    }

    public void sendSuccess(String message) {
        lastMessage = message;
    }

    public String getLastMessage() {
        return lastMessage;
    }
}
