/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Elementos por id; con id por defecto, lo que no está responde el del defecto. */
public class Registry<T> implements Iterable<T> {
    private final Identifier name;
    private final Identifier defaultKey;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(String name, String defaultKey) {
        this.name = Identifier.parse(name);
        this.defaultKey = defaultKey == null ? null : Identifier.parse(defaultKey);
    }

    public static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        registry.add(id, value);
        return value;
    }

    public static <T> Holder<T> registerForHolder(Registry<T> registry, String id, T value) {
        return registry.add(id, value);
    }

    private Holder.Reference<T> add(String id, T value) {
        Identifier key = Identifier.parse(id);
        Holder.Reference<T> ref = new Holder.Reference<>(new ResourceKey<>(name, key), value);
        // A repeated id silently replaces its earlier entry here, whereas Minecraft's registries
        // throw on a duplicate key.
        byId.put(key, ref);
        byValue.put(value, ref);
        return ref;
    }

    public Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().identifier() : defaultKey;
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> ref = byId.getOrDefault(id, defaultKey == null ? null : byId.get(defaultKey));
        return ref == null ? null : ref.value();
    }

    public Holder<T> wrapAsHolder(T value) {
        // A value that was never registered gives null in this stub, unlike Minecraft, which wraps
        // it in a direct holder.
        return byValue.get(value);
    }

    public Set<Identifier> keySet() {
        return byId.keySet();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).iterator();
    }
}
