/*
 * Exercises SpGuard's entry points in the order the patched client calls them, against TestGame's
 * classes and the net.minecraft classes on the test class path. setUp rebuilds SpWorld and SpGuard
 * from TestGame.table(), installs a fresh Client as the static instance, and creates saves/demo
 * holding a level.dat that reads "v1". openWorld replays the opening of a world: session, start,
 * the disconnect inside start, then started. The static registrations give the guard demomod and
 * minecraft ids to tell apart through the test registries.
 */
package com.jalrinex.bigotes.agent.sp;

import com.jalrinex.bigotes.agent.sp.TestGame.Client;
import com.jalrinex.bigotes.agent.sp.TestGame.Id;
import com.jalrinex.bigotes.agent.sp.TestGame.Node;
import com.jalrinex.bigotes.agent.sp.TestGame.Registries;
import com.jalrinex.bigotes.agent.sp.TestGame.Session;
import com.jalrinex.bigotes.agent.sp.TestGame.Stack;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.WorldStem;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelStorageSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The guard's entries called as the patched game calls them, against {@link TestGame}. */
class SpGuardTest {

    /**
     * Registered once when the class loads; the registries are static, so these entries stay for
     * every test.
     */
    static final Object RUBY = Registries.ITEM.register("demomod:ruby", new Object());
    static final Object STONE = Registries.ITEM.register("minecraft:stone", new Object());
    static final Block GEM_BLOCK = Registries.BLOCK.register("demomod:gem_block", new Block());
    static final Item GEM = Registries.ITEM.register("demomod:gem", new Item());

    @TempDir
    Path base;
    Client client;
    Session session;

    @BeforeEach
    void setUp() throws Exception {
        configure(TestGame.table());
        client = new Client();
        Client.instance = client;
        session = new Session(Files.createDirectories(base.resolve("saves/demo")));
        Files.writeString(base.resolve("saves/demo/level.dat"), "v1");
    }

    private void configure(Map<String, String> names) {
        // Clears SpWorld before reconfiguring, so a table changed by one test, such as the one
        // missing chunkSetBeNbt, takes effect.
        SpWorld.resetForTests();
        McTable t = new McTable(names);
        // Built from null; in these tests demomod content is treated as hidden while vanilla.
        KeepList keep = new KeepList(null);
        SpLog.to(base.toFile());
        SpWorld.configure(t, keep);
        SpGuard.configure(t, keep, base.toFile());
        // Starts each test disarmed.
        SpGuard.afterStop();
    }

    /** Opening an existing world: session, start (with its internal disconnect), started. */
    private void openWorld() {
        SpGuard.onSession(session);
        // False means the start is allowed to go ahead.
        assertFalse(SpGuard.beforeStart(client, session));
        SpGuard.afterStop(); // the internal disconnect at the top of the start method
        SpGuard.started();
    }

    @Test
    void aLocalWorldIsArmedWhileItOpensAndRunsAndDisarmedWhenItStops() {
        SpGuard.onSession(session);
        // onSession alone already arms the guard.
        assertTrue(SpGuard.vanilla());
        openWorld();
        assertTrue(SpGuard.vanilla());
        // Opening a vanilla world empties the creative tab cache, which was "cached", and resets
        // the selected tab from "modded-tab" to getDefaultTab's "default-tab".
        assertNull(TestGame.Tabs.cache()); // creative tabs rebuilt
        assertEquals("default-tab", TestGame.CreativeScreen.selectedTab);
        // the title screen does not disarm a running world
        SpGuard.filterScreen(client, new TestGame.Title());
        assertTrue(SpGuard.vanilla());
        SpGuard.afterStop();
        assertFalse(SpGuard.vanilla());
    }

    @Test
    void anAbandonedOpeningIsDisarmedByTheTitleOrSelectWorldScreen() {
        TestGame.Screen create = new TestGame.CreateWorld();
        // The create-world screen passes through unchanged but arms the guard.
        assertSame(create, SpGuard.filterScreen(client, create));
        assertTrue(SpGuard.vanilla()); // a new world, before its packs are set up
        SpGuard.filterScreen(client, new TestGame.SelectWorld());
        assertFalse(SpGuard.vanilla());
        SpGuard.onSession(session);
        // A session that was announced but never started is disarmed by the title screen.
        SpGuard.filterScreen(client, new TestGame.Title());
        assertFalse(SpGuard.vanilla());
    }

    @Test
    void aStartIsRefusedWithTheDisconnectedScreenWhenTheWorldLayersAreMissing() {
        Map<String, String> names = TestGame.table();
        // Without chunkSetBeNbt the world group is off, so the guard refuses to start the world.
        names.remove("chunkSetBeNbt");
        configure(names);
        TestGame.Screen current = new TestGame.SelectWorld();
        client.screen = current;
        // True means refused; the Disconnected screen is shown with the screen that was current as
        // its parent.
        assertTrue(SpGuard.beforeStart(client, session));
        assertFalse(SpGuard.vanilla());
        TestGame.Disconnected shown = assertInstanceOf(TestGame.Disconnected.class, client.shown.get(0));
        assertSame(current, shown.parent);

        client.screen = null; // no current screen: a new title screen is the parent
        SpGuard.beforeStart(client, session);
        assertInstanceOf(TestGame.Title.class, ((TestGame.Disconnected) client.shown.get(1)).parent);
    }

