// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final DamageSource generic;
    private final DamageSource genericKill;
    private final DamageSource starve;

    /**
     * The registry access is ignored here; Minecraft looks each damage type up in the damage type
     * registry.
     */
    public DamageSources(RegistryAccess registryAccess) {
        this.generic = source(DamageTypes.GENERIC, "generic", null, null);
        this.genericKill = source(DamageTypes.GENERIC_KILL, "genericKill", null, null);
        this.starve = source(DamageTypes.STARVE, "starve", null, null);
    }

    private static DamageSource source(ResourceKey<DamageType> key, String msgId, Entity direct, Entity causing) {
        // Every type gets exhaustion 0.1 here; Minecraft uses each damage type's own data.
        return new DamageSource(key, Holder.direct(new DamageType(msgId, 0.1F)), direct, causing);
    }

    public DamageSource generic() { return generic; }
    public DamageSource genericKill() { return genericKill; }
    public DamageSource starve() { return starve; }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, "mob", mob, mob); }
    public DamageSource thrown(Entity projectile, Entity thrower) { return source(DamageTypes.THROWN, "thrown", projectile, thrower); }

    public DamageSource explosion(Entity source, Entity attacker) {
        return attacker != null && source != null
                ? source(DamageTypes.PLAYER_EXPLOSION, "explosion.player", source, attacker)
                : source(DamageTypes.EXPLOSION, "explosion", source, attacker);
    }

    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, "player", player, player); }
}
