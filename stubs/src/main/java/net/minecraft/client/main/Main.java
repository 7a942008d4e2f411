/*
 * Sustituto del main del cliente de Minecraft, y el ejemplo de la demo: hace la parte del juego en una
 * partida corta con demomod e imprime lo que el juego ve en cada paso.
 */
package net.minecraft.client.main;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.ServerPacksSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.DataPackConfig;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class Main {
    private static final BlockPos RUBY_BLOCK = new BlockPos(2, 64, 2);
    private static final BlockPos CHEST = new BlockPos(4, 64, 2);
    private static final BlockPos CRYSTAL = new BlockPos(6, 64, 2);

    private Main() {
    }

    /** {@code Main <carpeta del juego>}. */
    public static void main(String[] args) throws Exception {
        // The game folder is taken from the first bare argument, so running with no arguments
        // throws, whereas the game's real entry point parses named options such as a game
        // directory option.
        Minecraft minecraft = new Minecraft(Path.of(args[0]));
        minecraft.setScreen(new TitleScreen());
        print("pantalla", screen(minecraft));
        LevelStorageSource.LevelStorageAccess saved = minecraft.getLevelSource().createAccess("demo");
        // The real client never writes a world at startup, but here the demo world is built on
        // disk the first time so that this run and later runs reopen the same saved data.
        if (!Files.exists(saved.getLevelPath(LevelResource.ROOT))) createDemoWorld(saved);

        minecraft.setScreen(new SelectWorldScreen());
        print("pantalla", screen(minecraft));
        minecraft.createWorldOpenFlows().openWorld("demo");
        print("pantalla", screen(minecraft));
        MinecraftServer server = minecraft.getSingleplayerServer();
        // Unos ticks de juego; lo que el juego ya tenía encolado (el barrido, si lo hay) corrió antes.
        while (server.getTickCount() < 5) Thread.sleep(10);
        server.submit(() -> {
            inWorld(server);
            return null;
        }).join();

        Holder<MobEffect> glow = holder("demomod:glow");
        print("efectos al beber la poción de demomod", server.submit(() -> {
            server.getPlayerList().getPlayers().get(0).addEffect(new MobEffectInstance(glow, 1200));
            return effects(server);
        }).join());
        Thread.sleep(3000);
        print("efectos 3 s después", server.submit(() -> effects(server)).join());
        server.submit(() -> {
            contentChecks(server.getCommands(), new CommandSourceStack(server.getPlayerList().getPlayers().get(0)),
                    server.getPackRepository());
            return null;
        }).join();

        minecraft.disconnect(new TitleScreen(), false, false);
        print("pantalla", screen(minecraft));
        PackRepository packs = ServerPacksSource.createPackRepository();
        packs.reload();
        contentChecks(new Commands(), new CommandSourceStack(null), packs);
        // The JVM exits after the scripted steps instead of entering a game loop that runs until
        // the player quits.
        System.exit(0);
    }

    /** Lo que hay en el mundo abierto. */
    private static void inWorld(MinecraftServer server) {
        ServerLevel level = server.overworld();
        Player player = server.getPlayerList().getPlayers().get(0);
        print("bloque en 2,64,2", level.getBlockState(RUBY_BLOCK));
        print("altura en 2,2", level.getHeight(Heightmap.Types.WORLD_SURFACE, 2, 2));
        BlockEntity crystal = level.getBlockEntity(CRYSTAL);
        print("block entity en 6,64,2", crystal == null ? "ninguna" : BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(crystal.getType()));
        print("cofre, slot 0", ((ChestBlockEntity) level.getBlockEntity(CHEST)).getItem(0));
        print("inventario, slot 0", player.getInventory().getItem(0));
        print("cofre de ender, slot 0", player.getEnderChestInventory().getItem(0));
        List<String> entities = new ArrayList<>();
        for (Entity e : level.getAllEntities()) entities.add(e.getType().toString());
        print("entidades", entities);
        print("efectos", effects(server));
        print("packs cargados por el servidor", server.getWorldStem().resourceManager().listPackIds());
        print("packs del mundo", server.getWorldStem().dataConfiguration().dataPacks().getEnabled());
    }

    /** Lo que no depende del mundo: ítem, pestaña del creativo, comandos y packs que hay. */
    private static void contentChecks(Commands commands, CommandSourceStack source, PackRepository packs) {
        print("demomod:ruby activo", BuiltInRegistries.ITEM.getValue(Identifier.parse("demomod:ruby")).isEnabled(FeatureFlagSet.VANILLA));
        CreativeModeTabs.tryRebuildTabContents(FeatureFlagSet.VANILLA, false);
        print("pestaña demomod:gems", BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.parse("demomod:gems")).getDisplayItems());
        var node = commands.getDispatcher().getRoot().getChild("demomod");
        print("listener de demomod (/demomod registrado)", node != null);
        print("/demomod se puede usar", node != null && node.canUse(source));
        print("/give @s demomod:ruby", commands.performPrefixedCommand(source, "/give @s demomod:ruby"));
        try {
            print("sugerencias de /give @s r", commands.getDispatcher().getCompletionSuggestions("give @s r", source));
        } catch (Exception e) {
            print("sugerencias de /give @s r", e.getMessage());
        }
        print("packs del repositorio", packs.getAvailableIds());
        print("handler de demomod (ofrece demomod_extra)", packs.getAvailableIds().contains("demomod_extra"));
    }

    private static List<String> effects(MinecraftServer server) {
        List<String> out = new ArrayList<>();
        LivingEntity player = server.getPlayerList().getPlayers().get(0);
        for (MobEffectInstance e : player.getActiveEffects()) out.add(e.getEffect().unwrapKey().orElseThrow().identifier().toString());
        return out;
    }

    /** El mundo de una partida anterior con demomod, escrito en disco sin abrirlo en el juego. */
    private static void createDemoWorld(LevelStorageSource.LevelStorageAccess access) throws Exception {
        ServerLevel level = new ServerLevel(access.getLevelPath(LevelResource.ROOT));
        LevelChunk chunk = level.getChunkSource().getChunk(0, 0);
        level.setBlock(RUBY_BLOCK, BuiltInRegistries.BLOCK.getValue(Identifier.parse("demomod:ruby_block")).defaultBlockState(), 3);
        level.setBlock(CHEST, Blocks.CHEST.defaultBlockState(), 3);
        level.setBlock(CRYSTAL, BuiltInRegistries.BLOCK.getValue(Identifier.parse("demomod:crystal")).defaultBlockState(), 3);
        ChestBlockEntity chest = new ChestBlockEntity(CHEST, Blocks.CHEST.defaultBlockState());
        chest.setItem(0, ruby(5));
        chest.setItem(1, new ItemStack(Items.APPLE, 3));
        chunk.setBlockEntity(chest);
        chunk.setBlockEntity(BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(Identifier.parse("demomod:crystal"))
                .create(CRYSTAL, level.getBlockState(CRYSTAL)));
        Entity sprite = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse("demomod:sprite")).create(level);
        sprite.setPos(8, 64, 8);
        level.addFreshEntity(sprite);
        ItemEntity drop = EntityType.ITEM.create(level);
        drop.setItem(ruby(2));
        drop.setPos(3, 64, 3);
        level.addFreshEntity(drop);
        Player player = new Player(level);
        player.setPos(0, 64, 0);
        player.getInventory().setItem(0, ruby(3));
        player.getInventory().setItem(1, new ItemStack(Items.APPLE, 2));
        player.getEnderChestInventory().setItem(0, ruby(1));
        player.addEffect(new MobEffectInstance(holder("demomod:glow"), 1200));
        player.addEffect(new MobEffectInstance(MobEffects.SPEED, 1200));
        level.save();
        CompoundTag data = new CompoundTag();
        data.put("DataPacks", new WorldDataConfiguration(new DataPackConfig(List.of("vanilla", "demomod", "demomod_extra"),
                List.of()), FeatureFlagSet.VANILLA).write());
        data.put("Player", player.save());
        access.saveDataTag(data);
    }

    private static ItemStack ruby(int count) {
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("demomod:ruby")), count);
    }

    private static Holder<MobEffect> holder(String id) {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(BuiltInRegistries.MOB_EFFECT.getValue(Identifier.parse(id)));
    }

    private static String screen(Minecraft minecraft) {
        return minecraft.screen == null ? "vista del juego" : minecraft.screen.getClass().getSimpleName();
    }

    private static void print(String what, Object value) {
        System.out.println(what + ": " + value);
    }
}
