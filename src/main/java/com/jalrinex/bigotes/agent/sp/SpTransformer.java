/*
 * Rewrites game and mod classes as they load. A class whose name matches one of the table's
 * targets gets a direct patch, and any class carrying the mixin marker is then handed to
 * HandlerGating, which neutralizes handlers from mixins whose mod the keep list does not retain.
 * Direct patches apply only when the matching table flag, read once at construction, is set. The
 * mod index is built lazily by the first thread to reach the gating step, using that class's
 * loader, and is shared afterwards. Atomic counters feed stats(), and any failure falls back to
 * the bytes already patched, or null for no change.
 */
package com.jalrinex.bigotes.agent.sp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Aplica los parches del juego y neutraliza los handlers de los mixins cuyo mod
 * no se conserva.
 *
 * <p>Si algo falla, se devuelve lo que ya estuviera parcheado (o nada) y la clase
 * sigue cargándose.
 */
final class SpTransformer implements ClassFileTransformer {

    private final McTable table;
    private final KeepList keep;

    /** Se crea la primera vez que hace falta, con el cargador de la clase. */
    private volatile ModIndex index;

    /**
     * Mixin names already reported as having no known mod, so each one is logged only once even
     * across threads.
     */
    private final Set<String> unknownMixins = ConcurrentHashMap.newKeySet();
    private final AtomicInteger gatedHandlers = new AtomicInteger();
    private final AtomicInteger keptHandlers = new AtomicInteger();
    private final AtomicInteger classesGated = new AtomicInteger();
    private final AtomicInteger unsupported = new AtomicInteger();
    /** Tiempo total dentro de {@code transform}. */
    private final AtomicLong nanos = new AtomicLong();
    private final AtomicInteger seen = new AtomicInteger();
    /** Clases con marcador de mixin que se llegaron a analizar. */
    private final AtomicInteger parsed = new AtomicInteger();
    /**
     * Table flags are copied here once, and each one enables a group of direct patches below.
     */
    private final boolean content;
    private final boolean world;
    private final boolean deep;

    SpTransformer(McTable table, KeepList keep) {
        this.table = table;
        this.keep = keep;
        this.content = table.hasContent();
        this.world = table.hasWorld();
        this.deep = table.hasDeep();
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                            ProtectionDomain pd, byte[] bytes) {
        // Returning null leaves the class unchanged. Classes with a null loader and redefinitions
        // or retransformations are skipped this way, and these calls are not counted in seen or
        // nanos.
        if (className == null || bytes == null || loader == null || redefined != null) return null;
        long t0 = System.nanoTime();
        try {
            return transformImpl(loader, className, bytes);
        } finally {
            // This still runs even though transformImpl catches everything itself, so every
            // accepted call is both timed and counted.
            nanos.addAndGet(System.nanoTime() - t0);
            seen.incrementAndGet();
        }
    }

