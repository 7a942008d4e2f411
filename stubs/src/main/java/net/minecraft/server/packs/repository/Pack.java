/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.server.packs.repository;

import net.minecraft.server.packs.PackResources;

public record Pack(String id, PackResources resources) {
}
