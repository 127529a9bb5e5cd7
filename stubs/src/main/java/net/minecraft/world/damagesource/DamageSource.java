// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final ResourceKey<DamageType> typeKey;
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    DamageSource(ResourceKey<DamageType> typeKey, Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.typeKey = typeKey;
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageType type() { return type.value(); }
    public String getMsgId() { return type.value().msgId(); }
    public Entity getDirectEntity() { return directEntity; }
    public Entity getEntity() { return causingEntity; }

    public boolean is(ResourceKey<DamageType> key) {
        return typeKey.equals(key);
    }

    /** The vanilla damage type tags, as far as they hold the types this host makes. */
    public boolean is(TagKey<DamageType> tag) {
        // Only IS_EXPLOSION can match in this stub, and only for the two explosion keys; Minecraft
        // checks every tag bound to the damage type's registry holder.
        return tag.equals(DamageTypeTags.IS_EXPLOSION) && (is(DamageTypes.EXPLOSION) || is(DamageTypes.PLAYER_EXPLOSION));
    }

    public Vec3 getSourcePosition() {
        return directEntity != null ? directEntity.position() : null;
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
