/* Sustituto de Fabric API para la demo: solo lo que usan el agente, la demo y demomod. */
package net.fabricmc.fabric.api.resource;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.server.packs.PackResources;

/** El pack de datos que trae un mod. */
public interface ModResourcePack extends PackResources {
    ModMetadata getFabricModMetadata();
}
