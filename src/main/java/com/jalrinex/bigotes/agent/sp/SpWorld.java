/*
 * Strips content outside the vanilla namespace from a locally hosted world by reflection, with
 * every game class, method and field name read from the McTable passed to configure. Loaded chunks
 * have hidden block states overwritten with air directly in their sections, and modded block
 * entities and item stacks are dropped or zeroed as they are seen. A hot sweep, run on the
 * integrated server's thread, clears blocks, container slots, entities, inventories and effects
 * around players. Data-pack lists are filtered against the KeepList, and counters from every path
 * feed summary. configure must run first: only the support checks test for a null table, and
 * elsewhere a null table ends as a caught failure.
 */
package com.jalrinex.bigotes.agent.sp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/** Deja limpios los mundos locales: bloques, block entities e ítems. */
final class SpWorld {
    /**
     * Names for the running game, set by configure; every reflective lookup reads it, and while it
     * is null the support checks answer false.
     */
    private static volatile McTable table;
    /**
     * Resolved methods keyed by concrete class, name and parameter types, filled by method so each
     * lookup happens once per class.
     */
    private static final Map<String, Method> methods = new ConcurrentHashMap<>();
    /**
     * Lifetime counters shared by all cleaning paths; summary reads them and resetForTests zeroes
     * them.
     */
    private static final AtomicLong blocksRemoved = new AtomicLong(), blockEntitiesRemoved = new AtomicLong(),
            stacksRemoved = new AtomicLong(), chunksTouched = new AtomicLong(), chunksSeen = new AtomicLong(),
            stacksSeen = new AtomicLong(), beNbtSeen = new AtomicLong();
    /**
     * Set by the first warn so that only one failure is ever logged until resetForTests clears it.
     */
    private static volatile boolean failedOnce;
    private static volatile KeepList keep;
    /**
     * Reused only while stacks are instances of its declaring class; afterStack looks it up again
     * otherwise.
     */
    private static volatile Method stackGetItemMethod;
    /**
     * Taken by declared name from the first hidden stack's own class and reused for every later
     * stack.
     */
    private static volatile Field stackCount;

    private SpWorld() {}

    /**
     * A new table does not clear the cached air state or the per-class method caches.
     */
    static void configure(McTable t, KeepList k) {
        table = t;
        keep = k;
    }

    static boolean deepSupported() {
        // The volatile is read once so the null check and the call use the same table.
        McTable t = table;
        return t != null && t.hasDeep();
    }

    static boolean supported() {
        McTable t = table;
        return t != null && t.hasWorld();
    }

    /**
     * Lee el id del tipo de una block entity en su NBT y dice si es de un mod (namespace que no es vanilla).
     */
    static boolean dropsBlockEntity(Object nbt) {
        McTable t = table;
        beNbtSeen.incrementAndGet();
        try {
            Object id = call(nbt, t.nbtGetString, new Class<?>[]{String.class}, "id");
            // Example: id "somemod:pipe" gives namespace "somemod", and the entity is dropped
            // unless that is vanilla; an id with no colon counts as "minecraft" and is kept, as
            // are an empty or non-string id.
            if (!(id instanceof String s) || s.isEmpty() || SpContent.isVanillaNamespace(namespaceOf(s))) return false;
            blockEntitiesRemoved.incrementAndGet();
            return true;
        } catch (Throwable e) {
            warn("NBT de una block entity", e);
            return false;
        }
    }

    /** Quita los bloques de mods de un chunk cargado poniendo aire directamente en sus secciones. */
    static void stripLoadedChunk(Object chunk) {
        McTable t = table;
        chunksSeen.incrementAndGet();
        try {
            Object[] sections = (Object[]) call(chunk, t.chunkSections, NO_ARGS);
            if (sections == null) return;
            // One predicate serves both the palette test and the per-block check, so both agree on
            // what counts as hidden.
            final Predicate<Object> hidden = SpWorld::isHiddenState;
            Object air = airState();
            int removed = 0;
            for (Object section : sections) {
                if (section == null) continue;
                // La paleta dice sin recorrer la sección si hay algún estado oculto.
                if (!(boolean) call(section, t.sectionHasAny, new Class<?>[]{Predicate.class}, hidden)) continue;
                // Getter and setter are resolved for the concrete section class, with the setter's
                // state parameter typed by air's class; findCompatible also accepts a supertype
                // there.
                Method get = method(section.getClass(), t.sectionGet, int.class, int.class, int.class);
                Method set = method(section.getClass(), t.sectionSet, int.class, int.class, int.class, air.getClass());
                // Visits all 16×16×16 = 4096 local positions and writes air straight into the
                // section, not through the level.
                for (int y = 0; y < 16; y++)
                    for (int z = 0; z < 16; z++)
                        for (int x = 0; x < 16; x++) {
                            Object state = get.invoke(section, x, y, z);
                            if (hidden.test(state)) {
                                set.invoke(section, x, y, z, air);
                                removed++;
                            }
                        }
            }
            // If the palette reported a hidden state but no block matched, removed stays 0 and the
            // chunk is neither counted nor refreshed.
            if (removed > 0) {
                blocksRemoved.addAndGet(removed);
                chunksTouched.incrementAndGet();
                refreshChunk(chunk, t);
            }
        } catch (Throwable e) {
            warn("chunk (bloques)", e);
        }
    }

