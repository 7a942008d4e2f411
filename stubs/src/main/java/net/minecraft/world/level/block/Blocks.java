/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Blocks {
    public static final Block AIR = Registry.register(BuiltInRegistries.BLOCK, "air", new Block());
    public static final Block STONE = Registry.register(BuiltInRegistries.BLOCK, "stone", new Block());
    public static final Block CHEST = Registry.register(BuiltInRegistries.BLOCK, "chest", new Block());

    private Blocks() {
    }
}
