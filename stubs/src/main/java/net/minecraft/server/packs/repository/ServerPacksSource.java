/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.server.packs.repository;

import net.fabricmc.fabric.impl.resource.loader.ModResourcePackCreator;
import net.minecraft.server.packs.BuiltInPackResources;

import java.util.function.Consumer;

/** El pack vanilla de datos. */
public class ServerPacksSource implements RepositorySource {

    @Override
    public void loadPacks(Consumer<Pack> out) {
        out.accept(new Pack("vanilla", new BuiltInPackResources("vanilla")));
    }

    /** El repositorio de packs de datos de un mundo; Fabric API le añade los packs de los mods. */
    public static PackRepository createPackRepository() {
        return new PackRepository(new ServerPacksSource(), new ModResourcePackCreator());
    }
}
