package com.jalrinex.bigotes.agent.sp;

import com.jalrinex.bigotes.agent.sp.TestGame.Client;
import com.jalrinex.bigotes.agent.sp.TestGame.Id;
import com.jalrinex.bigotes.agent.sp.TestGame.Node;
import com.jalrinex.bigotes.agent.sp.TestGame.Registries;
import com.jalrinex.bigotes.agent.sp.TestGame.Session;
import com.jalrinex.bigotes.agent.sp.TestGame.Stack;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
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

    static final Object RUBY = Registries.ITEM.register("demomod:ruby", new Object());
    static final Object STONE = Registries.ITEM.register("minecraft:stone", new Object());

    @TempDir
    Path base;
    Client client;
    Session session;

    @BeforeEach
    void setUp() throws Exception {
        configure(TestGame.table(), null);
        client = new Client();
        Client.instance = client;
        session = new Session(Files.createDirectories(base.resolve("saves/demo")));
        Files.writeString(base.resolve("saves/demo/level.dat"), "v1");
    }

    private void configure(Map<String, String> names, String keepCsv) {
        SpWorld.resetForTests();
        McTable t = new McTable(names);
        KeepList keep = new KeepList(keepCsv);
        SpLog.to(base.toFile());
        SpWorld.configure(t, keep);
        SpGuard.configure(t, keep, base.toFile());
        SpGuard.afterStop();
    }

    /** Opening an existing world: session, start (with its internal disconnect), started. */
    private void openWorld() {
        SpGuard.onSession(session);
        assertFalse(SpGuard.beforeStart(client, session));
        SpGuard.afterStop(); // the internal disconnect at the top of the start method
        SpGuard.started();
    }

    @Test
    void aLocalWorldIsArmedWhileItOpensAndRunsAndDisarmedWhenItStops() {
        SpGuard.onSession(session);
        assertTrue(SpGuard.vanilla());
        openWorld();
        assertTrue(SpGuard.vanilla());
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
        assertSame(create, SpGuard.filterScreen(client, create));
        assertTrue(SpGuard.vanilla()); // a new world, before its packs are set up
        SpGuard.filterScreen(client, new TestGame.SelectWorld());
        assertFalse(SpGuard.vanilla());
        SpGuard.onSession(session);
        SpGuard.filterScreen(client, new TestGame.Title());
        assertFalse(SpGuard.vanilla());
    }

    @Test
    void aStartIsRefusedWithTheDisconnectedScreenWhenTheWorldLayersAreMissing() {
        Map<String, String> names = TestGame.table();
        names.remove("chunkSetBeNbt");
        configure(names, null);
        TestGame.Screen current = new TestGame.SelectWorld();
        client.screen = current;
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
        Node modCommand = new Node(mod.loadClass(TestGame.P + "ModClass").getConstructor().newInstance(), List.of());
        Node vanillaCommand = new Node(new Stack(1), List.of());
        Node modRoot = new Node(null, List.of(modCommand));
        Node mixedRoot = new Node(null, List.of(modCommand, vanillaCommand));
        Function<Id, Id> idOf = id -> id;
        List<Id> candidates = List.of(new Id("minecraft:stone"), new Id("demomod:ruby"));

        for (boolean vanilla : new boolean[]{false, true}) {
            if (vanilla) openWorld();
            assertEquals(vanilla, SpGuard.hiddenElement(RUBY));
            assertFalse(SpGuard.hiddenElement(STONE));
            assertEquals(vanilla, SpGuard.hiddenCommand(modCommand));
            assertEquals(vanilla, SpGuard.hiddenCommand(modRoot));
            assertFalse(SpGuard.hiddenCommand(vanillaCommand));
            assertFalse(SpGuard.hiddenCommand(mixedRoot));
            assertEquals(vanilla ? 1 : 2, count(SpGuard.filterSuggestions(candidates, idOf)));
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
    void aModThatTheKeepListKeepsStaysWhole() {
        configure(TestGame.table(), "demomod");
        openWorld();
        assertFalse(SpGuard.hiddenElement(RUBY));
        SpGuard.checkCommandId(new Id("demomod:ruby"));
    }

    @Test
    void theGameViewSchedulesTheSweepOnceAndTheWorldIsCopiedOnce() throws Exception {
        TestGame.Server server = new TestGame.Server();
        client.server = server;
        Files.writeString(base.resolve("saves/demo/session.lock"), "");
        openWorld();
        SpGuard.filterScreen(client, null);
        SpGuard.filterScreen(client, null);
        assertEquals(1, server.tasks);
        assertEquals(1, server.saves);
        Path copy = base.resolve("sp-backups/demo/level.dat");
        assertEquals("v1", Files.readString(copy));
        assertFalse(Files.exists(base.resolve("sp-backups/demo/session.lock"))); // held by the open game

        Files.writeString(base.resolve("saves/demo/level.dat"), "v2");
        SpGuard.hotSweepOnServerThread(server, session);
        assertEquals(2, server.saves);
        assertEquals("v1", Files.readString(copy)); // the first copy stays
    }

    private static int count(Iterable<?> it) {
        int n = 0;
        for (Object ignored : it) n++;
        return n;
    }
}
