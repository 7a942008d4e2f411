/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

/** Quien ofrece packs al repositorio. */
public interface RepositorySource {
    void loadPacks(Consumer<Pack> out);
}
