/*
 * Small classes the guard's tests point McTable at. table() copies the 26.1 name table and
 * redirects the client, screens, text, creative tabs, registries and save path to nested classes
 * here, so SpGuard and SpContent reach them by those names. Each class carries only the members
 * the tests use, and public counters and lists (Client.shown, Server.tasks and Server.saves)
 * record what the guard did. root() writes chosen nested class files, with an optional
 * fabric.mod.json, into a folder a URLClassLoader can use. bytes() reads any class file from the
 * test class path for ASM-based tests.
 */
package com.jalrinex.bigotes.agent.sp;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Small game classes named by {@link #table}, for the guard's tests. */
public final class TestGame {

    /**
     * Binary-name prefix of the nested classes, used as a dotted name and, after '.' becomes '/',
     * as an internal name.
     */
    static final String P = "com.jalrinex.bigotes.agent.sp.TestGame$";

    /** The 26.1 table with the classes SpGuard and SpContent reach pointed at this file. */
    static Map<String, String> table() {
        Map<String, String> m = new HashMap<>(McTables.get("26.1"));
        // The client entry is an internal name with slashes; the other entries stay dotted.
        m.put("client", (P + "Client").replace('.', '/'));
        m.put("titleScreen", P + "Title");
        m.put("selectWorldScreen", P + "SelectWorld");
        m.put("createWorldScreen", P + "CreateWorld");
        m.put("disconnectedScreen", P + "Disconnected");
        m.put("textClass", P + "Text");
        m.put("creativeTabs", P + "Tabs");
        m.put("creativeScreen", P + "CreativeScreen");
        m.put("registries", P + "Registries");
        m.put("savePathClass", P + "LevelResource");
        return m;
    }

    public static class Screen { }
    public static class Title extends Screen { }
    public static class SelectWorld extends Screen { }
    public static class CreateWorld extends Screen { }

    public static class Disconnected extends Screen {
        public final Screen parent;
        public final Text title;

        public Disconnected(Screen parent, Text title, Text reason) {
            this.parent = parent;
            this.title = title;
        }
    }

    public static class Text {
        public final String value;

        private Text(String value) {
            this.value = value;
        }

        public static Text literal(String value) {
            return new Text(value);
        }
    }

    public static class Client {
        /**
         * Returned by getInstance; SpGuardTest.setUp assigns a fresh Client for each test.
         */
        static Client instance;
        public Screen screen;
        public Server server;
        /**
         * Every screen passed to setScreenAndShow, in order, so tests can index the first and
         * second shown.
         */
        public final List<Screen> shown = new ArrayList<>();

        public static Client getInstance() {
            return instance;
        }

        public Server getSingleplayerServer() {
            return server;
        }

        public void setScreenAndShow(Screen s) {
            shown.add(s);
            screen = s;
        }
    }

    public static class Server {
        public int tasks;
        public int saves;

        /**
         * Runs the task inline on the calling thread, so it has finished and been counted when
         * execute returns.
         */
        public void execute(Runnable task) {
            tasks++;
            task.run();
        }

        /**
         * Counts calls and ignores its flags.
         */
        public boolean saveAllChunks(boolean quiet, boolean flush, boolean force) {
            saves++;
            return true;
        }
    }

    public static class LevelResource {
        public static final LevelResource ROOT = new LevelResource();
    }

    public static class Session {
        private final Path dir;

        public Session(Path dir) {
            this.dir = dir;
        }

        public String getLevelId() {
            return dir.getFileName().toString();
        }

        public Path getLevelPath(LevelResource resource) {
            // Ignores the resource and returns the world folder, so level.dat and session.lock
            // resolve inside saves/<id>.
            return dir;
        }
    }

    public static class Tabs {
        /**
         * Read through cache(); once a vanilla world opens, the tests expect null here.
         */
        private static Object CACHED_PARAMETERS = "cached";

        static Object cache() {
            return CACHED_PARAMETERS;
        }

        /**
         * Its value is what the tests expect CreativeScreen.selectedTab to hold after a vanilla
         * world opens.
         */
        private static String getDefaultTab() {
            return "default-tab";
        }
    }

    public static class CreativeScreen {
        /**
         * Starts as "modded-tab" so that a reset to the default tab is visible.
         */
        static Object selectedTab = "modded-tab";
    }

    /** A namespaced id, "ns:path". */
    public static class Id {
        final String ns;
        final String path;

        public Id(String id) {
            // Splits at the first colon: "demomod:ruby" gives ns "demomod" and path "ruby"; an id
            // without a colon makes substring(0, -1) throw.
            ns = id.substring(0, id.indexOf(':'));
            path = id.substring(id.indexOf(':') + 1);
        }

        public String getNamespace() {
            return ns;
        }

        @Override
        public String toString() {
            return ns + ":" + path;
        }
    }

    /** A defaulted registry: an element it does not hold answers its default id. */
    public static class Registry {
        /**
         * Keyed by the element's equals and hashCode, which for a plain Object is identity.
         */
        private final Map<Object, Id> keys = new HashMap<>();
        private final Id fallback;

        Registry(String fallback) {
            this.fallback = new Id(fallback);
        }

        <T> T register(String id, T element) {
            keys.put(element, new Id(id));
            return element;
        }

        public Id getKey(Object element) {
            // An unregistered element answers the fallback, so an unknown item reads as
            // minecraft:air.
            return keys.getOrDefault(element, fallback);
        }
    }

    public static class Registries {
        public static final Registry ITEM = new Registry("minecraft:air");
        public static final Registry BLOCK = new Registry("minecraft:air");
        public static final Registry ENTITY_TYPE = new Registry("minecraft:pig");
    }

    public static class Stack {
        final int count;

        public Stack(int count) {
            this.count = count;
        }

        public boolean isEmpty() {
            // Only a count of exactly 0 is empty.
            return count == 0;
        }
    }

    /** A command tree node: a command or children, as Brigadier's. */
    public static class Node {
        private final Object command;
        private final Collection<Node> children;

        public Node(Object command, Collection<Node> children) {
            this.command = command;
            this.children = children;
        }

        public Object getCommand() {
            return command;
        }

        public Collection<Node> getChildren() {
            return children;
        }
    }

    /** Copied into a mod's root by the tests, so that it loads as a class of that mod. */
    public static class ModClass implements Runnable {
        @Override
        public void run() { }

        public static Runnable listener() {
            // The lambda is created inside ModClass, so it belongs to whichever loader defined
            // that class.
            return () -> { };
        }
    }

    /** A root (folder) holding the named classes of this file and, with an id, a fabric.mod.json. */
    static java.net.URL root(Path dir, String modId, String... simpleNames) throws java.io.IOException {
        // Mirrors the package path, so a loader rooted at dir finds the class files where their
        // names say.
        Path pkg = java.nio.file.Files.createDirectories(dir.resolve("com/jalrinex/bigotes/agent/sp"));
        for (String n : simpleNames) {
            // Resolved relative to TestGame's package; Files.copy fails if the file already exists
            // in this root.
            try (java.io.InputStream in = TestGame.class.getResourceAsStream("TestGame$" + n + ".class")) {
                java.nio.file.Files.copy(in, pkg.resolve("TestGame$" + n + ".class"));
            }
        }
        if (modId != null) {
            // A minimal mod file carrying only the schema version and the id.
            java.nio.file.Files.writeString(dir.resolve("fabric.mod.json"), "{\"schemaVersion\": 1, \"id\": \"" + modId + "\"}");
        }
        return dir.toUri().toURL();
    }

    /** The class file of a class on the test class path ({@code a/b/C}). */
    static byte[] bytes(String internalName) throws java.io.IOException {
        // A class loader resource name has no leading slash, so the internal name is used as it
        // is.
        try (java.io.InputStream in = TestGame.class.getClassLoader().getResourceAsStream(internalName + ".class")) {
            return in.readAllBytes();
        }
    }

    private TestGame() {}
}
