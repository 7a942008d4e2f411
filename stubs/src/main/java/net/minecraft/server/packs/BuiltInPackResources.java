/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.server.packs;

/** Un pack que viene con el juego o con un mod. */
public record BuiltInPackResources(String packId) implements PackResources {
}
