/*
 * A lootable item on the ground that players take through the search flow, not by touch. It allows
 * one claimed searcher at a time and keeps revealed-slot progress. The still constructor spawns it
 * without physics, so it stops dead on landing. The velocity constructor turns physics on, so it
 * bounces on hard landings and then slides to rest. The physics flag survives copy and save/load,
 * and stacks already marked searched start as SEARCHED.
 */
package syvilor.entity;

import syvilor.items.equipment.GroundContainerUtil;
import syvilor.loot.search.ContainerSearchState;
import syvilor.loot.search.SearchableContainer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class GroundLootEntity extends ItemEntity implements SearchableContainer {
	/**
	 * Set to true only by the velocity constructor; tick uses it to choose bounce-and-slide over
	 * stopping at once on landing.
	 */
	private boolean physicsActive = false;

	// ---- SearchableContainer ----
	private Entity searcher;
	/**
	 * The claim is free when nobody holds it, when the holder asks again, or when the holder has
	 * died, so a dead looter's claim can be taken over without a release.
	 */
	@Override public boolean isSearchableBy(Entity looter) { return searcher == null || searcher == looter || !searcher.isAlive(); }
	@Override public void claimSearcher(Entity looter) { this.searcher = looter; }
	/**
	 * Only the current holder can clear the claim, so a late release from an earlier looter leaves
	 * a newer claim in place.
	 */
	@Override public void releaseSearcher(Entity looter) { if (this.searcher == looter) this.searcher = null; }

	private ContainerSearchState searchState = ContainerSearchState.NOT_SEARCHED;
	@Override public ContainerSearchState getSearchState() { return searchState; }
	@Override public void setSearchState(ContainerSearchState state) { this.searchState = state; }

	/**
	 * Holds the array passed in as it is; an empty array means nothing has been revealed yet.
	 */
	private int[] savedRevealedSlots = new int[0];
	@Override public int[] getSavedRevealedSlots() { return savedRevealedSlots; }
	@Override public void saveSearchProgress(int[] revealedSlotKeys) { this.savedRevealedSlots = revealedSlotKeys; }
	@Override public void clearSearchProgress() { this.savedRevealedSlots = new int[0]; }

	@Override public boolean isStillPresent() { return isAlive(); }
	@Override public net.minecraft.world.phys.Vec3 searchWorldPosition() { return position(); }

	public GroundLootEntity(EntityType<? extends ItemEntity> entityType, Level level) {
		super(entityType, level);
	}

	public GroundLootEntity(Level level, double x, double y, double z, ItemStack stack) {
		super(ModEntities.GROUND_LOOT.get(), level);
		this.setPos(x, y, z);
		this.setItem(stack);
		this.setPickUpDelay(Integer.MAX_VALUE); // search-only, no direct pickup
		this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
		this.physicsActive = false;
		initSearchStateFromStack(stack);
	}

	public GroundLootEntity(Level level, double x, double y, double z, ItemStack stack, net.minecraft.world.phys.Vec3 initialVelocity) {
		super(ModEntities.GROUND_LOOT.get(), level);
		this.setPos(x, y, z);
		this.setItem(stack);
		this.setPickUpDelay(Integer.MAX_VALUE); // search-only, no direct pickup
		this.setDeltaMovement(initialVelocity);
		this.physicsActive = true;
		initSearchStateFromStack(stack);
	}

	/**
	 * Only containers already flagged as searched start as SEARCHED; anything else keeps
	 * NOT_SEARCHED.
	 */
	private void initSearchStateFromStack(ItemStack stack) {
		if (GroundContainerUtil.isContainer(stack) && GroundContainerUtil.isSearched(stack)) {
			searchState = ContainerSearchState.SEARCHED;
		}
	}

	@Override
	public void tick() {
		net.minecraft.world.phys.Vec3 vel = getDeltaMovement();
		// Gravity adds 0.04 downward per tick while airborne or rising, and horizontal drag is
		// 0.99; from rest, vy reaches -0.2 after five ticks.
		if (!onGround() || vel.y > 0) {
			vel = vel.add(0, -0.04, 0); // gravity
			vel = new net.minecraft.world.phys.Vec3(vel.x * 0.99, vel.y, vel.z * 0.99);
			setDeltaMovement(vel);
		}
		// Captured before move, because landing can cancel the vertical speed that the bounce test
		// needs.
		net.minecraft.world.phys.Vec3 preMoveVel = getDeltaMovement();
		move(MoverType.SELF, getDeltaMovement());
		if (physicsActive && onGround()) {
			double impactY = preMoveVel.y;
			// A landing at vy -0.5 bounces up at 0.19 with horizontal speed ×0.55; softer landings
			// slide, e.g. 0.1 → 0.072 → 0.052 → 0.037 → 0.027 → 0.019, which falls under the 0.02
			// cutoff and becomes zero.
			if (impactY < -0.2) {
				// Hard landing: bounce back up with damped velocity.
				setDeltaMovement(preMoveVel.x * 0.55, -impactY * 0.38, preMoveVel.z * 0.55);
			} else {
				net.minecraft.world.phys.Vec3 cur = getDeltaMovement();
				cur = new net.minecraft.world.phys.Vec3(cur.x * 0.72, 0, cur.z * 0.72);
				if (cur.horizontalDistanceSqr() < 4.0e-4) cur = net.minecraft.world.phys.Vec3.ZERO;
				setDeltaMovement(cur);
			}
		} else if (!physicsActive && onGround()) {
			// Non-physics spawns should be still from the moment they land.
			setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
		}
	}

	public boolean isPhysicsActive() {
		return physicsActive;
	}

	@Override
	public GroundLootEntity copy() {
		// Goes through the still constructor, which re-derives search state from the copied stack;
		// the claim and revealed slots start fresh, and only physicsActive is copied back.
		GroundLootEntity dupe = new GroundLootEntity(this.level(), this.getX(), this.getY(), this.getZ(), this.getItem().copy());
		dupe.physicsActive = this.physicsActive;
		return dupe;
	}

	/** Client-side: true while this specific entity is the hovered one. */
	public boolean isCurrentlyGlowing() {
		if (this.level().isClientSide) {
			// Matches by entity id against the client's hovered id; the server side always returns
			// false.
			return syvilor.client.GroundLootClientData.hoveredEntityId == this.getId();
		}
		return false;
	}

	// ---- No vanilla pickup behaviour ----
	// playerTouch is a no-op so players can walk through loot items
	// without triggering an automatic pickup - the item is taken via search.
	@Override
	public void playerTouch(Player player) {
		// intentionally empty - do NOT call super!
	}

	public void addAdditionalSaveData(CompoundTag compound) {
		super.addAdditionalSaveData(compound);
		compound.putBoolean("IsGroundLoot", true);
		compound.putBoolean("PhysicsActive", physicsActive);
	}

	public void readAdditionalSaveData(CompoundTag compound) {
		super.readAdditionalSaveData(compound);
		// Only the physics flag is restored; search state and revealed slots keep their defaults
		// after a reload.
		physicsActive = compound.getBoolean("PhysicsActive");
	}
}
