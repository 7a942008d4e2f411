/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;

public class CreativeModeInventoryScreen extends Screen {
    /** La pestaña abierta. */
    private static CreativeModeTab selectedTab;

    public CreativeModeInventoryScreen() {
        super(Component.literal("Creativo"));
    }
}
