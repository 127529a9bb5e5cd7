// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

/**
 * A stack lying in the level. It falls, ages (gone after 6000 ticks) and is picked up by a player who
 * touches it once the pickup delay is over, with ItemEntityPickupEvent.Pre deciding first.
 */
public class ItemEntity extends Entity {
    /**
     * Fixed in this stub; under NeoForge the lifespan comes from the item, and ItemExpireEvent can
     * extend it.
     */
    private static final int LIFETIME = 6000;
    /** The stack, synced to the clients as in the game. */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);

    private int age;
    private int pickupDelay;
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack stack) {
        entityData.set(DATA_ITEM, stack);
    }

    @Override
    public Component getName() {
        return getItem().getHoverName();
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setThrower(Entity entity) {
        this.thrower = entity.getUUID();
    }

    public ItemEntity copy() {
        // Age is not carried over here; the game's copy keeps it.
        ItemEntity copy = new ItemEntity(level(), getX(), getY(), getZ(), getItem().copy());
        copy.pickupDelay = pickupDelay;
        copy.thrower = thrower;
        return copy;
    }

    @Override
    public void tick() {
        if (getItem().isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) {
            pickupDelay--;
        }
        Vec3 motion = getDeltaMovement().add(0.0, -0.04, 0.0);
        setDeltaMovement(motion);
        move(MoverType.SELF, motion);
        setDeltaMovement(getDeltaMovement().multiply(0.98, 0.98, 0.98));
        if (!level().isClientSide && ++age >= LIFETIME) {
            discard();
        }
    }

    public void playerTouch(Player player) {
        if (level().isClientSide) return;
        TriState canPickup = NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, this)).canPickup();
        // No owner check here; the game lets only the set owner pick up an item that has one.
        if (canPickup == TriState.FALSE || canPickup == TriState.DEFAULT && pickupDelay > 0) return;
        ItemStack item = getItem();
        ItemStack before = item.copy();
        // This skips the game's pickup animation and the stat award.
        if (player.getInventory().add(item) || item.getCount() < before.getCount()) {
            NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(player, this, before));
            if (item.isEmpty()) discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Written as ints; the game writes Age and PickupDelay as shorts.
        tag.putInt("Age", age);
        tag.putInt("PickupDelay", pickupDelay);
        if (thrower != null) tag.putUUID("Thrower", thrower);
        if (!getItem().isEmpty()) tag.put("Item", getItem().save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.age = tag.getInt("Age");
        this.pickupDelay = tag.getInt("PickupDelay");
        this.thrower = tag.hasUUID("Thrower") ? tag.getUUID("Thrower") : null;
        setItem(tag.contains("Item") ? ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")) : ItemStack.EMPTY);
    }
}
