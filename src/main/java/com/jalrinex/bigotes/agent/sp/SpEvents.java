package com.jalrinex.bigotes.agent.sp;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Lo que llaman los eventos de Fabric API parcheados por {@link EventPatch}: el invoker sin los
 * listeners de mods apagados, y cuál de los dos se usa.
 */
public final class SpEvents {

    /** Un índice de mods por cargador de clases. */
    private static final Map<ClassLoader, ModIndex> indexes = new ConcurrentHashMap<>();

    private SpEvents() {}

    /** El invoker vanilla mientras el mundo local es vanilla y lo hay; si no, el normal. */
    public static Object pick(Object invoker, Object vanilla) {
        return SpGuard.vanilla() && vanilla != null ? vanilla : invoker;
    }

    /**
     * El invoker hecho con los handlers de mods que se conservan, o {@code null} si no sobra
     * ninguno (entonces vale el normal).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object filtered(Function invokerFactory, Object[] handlers) {
        try {
            List<Object> kept = new ArrayList<>();
            for (Object h : handlers) if (!fromHiddenMod(h.getClass())) kept.add(h);
            if (kept.size() == handlers.length) return null;
            Object[] arr = (Object[]) Array.newInstance(handlers.getClass().getComponentType(), kept.size());
            return invokerFactory.apply(kept.toArray(arr));
        } catch (Throwable t) {
            SpLog.log("no se pudieron filtrar los listeners de un evento: " + t);
            return null;
        }
    }

    /** ¿La clase (de una lambda, su clase anfitriona) es de un mod que la KeepList no conserva? */
    static boolean fromHiddenMod(Class<?> c) {
        ClassLoader loader = c.getClassLoader();
        KeepList keep = SpGuard.keep;
        if (loader == null || keep == null) return false;
        String name = c.getName();
        int lambda = name.indexOf("$$Lambda");
        if (lambda >= 0) name = name.substring(0, lambda);
        return !keep.isKept(indexes.computeIfAbsent(loader, ModIndex::new).modOf(name));
    }
}
