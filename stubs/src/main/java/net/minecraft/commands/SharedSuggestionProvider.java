/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.commands;

import net.minecraft.resources.Identifier;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public interface SharedSuggestionProvider {

    /** Los recursos cuyo id, o su ruta, empieza por lo escrito. */
    static <T> void filterResources(Iterable<T> resources, String input, Function<T, Identifier> idOf, Consumer<T> out) {
        for (T resource : resources) {
            Identifier id = idOf.apply(resource);
            if (id.toString().startsWith(input) || id.getPath().startsWith(input)) out.accept(resource);
        }
    }

    static List<String> suggestResource(Iterable<Identifier> ids, String input) {
        List<String> out = new ArrayList<>();
        filterResources(ids, input, id -> id, id -> out.add(id.toString()));
        return out;
    }
}
