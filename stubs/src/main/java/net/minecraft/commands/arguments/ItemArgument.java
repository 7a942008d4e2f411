/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;

import java.util.List;

/** Un ítem por su id; uno que no existe o no está activo no vale. */
public class ItemArgument implements ArgumentType<Item> {

    public static ItemArgument item() {
        return new ItemArgument();
    }

    @Override
    public Item parse(StringReader reader) throws CommandSyntaxException {
        Identifier id = Identifier.read(reader);
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (!BuiltInRegistries.ITEM.containsKey(id) || !item.isEnabled(FeatureFlagSet.VANILLA)) {
            throw new SimpleCommandExceptionType(new LiteralMessage("Ítem desconocido: " + id)).create();
        }
        return item;
    }

    @Override
    public List<String> listSuggestions(String remaining) {
        return SharedSuggestionProvider.suggestResource(BuiltInRegistries.ITEM.keySet(), remaining);
    }
}
