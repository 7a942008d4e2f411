package com.jalrinex.bigotes.agent.sp;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * El guard al que llama el juego parcheado. Lleva el estado del mundo local: armado
 * ({@link #vanilla()}) mientras se abre o corre, y desarmado al cerrarlo o abandonarlo. Cada
 * entrada captura su propio fallo, lo registra y deja el valor del juego como estaba.
 */
public final class SpGuard {

    static volatile McTable table;
    static volatile KeepList keep;
    private static volatile File base;
    private static volatile Object client;
    private static volatile Object session;
    private static volatile boolean vanilla;
    /** Mundo local en marcha (entre {@link #started} y {@link #afterStop}). */
    private static volatile boolean running;
    private static volatile boolean sweepScheduled;

    private SpGuard() {}

    static void configure(McTable t, KeepList k, File b) {
        table = t;
        keep = k;
        base = b;
    }

    /** ¿El mundo local que se abre o corre va sin el contenido de mods? */
    public static boolean vanilla() {
        return vanilla;
    }

    // ===== ciclo del mundo local =====

    /** Sesión de un mundo existente, antes de cargar sus datos. */
    public static void onSession(Object s) {
        try {
            SpContent.seen(s);
            session = s;
            arm("sesión del mundo abierta");
        } catch (Throwable e) {
            fail("onSession", e);
        }
    }

    /** Arranque del servidor integrado: {@code true} lo rechaza. */
    public static boolean beforeStart(Object c, Object s) {
        try {
            SpContent.seen(c);
            if (!SpWorld.supported()) {
                SpLog.log("las capas del mundo no están soportadas en esta versión: mundo local rechazado");
                refuse(c, table);
                return true;
            }
            client = c;
            session = s;
            arm("arranque del servidor integrado");
        } catch (Throwable e) {
            fail("beforeStart", e);
        }
        return false;
    }

    /** Mundo local en marcha: el flag se enciende. */
    public static void started() {
        try {
            McTable t = table;
            running = true;
            sweepScheduled = false;
            arm("mundo local en marcha");
            Object c = Class.forName(t.client.replace('/', '.'), true, SpContent.gameLoader())
                    .getMethod(t.clientGetInstance).invoke(null);
            client = c;
            rebuildCreativeTabs(t);
            SpWorld.startEffectWatcher(c);
        } catch (Throwable e) {
            fail("started", e);
        }
    }

    /** Cierre (también la desconexión interna del arranque y salir de un servidor). */
    public static void afterStop() {
        try {
            running = false;
            sweepScheduled = false;
            disarm("mundo local cerrado");
            rebuildCreativeTabs(table);
        } catch (Throwable e) {
            fail("afterStop", e);
        }
    }

    /** La pantalla que se va a mostrar; arma, desarma y programa el barrido según cuál sea. */
    public static Object filterScreen(Object owner, Object screen) {
        try {
            SpContent.seen(owner);
            McTable t = table;
            if (screen == null) {
                // La vista del juego: el servidor ya existe.
                if (running && !sweepScheduled && SpWorld.hotSupported()) {
                    sweepScheduled = SpWorld.scheduleHotSweep(client, session);
                }
                return null;
            }
            String name = screen.getClass().getName();
            if (name.equals(t.createWorldScreen)) {
                arm("creación de un mundo nuevo");
            } else if (!running && (name.equals(t.titleScreen) || name.equals(t.selectWorldScreen))) {
                disarm("apertura del mundo abandonada");
            }
        } catch (Throwable e) {
            fail("filterScreen", e);
        }
        return screen;
    }

    /** En el hilo del servidor: guarda el mundo, lo copia si no hay copia y lo barre. */
    public static void hotSweepOnServerThread(Object server, Object s) {
        try {
            SpWorld.saveWorld(server);
            backup(s);
            SpWorld.hotSweep(server);
        } catch (Throwable e) {
            fail("hotSweepOnServerThread", e);
        }
    }

    // ===== contenido, solo mientras vanilla() =====

    public static boolean hiddenElement(Object element) {
        try {
            return vanilla && SpContent.isHiddenElement(element);
        } catch (Throwable e) {
            fail("hiddenElement", e);
            return false;
        }
    }

    public static boolean hiddenCommand(Object node) {
        try {
            return vanilla && commandHidden(node);
        } catch (Throwable e) {
            fail("hiddenCommand", e);
            return false;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Iterable filterSuggestions(Iterable candidates, Function idOf) {
        if (!vanilla) return candidates;
        try {
            List<Object> kept = new ArrayList<>();
            for (Object c : candidates) {
                Object id = idOf.apply(c);
                if (id == null || SpContent.isVanillaNamespace(SpContent.namespaceOf(id))) kept.add(c);
            }
            return kept;
        } catch (Throwable e) {
            fail("filterSuggestions", e);
            return candidates;
        }
    }

    /** Un id de mod escrito en un comando falla como un id desconocido. */
    public static void checkCommandId(Object id) {
        Throwable refusal = null;
        try {
            if (!vanilla || SpContent.isVanillaNamespace(SpContent.namespaceOf(id))) return;
            ClassLoader cl = id.getClass().getClassLoader();
            Object message = Class.forName("com.mojang.brigadier.LiteralMessage", true, cl)
                    .getConstructor(String.class).newInstance("Id desconocido: " + id);
            Class<?> type = Class.forName("com.mojang.brigadier.exceptions.SimpleCommandExceptionType", true, cl);
            Object exceptionType = type.getConstructor(Class.forName("com.mojang.brigadier.Message", true, cl))
                    .newInstance(message);
            refusal = (Throwable) type.getMethod("create").invoke(exceptionType);
        } catch (Throwable e) {
            fail("checkCommandId", e);
        }
        if (refusal != null) SpGuard.<RuntimeException>sneakyThrow(refusal);
    }

    /** Un stack vacío (los de mods los vacía afterStack) no entra en una pestaña del creativo. */
    public static boolean skipStack(Object stack) {
        try {
            return vanilla && (boolean) stack.getClass().getMethod(table.stackIsEmptyName).invoke(stack);
        } catch (Throwable e) {
            fail("skipStack", e);
            return false;
        }
    }

    // ===== mundo, solo mientras vanilla() =====

    public static void afterStack(Object stack) {
        if (vanilla) SpWorld.afterStack(stack);
    }

    public static boolean dropBlockEntity(Object nbt) {
        return vanilla && SpWorld.dropsBlockEntity(nbt);
    }

    public static void beforePostLoad(Object chunk) {
        if (vanilla) SpWorld.stripLoadedChunk(chunk);
    }

    public static Object filterDataPacks(Object type, Object packs) {
        return vanilla ? SpWorld.filterDataPacks(type, packs) : packs;
    }

    public static Object keepMissingPacks(Object result, Object requested) {
        return vanilla ? SpWorld.keepMissingPacks(result, requested) : result;
    }

    // ===== ayudantes =====

    private static void arm(String why) {
        if (!vanilla) SpLog.log("mundo local vanilla (" + why + ")");
        vanilla = true;
    }

    private static void disarm(String why) {
        if (vanilla) SpLog.log("mundo local ya no es vanilla (" + why + ")");
        vanilla = false;
    }

    /** Nodo con comando: el mod de su clase; sin comando: oculto si tiene hijos y todos lo están. */
    private static boolean commandHidden(Object node) throws ReflectiveOperationException {
        Object command = node.getClass().getMethod("getCommand").invoke(node);
        if (command != null) return SpEvents.fromHiddenMod(command.getClass());
        Collection<?> children = (Collection<?>) node.getClass().getMethod("getChildren").invoke(node);
        if (children.isEmpty()) return false;
        for (Object child : children) if (!commandHidden(child)) return false;
        return true;
    }

    /** Rehace las pestañas del creativo con el contenido que toca ahora. */
    private static void rebuildCreativeTabs(McTable t) throws ReflectiveOperationException {
        ClassLoader cl = SpContent.gameLoader();
        Class<?> tabs = Class.forName(t.creativeTabs, true, cl);
        staticField(tabs, t.creativeCache).set(null, null);
        Method defaultTab = tabs.getDeclaredMethod(t.creativeDefaultTab);
        defaultTab.setAccessible(true);
        staticField(Class.forName(t.creativeScreen, true, cl), t.creativeSelected).set(null, defaultTab.invoke(null));
    }

    /** Rechazo del arranque: la pantalla de desconexión de la tabla sobre la pantalla actual. */
    private static void refuse(Object c, McTable t) throws ReflectiveOperationException {
        ClassLoader cl = c.getClass().getClassLoader();
        Object holder = t.currentScreenHolder == null ? c : field(c, t.currentScreenHolder).get(c);
        Object parent = field(holder, t.currentScreen).get(holder);
        if (parent == null) parent = Class.forName(t.titleScreen, true, cl).getConstructor().newInstance();
        Class<?> text = Class.forName(t.textClass, true, cl);
        Method literal = text.getMethod(t.textLiteralMethod, String.class);
        Object title = literal.invoke(null, "Mundo local no disponible");
        Object reason = literal.invoke(null, "Esta versión del juego no permite limpiar los mods del mundo local.");
        Object screen = null;
        for (Constructor<?> k : Class.forName(t.disconnectedScreen, true, cl).getConstructors()) {
            Class<?>[] p = k.getParameterTypes();
            if (p.length == 3 && p[0].isInstance(parent) && p[1].isAssignableFrom(text) && p[2].isAssignableFrom(text)) {
                screen = k.newInstance(parent, title, reason);
                break;
            }
        }
        for (Method m : c.getClass().getMethods()) {
            if (m.getName().equals(t.showScreenName) && m.getParameterCount() == 1
                    && m.getParameterTypes()[0].isInstance(screen)) {
                m.invoke(c, screen);
                return;
            }
        }
    }

    /**
     * Copia la carpeta del mundo a {@code <base>/sp-backups/<levelId>} si aún no hay copia, sin el
     * {@code session.lock} que el juego tiene bloqueado mientras el mundo está abierto.
     */
    private static void backup(Object s) throws Exception {
        Path root = SpWorld.sessionRoot(s);
        String id = SpWorld.sessionLevelId(s);
        if (root == null || id == null) return;
        Path dest = base.toPath().resolve("sp-backups").resolve(id);
        if (Files.exists(dest)) return;
        try (Stream<Path> all = Files.walk(root)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Path to = dest.resolve(root.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else if (!p.getFileName().toString().equals("session.lock")) Files.copy(p, to);
            }
        }
        SpLog.log("copia del mundo " + id + " en " + dest);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        for (Class<?> k = target.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // sigue por la superclase
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Field staticField(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void fail(String entry, Throwable e) {
        SpLog.log("SpGuard." + entry + " falló (se deja el valor del juego): " + e);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