    /** Marca el chunk para guardar y pide recalcular la luz y las alturas tras quitar bloques. */
    @SuppressWarnings("unchecked")
    private static void refreshChunk(Object chunk, McTable t) {
        // Sin esto el chunk limpio no se considera pendiente de guardar.
        if (t.chunkMarkUnsaved != null) try {
            // The table picks the overload: the string "true" selects the boolean version called
            // with true, anything else the no-argument one. Each refresh step has its own try, so
            // one failing step doesn't stop the rest.
            if ("true".equals(t.chunkMarkUnsavedArg)) call(chunk, t.chunkMarkUnsaved, new Class<?>[]{boolean.class}, true);
            else call(chunk, t.chunkMarkUnsaved, NO_ARGS);
        } catch (Throwable e) { warn("chunk (marcar pendiente de guardar)", e); }
        // Los datos de luz eran de los bloques quitados.
        if (t.chunkSetLightOn != null) try {
            call(chunk, t.chunkSetLightOn, new Class<?>[]{boolean.class}, false);
        } catch (Throwable e) { warn("chunk (luz)", e); }
        // The heightmap step is optional: any of its three names missing from the table skips it.
        if (t.chunkHeightmaps == null || t.heightmapClass == null || t.heightmapPopulate == null) return;
        try {
            Object entries = call(chunk, t.chunkHeightmaps, NO_ARGS);
            Set<Object> types = new HashSet<>();
            // Only the keys of the chunk's heightmap entries are kept, so just the heightmap types
            // it already has are repopulated.
            for (Object e : (Iterable<?>) entries) types.add(((Map.Entry<?, ?>) e).getKey());
            // No existing heightmap types means nothing to populate.
            if (types.isEmpty()) return;
            // Loaded through the chunk's own class loader so the class matches the chunk's.
            Class<?> heightmap = Class.forName(t.heightmapClass, true, chunk.getClass().getClassLoader());
            // Matched by name, two parameters and static, since the table gives no parameter
            // types; the first match is invoked with the chunk and the collected types.
            for (Method m : heightmap.getMethods())
                if (m.getName().equals(t.heightmapPopulate) && m.getParameterCount() == 2
                        && Modifier.isStatic(m.getModifiers())) {
                    m.invoke(null, chunk, types);
                    return;
                }
        } catch (Throwable e) {
            warn("chunk (alturas)", e);
        }
    }

    /** Capa de items: deja a 0 el conteo de los stacks con ítem de mod. */
    static void afterStack(Object stack) {
        McTable t = table;
        stacksSeen.incrementAndGet();
        try {
            Method getItem = stackGetItemMethod;
            // Cache hit only when the stack is an instance of the cached method's declaring class;
            // otherwise the method is resolved from this stack's class and replaces the cache.
            if (getItem == null || !getItem.getDeclaringClass().isInstance(stack)) {
                getItem = method(stack.getClass(), t.stackGetItem);
                stackGetItemMethod = getItem;
            }
            Object item = getItem.invoke(stack);
            // Stacks with no item or a kept item are left alone; for a hidden item only the count
            // changes, the item itself stays.
            if (item == null || !SpContent.isHiddenElement(item)) return;
            Field f = stackCount;
            if (f == null) {
                f = stack.getClass().getDeclaredField(t.stackCountField);
                f.setAccessible(true);
                stackCount = f;
            }
            // The count is written straight into the field, giving an empty stack.
            f.setInt(stack, 0);
            stacksRemoved.incrementAndGet();
        } catch (Throwable e) {
            warn("item", e);
        }
    }

    // ===== limpieza en caliente =====

    private static final AtomicLong sweeps = new AtomicLong();

    static boolean hotSupported() {
        McTable t = table;
        return t != null && t.hasHot();
    }

