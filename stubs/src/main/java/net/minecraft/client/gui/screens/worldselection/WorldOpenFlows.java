/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.WorldStem;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.ServerPacksSource;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.storage.LevelStorageSource;

import java.io.IOException;
import java.util.Optional;

/** Abrir un mundo guardado desde la lista de mundos. */
public class WorldOpenFlows {
    private final Minecraft minecraft;
    private final LevelStorageSource levelSource;

    public WorldOpenFlows(Minecraft minecraft, LevelStorageSource levelSource) {
        this.minecraft = minecraft;
        this.levelSource = levelSource;
    }

    public LevelStorageSource.LevelStorageAccess createWorldAccess(String levelId) {
        return levelSource.createAccess(levelId);
    }

    /** Carga los datos del mundo (packs, comandos) y arranca su servidor. */
    public void openWorld(String levelId) throws IOException {
        // The world opens at once here, with no confirmation prompts or loading screen, unlike the
        // game's own world-opening flow.
        LevelStorageSource.LevelStorageAccess access = createWorldAccess(levelId);
        CompoundTag levelData = access.getDataTag();
        PackRepository packs = ServerPacksSource.createPackRepository();
        WorldDataConfiguration config = MinecraftServer.configurePackRepository(packs,
                WorldDataConfiguration.read(levelData.getCompound("DataPacks")), false, false);
        MultiPackResourceManager resources = new MultiPackResourceManager(PackType.SERVER_DATA, packs.openAllSelected());
        minecraft.doWorldLoad(access, packs, new WorldStem(resources, new Commands(), config, levelData), Optional.empty(), false);
    }
}
