/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.server.packs.resources;

import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

import java.util.List;

/** Los packs que carga el servidor. */
public class MultiPackResourceManager {
    private final List<PackResources> packs;

    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        this.packs = List.copyOf(packs);
    }

    public List<String> listPackIds() {
        return packs.stream().map(PackResources::packId).toList();
    }
}
