/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.server.packs.repository;

import net.minecraft.server.packs.PackResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Los packs que ofrecen sus fuentes y los elegidos para el mundo. */
public class PackRepository {
    private final List<RepositorySource> sources;
    private Map<String, Pack> available = Map.of();
    private List<Pack> selected = List.of();

    public PackRepository(RepositorySource... sources) {
        this.sources = List.of(sources);
    }

    public void reload() {
        Map<String, Pack> found = new LinkedHashMap<>();
        for (RepositorySource source : sources) source.loadPacks(pack -> found.put(pack.id(), pack));
        available = found;
    }

    public Collection<String> getAvailableIds() {
        return available.keySet();
    }

    /** Elige los que existen de esos ids; devuelve los elegidos. */
    public List<String> setSelected(Collection<String> ids) {
        List<Pack> packs = new ArrayList<>();
        for (String id : ids) if (available.containsKey(id)) packs.add(available.get(id));
        selected = packs;
        return packs.stream().map(Pack::id).toList();
    }

    public List<PackResources> openAllSelected() {
        return selected.stream().map(Pack::resources).toList();
    }
}