    private byte[] transformImpl(ClassLoader loader, String className, byte[] bytes) {
        byte[] patched = null;
        try {
            // Las clases del JDK y las del propio agente no se tocan.
            if (className.startsWith("java/") || className.startsWith("jdk/")
                || className.startsWith("sun/") || className.startsWith("com/jalrinex/bigotes/")) {
                return null;
            }

            // Parches directos según la clase que se carga.
            boolean isClient = className.equals(table.client);
            boolean isScreens = className.equals(table.screenClass);
            // Only the first matching branch runs, so a class gets at most one direct patch.
            if (isClient || isScreens) {
                patched = ClientPatch.apply(bytes, table, isClient, isScreens);
            } else if (content && className.equals(table.featureElement)) {
                // This returns at once, so this class and CommandNode skip the handler gating
                // below even if they carry the mixin marker.
                return ContentPatch.patchIsEnabled(bytes, table);
            } else if (content && className.equals(ContentPatch.COMMAND_NODE)) {
                return ContentPatch.patchCanUse(bytes);
            } else if (content && table.suggestionClass != null
                    && className.equals(table.suggestionClass) && table.suggestionFilters != null) {
                patched = ContentPatch.patchSuggestions(bytes, table);
            } else if (content && table.idClass != null
                    && className.equals(table.idClass) && table.idReaders != null) {
                patched = ContentPatch.patchIdReaders(bytes, table);
            } else if (world && className.equals(table.chunkAccess)) {
                patched = ContentPatch.patchDropBlockEntity(bytes, table);
            } else if (world && className.equals(table.levelChunk)) {
                patched = ContentPatch.patchPostLoad(bytes, table);
            } else if (deep && className.equals(table.sessionCreateClass)) {
                patched = ContentPatch.patchSessionCreate(bytes, table);
            } else if (deep && table.serverClass != null
                    && className.equals(table.serverClass) && table.configName != null && table.configDesc != null) {
                patched = ContentPatch.patchPackConfig(bytes, table);
            } else if (deep && className.equals(table.packManagerClass)) {
                patched = ContentPatch.patchPackManager(bytes, table);
            } else if (table.hasCreativeAdd() && className.equals(table.creativeAdd)) {
                patched = ContentPatch.patchCreativeAdd(bytes, table);
            } else if (world && className.equals(table.stackClass)) {
                patched = ContentPatch.patchStackCtors(bytes, table);
            } else if (className.equals(EventPatch.EVENT)) {
                patched = EventPatch.patchEvent(bytes);
                if (patched != null) SpLog.log("Event de Fabric API parcheado (invoker alternativo sin mods apagados)");
            } else if (className.equals(EventPatch.ARRAY_BACKED)) {
                patched = EventPatch.patchArrayBacked(bytes);
                if (patched != null) SpLog.log("ArrayBackedEvent de Fabric API parcheado");
            }

            // Después, HandlerGating neutraliza los handlers de mixins de mods que no se
            // conservan; los que no puede neutralizar solo se registran en el log.
            if (patched != null) bytes = patched;
            // Gating works on the already patched bytes. A class without the marker returns only
            // its direct patch, or null if it had none.
            if (!HandlerGating.hasMarker(bytes)) return patched;

            parsed.incrementAndGet();
            // Double-checked locking: the volatile read avoids the lock once the index exists, and
            // the recheck inside the lock stops two threads from each building an index.
            ModIndex idx = index;
            if (idx == null) {
                synchronized (this) {
                    idx = index;
                    if (idx == null) { idx = new ModIndex(loader); index = idx; }
                }
            }

            ModIndex finalIdx = idx;
            HandlerGating.Result r = HandlerGating.apply(
                bytes,
                mixin -> {
                    String mod = finalIdx.modOf(mixin);
                    if (mod == null && unknownMixins.add(mixin)) {
                        SpLog.log("origen desconocido del mixin " + mixin + ": sus handlers se conservan");
                    }
                    return !keep.isKept(mod);
                },
                name -> readRaw(loader, name),
                table.stateTypes, table.stateMethods);

            // Kept and unsupported counts are added even when no bytes end up changing.
            keptHandlers.addAndGet(r.kept);
            if (!r.unsupported.isEmpty()) {
                unsupported.addAndGet(r.unsupported.size());
                for (String u : r.unsupported) SpLog.log("SIN neutralizar en " + className + ": " + u);
            }
            // No rewritten bytes means nothing was neutralized, so the direct patch, if any,
            // stands.
            if (r.bytes == null) return patched;

            gatedHandlers.addAndGet(r.gated);
            classesGated.incrementAndGet();
            SpLog.log("neutralizables: " + className + " · " + r.gated + " handler(s) de " + r.mixins
                + (r.added > 0 ? " · +" + r.added + " añadidos" : "")
                + (r.stateful > 0 ? " · " + r.stateful + " de estado (activos)" : ""));
            return r.bytes;
        } catch (Throwable t) {
            // Cualquier fallo se registra y se devuelve lo ya parcheado, si lo hay.
            SpLog.log("transform falló en " + className + ": " + t);
            // If gating throws after a direct patch succeeded, that patch is still returned. If
            // the direct patch itself threw, patched is still null and the class loads unchanged.
            return patched;
        }
    }

    /**
     * Reads a class file as a resource, so a/b/C is read from a/b/C.class. An absent resource or
     * any read failure gives null.
     */
    private static byte[] readRaw(ClassLoader loader, String internalName) {
        try (InputStream in = loader.getResourceAsStream(internalName + ".class")) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Milliseconds are truncated by integer division, so 2_500_000 ns reports as 2 ms.
     */
    String stats() {
        return "clases vistas=" + seen.get() + " con mixins=" + parsed.get()
            + " modificadas=" + classesGated.get()
            + " handlers neutralizables=" + gatedHandlers.get()
            + " conservados(infra)=" + keptHandlers.get()
            + " sin neutralizar=" + unsupported.get()
            + " · tiempo total del transformador=" + (nanos.get() / 1_000_000) + " ms";
    }
}
