/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class Screen {
    protected Screen(Component title) {
    }
}
