package com.jalrinex.bigotes.agent.sp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Qué contenido es de mods: la clave de un elemento en los registros del juego (ítems, bloques,
 * tipos de entidad) con un namespace que no es vanilla. Vanilla es {@code minecraft} y los mods
 * que la KeepList conserva enteros. Nombres de la tabla de {@link SpGuard}.
 */
final class SpContent {

    /** Cargador del juego, tomado del primer objeto del juego que recibe el guard. */
    private static volatile ClassLoader gameLoader;
    private static final Map<String, Object> registries = new ConcurrentHashMap<>();

    private SpContent() {}

    static ClassLoader gameLoader() {
        return gameLoader;
    }

    /** Anota el cargador del juego con el primer objeto del juego que llega. */
    static void seen(Object gameObject) {
        if (gameLoader == null && gameObject != null) gameLoader = gameObject.getClass().getClassLoader();
    }

    static boolean isVanillaNamespace(String ns) {
        KeepList k = SpGuard.keep;
        return "minecraft".equals(ns) || (k != null && k.isKept(ns));
    }

    /** Ítem, bloque o tipo de entidad registrado bajo un mod que no se conserva. */
    static boolean isHiddenElement(Object element) {
        McTable t = SpGuard.table;
        return hiddenIn(t.itemRegistry, element) || hiddenIn(t.blockRegistry, element)
                || hiddenIn(t.entityRegistry, element);
    }

    static boolean isHiddenEntityType(Object type) {
        return hiddenIn(SpGuard.table.entityRegistry, type);
    }

    /** Namespace de un id del juego. */
    static String namespaceOf(Object id) throws ReflectiveOperationException {
        return (String) SpWorld.method(id.getClass(), SpGuard.table.idNamespace).invoke(id);
    }

    /**
     * Los registros tienen valor por defecto: uno que no tiene el elemento responde su id vanilla
     * por defecto, así que solo el registro que lo tiene puede decir que es de un mod.
     */
    private static boolean hiddenIn(String registryField, Object element) {
        try {
            McTable t = SpGuard.table;
            Object registry = registries.get(registryField);
            if (registry == null) {
                registry = Class.forName(t.registries, true, gameLoader).getField(registryField).get(null);
                registries.put(registryField, registry);
            }
            Object id = SpWorld.method(registry.getClass(), t.registryGetKey, Object.class).invoke(registry, element);
            return id != null && !isVanillaNamespace(namespaceOf(id));
        } catch (Throwable e) {
            return false;
        }
    }
}
