/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    /** Los slots ocupados, con su número. */
    static List<CompoundTag> saveItems(Container container) {
        List<CompoundTag> out = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.isEmpty()) continue;
            CompoundTag tag = stack.save();
            tag.putInt("Slot", slot);
            out.add(tag);
        }
        return out;
    }

    static void loadItems(Container container, List<CompoundTag> items) {
        for (CompoundTag tag : items) container.setItem(tag.getInt("Slot"), ItemStack.parse(tag));
    }
}
