/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier identifier) {
}
