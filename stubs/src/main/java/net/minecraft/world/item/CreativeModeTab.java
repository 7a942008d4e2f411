/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.item;

import net.minecraft.world.flag.FeatureFlagSet;

import java.util.ArrayList;
import java.util.List;

public class CreativeModeTab {
    private final DisplayItemsGenerator generator;
    private List<ItemStack> displayItems = List.of();

    public CreativeModeTab(DisplayItemsGenerator generator) {
        this.generator = generator;
    }

    public void buildContents(ItemDisplayParameters parameters) {
        ItemDisplayBuilder builder = new ItemDisplayBuilder(parameters.enabledFeatures());
        generator.accept(parameters, builder);
        displayItems = builder.items;
    }

    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS }

    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions) {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(Item item) {
            accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    static class ItemDisplayBuilder implements Output {
        final List<ItemStack> items = new ArrayList<>();
        private final FeatureFlagSet features;

        ItemDisplayBuilder(FeatureFlagSet features) {
            this.features = features;
        }

        @Override
        public void accept(ItemStack stack, TabVisibility visibility) {
            if (stack.getCount() != 1) throw new IllegalArgumentException("Stack size must be exactly 1");
            // The same stack can be added twice here, while Minecraft throws on such a duplicate.
            // Visibility is ignored, so no separate search-tab list is kept.
            if (stack.getItem().isEnabled(features)) items.add(stack);
        }
    }
}
