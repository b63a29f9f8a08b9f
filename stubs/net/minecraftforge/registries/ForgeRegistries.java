// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries, for building and running the addon outside the game.
package net.minecraftforge.registries;

import net.minecraft.world.entity.EntityType;

public final class ForgeRegistries {
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>();

    private ForgeRegistries() {}
}
