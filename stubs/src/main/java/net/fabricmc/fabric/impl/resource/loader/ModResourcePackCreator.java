/* Sustituto de Fabric API para la demo: solo lo que usan el agente, la demo y demomod. */
package net.fabricmc.fabric.impl.resource.loader;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;

import java.nio.file.Files;
import java.util.function.Consumer;

/** Un pack por cada mod que trae una carpeta {@code data}. */
public class ModResourcePackCreator implements RepositorySource {

    @Override
    public void loadPacks(Consumer<Pack> out) {
        for (FabricLoaderImpl.Mod mod : FabricLoaderImpl.INSTANCE.getAllMods()) {
            if (!Files.isDirectory(mod.root().resolve("data"))) continue;
            out.accept(new Pack(mod.getId(), new ModNioResourcePack(mod)));
        }
    }
}
