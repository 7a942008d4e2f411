/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final SimpleContainer enderChest = new SimpleContainer(27);

    public Player(ServerLevel level) {
        super(EntityType.PLAYER, level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public SimpleContainer getEnderChestInventory() {
        return enderChest;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only effects and the two containers are saved here, unlike Minecraft's Player, which
        // also writes food, experience, abilities and the selected slot.
        super.addAdditionalSaveData(tag);
        tag.putList("Inventory", Container.saveItems(inventory));
        tag.putList("EnderItems", Container.saveItems(enderChest));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        Container.loadItems(inventory, tag.getList("Inventory"));
        Container.loadItems(enderChest, tag.getList("EnderItems"));
    }
}
