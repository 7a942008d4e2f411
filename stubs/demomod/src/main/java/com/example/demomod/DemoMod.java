/* Mod de ejemplo para la demo: un poco de cada contenido que el control de singleplayer quita. */
package com.example.demomod;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Registers demomod-namespaced content when the class initializes: items, blocks, a block entity
 * type, an entity type, a mob effect and a creative tab holding both ruby items; onInitialize adds
 * a demomod command that replies with a success message.
 */
public class DemoMod implements ModInitializer {
    public static final Item RUBY = Registry.register(BuiltInRegistries.ITEM, "demomod:ruby", new Item());
    public static final Block RUBY_BLOCK = Registry.register(BuiltInRegistries.BLOCK, "demomod:ruby_block", new Block());
    public static final Item RUBY_BLOCK_ITEM = Registry.register(BuiltInRegistries.ITEM, "demomod:ruby_block", new BlockItem(RUBY_BLOCK));
    public static final Block CRYSTAL = Registry.register(BuiltInRegistries.BLOCK, "demomod:crystal", new Block());
    public static final BlockEntityType<CrystalBlockEntity> CRYSTAL_ENTITY = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, "demomod:crystal", new BlockEntityType<>(CrystalBlockEntity::new));
    public static final EntityType<Sprite> SPRITE = Registry.register(BuiltInRegistries.ENTITY_TYPE, "demomod:sprite",
            new EntityType<>(Sprite::new));
    public static final Holder<MobEffect> GLOW = Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, "demomod:glow",
            new MobEffect());
    public static final CreativeModeTab GEMS = Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, "demomod:gems",
            new CreativeModeTab((parameters, output) -> {
                output.accept(RUBY);
                output.accept(RUBY_BLOCK_ITEM);
            }));

    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register(dispatcher -> dispatcher.register(Commands.literal("demomod")
                .executes(context -> {
                    context.getSource().sendSuccess("demomod responde");
                    return 1;
                })));
    }
}
