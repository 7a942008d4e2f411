/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.client;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.WorldStem;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.storage.LevelStorageSource;

import java.nio.file.Path;
import java.util.Optional;

/** El cliente: pantallas y el servidor integrado del mundo local. */
public class Minecraft {
    private static Minecraft instance;

    /** La pantalla que se ve; {@code null} es la vista del juego. */
    public Screen screen;
    private final LevelStorageSource levelSource;
    private MinecraftServer singleplayerServer;

    public Minecraft(Path gameDirectory) {
        instance = this;
        // Contenido vanilla registrado antes que el de los mods.
        Object[] bootstrap = {Items.AIR, BlockEntityType.CHEST, EntityType.PIG, MobEffects.SPEED, CreativeModeTabs.BUILDING_BLOCKS};
        FabricLoaderImpl.INSTANCE.invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        levelSource = new LevelStorageSource(gameDirectory.resolve("saves"));
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public LevelStorageSource getLevelSource() {
        return levelSource;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this, levelSource);
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setScreen(Screen screen) {
        if (screen == null && singleplayerServer == null) screen = new TitleScreen();
        this.screen = screen;
    }

    /** Arranca el servidor integrado del mundo y entra en la vista del juego. */
    public void doWorldLoad(LevelStorageSource.LevelStorageAccess access, PackRepository packRepository, WorldStem stem,
                            Optional<?> quickPlay, boolean newWorld) {
        this.disconnect();
        MinecraftServer server = new MinecraftServer(access, packRepository, stem);
        try {
            server.start();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        singleplayerServer = server;
        setScreen(null);
    }

    /** Sale del mundo que haya. */
    public void disconnect() {
        disconnect(new GenericMessageScreen(Component.literal("Guardando el mundo")), false, false);
    }

    public void disconnect(Screen next, boolean keepResourcePacks, boolean stopSound) {
        MinecraftServer server = singleplayerServer;
        singleplayerServer = null;
        if (server != null) {
            try {
                server.halt();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        setScreen(next);
    }
}
