/* Sustituto de Fabric API para la demo: solo lo que usan el agente, la demo y demomod. */
package net.fabricmc.fabric.impl.resource.loader;

import net.fabricmc.fabric.api.resource.ModResourcePack;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.impl.FabricLoaderImpl;

/** El pack de datos de un mod, con el id del mod. */
public record ModNioResourcePack(FabricLoaderImpl.Mod mod) implements ModResourcePack {

    @Override
    public String packId() {
        return mod.getId();
    }

    @Override
    public ModMetadata getFabricModMetadata() {
        return mod;
    }
}
