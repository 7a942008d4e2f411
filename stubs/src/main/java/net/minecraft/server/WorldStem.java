/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.server;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.level.WorldDataConfiguration;

/** Lo cargado de un mundo antes de arrancar su servidor. */
public record WorldStem(MultiPackResourceManager resourceManager, Commands commands,
                        WorldDataConfiguration dataConfiguration, CompoundTag levelData) {
}