    /** Programa el barrido en el hilo principal del servidor integrado. */
    static boolean scheduleHotSweep(final Object client, final Object session) {
        McTable t = table;
        try {
            // A null server means there is no local server, so nothing is scheduled and false is
            // returned.
            final Object server = call(client, t.clientGetServer, NO_ARGS);
            if (server == null) return false;
            Runnable task = () -> SpGuard.hotSweepOnServerThread(server, session);
            // Passing the task to the server's execute method moves SpGuard.hotSweepOnServerThread
            // onto the server thread instead of the caller's.
            method(server.getClass(), "execute", Runnable.class).invoke(server, task);
            return true;
        } catch (Throwable e) {
            warn("barrido en caliente (programar)", e);
            return false;
        }
    }

    /** Guarda el mundo a disco antes de copiarlo. */
    static boolean saveWorld(Object server) {
        try {
            // Any failure is logged and reported as false rather than thrown.
            call(server, table.serverSave, new Class<?>[]{boolean.class, boolean.class, boolean.class}, true, true, true);
            return true;
        } catch (Throwable e) {
            SpLog.log("no se pudo guardar el mundo antes de la copia: " + e);
            return false;
        }
    }

    /**
     * Barre alrededor de los jugadores los bloques de mods y los ítems de mods en contenedores, quita las entidades
     * de mods o con ítem de mod, vacía esos ítems de los inventarios y quita los efectos de mods.
     */
    static void hotSweep(Object server) {
        McTable t = table;
        // Totals stay in locals and are added to the shared counters after the try, so work done
        // before a failure is still counted and logged.
        long blocks = 0, entities = 0, stacks = 0;
        int chunks = 0;
        try {
            Object list = call(server, t.serverPlayerList, NO_ARGS);
            // Radius in chunks is the view distance plus 2, capped at 32; a view distance of 10
            // gives 12, a 25×25 chunk square around each player.
            int radius = Math.min(32, ((Number) call(list, t.playerListViewDistance, NO_ARGS)).intValue() + 2);
            Object air = airState();
            Class<?> posClass = Class.forName(t.blockPosClass, true, SpContent.gameLoader());
            Constructor<?> posCtor = posClass.getConstructor(int.class, int.class, int.class);
            // The stack class name is turned from slash form into dotted form before loading; its
            // static empty constant fills every cleared slot.
            Object empty = Class.forName(t.stackClass.replace('/', '.'), true, SpContent.gameLoader())
                    .getField(t.stackEmpty).get(null);
            Predicate<Object> hidden = SpWorld::isHiddenState;
            for (Object level : (Iterable<?>) call(server, t.serverLevels, NO_ARGS)) {
                Object cache = call(level, t.levelChunkCache, NO_ARGS);
                // Per-level set of chunk keys, so overlapping player squares sweep each chunk
                // once.
                Set<Long> done = new HashSet<>();
                for (Object player : (List<?>) call(level, t.levelPlayers, NO_ARGS)) {
                    Object pos = call(player, t.entityBlockPos, NO_ARGS);
                    // Shifting right by 4 turns block coordinates into chunk coordinates and
                    // rounds negatives down: x = -1 gives chunk -1, x = 31 gives 1.
                    int pcx = ((Number) call(pos, t.posX, NO_ARGS)).intValue() >> 4;
                    int pcz = ((Number) call(pos, t.posZ, NO_ARGS)).intValue() >> 4;
                    for (int cx = pcx - radius; cx <= pcx + radius; cx++)
                        for (int cz = pcz - radius; cz <= pcz + radius; cz++) {
                            // cx goes into the upper 32 bits and only cz's low 32 bits below it;
                            // cx=1, cz=-1 gives 0x1FFFFFFFF, so a negative cz can't spill into cx.
                            if (!done.add(((long) cx << 32) ^ (cz & 0xffffffffL))) continue;
                            Object chunk = call(cache, t.cacheGetNow, new Class<?>[]{int.class, int.class}, cx, cz);
                            if (chunk == null) continue; // no cargado
                            // Only chunks that lost blocks are counted, but containers are cleared
                            // in every loaded chunk.
                            long n = sweepChunk(level, chunk, cx, cz, hidden, air, posCtor);
                            if (n > 0) {
                                blocks += n;
                                chunks++;
                            }
                            // Slots con ítem de mod de los contenedores del chunk.
                            stacks += clearContainerBlockEntities(chunk, empty);
                        }
                }
                // Entidades de mods, y entidades de ítem que llevan un ítem de mod.
                List<Object> doomed = new ArrayList<>();
                // Entities are only collected here and discarded after the loop, so the level's
                // entity iterable isn't changed while it is walked.
                for (Object entity : (Iterable<?>) call(level, t.levelEntities, NO_ARGS)) {
                    Object type = call(entity, t.entityType, NO_ARGS);
                    if (SpContent.isHiddenEntityType(type)) {
                        doomed.add(entity);
                        continue;
                    }
                    // Item entities are matched by exact class name from the table, so a subclass
                    // is not checked for its item.
                    if (entity.getClass().getName().equals(t.itemEntityClass)) {
                        Object st = call(entity, t.itemEntityGet, NO_ARGS);
                        Object it = call(st, t.stackGetItem, NO_ARGS);
                        if (it != null && SpContent.isHiddenElement(it)) doomed.add(entity);
                    }
                }
                for (Object entity : doomed) call(entity, t.entityDiscard, NO_ARGS);
                entities += doomed.size();
                // Ítems de mod en el inventario y el cofre de ender de los jugadores: el slot pasa a vacío.
                for (Object player : (List<?>) call(level, t.levelPlayers, NO_ARGS)) {
                    // Inventory and ender chest go through the same slot routine as block
                    // containers.
                    stacks += clearHiddenStacks(call(player, t.playerInventory, NO_ARGS), empty);
                    stacks += clearHiddenStacks(call(player, t.playerEnderChest, NO_ARGS), empty);
                }
            }
            // Efectos de mods activos en los jugadores.
            if (effectsSupported()) clearModEffects(server);
        } catch (Throwable e) {
            warn("barrido en caliente", e);
        }
        // Counters advance and the sweep is logged even when the try failed partway.
        blocksRemoved.addAndGet(blocks);
        chunksTouched.addAndGet(chunks);
        stacksRemoved.addAndGet(stacks);
        sweeps.incrementAndGet();
        SpLog.log("barrido en caliente: " + blocks + " bloques en " + chunks + " chunks · " + entities
                + " entidades · " + stacks + " items de inventario quitados");
    }

