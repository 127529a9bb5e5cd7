// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> STARVE = register("starve");
    ResourceKey<DamageType> EXPLOSION = register("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = register("player_explosion");
    ResourceKey<DamageType> THROWN = register("thrown");
    ResourceKey<DamageType> FALL = register("fall");
    ResourceKey<DamageType> GENERIC = register("generic");
    ResourceKey<DamageType> GENERIC_KILL = register("generic_kill");
    ResourceKey<DamageType> MOB_ATTACK = register("mob_attack");
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = register("mob_attack_no_aggro");
    ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack");

    private static ResourceKey<DamageType> register(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }
}
