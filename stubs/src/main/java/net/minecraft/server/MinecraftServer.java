/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.server;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.DataPackConfig;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

/** El servidor integrado: su hilo carga el mundo, corre las tareas encoladas y hace 20 ticks por segundo. */
public class MinecraftServer {
    private final LevelStorageSource.LevelStorageAccess storage;
    private final PackRepository packRepository;
    private final WorldStem stem;
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final CountDownLatch ready = new CountDownLatch(1);
    private volatile boolean running = true;
    private volatile Throwable failure;
    private volatile int tickCount;
    private Thread thread;
    private ServerLevel overworld;

    public MinecraftServer(LevelStorageSource.LevelStorageAccess storage, PackRepository packRepository, WorldStem stem) {
        this.storage = storage;
        this.packRepository = packRepository;
        this.stem = stem;
    }

    /** Elige los packs del mundo entre los que hay en el repositorio. */
    public static WorldDataConfiguration configurePackRepository(PackRepository repository, WorldDataConfiguration config,
                                                                 boolean safeMode, boolean initMode) {
        repository.reload();
        List<String> selected = repository.setSelected(config.dataPacks().getEnabled());
        return new WorldDataConfiguration(new DataPackConfig(selected, config.dataPacks().getDisabled()),
                config.enabledFeatures());
    }

    /** Arranca el hilo y espera a que el mundo esté cargado. */
    public void start() throws InterruptedException {
        thread = new Thread(this::runServer, "Server thread");
        thread.start();
        ready.await();
        if (failure != null) throw new IllegalStateException("el servidor no arrancó", failure);
    }

    private void runServer() {
        try {
            overworld = new ServerLevel(storage.getLevelPath(LevelResource.ROOT));
            Player player = new Player(overworld);
            player.load(stem.levelData().getCompound("Player"));
            overworld.addPlayer(player);
            playerList.getPlayers().add(player);
        } catch (Throwable t) {
            failure = t;
            running = false;
        }
        ready.countDown();
        while (running) {
            runAllTasks();
            overworld.tick();
            tickCount++;
            try {
                // This sleeps a fixed 50 ms after each tick, so slow ticks push the rate below 20
                // per second; Minecraft's loop schedules each tick against a target time instead.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                running = false;
            }
        }
        if (failure == null) {
            runAllTasks();
            saveAllChunks(false, true, true);
        }
    }

    private void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public void execute(Runnable task) {
        // The task is always queued, even when called from the server thread, where Minecraft runs
        // it at once; waiting on a submitted future from inside a server task therefore blocks
        // forever here.
        tasks.add(task);
    }

    public int getTickCount() {
        return tickCount;
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        CompletableFuture<V> future = new CompletableFuture<>();
        execute(() -> {
            try {
                future.complete(task.get());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    /** Para el servidor, que guarda el mundo al salir. */
    public void halt() throws InterruptedException {
        running = false;
        thread.join();
    }

    /** Guarda chunks, entidades, jugador y packs del mundo. */
    public boolean saveAllChunks(boolean suppressLogs, boolean flush, boolean force) {
        // All three flags are ignored and every call does the same full save, with any exception
        // turned into false; Minecraft's method uses the flags.
        try {
            overworld.save();
            CompoundTag data = new CompoundTag();
            data.put("DataPacks", stem.dataConfiguration().write());
            data.put("Player", playerList.getPlayers().get(0).save());
            storage.saveDataTag(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return stem.commands();
    }

    public PackRepository getPackRepository() {
        return packRepository;
    }

    public WorldStem getWorldStem() {
        return stem;
    }
}