    // ===== efectos de mods en los jugadores =====

    private static final AtomicLong effectsRemoved = new AtomicLong();
    private static volatile boolean effectWatcher;

    static boolean effectsSupported() {
        McTable t = table;
        return t != null && t.hasEffects();
    }

    /** Quita los efectos de mods a todos los jugadores del servidor; devuelve cuántos quitó. */
    static int clearModEffects(Object server) {
        McTable t = table;
        int removed = 0;
        try {
            Object list = call(server, t.serverPlayerList, NO_ARGS);
            for (Object player : (List<?>) call(list, t.playerListPlayers, NO_ARGS)) {
                // The active effects are copied first, so removals during the loop act on the
                // player and not on the collection being walked.
                for (Object inst : new ArrayList<>((Collection<?>) call(player, t.effGetActive, NO_ARGS))) {
                    Object effect = call(inst, t.effGetType, NO_ARGS);
                    Object id;
                    // Two ways to find the effect id: through the holder key Optional when the
                    // table names one, otherwise by asking the static registry field for the
                    // effect's key.
                    if (t.effHolderKey != null) {
                        Object key = ((Optional<?>) call(effect, t.effHolderKey, NO_ARGS)).orElse(null);
                        if (key == null) continue; // efecto sin clave: no se atribuye, no se toca
                        id = call(key, t.effKeyLocation, NO_ARGS);
                    } else {
                        Object registry = Class.forName(t.registries, true, SpContent.gameLoader())
                                .getField(t.effRegistry).get(null);
                        id = call(registry, t.registryGetKey, new Class<?>[]{Object.class}, effect);
                    }
                    if (id == null) continue; // efecto sin id: no se atribuye, no se toca
                    if (!SpContent.isVanillaNamespace((String) call(id, t.idNamespace, NO_ARGS))) {
                        // The removal method is resolved with the effect's concrete class;
                        // findCompatible falls back to a method whose parameter is a supertype.
                        call(player, t.effRemove, new Class<?>[]{effect.getClass()}, effect);
                        removed++;
                    }
                }
            }
        } catch (Throwable e) {
            warn("quitar efectos de mods", e);
        }
        // Nothing is logged when nothing was removed, so the watcher's periodic calls stay quiet.
        if (removed > 0) {
            effectsRemoved.addAndGet(removed);
            SpLog.log("efectos de mods quitados a los jugadores: " + removed);
        }
        return removed;
    }

