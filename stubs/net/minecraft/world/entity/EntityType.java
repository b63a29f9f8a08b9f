// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityType (SRG names), for building and running the addon outside the game.
// Its name lives in Forge's ENTITY_TYPES registry, where the host registers it.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
    public EntityType() {}
}
