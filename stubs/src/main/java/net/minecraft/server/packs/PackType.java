/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.server.packs;

public enum PackType { SERVER_DATA }