    /**
     * Vigilante de efectos: hilo daemon que, mientras el mundo siga vanilla, quita cada 2 s los efectos de mods
     * en el hilo del servidor integrado.
     */
    static void startEffectWatcher(final Object client) {
        // Needs both effect and hot support; the flag keeps a second watcher from starting while
        // one runs.
        if (!effectsSupported() || effectWatcher || !hotSupported()) return;
        effectWatcher = true;
        Thread t = new Thread(() -> {
            try {
                // Checked before each round, and each round sleeps 2000 ms before scheduling, so
                // the first clearing happens about 2 s after start.
                while (SpGuard.vanilla()) {
                    Thread.sleep(2000);
                    Object server = call(client, table.clientGetServer, NO_ARGS);
                    // No server at this moment: try again next round.
                    if (server == null) continue;
                    // This thread only schedules; clearModEffects runs on the server thread
                    // through execute.
                    method(server.getClass(), "execute", Runnable.class).invoke(server, (Runnable) () -> clearModEffects(server));
                }
            } catch (InterruptedException ignored) {
                // interrumpido: termina el hilo
            } catch (Throwable e) {
                warn("vigilante de efectos", e);
            } finally {
                // Cleared on every exit, so a later startEffectWatcher call can start a new
                // watcher.
                effectWatcher = false;
            }
        }, "eth-bigotes-sp-effects");
        // Daemon, so the watcher does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /** Pone aire en los bloques ocultos del chunk vivo mediante el nivel; devuelve cuántos cambió. */
    private static long sweepChunk(Object level, Object chunk, int cx, int cz, Predicate<Object> hidden,
            Object air, Constructor<?> posCtor) throws ReflectiveOperationException {
        McTable t = table;
        Object[] sections = (Object[]) call(chunk, t.chunkSections, NO_ARGS);
        if (sections == null) return 0;
        // The chunk's bottom Y lets a section index be mapped to world Y.
        int bottom = ((Number) call(chunk, t.chunkBottomY, NO_ARGS)).intValue();
        long removed = 0;
        for (int i = 0; i < sections.length; i++) {
            Object section = sections[i];
            if (section == null || !(boolean) call(section, t.sectionHasAny, new Class<?>[]{Predicate.class}, hidden)) continue;
            Method get = method(section.getClass(), t.sectionGet, int.class, int.class, int.class);
            Method setBlock = null;
            for (int y = 0; y < 16; y++)
                for (int z = 0; z < 16; z++)
                    for (int x = 0; x < 16; x++) {
                        Object state = get.invoke(section, x, y, z);
                        if (!hidden.test(state)) continue;
                        // World position = chunk coordinate × 16 + local; Y = bottom + 16·i + y,
                        // e.g. bottom -64, section 2, local y 5 gives -27.
                        Object pos = posCtor.newInstance((cx << 4) + x, bottom + (i << 4) + y, (cz << 4) + z);
                        // Resolved lazily, at most once per section, with the concrete position
                        // and air classes.
                        if (setBlock == null)
                            setBlock = method(level.getClass(), t.levelSetBlock, pos.getClass(), air.getClass(),
                                    int.class);
                        // Unlike stripLoadedChunk, the change goes through the level's set-block
                        // method, passing 3 as its third argument, and no refreshChunk follows.
                        setBlock.invoke(level, pos, air, 3);
                        removed++;
                    }
        }
        return removed;
    }

    /** Vacía los slots con ítem de mod de los contenedores del chunk; devuelve cuántos vació. */
    private static long clearContainerBlockEntities(Object chunk, Object empty)
            throws ReflectiveOperationException {
        McTable t = table;
        // Container clearing is optional; missing names in the table skip it.
        if (t.chunkBlockEntities == null || t.containerClass == null) return 0;
        Object map = call(chunk, t.chunkBlockEntities, NO_ARGS);
        // A result that isn't a Map means nothing to clear.
        if (!(map instanceof Map<?, ?> m)) return 0;
        Class<?> container = Class.forName(t.containerClass, true, SpContent.gameLoader());
        long n = 0;
        // Se recorre una copia de las block entities.
        for (Object be : new ArrayList<>(m.values())) {
            // Only block entities that are instances of the table's container class are cleared.
            if (!container.isInstance(be)) continue;
            n += clearHiddenStacks(be, empty);
        }
        return n;
    }

    /**
     * Works on any object with the table's size, get and set methods: block containers, player
     * inventory and ender chest. A null slot is skipped, and each hidden slot is replaced by the
     * shared empty stack and counted.
     */
    private static long clearHiddenStacks(Object container, Object empty) throws ReflectiveOperationException {
        McTable t = table;
        long n = 0;
        int size = ((Number) call(container, t.containerSize, NO_ARGS)).intValue();
        for (int slot = 0; slot < size; slot++) {
            Object stack = call(container, t.containerGet, new Class<?>[]{int.class}, slot);
            if (stack == null) continue;
            Object item = call(stack, t.stackGetItem, NO_ARGS);
            if (item != null && SpContent.isHiddenElement(item)) {
                // The setter is resolved with the empty stack's concrete class as its second
                // parameter.
                call(container, t.containerSet, new Class<?>[]{int.class, empty.getClass()}, slot, empty);
                n++;
            }
        }
        return n;
    }

    // ===== datapacks de mods (SERVER_DATA solamente) =====

    private static final Object NO_METADATA = new Object();
    /**
     * Per pack class, either the metadata method or the NO_METADATA sentinel; the sentinel stands
     * for "none" because ConcurrentHashMap holds no null values, and it keeps the interface search
     * from repeating.
     */
    private static final Map<Class<?>, Object> metadataMethods = new ConcurrentHashMap<>();

    /** Mod de los packs cuyo id no coincide con el del mod. */
    private static final Map<String, String> PACK_ALIASES = new ConcurrentHashMap<>();
    static {
        // Aliases are checked before any metadata lookup in modOfPack.
        PACK_ALIASES.put("tacz_resources", "tacz");
    }

    /** Packs de datos de mods quitados. */
    private static final AtomicLong packsDropped = new AtomicLong();

    /**
     * Quita de los datos del servidor integrado los packs de mods que no están en la lista de los que se quedan.
     * Los packs de los que no se conoce el mod se quedan.
     */
    static Object filterDataPacks(Object type, Object packs) {
        try {
            // Only a List for SERVER_DATA with a KeepList set is filtered; anything else comes
            // back unchanged.
            if (!(packs instanceof List)) return packs;
            if (!(type instanceof Enum<?> e) || !"SERVER_DATA".equals(e.name())) return packs;
            KeepList k = keep;
            if (k == null) return packs;
            ArrayList<Object> kept = new ArrayList<>();
            ArrayList<String> dropped = new ArrayList<>(), stay = new ArrayList<>();
            // Example: if the KeepList keeps only "a", a pack from mod "b" is dropped, one from
            // "a" stays, and one of unknown mod stays, logged as "?" plus its class's simple name.
            for (Object pack : (List<?>) packs) {
                String id = packIdOf(pack);
                String mod = modOfPack(pack, id);
                // sin mod conocido el pack se queda
                if (mod != null && !k.isKept(mod)) dropped.add(id + "(" + mod + ")");
                else { kept.add(pack); stay.add(id + "(" + (mod == null ? "?" + pack.getClass().getSimpleName() : mod) + ")"); }
            }
            SpLog.log("datos del servidor integrado: " + dropped.size() + " pack(s) de mods fuera " + dropped
                    + " · " + kept.size() + " se quedan " + stay);
            packsDropped.addAndGet(dropped.size());
            // A new list is returned; the list passed in is not modified.
            return kept;
        } catch (Throwable t) {
            warn("packs de datos", t);
            return packs;
        }
    }

    private static String packIdOf(Object pack) {
        try {
            Object id = method(pack.getClass(), table.packId).invoke(pack);
            // Non-string ids are turned into text with String.valueOf; any failure gives "?".
            return id instanceof String s ? s : String.valueOf(id);
        } catch (Throwable t) {
            return "?";
        }
    }

    private static String modOfPack(Object pack, String id) {
        String alias = PACK_ALIASES.get(id);
        // An alias wins over whatever the pack's metadata says.
        if (alias != null) return alias;
        Class<?> c = pack.getClass();
        Object m = metadataMethods.get(c);
        if (m == null) {
            // The getFabricModMetadata method is looked up on the ModResourcePack interface among
            // the pack class's interfaces.
            m = publicMethod(c, "net.fabricmc.fabric.api.resource.ModResourcePack", "getFabricModMetadata");
            if (m == null) m = NO_METADATA;
            metadataMethods.put(c, m);
        }
        if (m == NO_METADATA) return null;
        try {
            Object meta = ((Method) m).invoke(pack);
            if (meta == null) return null;
            Method getId = publicMethod(meta.getClass(), "net.fabricmc.loader.api.metadata.ModMetadata", "getId");
            Object modId = getId == null ? null : getId.invoke(meta);
            // A non-String id gives null, so the pack is treated as of unknown mod and kept.
            return modId instanceof String s ? s : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /** Busca el método en la interfaz indicada entre las interfaces de la clase y de sus superclases. */
    private static Method publicMethod(Class<?> c, String interfaceName, String name) {
        // Walks the class and then its superclasses; the first hit wins.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            Method hit = fromInterfaces(k.getInterfaces(), interfaceName, name);
            if (hit != null) return hit;
        }
        return null;
    }

    private static Method fromInterfaces(Class<?>[] interfaces, String interfaceName, String name) {
        for (Class<?> i : interfaces) {
            // Once the named interface is found the search stops there, returning its method, or
            // null if it has none, without trying other interfaces.
            if (i.getName().equals(interfaceName)) {
                try {
                    return i.getMethod(name);
                } catch (NoSuchMethodException e) {
                    return null;
                }
            }
            // Depth-first into superinterfaces before moving to the next interface.
            Method deeper = fromInterfaces(i.getInterfaces(), interfaceName, name);
            if (deeper != null) return deeper;
        }
        return null;
    }


    // ===== lista de datapacks del mundo =====

    /**
     * Añade de nuevo a los packs habilitados del resultado los que se pidieron y faltan, creando una configuración
     * del mundo nueva con los mismos packs deshabilitados y flags; si no falta ninguno, devuelve el resultado.
     */
    @SuppressWarnings("unchecked")
    static Object keepMissingPacks(Object result, Object requested) {
        McTable t = table;
        try {
            ClassLoader cl = result.getClass().getClassLoader();
            // requested may be a pack config itself or a world config holding one, told apart by
            // exact class name.
            Object reqPacks = requested.getClass().getName().equals(t.packConfigClass)
                    ? requested : call(requested, t.worldConfigPacks, NO_ARGS);
            Object resPacks = call(result, t.worldConfigPacks, NO_ARGS);
            List<?> reqEnabled = (List<?>) call(reqPacks, t.packConfigEnabled, NO_ARGS);
            List<?> resEnabled = (List<?>) call(resPacks, t.packConfigEnabled, NO_ARGS);
            ArrayList<Object> enabled = new ArrayList<>(resEnabled);
            ArrayList<Object> readded = new ArrayList<>();
            // Result's enabled ids come first, then missing requested ids in requested order:
            // requested [a,b,c] against result [a,c] gives [a,c,b] with b re-added, and a repeated
            // id is added once.
            for (Object id : reqEnabled)
                if (!enabled.contains(id)) { enabled.add(id); readded.add(id); }
            if (readded.isEmpty()) return result;

            // los deshabilitados quedan igual
            Object disabled = call(resPacks, t.packConfigDisabled, NO_ARGS);
            Class<?> packConfig = Class.forName(t.packConfigClass, true, cl);
            // New pack config from the merged enabled list and the result's unchanged disabled
            // list.
            Object newPacks = packConfig.getConstructor(List.class, List.class).newInstance(enabled, disabled);
            Class<?> worldConfig = Class.forName(t.worldConfigClass, true, cl);
            Object flags = call(result, t.worldConfigFlags, NO_ARGS);
            Object merged = null;
            // The first public two-parameter constructor gets the new packs and the result's
            // flags; if none exists, the result is returned unchanged.
            for (Constructor<?> c : worldConfig.getConstructors())
                if (c.getParameterCount() == 2) { merged = c.newInstance(newPacks, flags); break; }
            if (merged == null) return result;
            SpLog.log("datapacks de mods conservados en la lista del mundo (su proveedor está apagado): " + readded);
            return merged;
        } catch (Throwable e) {
            warn("lista de datapacks", e);
            return result;
        }
    }

    // ===== sesión y resumen =====

    static Path sessionRoot(Object levelStorageSession) {
        McTable t = table;
        try {
            // Loaded through the session's class loader; the static root field is then passed to
            // the session's path method.
            Class<?> savePath = Class.forName(t.savePathClass, true, levelStorageSession.getClass().getClassLoader());
            Object root = savePath.getField(t.savePathRoot).get(null);
            Object path = method(levelStorageSession.getClass(), t.sessionPath, savePath)
                    .invoke(levelStorageSession, root);
            // A Path is made absolute and normalized; any other result gives null.
            return path instanceof Path p ? p.toAbsolutePath().normalize() : null;
        } catch (Throwable e) {
            SpLog.log("no se pudo leer la ruta del mundo: " + e);
            return null;
        }
    }

    static String sessionLevelId(Object levelStorageSession) {
        try {
            Object id = method(levelStorageSession.getClass(), table.sessionLevelId).invoke(levelStorageSession);
            // A non-String name gives null.
            return id instanceof String s ? s : null;
        } catch (Throwable e) {
            SpLog.log("no se pudo leer el nombre del mundo: " + e);
            return null;
        }
    }

    /**
     * Each counter is read separately, so the values can come from slightly different moments.
     */
    static String summary() {
        return "packs de datos fuera=" + packsDropped.get() + " · chunks revisados=" + chunksSeen.get()
                + " · items vistos=" + stacksSeen.get()
                + " · NBT de block entities vistos=" + beNbtSeen.get()
                + " · bloques quitados=" + blocksRemoved.get() + " en " + chunksTouched.get() + " chunks"
                + " · block entities quitadas=" + blockEntitiesRemoved.get()
                + " · items quitados=" + stacksRemoved.get();
    }

    // ===== helpers =====

    private static final Class<?>[] NO_ARGS = new Class<?>[0];

    /**
     * "ns:path" gives "ns", an id with no colon gives "minecraft", and ":x" gives an empty
     * namespace.
     */
    static String namespaceOf(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? "minecraft" : id.substring(0, colon);
    }

    private static volatile Method stateGetBlock;

    /**
     * Maps a state to its block and asks SpContent whether it is hidden; any error answers false,
     * so the state is kept.
     */
    private static boolean isHiddenState(Object state) {
        try {
            Method m = stateGetBlock;
            // Same cache scheme as afterStack: reused only while states are instances of the
            // cached method's declaring class.
            if (m == null || !m.getDeclaringClass().isInstance(state)) {
                m = method(state.getClass(), table.stateGetBlock);
                stateGetBlock = m;
            }
            Object block = m.invoke(state);
            return block != null && SpContent.isHiddenElement(block);
        } catch (Throwable t) {
            return false;
        }
    }

    private static volatile Object airState;

    /**
     * Air's default state is resolved once through the game loader and reused; resetForTests
     * clears it.
     */
    private static Object airState() throws ReflectiveOperationException {
        Object cached = airState;
        if (cached == null) {
            McTable t = table;
            ClassLoader cl = SpContent.gameLoader();
            Class<?> blocks = Class.forName(t.blocksClass, true, cl);
            Object air = blocks.getField(t.blockAir).get(null);
            cached = call(air, t.blockDefaultState, NO_ARGS);
            airState = cached;
        }
        return cached;
    }

    /** Invocación reflectiva con cache de métodos; los nombres vienen de la tabla del entorno. */
    private static Object call(Object target, String name, Class<?>[] types, Object... args)
            throws ReflectiveOperationException {
        // Parameter types are given explicitly instead of read from args, so primitives such as
        // int and null arguments still select the right method.
        return method(target.getClass(), name, types).invoke(target, args);
    }

    static Method method(Class<?> c, String name, Class<?>... types) throws NoSuchMethodException {
        // Example key: class p.Section, name "get", types int,int,int gives
        // "p.Section#get,int,int,int".
        StringBuilder key = new StringBuilder(c.getName()).append('#').append(name);
        for (Class<?> p : types) key.append(',').append(p.getName());
        String k = key.toString();
        Method m = methods.get(k);
        // A failed lookup throws before put, so it is retried on the next call rather than cached.
        if (m == null) {
            m = findCompatible(c, name, types);
            methods.put(k, m);
        }
        return m;
    }

    private static Method findCompatible(Class<?> c, String name, Class<?>[] types) throws NoSuchMethodException {
        try {
            // An exact public match is tried first.
            return c.getMethod(name, types);
        } catch (NoSuchMethodException exact) {
            // Fallback: the first public method with the same name and parameter count whose every
            // parameter type accepts the given type, such as a parameter declared as a supertype
            // of the passed class.
            for (Method m : c.getMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != types.length) continue;
                Class<?>[] p = m.getParameterTypes();
                boolean ok = true;
                for (int i = 0; i < p.length && ok; i++) ok = p[i].isAssignableFrom(types[i]) || p[i] == types[i];
                if (ok) return m;
            }
            // When nothing fits, the exception from the exact lookup is rethrown.
            throw exact;
        }
    }

    private static void warn(String what, Throwable e) {
        // Later failures are dropped silently; every caller has already chosen to leave the
        // content as it is.
        if (failedOnce) return;
        failedOnce = true;
        SpLog.log("no se pudo quitar contenido de mods de " + what + " (se deja tal cual): " + e);
    }

    /** Solo para tests: limpia el estado entre pruebas. */
    static void resetForTests() {
        // Returns to the unconfigured state: no table, no KeepList, empty caches, warn re-armed
        // and counters at zero.
        table = null;
        airState = null;
        failedOnce = false;
        methods.clear();
        blocksRemoved.set(0);
        blockEntitiesRemoved.set(0);
        stacksRemoved.set(0);
        chunksTouched.set(0);
        chunksSeen.set(0);
        stacksSeen.set(0);
        beNbtSeen.set(0);
        packsDropped.set(0);
        keep = null;
    }
}
