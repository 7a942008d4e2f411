/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = Registry.register(BuiltInRegistries.ITEM, "air", new Item());
    public static final Item STONE = Registry.register(BuiltInRegistries.ITEM, "stone", new BlockItem(Blocks.STONE));
    public static final Item CHEST = Registry.register(BuiltInRegistries.ITEM, "chest", new BlockItem(Blocks.CHEST));
    public static final Item APPLE = Registry.register(BuiltInRegistries.ITEM, "apple", new Item());

    private Items() {
    }
}
