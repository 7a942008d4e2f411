/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.level.storage;

/** Una ruta dentro de la carpeta del mundo. */
public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
