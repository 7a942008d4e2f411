/* Sustituto de Fabric API para la demo: solo lo que usan el agente, la demo y demomod. */
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.commands.CommandSourceStack;

/** Registro de los comandos de los mods al crear los del servidor. */
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(CommandRegistrationCallback.class,
            callbacks -> dispatcher -> {
                for (CommandRegistrationCallback callback : callbacks) callback.register(dispatcher);
            });

    void register(CommandDispatcher<CommandSourceStack> dispatcher);
}