    @Test
    void contentOfModsIsHiddenOnlyWhileVanilla() throws Exception {
        URLClassLoader mod = new URLClassLoader(new URL[]{
            TestGame.root(base.resolve("demomod"), "demomod", "ModClass")}, null);
        // The command object is a ModClass loaded from the demomod root, so it counts as
        // demomod's; the Stack comes from the test's own loader and belongs to no mod.
        Node modCommand = new Node(mod.loadClass(TestGame.P + "ModClass").getConstructor().newInstance(), List.of());
        Node vanillaCommand = new Node(new Stack(1), List.of());
        Node modRoot = new Node(null, List.of(modCommand));
        Node mixedRoot = new Node(null, List.of(modCommand, vanillaCommand));
        Function<Id, Id> idOf = id -> id;
        List<Id> candidates = List.of(new Id("minecraft:stone"), new Id("demomod:ruby"));

        // The same checks run first disarmed and then after openWorld, and only the second pass
        // expects mod content hidden.
        for (boolean vanilla : new boolean[]{false, true}) {
            if (vanilla) openWorld();
            assertEquals(vanilla, SpGuard.hiddenElement(RUBY));
            assertFalse(SpGuard.hiddenElement(STONE));
            assertEquals(vanilla, SpGuard.hiddenCommand(modCommand));
            // A root whose children are all mod commands is hidden; mixedRoot has a vanilla child
            // and stays.
            assertEquals(vanilla, SpGuard.hiddenCommand(modRoot));
            assertFalse(SpGuard.hiddenCommand(vanillaCommand));
            assertFalse(SpGuard.hiddenCommand(mixedRoot));
            // Of minecraft:stone and demomod:ruby, vanilla leaves only stone: 1 instead of 2.
            assertEquals(vanilla ? 1 : 2, count(SpGuard.filterSuggestions(candidates, idOf)));
            // An empty stack is skipped only while vanilla; a stack of one never is.
            assertEquals(vanilla, SpGuard.skipStack(new Stack(0)));
            assertFalse(SpGuard.skipStack(new Stack(1)));
            SpGuard.checkCommandId(new Id("minecraft:stone"));
            if (vanilla) {
                assertThrows(CommandSyntaxException.class, () -> SpGuard.checkCommandId(new Id("demomod:ruby")));
            } else {
                SpGuard.checkCommandId(new Id("demomod:ruby"));
            }
        }
    }

    @Test
    void theGameViewSchedulesTheSweepOnceAndTheWorldIsCopiedOnce() throws Exception {
        TestGame.Server server = new TestGame.Server();
        client.server = server;
        // A lock file in the save, used below to check that the backup leaves it out.
        Files.writeString(base.resolve("saves/demo/session.lock"), "");
        openWorld();
        // Two views of the game screen schedule the sweep once; Server.execute runs the task
        // inline, so the one save and the copy to sp-backups/demo are done when it returns.
        SpGuard.filterScreen(client, null);
        SpGuard.filterScreen(client, null);
        assertEquals(1, server.tasks);
        assertEquals(1, server.saves);
        Path copy = base.resolve("sp-backups/demo/level.dat");
        assertEquals("v1", Files.readString(copy));
        assertFalse(Files.exists(base.resolve("sp-backups/demo/session.lock"))); // held by the open game

        // A second sweep after level.dat changes to "v2" saves again but leaves the first copy
        // alone.
        Files.writeString(base.resolve("saves/demo/level.dat"), "v2");
        SpGuard.hotSweepOnServerThread(server, session);
        assertEquals(2, server.saves);
        assertEquals("v1", Files.readString(copy)); // the first copy stays
    }

    /** The sweep itself, on the stand-in's server: its chunk was never cleaned at load; ids from the test registries. */
    @Test
    void theHotSweepClearsModBlocksAndTheModStacksOfChestsAndPlayers() throws Exception {
        // A server over saves/sweep; SpContent.seen hands it to the guard before the sweep.
        MinecraftServer server = new MinecraftServer(new LevelStorageSource(base.resolve("saves")).createAccess("sweep"),
                null, new WorldStem(null, null, null, new CompoundTag()));
        server.start();
        SpContent.seen(server);
        ServerLevel level = server.overworld();
        Player player = server.getPlayerList().getPlayers().get(0);
        BlockPos gem = new BlockPos(1, 64, 1), stone = new BlockPos(1, 63, 1), chestPos = new BlockPos(2, 64, 1);
        ChestBlockEntity chest = new ChestBlockEntity(chestPos, Blocks.CHEST.defaultBlockState());
        try {
            // Placement and sweep run through submit on the server thread; join waits and surfaces
            // any failure.
            server.submit(() -> {
                LevelChunk chunk = level.getChunkSource().getChunk(0, 0);
                level.setBlock(gem, GEM_BLOCK.defaultBlockState(), 3);
                level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
                chunk.setBlockEntity(chest);
                chest.setItem(0, new ItemStack(GEM, 5));
                chest.setItem(1, new ItemStack(Items.APPLE, 3));
                player.getInventory().setItem(0, new ItemStack(GEM, 2));
                player.getInventory().setItem(1, new ItemStack(Items.APPLE, 2));
                // Swept directly, so the chunk at 0,0 still holds the mod block placed above.
                SpWorld.hotSweep(server);
                return null;
            }).join();
        } finally {
            // Halted in finally so that a failed placement still stops the server thread.
            server.halt();
        }
        // The gem block becomes air while the stone below stays; in the chest and the inventory,
        // slot 0 (gem) is emptied and slot 1 (apple) kept.
        assertSame(Blocks.AIR, level.getBlockState(gem).getBlock());
        assertSame(Blocks.STONE, level.getBlockState(stone).getBlock());
        assertTrue(chest.getItem(0).isEmpty());
        assertSame(Items.APPLE, chest.getItem(1).getItem());
        assertTrue(player.getInventory().getItem(0).isEmpty());
        assertSame(Items.APPLE, player.getInventory().getItem(1).getItem());
    }

    private static int count(Iterable<?> it) {
        int n = 0;
        for (Object ignored : it) n++;
        return n;
    }
}
