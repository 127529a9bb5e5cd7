/*
 * Runs timed consumable actions on the server: eating, drinking, medkits, pills, splints, bandages
 * and surgery kits. A start call stores one EatingState per player UUID in the shared EATING map.
 * The post-tick handler counts that state down while blocking sprint, damping movement, playing a
 * sound every 20 ticks and sending progress to the client. At zero, finishEating dispatches on the
 * ConsumableType to a finisher, which first changes the item where it lies (stash grid, pocket
 * slot, rig, backpack or pouch grid, world container or corpse inventory) and applies its effect
 * only if that worked, then resends the changed inventories. Cancelling, or moving away from the
 * corpse being looted, clears the state and consumes nothing.
 */
package syvilor.event;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.consumable.ConsumableEffect;
import syvilor.consumable.ConsumableEffects;
import syvilor.entity.CorpseEntity;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.ModItems;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.food.AppleJuiceItem;
import syvilor.items.food.AquamariItem;
import syvilor.items.food.DevildogMayoItem;
import syvilor.items.food.FoodItem;
import syvilor.items.food.GrandJuiceItem;
import syvilor.items.food.KvassItem;
import syvilor.items.food.MREItem;
import syvilor.items.food.OatflakesItem;
import syvilor.items.food.PineappleJuiceItem;
import syvilor.items.food.SugarItem;
import syvilor.items.food.VitaJuiceItem;
import syvilor.items.food.WaterBottleItem;
import syvilor.items.medical.AfakMedkitItem;
import syvilor.items.medical.Ai2MedkitItem;
import syvilor.items.medical.AluminumSplintItem;
import syvilor.items.medical.AnalginItem;
import syvilor.items.medical.ArmyBandageItem;
import syvilor.items.medical.AugmentinItem;
import syvilor.items.medical.CalokBItem;
import syvilor.items.medical.CarFirstAidKitItem;
import syvilor.items.medical.CmsMedkitItem;
import syvilor.items.medical.GoldenStarBalmItem;
import syvilor.items.medical.GrizzlyMedkitItem;
import syvilor.items.medical.IbuprofenItem;
import syvilor.items.medical.IfakMedkitItem;
import syvilor.items.medical.ItemPills;
import syvilor.items.medical.MedkitItem;
import syvilor.items.medical.SalewaMedkitItem;
import syvilor.items.medical.Surv12Item;
import syvilor.items.medical.TigzresqSplintItem;
import syvilor.items.medical.VaselineBalmItem;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.medical.BleedLevel;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;
import syvilor.medical.Contusion;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.eating.PlayerEatAnimPayload;
import syvilor.network.eating.SyncEatingPacket;
import syvilor.network.lootcontainer.ContainerHandle;
import syvilor.network.lootcontainer.ContainerResolver;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.medical.SyncBodyPartsPacket;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.network.stash.SyncStashPacket;
import syvilor.network.vitals.SyncPainkillerPacket;
import syvilor.network.vitals.SyncVitalsPacket;
import syvilor.reputation.ReputationData;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;
import syvilor.stash.StashData;
import syvilor.util.SpeedModifierUtil;
import syvilor.util.TriConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side timer for eating, drinking and healing actions; consumes the item
 * when the timer runs out. While active the player is slowed, cannot sprint and
 * hears the action's sound once per second.
 */
@EventBusSubscriber(modid = "syvilor")
public class EatingHandler {

    /**
     * Each constant holds a base duration in ticks (20 per second), the label sent to clients for
     * the progress display, and an optional sound. resolveFoodTicks scales the duration by arm
     * injuries, and also by surgery skill for CMS and SURV12. The _SINGLE variants of MRE and
     * water bottle consume a chosen number of uses instead of the whole item, and detectType picks
     * between them with its useAll flag.
     */
    public enum ConsumableType {
        MRE(100, "Eating", null),
        MRE_SINGLE(20, "Eating...", null),
        FOOD_SINGLE(20, "Eating...", null),
        WATER_BOTTLE(60, "Drinking", null),
        WATER_BOTTLE_SINGLE(60, "Drinking", null),

        SALEWA(60, "Applying...", SoundEvents.ARMOR_EQUIP_LEATHER.value()),
        CAR_KIT(40, "Applying First Aid Kit...", SoundEvents.ARMOR_EQUIP_LEATHER.value()),
        AI2(40, "Applying AI-2...", SoundEvents.ARMOR_EQUIP_LEATHER.value()),
        IFAK(60, "Applying IFAK...", SoundEvents.ARMOR_EQUIP_LEATHER.value()),
        AFAK(60, "Applying AFAK...", SoundEvents.ARMOR_EQUIP_LEATHER.value()),
        GRIZZLY(100, "Applying Grizzly...", SoundEvents.ARMOR_EQUIP_LEATHER.value()),
        CMS(320, "Applying CMS...", SoundEvents.ARMOR_EQUIP_LEATHER.value()),
        SURV12(400, "Applying Surv12...", SoundEvents.ARMOR_EQUIP_LEATHER.value()),
        ANALGIN(60, "Taking Analgin...", SoundEvents.GENERIC_DRINK),
        AUGMENTIN(100, "Taking Augmentin...", SoundEvents.GENERIC_DRINK),
        IBUPROFEN(100, "Taking Ibuprofen...", SoundEvents.GENERIC_DRINK),
        VASELINE_BALM(120, "Applying Vaseline...", SoundEvents.GENERIC_DRINK),
        GOLDENSTAR_BALM(140, "Applying Golden Star...", SoundEvents.GENERIC_DRINK),
        SPLINT(100, "Applying Splint...", SoundEvents.ARMOR_EQUIP_LEATHER.value()),
        ALUMINUM_SPLINT(50, "Applying Aluminum Splint...", SoundEvents.ARMOR_EQUIP_LEATHER.value()),
        TIGZRESQ_SPLINT(60, "Applying Tigzresq Splint...", SoundEvents.ARMOR_EQUIP_LEATHER.value()),
        BANDAGE(40, "Applying Aseptic Bandage...", SoundEvents.ARMOR_EQUIP_LEATHER.value()),
        ARMY_BANDAGE(40, "Applying Army Bandage...", SoundEvents.ARMOR_EQUIP_LEATHER.value()),
        TOURNIQUET(100, "Applying Tourniquet...", SoundEvents.ARMOR_EQUIP_LEATHER.value()),
        HEMOSTAT(80, "Applying Hemostat...", SoundEvents.ARMOR_EQUIP_LEATHER.value()),
        CALOK_B(60, "Using CALOK-B...", SoundEvents.ARMOR_EQUIP_LEATHER.value()),
        /**
         * GRENADE has a zero duration. Grenades are taken out of the inventory by consumeGrenade,
         * and finishEating has no branch for this type.
         */
        GRENADE(0, "Throwing...", null);

        public final int durationTicks;
        public final String label;
        public final SoundEvent sound;

        ConsumableType(int durationTicks, String label, SoundEvent sound) {
            this.durationTicks = durationTicks;
            this.label = label;
            this.sound = sound;
        }

        /**
         * A constant built with a null sound falls back to the generic eating sound, so the food
         * and drink types play that sound on the once-per-second cue in onPlayerTick.
         */
        public SoundEvent getSound() {
            return sound != null ? sound : SoundEvents.GENERIC_EAT;
        }
    }

    /**
     * Immutable snapshot of one running action. Some fields do double duty. For medical types
     * consumeAmount is a BodyPart ordinal, and any out-of-range value means "pick a part
     * automatically". For food and water it is the number of uses requested. For the corpse zone
     * "EQUIP", gridX is an EquipmentSlotType ordinal. corpseEntityId is -1 and corpseZone null for
     * actions not started from a corpse. containerPos is BlockPos.ZERO unless a world container is
     * the source.
     */
    public record EatingState(
            ConsumableType type,
            DragSource source,
            int gridX,
            int gridY,
            int pocketSlot,
            int ticksRemaining,
            int consumeAmount,
            int totalTicks,
            BlockPos containerPos,
            int corpseEntityId,
            String corpseZone
    ) {
        /**
         * Returns a new record with one tick fewer instead of mutating. onPlayerTick must put the
         * result back into EATING, or the countdown never advances.
         */
        public EatingState tick() {
            return new EatingState(type, source, gridX, gridY, pocketSlot, ticksRemaining - 1, consumeAmount, totalTicks, containerPos, corpseEntityId, corpseZone);
        }
    }

    /**
     * Active actions keyed by player UUID, so a player has at most one running action. Another
     * start call for the same player overwrites the earlier state. Entries are removed by
     * cancelEating, by the corpse-reach check and when the timer finishes.
     */
    private static final Map<UUID, EatingState> EATING = new HashMap<>();
    /**
     * Distance in blocks between the player and the corpse, checked every tick while looting from
     * a corpse. Beyond it, the action is cancelled without consuming anything.
     */
    private static final double CORPSE_MAX_REACH = 2.0;

    /** Use-time multiplier from missing or fractured arms (higher = slower). */
    private static float itemUseSpeedMultiplier(ServerPlayer player) {
        BodyPartHpData part = player.getData(ModAttachments.BODY_PARTS);
        boolean leftGone = part.get(BodyPart.LEFT_ARM) <= 0f;
        boolean rightGone = part.get(BodyPart.RIGHT_ARM) <= 0f;
        boolean leftBroken = part.isFractured(BodyPart.LEFT_ARM);
        boolean rightBroken = part.isFractured(BodyPart.RIGHT_ARM);
        // A limb at 0 HP counts as gone. Missing arms are checked before fractures, and the left
        // arm before the right, so only the first match applies. Example: left arm at 0 HP and
        // right arm fractured gives 1.70, not a combination of both penalties.
        if (leftGone && rightGone) return 2.00f;
        if (leftGone && !rightGone) return 1.70f;
        if (rightGone && !leftGone) return 1.50f;
        if (leftBroken) return 1.35f;
        if (rightBroken) return 1.25f;
        return 1.00f;
    }

    /**
     * sendToPlayersTrackingEntity reaches the other players who see this player, for the
     * third-person animation. The player's own client gets its progress through the separate
     * SyncEatingPacket.
     */
    private static void broadcastEatAnim(ServerPlayer player, boolean eating, String label) {
        PacketDistributor.sendToPlayersTrackingEntity(
                player,
                new PlayerEatAnimPayload(player.getId(), eating, label)
        );
    }

    /**
     * CMS and SURV12 stack the arm multiplier with the surgery skill multiplier. FOOD_SINGLE uses
     * the food item's own use time when a FoodItem stack is passed. Every other case, including an
     * empty stack, uses the enum's base duration. Example: CMS at 320 ticks, both arms gone (2.0)
     * and a surgery multiplier of 0.8 gives round(512.0) = 512 ticks.
     */
    private static int resolveFoodTicks(ServerPlayer player, ItemStack stack, ConsumableType type) {
        if (type == ConsumableType.CMS || type == ConsumableType.SURV12) {
            return Math.round(type.durationTicks * itemUseSpeedMultiplier(player)
                    * SkillEffects.surgeryTicksMultiplier(player));
        }
        if (type == ConsumableType.FOOD_SINGLE && stack.getItem() instanceof FoodItem food) {
            return Math.round(food.getUseTimeTicks() * itemUseSpeedMultiplier(player));
        }
        return Math.round(type.durationTicks * itemUseSpeedMultiplier(player));
    }

    /**
     * Starts the timer without checking that the item is still at the given location. That check
     * happens in the finisher when the timer ends, where a missing item just produces no effect.
     * The duration is computed once here and sent both as remaining and total ticks, so the client
     * starts with a full progress bar.
     */
    public static void startEating(ServerPlayer player, ConsumableType type, DragSource source,
                                   int gridX, int gridY, int pocketSlot, int consumeAmount,
                                   BlockPos containerPos) {
        ItemStack stack = resolveStackForDuration(player, type, source, gridX, gridY, pocketSlot);
        int ticks = resolveFoodTicks(player, stack, type);
        // corpseEntityId -1 marks this as a non-corpse action, and every consume helper branches
        // on that value before looking at the source.
        EATING.put(player.getUUID(), new EatingState(type, source, gridX, gridY, pocketSlot, ticks, consumeAmount, ticks, containerPos, -1, null));
        PacketDistributor.sendToPlayer(player, new SyncEatingPacket(ticks, ticks, type.label, source.name(), gridX, gridY, pocketSlot));
        broadcastEatAnim(player, true, type.label);
    }

    /** Starts using an item that lies in a corpse's inventory. */
    public static void startEatingFromCorpse(ServerPlayer player, ConsumableType type, DragSource uiSource,
                                              int corpseEntityId, String corpseZone,
                                              int gridX, int gridY, int pocketSlot, int amount) {
        // No stack is passed, so FOOD_SINGLE items looted from a corpse get the base 20 ticks
        // scaled by arm injuries, not the food's own use time. The DragSource is kept only for the
        // client packet and syncSource. The item itself is found later through corpseEntityId and
        // corpseZone by resolveCorpseItem.
        int ticks = resolveFoodTicks(player, ItemStack.EMPTY, type);
        EATING.put(player.getUUID(), new EatingState(type, uiSource, gridX, gridY, pocketSlot, ticks, amount, ticks, BlockPos.ZERO, corpseEntityId, corpseZone));
        PacketDistributor.sendToPlayer(player, new SyncEatingPacket(ticks, ticks, type.label, uiSource.name(), gridX, gridY, pocketSlot));
        broadcastEatAnim(player, true, type.label);
    }

    /**
     * Convenience overload for sources that are not world containers. BlockPos.ZERO stands in for
     * "no container".
     */
    public static void startEating(ServerPlayer player, ConsumableType type, DragSource source, int gridX, int gridY, int pocketSlot, int consumeAmount) {
        startEating(player, type, source, gridX, gridY, pocketSlot, consumeAmount, BlockPos.ZERO);
    }

    /**
     * Convenience overload that requests a single use.
     */
    public static void startEating(ServerPlayer player, ConsumableType type, DragSource source, int gridX, int gridY, int pocketSlot) {
        startEating(player, type, source, gridX, gridY, pocketSlot, 1);
    }

    /**
     * Read-only lookup used only to size FOOD_SINGLE durations. Every other type returns EMPTY at
     * once. Rig, backpack and pouch grids are rebuilt from the equipped item's stack on each call,
     * and nothing is written back here.
     */
    private static ItemStack resolveStackForDuration(ServerPlayer player, ConsumableType type, DragSource source,
                                                     int gridX, int gridY, int pocketSlot) {
        if (type != ConsumableType.FOOD_SINGLE) {
            return ItemStack.EMPTY;
        }
        syvilor.character.CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        syvilor.stash.StashData stashData = player.getData(ModAttachments.STASH.get());
        Supplier<ItemStack> get = () -> switch (source) {
            case STASH -> {
                syvilor.inventory.grid.PlacedItem pi = stashData.getStash().getItemAt(gridX, gridY);
                yield pi != null ? pi.getItem().getStack() : ItemStack.EMPTY;
            }
            case POCKET -> {
                syvilor.inventory.grid.PlacedItem pi = character.getPocketInventory().getItem(pocketSlot);
                yield pi != null ? pi.getItem().getStack() : ItemStack.EMPTY;
            }
            case RIG -> {
                syvilor.inventory.equipment.EquipmentSlotData slot =
                        character.getSlot(syvilor.inventory.equipment.EquipmentSlotType.TACTICAL_RIG);
                // An empty slot, or an item in the rig slot that is not a RigItem, yields EMPTY.
                // The caller then falls back to the type's base duration.
                if (slot == null || slot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack slotStack = slot.getItem().getItem().getStack();
                Item rigItem = slotStack.getItem();
                if (!(rigItem instanceof syvilor.items.equipment.rigs.RigItem rig))
                    yield ItemStack.EMPTY;
                syvilor.inventory.grid.GridInventory inv =
                        syvilor.items.equipment.rigs.RigUtils.getInventory(slotStack, rig.getGridWidth(),
                                rig.getGridHeight(), player.registryAccess());
                syvilor.inventory.grid.PlacedItem pi = inv.getItemAt(gridX, gridY);
                yield pi != null ? pi.getItem().getStack() : ItemStack.EMPTY;
            }
            case BACKPACK -> {
                syvilor.inventory.equipment.EquipmentSlotData slot =
                        character.getSlot(syvilor.inventory.equipment.EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack slotStack = slot.getItem().getItem().getStack();
                Item bpItem = slotStack.getItem();
                if (!(bpItem instanceof syvilor.items.equipment.backpack.BackpackItem bp))
                    yield ItemStack.EMPTY;
                syvilor.inventory.grid.GridInventory inv = syvilor.items.equipment.backpack.BackpackUtils
                        .getInventory(slotStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                syvilor.inventory.grid.PlacedItem pi = inv.getItemAt(gridX, gridY);
                yield pi != null ? pi.getItem().getStack() : ItemStack.EMPTY;
            }
            case POUCH -> {
                syvilor.inventory.equipment.EquipmentSlotData slot =
                        character.getSlot(syvilor.inventory.equipment.EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack slotStack = slot.getItem().getItem().getStack();
                Item pouchItem = slotStack.getItem();
                if (!(pouchItem instanceof syvilor.items.equipment.pouch.PouchItem pouch))
                    yield ItemStack.EMPTY;
                syvilor.inventory.grid.GridInventory inv = syvilor.items.equipment.pouch.PouchUtils
                        .getInventory(slotStack, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess());
                syvilor.inventory.grid.PlacedItem pi = inv.getItemAt(gridX, gridY);
                yield pi != null ? pi.getItem().getStack() : ItemStack.EMPTY;
            }
            default -> ItemStack.EMPTY;
        }; // other sources -> empty, so the type's base duration is used
        return get.get();
    }

    /**
     * Acts only when a state existed, so calling it for a player who is not using anything sends
     * no packets. The zeroed packet with -1 coordinates tells the client to clear its progress
     * display. The item is left untouched, because consumption only happens in finishEating.
     */
    public static void cancelEating(ServerPlayer player) {
        if (EATING.remove(player.getUUID()) != null) {
            SpeedModifierUtil.remove(player, SpeedModifierUtil.EATING);
            PacketDistributor.sendToPlayer(player, new SyncEatingPacket(0, 0, "", "", -1, -1, -1));
            broadcastEatAnim(player, false, "");
        }
    }

    /**
     * True while a timer entry exists. The entry is gone before finishEating runs, so this returns
     * false inside the finishers.
     */
    public static boolean isEating(ServerPlayer player) {
        return EATING.containsKey(player.getUUID());
    }

    /**
     * stack is the live stack inside the corpse's data, not a copy. Callers mutate it first, then
     * run removeAndSync if it is used up (clearing the slot or grid cell) or saveAndSync if it
     * remains, and both resend the corpse contents to the looting player.
     */
    private record CorpseItemHandle(ItemStack stack, Runnable removeAndSync, Runnable saveAndSync) { }

    /**
     * Serialises the corpse's whole CharacterData snapshot and hands it to
     * CorpseSearchManager.sendResync, so the player's open corpse view matches the changed
     * contents.
     */
    private static void syncCorpse(ServerPlayer player, CorpseEntity corpse,
                                   syvilor.character.CharacterData corpseData) {
        CorpseSearchManager.sendResync(
                player, corpse, corpseData.saveNBT(player.registryAccess()));
    }

    /**
     * Returns null when the entity is gone or is not a corpse, the index is out of range, the slot
     * or cell is empty, the container item is of the wrong class, or the zone string is not one of
     * "EQUIP", "POCKET", "RIG" or "BACKPACK". Every caller treats null as "nothing consumed".
     */
    private static CorpseItemHandle resolveCorpseItem(ServerPlayer player, EatingState s) {
        Entity entity = player.level().getEntity(s.corpseEntityId());
        if (!(entity instanceof CorpseEntity corpse)) return null;
        syvilor.character.CharacterData corpseData = corpse.getSnapshot();
        String zone = s.corpseZone();
        if ("EQUIP".equals(zone)) {
            syvilor.inventory.equipment.EquipmentSlotType[] slotTypes =
                    syvilor.inventory.equipment.EquipmentSlotType.values();
            // In the EQUIP zone gridX is an EquipmentSlotType ordinal. For example, gridX 2
            // selects the third constant. The bounds check keeps a stale or bad index from
            // throwing.
            if (s.gridX() < 0 || s.gridX() >= slotTypes.length) return null;
            syvilor.inventory.equipment.EquipmentSlotType eq = slotTypes[s.gridX()];
            var slot = corpseData.getSlot(eq);
            if (slot == null || slot.isEmpty()) return null;
            ItemStack stack = slot.getItem().getItem().getStack();
            return new CorpseItemHandle(stack,
                    () -> { slot.setItem(null); syncCorpse(player, corpse, corpseData); },
                    () -> syncCorpse(player, corpse, corpseData));
        }
        if ("POCKET".equals(zone)) {
            var pi = corpseData.getPocketInventory().getItem(s.pocketSlot());
            if (pi == null) return null;
            ItemStack stack = pi.getItem().getStack();
            return new CorpseItemHandle(stack,
                    () -> { corpseData.getPocketInventory().setItem(s.pocketSlot(), null);
                            syncCorpse(player, corpse, corpseData); },
                    () -> syncCorpse(player, corpse, corpseData));
        }
        // Rig and backpack contents sit in a grid decoded from the container item's stack. The
        // save runnable writes that grid back into the stack before resyncing, so edits reach the
        // corpse data.
        if ("RIG".equals(zone) || "BACKPACK".equals(zone)) {
            syvilor.inventory.equipment.EquipmentSlotType eq =
                    "RIG".equals(zone)
                            ? syvilor.inventory.equipment.EquipmentSlotType.TACTICAL_RIG
                            : syvilor.inventory.equipment.EquipmentSlotType.BACKPACK;
            var slot = corpseData.getSlot(eq);
            if (slot == null || slot.isEmpty()) return null;
            ItemStack container = slot.getItem().getItem().getStack();
            syvilor.inventory.grid.GridInventory inv;
            if ("RIG".equals(zone)) {
                if (!(container.getItem() instanceof syvilor.items.equipment.rigs.RigItem rig)) return null;
                inv = syvilor.items.equipment.rigs.RigUtils.getInventory(container,
                        rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
            } else {
                if (!(container.getItem() instanceof syvilor.items.equipment.backpack.BackpackItem bp)) return null;
                inv = syvilor.items.equipment.backpack.BackpackUtils.getInventory(container,
                        bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
            }
            var pi = inv.getItemAt(s.gridX(), s.gridY());
            if (pi == null) return null;
            ItemStack stack = pi.getItem().getStack();
            // inv is assigned in two branches and so is not effectively final. This copy lets the
            // lambdas below capture it.
            syvilor.inventory.grid.GridInventory finalInv = inv;
            Runnable save = () -> {
                if ("RIG".equals(zone))
                    syvilor.items.equipment.rigs.RigUtils.saveInventory(container, finalInv, player.registryAccess());
                else
                    syvilor.items.equipment.backpack.BackpackUtils.saveInventory(container, finalInv, player.registryAccess());
                syncCorpse(player, corpse, corpseData);
            };
            // Removing first takes the placed item out of the grid, then reuses save to write the
            // grid back and resync.
            return new CorpseItemHandle(stack, () -> { finalInv.removeItem(pi); save.run(); }, save);
        }
        return null;
    }

    /**
     * Tests run in order and the first match wins, so the MRE check comes before the general
     * FoodItem check. useAll picks the whole-item MRE or WATER_BOTTLE type over its _SINGLE
     * variant. Other foods map to FOOD_SINGLE whatever useAll is. Returns null for stacks that are
     * not consumable.
     */
    public static ConsumableType detectType(ItemStack stack, boolean useAll) {
        if (stack.is(ModItems.MRE.get())) return useAll ? ConsumableType.MRE : ConsumableType.MRE_SINGLE;
        if (stack.getItem() instanceof FoodItem) return ConsumableType.FOOD_SINGLE;
        if (stack.is(ModItems.WATER_BOTTLE.get())) return useAll ? ConsumableType.WATER_BOTTLE : ConsumableType.WATER_BOTTLE_SINGLE;
        if (stack.is(ModItems.SALEWA.get())) return ConsumableType.SALEWA;
        if (stack.is(ModItems.CAR_FIRST_AID_KIT.get())) return ConsumableType.CAR_KIT;
        if (stack.is(ModItems.AI2.get())) return ConsumableType.AI2;
        if (stack.is(ModItems.CMS.get())) return ConsumableType.CMS;
        if (stack.is(ModItems.SURV12.get())) return ConsumableType.SURV12;
        if (stack.is(ModItems.ANALGIN.get())) return ConsumableType.ANALGIN;
        if (stack.is(ModItems.AUGMENTIN.get())) return ConsumableType.AUGMENTIN;
        if (stack.is(ModItems.IBUPROFEN.get())) return ConsumableType.IBUPROFEN;
        if (stack.is(ModItems.VASELINE_BALM.get())) return ConsumableType.VASELINE_BALM;
        if (stack.is(ModItems.GOLDENSTAR_BALM.get())) return ConsumableType.GOLDENSTAR_BALM;
        if (stack.is(ModItems.SPLINT.get())) return ConsumableType.SPLINT;
        if (stack.is(ModItems.ALUMINUM_SPLINT.get())) return ConsumableType.ALUMINUM_SPLINT;
        if (stack.is(ModItems.TIGZRESQ_SPLINT.get())) return ConsumableType.TIGZRESQ_SPLINT;
        if (stack.is(ModItems.BANDAGE.get())) return ConsumableType.BANDAGE;
        if (stack.is(ModItems.ARMY_BANDAGE.get())) return ConsumableType.ARMY_BANDAGE;
        if (stack.is(ModItems.IFAK.get())) return ConsumableType.IFAK;
        if (stack.is(ModItems.AFAK.get())) return ConsumableType.AFAK;
        if (stack.is(ModItems.GRIZZLY.get())) return ConsumableType.GRIZZLY;
        if (stack.is(ModItems.TOURNIQUET.get())) return ConsumableType.TOURNIQUET;
        if (stack.is(ModItems.HEMOSTAT.get())) return ConsumableType.HEMOSTAT;
        if (stack.is(ModItems.CALOK_B.get())) return ConsumableType.CALOK_B;
        if (isThrowableGrenade(stack)) return ConsumableType.GRENADE;
        return null;
    }

    /**
     * Defaults to the whole-item variants for MRE and water bottle.
     */
    public static ConsumableType detectType(ItemStack stack) {
        return detectType(stack, true);
    }

    /**
     * Counts grenades as consumables too, because detectType maps them to GRENADE.
     */
    public static boolean isConsumable(ItemStack stack) {
        return detectType(stack) != null;
    }

    /**
     * Null-safe, unlike detectType, so peekGrenadeAt's result can be passed straight in.
     */
    public static boolean isThrowableGrenade(ItemStack stack) {
        return stack != null
                && (stack.is(ModItems.F1_GRENADE.get()) || stack.is(ModItems.M67_GRENADE.get()));
    }

    /**
     * Tooltip-style summary: whether the item is a drink, base use time in whole seconds, and the
     * energy and hydration values the item reports.
     */
    public record ConsumablePreviewStats(boolean drink, int useTimeSeconds, float energy, float hydration) {}

    /**
     * Seconds come from unscaled base durations and ignore arm injuries and skills. MRE is 100 /
     * 20 = 5 s by integer division, and the water bottle is 60 / 20 = 3 s. Foods round their own
     * use time with a 1 s minimum, so 30 ticks gives round(1.5) = 2 s. Other consumables use their
     * enum duration the same way, and unknown stacks report 1 s.
     */
    public static ConsumablePreviewStats getConsumablePreviewStats(ItemStack stack) {
        Item item = stack.getItem();
        if (stack.is(ModItems.MRE.get())) {
            return new ConsumablePreviewStats(false, ConsumableType.MRE.durationTicks / 20, 70f, 0f);
        }
        if (item instanceof WaterBottleItem) {
            return new ConsumablePreviewStats(true, ConsumableType.WATER_BOTTLE.durationTicks / 20, 0f, 60f);
        }
        if (item instanceof FoodItem food) {
            return new ConsumablePreviewStats(food.isDrink(),
                    Math.max(1, Math.round(food.getUseTimeTicks() / 20f)),
                    food.getEnergy(), food.getHydration());
        }
        ConsumableType type = detectType(stack);
        int seconds = type != null ? Math.max(1, Math.round(type.durationTicks / 20f)) : 1;
        return new ConsumablePreviewStats(false, seconds, 0f, 0f);
    }

    /**
     * Remaining uses stored on a multi-use stack, read through each item class's own accessor. The
     * pill and balm classes go through the ItemPills instance method, and the rest through static
     * helpers. -1 means the class keeps no use counter here. Callers such as resolveFoodStack then
     * treat the item as consumed in one go.
     */
    public static int getConsumableUses(ItemStack stack) {
        Item item = stack.getItem();
        if (item instanceof MREItem) return MREItem.getUses(stack);
        if (item instanceof OatflakesItem) return OatflakesItem.getUses(stack);
        if (item instanceof SugarItem) return SugarItem.getUses(stack);
        if (item instanceof DevildogMayoItem) return DevildogMayoItem.getUses(stack);
        if (item instanceof AppleJuiceItem) return AppleJuiceItem.getUses(stack);
        if (item instanceof VitaJuiceItem) return VitaJuiceItem.getUses(stack);
        if (item instanceof GrandJuiceItem) return GrandJuiceItem.getUses(stack);
        if (item instanceof PineappleJuiceItem) return PineappleJuiceItem.getUses(stack);
        if (item instanceof KvassItem) return KvassItem.getUses(stack);
        if (item instanceof AquamariItem) return AquamariItem.getUses(stack);
        if (item instanceof WaterBottleItem) return WaterBottleItem.getUses(stack);
        if (item instanceof SalewaMedkitItem) return SalewaMedkitItem.getUses(stack);
        if (item instanceof CarFirstAidKitItem) return CarFirstAidKitItem.getUses(stack);
        if (item instanceof CmsMedkitItem) return CmsMedkitItem.getUses(stack);
        if (item instanceof Surv12Item) return Surv12Item.getUses(stack);
        if (item instanceof Ai2MedkitItem) return Ai2MedkitItem.getUses(stack);
        if (item instanceof IfakMedkitItem) return IfakMedkitItem.getUses(stack);
        if (item instanceof AfakMedkitItem) return AfakMedkitItem.getUses(stack);
        if (item instanceof GrizzlyMedkitItem) return GrizzlyMedkitItem.getUses(stack);
        if (item instanceof AnalginItem) return ((ItemPills) item).getUses(stack);
        if (item instanceof AugmentinItem) return ((ItemPills) item).getUses(stack);
        if (item instanceof IbuprofenItem) return ((ItemPills) item).getUses(stack);
        if (item instanceof VaselineBalmItem) return ((ItemPills) item).getUses(stack);
        if (item instanceof GoldenStarBalmItem) return ((ItemPills) item).getUses(stack);
        if (item instanceof CalokBItem) return ((ItemPills) item).getUses(stack);
        if (item instanceof AluminumSplintItem) return AluminumSplintItem.getUses(stack);
        if (item instanceof TigzresqSplintItem) return TigzresqSplintItem.getUses(stack);
        if (item instanceof ArmyBandageItem) return ArmyBandageItem.getUses(stack);
        return -1;
    }

    /**
     * Fixed capacity per item class. The pill and balm types read the MAX_USES field of the item
     * instance. -1 marks items without a counter, matching getConsumableUses. The MRE cap of 100
     * matches the 70 * uses / 100 energy formula, so a full MRE is worth 70 energy.
     */
    public static int getConsumableMaxUses(ItemStack stack) {
        Item item = stack.getItem();
        if (item instanceof MREItem) return 100;
        if (item instanceof OatflakesItem) return 40;
        if (item instanceof SugarItem) return 70;
        if (item instanceof DevildogMayoItem) return 100;
        if (item instanceof AppleJuiceItem) return 40;
        if (item instanceof VitaJuiceItem) return 40;
        if (item instanceof GrandJuiceItem) return 40;
        if (item instanceof PineappleJuiceItem) return 40;
        if (item instanceof KvassItem) return 60;
        if (item instanceof AquamariItem) return 50;
        if (item instanceof WaterBottleItem) return 60;
        if (item instanceof SalewaMedkitItem) return 400;
        if (item instanceof CarFirstAidKitItem) return 220;
        if (item instanceof CmsMedkitItem) return 3;
        if (item instanceof Surv12Item) return 9;
        if (item instanceof Ai2MedkitItem) return 100;
        if (item instanceof IfakMedkitItem) return 300;
        if (item instanceof AfakMedkitItem) return 400;
        if (item instanceof GrizzlyMedkitItem) return 1800;
        if (item instanceof AnalginItem) return ((AnalginItem) item).MAX_USES;
        if (item instanceof AugmentinItem) return ((AugmentinItem) item).MAX_USES;
        if (item instanceof IbuprofenItem) return ((IbuprofenItem) item).MAX_USES;
        if (item instanceof VaselineBalmItem) return ((VaselineBalmItem) item).MAX_USES;
        if (item instanceof GoldenStarBalmItem) return ((GoldenStarBalmItem) item).MAX_USES;
        if (item instanceof CalokBItem) return ((CalokBItem) item).MAX_USES;
        if (item instanceof AluminumSplintItem) return 3;
        if (item instanceof TigzresqSplintItem) return 7;
        if (item instanceof ArmyBandageItem) return 2;
        return -1;
    }

    /**
     * True for the MRE and for any FoodItem, which covers both drinks and solid foods.
     */
    public static boolean isFoodConsumable(ItemStack stack) {
        return stack.is(ModItems.MRE.get()) || stack.getItem() instanceof FoodItem;
    }

    /**
     * Runs after each player tick, and only for server players. All timer progress, movement
     * limits, sounds and completion happen here, once per tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.getUUID();
        EatingState state = EATING.get(id);
        if (state == null) return;

        // Corpse-sourced actions check reach before counting down. A despawned corpse, or one more
        // than CORPSE_MAX_REACH blocks away, cancels the action the same way cancelEating does,
        // and nothing is consumed.
        if (state.corpseEntityId() >= 0) {
            Entity entity = player.level().getEntity(state.corpseEntityId());
            if (!(entity instanceof CorpseEntity corpse)
                    || corpse.distanceTo(player) > CORPSE_MAX_REACH) {
                EATING.remove(id);
                SpeedModifierUtil.remove(player, SpeedModifierUtil.EATING);
                PacketDistributor.sendToPlayer(player, new SyncEatingPacket(0, 0, "", "", -1, -1, -1));
                broadcastEatAnim(player, false, "");
                return;
            }
        }

        // The state is removed and the client UI cleared before finishEating runs. The finishers
        // therefore work with no active entry, and a new action started during them is not
        // overwritten by this tick.
        state = state.tick();
        if (state.ticksRemaining() <= 0) {
            EATING.remove(id);
            PacketDistributor.sendToPlayer(player, new SyncEatingPacket(0, 0, "", "", -1, -1, -1));
            broadcastEatAnim(player, false, "");
            finishEating(player, state);
            return;
        }
        // Stores the decremented state. Without this the record returned by tick() would be lost
        // and the timer would stay where it was.
        EATING.put(id, state);

        // Sprinting is cancelled on every tick of the action, so starting a sprint mid-use is
        // undone on the next tick.
        if (player.isSprinting()) {
            player.setSprinting(false);
        }
        Vec3 m = player.getDeltaMovement();
        // Surgery kits pin the player in place: horizontal motion is zeroed, only falling is kept,
        // and the speed modifier is -1.0. Every other type only removes upward motion while
        // airborne, which stops jumps, and slows walking with -0.3.
        if (state.type() == ConsumableType.CMS || state.type() == ConsumableType.SURV12) {
            player.setDeltaMovement(0, Math.min(m.y, 0), 0);
            SpeedModifierUtil.set(player, SpeedModifierUtil.EATING, -1.0);
        } else {
            if (m.y > 0 && !player.onGround()) {
                player.setDeltaMovement(m.x, 0, m.z);
            }
            SpeedModifierUtil.set(player, SpeedModifierUtil.EATING, -0.3);
        }

        // Elapsed ticks since the start, used to time the sound once per second. Example: with 60
        // total ticks the sound plays at elapsed 20 and 40; at 60 the timer finishes above before
        // reaching this point. Pitch varies between 0.9 and 1.1, and playNotifySound plays to this
        // player.
        int elapsed = state.totalTicks() - state.ticksRemaining();
        if (elapsed % 20 == 0) {
            float pitch = 0.9f + player.getRandom().nextFloat() * 0.2f;
            SoundEvent sound = state.type().getSound();
            player.playNotifySound(sound, SoundSource.PLAYERS, 1.0f, pitch);
        }

        // Progress packets go out on even tickCount values, so roughly every other tick, to keep
        // the client bar moving with half the traffic.
        if (player.tickCount % 2 == 0) {
            PacketDistributor.sendToPlayer(player, new SyncEatingPacket(
                    state.ticksRemaining(), state.totalTicks(), state.type().label,
                    state.source().name(), state.gridX(), state.gridY(), state.pocketSlot()));
        }
    }

    /**
     * Removes the slowdown first, whatever happens next, then dispatches in this order: the six
     * medkits, CMS, SURV12, pills and balms, splints, bandage, tourniquet, hemostat, CALOK-B,
     * FOOD_SINGLE and MRE_SINGLE. Whatever is left (MRE, WATER_BOTTLE, WATER_BOTTLE_SINGLE) goes
     * through removeItem and the closing switch. Each branch returns, so exactly one path runs per
     * finish.
     */
    private static void finishEating(ServerPlayer player, EatingState state) {
        SpeedModifierUtil.remove(player, SpeedModifierUtil.EATING);
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        StashData stashData = player.getData(ModAttachments.STASH.get());

        Item medkit = medkitFor(state.type());
        if (medkit != null) {
            // The cast relies on medkitFor returning only items whose class implements MedkitItem.
            // The rules for clearing bleeds, the extra use costs and concussion handling all come
            // from the item, while the heal cap comes from medkitHealCap.
            MedkitItem rules = (MedkitItem) medkit;
            finishMedkit(player, state, character, stashData, medkit, medkitHealCap(state.type()),
                    rules.medkitClearsLightBleed(), rules.medkitClearsHeavyBleed(),
                    rules.medkitLightBleedCost(), rules.medkitHeavyBleedCost(),
                    rules.medkitFractureCost(), rules.medkitClearsConcussion());
            return;
        }

        if (state.type() == ConsumableType.CMS) {
            // CMS revives a destroyed limb to a random fraction of its maximum HP and leaves
            // fractures alone. CmsMedkitItem.consumeUse decides whether the kit is used up.
            finishRevive(player, state, character, stashData, ModItems.CMS.get(),
                    stack -> CmsMedkitItem.consumeUse(stack), false,
                    (bp, part, random) -> reviveWithCms(player, bp, part, random));
            return;
        }
        if (state.type() == ConsumableType.SURV12) {
            // SURV12 revives a destroyed limb at 1 HP after lowering its maximum, and also clears
            // a fracture on it.
            finishRevive(player, state, character, stashData, ModItems.SURV12.get(),
                    stack -> Surv12Item.consumeUse(stack), true,
                    (bp, part, random) -> reviveWithSurv12(player, bp, part, random));
            return;
        }

        if (state.type() == ConsumableType.ANALGIN) {
            // finishPill arguments after the item: painkiller ticks before skill scaling, energy
            // change, hydration change, then two Golden Star buff values. Analgin gives 1900 ticks
            // with no vitals change.
            finishPill(player, state, character, stashData, ModItems.ANALGIN.get(), 1900, 0f, 0f, 0, 0);
            return;
        }
        if (state.type() == ConsumableType.AUGMENTIN) {
            finishPill(player, state, character, stashData, ModItems.AUGMENTIN.get(), 3100, 5f, -5f, 0, 0);
            return;
        }
        if (state.type() == ConsumableType.IBUPROFEN) {
            finishPill(player, state, character, stashData, ModItems.IBUPROFEN.get(), 5800, 0f, -17f, 0, 0);
            return;
        }
        if (state.type() == ConsumableType.VASELINE_BALM) {
            finishPill(player, state, character, stashData, ModItems.VASELINE_BALM.get(), 7000, -9f, -9f, 0, 0);
            return;
        }
        if (state.type() == ConsumableType.GOLDENSTAR_BALM) {
            // A non-zero buff delay is what makes finishPill arm the Golden Star buff.
            finishPill(player, state, character, stashData, ModItems.GOLDENSTAR_BALM.get(), 7400, -19f, 0f, 20, 100);
            return;
        }
        if (state.type() == ConsumableType.SPLINT) {
            finishSplint(player, state, character, stashData, ModItems.SPLINT.get());
            return;
        }
        if (state.type() == ConsumableType.ALUMINUM_SPLINT) {
            finishSplint(player, state, character, stashData, ModItems.ALUMINUM_SPLINT.get());
            return;
        }
        if (state.type() == ConsumableType.TIGZRESQ_SPLINT) {
            finishSplint(player, state, character, stashData, ModItems.TIGZRESQ_SPLINT.get());
            return;
        }
        if (state.type() == ConsumableType.BANDAGE) {
            // Aseptic bandage: clears only a LIGHT bleed, on any part except head and thorax, and
            // gives 25 XP. It is taken whole, unlike the multi-use army bandage below.
            finishBleedControl(player, state, character, stashData, ModItems.BANDAGE.get(),
                    BleedLevel.LIGHT, false, 25, true, false);
            return;
        }
        if (state.type() == ConsumableType.ARMY_BANDAGE) {
            finishBleedControl(player, state, character, stashData, ModItems.ARMY_BANDAGE.get(),
                    BleedLevel.LIGHT, false, 25, true, false);
            return;
        }
        if (state.type() == ConsumableType.TOURNIQUET) {
            // Tourniquet: clears a HEAVY bleed on arms or legs only, with no reputation XP.
            finishBleedControl(player, state, character, stashData, ModItems.TOURNIQUET.get(),
                    BleedLevel.HEAVY, true, 0, true, false);
            return;
        }
        if (state.type() == ConsumableType.HEMOSTAT) {
            // Hemostat: clears a HEAVY bleed on any part except head and thorax.
            finishBleedControl(player, state, character, stashData, ModItems.HEMOSTAT.get(),
                    BleedLevel.HEAVY, false, 0, true, false);
            return;
        }
        if (state.type() == ConsumableType.CALOK_B) {
            finishCalokB(player, state, character, stashData);
            return;
        }

        // resolveFoodStack consumes the uses and returns a copy taken before consuming, so the
        // item type and per-use values can still be read when the last use empties the stack. The
        // number of uses it actually consumed is passed back through the thread-local and read
        // right after. Reading it later would risk a value from another call.
        if (state.type() == ConsumableType.FOOD_SINGLE) {
            ItemStack eatenStack = resolveFoodStack(state, player, character, stashData);
            // A null or non-food result means nothing was found at the recorded location, and no
            // vitals change. The slowdown was already removed at the top of finishEating.
            if (eatenStack == null || !(eatenStack.getItem() instanceof FoodItem food)) return;
            int eatenUses = getLastFoodUsesConsumed();
            // Food classes with use counters report per-use values. Any other FoodItem falls back
            // to its whole-item getEnergy and getHydration, matching the single-item shrink in
            // resolveFoodStack.
            float eatEnergy = food instanceof OatflakesItem o ? o.getEnergyPerUse()
                    : food instanceof SugarItem s ? s.getEnergyPerUse()
                    : food instanceof DevildogMayoItem m ? m.getEnergyPerUse()
                    : food instanceof AppleJuiceItem aj ? aj.getEnergyPerUse()
                    : food instanceof VitaJuiceItem vj ? vj.getEnergyPerUse()
                    : food instanceof GrandJuiceItem gj ? gj.getEnergyPerUse()
                    : food instanceof PineappleJuiceItem pj ? pj.getEnergyPerUse()
                    : food instanceof KvassItem kv ? kv.getEnergyPerUse()
                    : food instanceof AquamariItem ak ? ak.getEnergyPerUse()
                    : food.getEnergy();
            float eatHydration = food instanceof OatflakesItem o ? o.getHydrationPerUse()
                    : food instanceof SugarItem s ? s.getHydrationPerUse()
                    : food instanceof DevildogMayoItem m ? m.getHydrationPerUse()
                    : food instanceof AppleJuiceItem aj ? aj.getHydrationPerUse()
                    : food instanceof VitaJuiceItem vj ? vj.getHydrationPerUse()
                    : food instanceof GrandJuiceItem gj ? gj.getHydrationPerUse()
                    : food instanceof PineappleJuiceItem pj ? pj.getHydrationPerUse()
                    : food instanceof KvassItem kv ? kv.getHydrationPerUse()
                    : food instanceof AquamariItem ak ? ak.getHydrationPerUse()
                    : food.getHydration();
            // Totals are per-use value times uses, passed through the skill multipliers and then
            // clamped to 0–100. Example: 2 energy per use, 5 uses and a positive multiplier of 1.1
            // give 11. A negative hydration total may be reduced, or zeroed by elite immunity.
            eatEnergy = applyConsumableVitalsEffect(player, eatEnergy * eatenUses);
            eatHydration = applyConsumableVitalsEffect(player, eatHydration * eatenUses);
            float eatEnergyNow = player.getData(ModAttachments.ENERGY);
            float newEnergy = Math.min(100.0f, Math.max(0.0f, eatEnergyNow + eatEnergy));
            player.setData(ModAttachments.ENERGY, newEnergy);
            float eatHydrationNow = player.getData(ModAttachments.HYDRATION);
            float newHydration = Math.min(100.0f, Math.max(0.0f, eatHydrationNow + eatHydration));
            player.setData(ModAttachments.HYDRATION, newHydration);
            PacketDistributor.sendToPlayer(player, new SyncVitalsPacket(newEnergy, newHydration));
            // XP adds the positive parts of the requested changes, before the 0–100 clamp, so a
            // player already at 100 still earns it. Example: +11 energy and -4 hydration give 11
            // XP.
            int gainedXp = Math.round(Math.max(0f, eatEnergy) * 1.0f + Math.max(0f, eatHydration) * 1.0f);
            if (gainedXp > 0) {
                player.getData(ModAttachments.REPUTATION.get()).addXp(gainedXp, "xp_healing");
            }
            // Metabolism gets a flat 4 per meal, however many uses were eaten.
            SkillManager.award(player, Skill.METABOLISM, 4);
            ConsumableEffects.apply(player, food.getEffects());
            // The stash is resent for every source. syncSource then refreshes the pocket or
            // equipment grid the item came from; corpse and container views were already refreshed
            // while consuming.
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            syncSource(player, character, state.source());
            return;
        }

        // Uses to eat are the request clamped to what the MRE holds, with a minimum of 1. Example:
        // 40 left and 60 requested gives 40; a request of 0 gives 1. If no MRE is found,
        // getConsumableUses returns -1, the minimum lifts that to 1, and consumeMreUses then fails
        // and nothing changes.
        if (state.type() == ConsumableType.MRE_SINGLE) {
            int toConsume = Math.max(1, Math.min(getConsumableUses(resolveMreStack(state, player, character, stashData)), state.consumeAmount()));
            boolean ok = consumeMreUses(state, player, character, stashData, toConsume);
            if (!ok) return;

            float eatEnergyNow = player.getData(ModAttachments.ENERGY);
            // Energy scales linearly with uses against a 100-use MRE worth 70. Example: 40 uses
            // give 70 * 40 / 100 = 28 before the skill multiplier.
            float perUseEnergy = 70.0f * toConsume / 100.0f;
            perUseEnergy = applyConsumableVitalsEffect(player, perUseEnergy);
            float newEnergy = Math.min(100.0f, eatEnergyNow + perUseEnergy);
            player.setData(ModAttachments.ENERGY, newEnergy);
            float hydrationNow = player.getData(ModAttachments.HYDRATION);
            PacketDistributor.sendToPlayer(player, new SyncVitalsPacket(newEnergy, hydrationNow));
            // XP is the actual gain after the 100 cap. Example: 90 energy plus 28 caps at 100, so
            // XP is 10.
            int eatXp = Math.round(newEnergy - eatEnergyNow) * 1;
            if (eatXp > 0) player.getData(ModAttachments.REPUTATION.get()).addXp(eatXp, "xp_healing");
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            syncSource(player, character, state.source());
            return;
        }

        // The drink amount is clamped to the uses left (minimum 1) and written back into a new
        // state. removeItem then drains exactly that many uses, and the hydration case below adds
        // the same number. Example: 25 left and 30 requested drains 25 and adds 25 hydration
        // before skill scaling.
        if (state.type() == ConsumableType.WATER_BOTTLE_SINGLE) {
            int available = getConsumableUses(resolveStackForUse(state, player, character, stashData, ModItems.WATER_BOTTLE.get()));
            int drink = Math.max(1, Math.min(available, state.consumeAmount()));
            state = new EatingState(state.type(), state.source(), state.gridX(), state.gridY(), state.pocketSlot(),
                    state.ticksRemaining(), drink, state.totalTicks(), state.containerPos(),
                    state.corpseEntityId(), state.corpseZone());
        }
        // Handles the remaining MRE and water types. A false result means the item was missing or
        // of the wrong kind, and no vitals are applied.
        boolean removed = removeItem(state, player, character, stashData);
        if (!removed) return;

        // Types without a case here reach no vitals code, but still get the inventory resync
        // below.
        switch (state.type()) {
            case MRE -> {
                float eatEnergyNow = player.getData(ModAttachments.ENERGY);
                // A whole MRE always gives 70 energy before skill scaling and the 100 cap, plus an
                // extra energy ConsumableEffect.
                float mreEnergy = applyConsumableVitalsEffect(player, 70.0f);
                float newEnergy = Math.min(100.0f, eatEnergyNow + mreEnergy);
                player.setData(ModAttachments.ENERGY, newEnergy);
                ConsumableEffects.apply(player, List.of(
                        ConsumableEffect.energy(0.1f, 1, 300)));
                float hydrationNow = player.getData(ModAttachments.HYDRATION);
                PacketDistributor.sendToPlayer(player, new SyncVitalsPacket(newEnergy, hydrationNow));
                int eatXp = Math.round(newEnergy - eatEnergyNow) * 1;
                if (eatXp > 0) player.getData(ModAttachments.REPUTATION.get()).addXp(eatXp, "xp_healing");
            }
            case WATER_BOTTLE -> {
                float hydrationNow = player.getData(ModAttachments.HYDRATION);
                // A whole bottle gives 60 hydration, the same as its 60 uses at one hydration
                // each.
                float drinkHydration = applyConsumableVitalsEffect(player, 60.0f);
                float newHydration = Math.min(100.0f, hydrationNow + drinkHydration);
                player.setData(ModAttachments.HYDRATION, newHydration);
                float energyNow = player.getData(ModAttachments.ENERGY);
                PacketDistributor.sendToPlayer(player, new SyncVitalsPacket(energyNow, newHydration));
                int drinkXp = Math.round(newHydration - hydrationNow) * 1;
                if (drinkXp > 0) player.getData(ModAttachments.REPUTATION.get()).addXp(drinkXp, "xp_healing");
            }
            case WATER_BOTTLE_SINGLE -> {
                float hydrationNow = player.getData(ModAttachments.HYDRATION);
                // One hydration per use drunk, scaled by the consumable skill multiplier.
                float drinkHydration = applyConsumableVitalsEffect(player, state.consumeAmount());
                float newHydration = Math.min(100.0f, hydrationNow + drinkHydration);
                player.setData(ModAttachments.HYDRATION, newHydration);
                float energyNow = player.getData(ModAttachments.ENERGY);
                PacketDistributor.sendToPlayer(player, new SyncVitalsPacket(energyNow, newHydration));
                int drinkXp = Math.round(newHydration - hydrationNow) * 1;
                if (drinkXp > 0) player.getData(ModAttachments.REPUTATION.get()).addXp(drinkXp, "xp_healing");
            }
        }

        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
        syncSource(player, character, state.source());
    }

    /**
     * Maps the six medkit types to their items. null tells finishEating the type is handled by a
     * later branch instead of finishMedkit.
     */
    private static Item medkitFor(ConsumableType type) {
        return switch (type) {
            case SALEWA -> ModItems.SALEWA.get();
            case CAR_KIT -> ModItems.CAR_FIRST_AID_KIT.get();
            case AI2 -> ModItems.AI2.get();
            case IFAK -> ModItems.IFAK.get();
            case AFAK -> ModItems.AFAK.get();
            case GRIZZLY -> ModItems.GRIZZLY.get();
            default -> null;
        };
    }

    /**
     * Upper bound on HP restored to the one chosen body part per application. Example: SALEWA on a
     * part missing 40 HP heals 40; on a part missing 120 it heals 85. Non-medkit types get 0.
     */
    private static float medkitHealCap(ConsumableType type) {
        return switch (type) {
            case AI2 -> 50f;
            case IFAK -> 50f;
            case AFAK -> 60f;
            case SALEWA -> 85f;
            case GRIZZLY -> 175f;
            case CAR_KIT -> 30f;
            default -> 0f;
        };
    }

    /**
     * Overload in which the heavy-bleed flag copies the light-bleed flag.
     */
    private static void finishMedkit(ServerPlayer player, EatingState state, CharacterData character, StashData stashData, Item medkitItem, float healCapPerUse, boolean clearsLightBleed) {
        finishMedkit(player, state, character, stashData, medkitItem, healCapPerUse, clearsLightBleed, clearsLightBleed);
    }

    /**
     * Overload with no extra cost for light bleeds and HEAVY_BLEED_CLEAR_COST for heavy ones.
     */
    private static void finishMedkit(ServerPlayer player, EatingState state, CharacterData character, StashData stashData, Item medkitItem, float healCapPerUse, boolean clearsLightBleed, boolean clearsHeavyBleed) {
        finishMedkit(player, state, character, stashData, medkitItem, healCapPerUse, clearsLightBleed, clearsHeavyBleed, 0, HEAVY_BLEED_CLEAR_COST);
    }

    /**
     * Extra medkit uses charged by the shorter overloads when a heavy bleed is cleared, on top of
     * the HP healed.
     */
    private static final int HEAVY_BLEED_CLEAR_COST = 15;

    /**
     * Overload with fracture healing switched off (cost -1) and no concussion clearing.
     */
    private static void finishMedkit(ServerPlayer player, EatingState state, CharacterData character, StashData stashData, Item medkitItem, float healCapPerUse, boolean clearsLightBleed, boolean clearsHeavyBleed, int lightBleedCost, int heavyBleedCost) {
        finishMedkit(player, state, character, stashData, medkitItem, healCapPerUse, clearsLightBleed, clearsHeavyBleed, lightBleedCost, heavyBleedCost, -1, false);
    }

    /**
     * Picks one body part and charges the medkit one use per HP healed, plus bleed and fracture
     * costs. An in-range consumeAmount targets that part and is rejected if it needs no work.
     * Otherwise parts are searched in enum order: first a damaged but living part, then one with a
     * bleed the kit can clear, then a fracture if allowed, and finally HEAD when concussed. Parts
     * at 0 HP get no healing here; they need CMS or SURV12.
     */
    private static void finishMedkit(ServerPlayer player, EatingState state, CharacterData character, StashData stashData, Item medkitItem, float healCapPerUse, boolean clearsLightBleed, boolean clearsHeavyBleed, int lightBleedCost, int heavyBleedCost, int fractureCost, boolean clearsConcussion) {
        BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS);
        BodyPart[] parts = BodyPart.values();
        BodyPart target;
        // A negative fracture cost means this medkit cannot treat fractures.
        boolean fractureCapable = fractureCost >= 0;
        // Concussion counts only for kits that clear it, and is detected by remaining contusion
        // ticks or by the nausea or slowness effect.
        boolean concussed = clearsConcussion && (((int) player.getData(ModAttachments.CONTUSION_TICKS.get())) > 0
                || player.hasEffect(MobEffects.CONFUSION)
                || player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        if (state.consumeAmount() < 0 || state.consumeAmount() >= parts.length) {
            target = null;
            for (BodyPart p : parts) {
                if (data.get(p) > 0f && data.get(p) < data.getMax(p)) {
                    target = p;
                    break;
                }
            }
            if (target == null) {
                for (BodyPart p : parts) {
                    if (canMedkitClearBleed(data, p, clearsLightBleed, clearsHeavyBleed)) {
                        target = p;
                        break;
                    }
                }
            }
            if (target == null && fractureCapable) {
                for (BodyPart p : parts) {
                    if (data.isFractured(p)) { target = p; break; }
                }
            }
            if (target == null && concussed) {
                target = BodyPart.HEAD;
            }
            if (target == null) return;
        } else {
            target = parts[state.consumeAmount()];
            boolean bleedHealable = canMedkitClearBleed(data, target, clearsLightBleed, clearsHeavyBleed);
            // A concussion makes any chosen part valid, because clearing it does not depend on the
            // part.
            boolean needsWork = data.get(target) > 0f && data.get(target) < data.getMax(target)
                    || bleedHealable
                    || (fractureCapable && data.isFractured(target))
                    || concussed;
            if (!needsWork) return;
        }

        float max = data.getMax(target);
        float before = data.get(target);
        // Heal is the missing HP capped per use, and 0 for a destroyed part. Example: max 85,
        // current 70, cap 50 gives min(15, 50) = 15.
        float heal = data.get(target) > 0f ? Math.min(max - before, healCapPerUse) : 0f;
        // At least one use is charged even when only a bleed, fracture or concussion is treated.
        // Only one bleed cost applies, heavy checked first, because a part has one bleed level.
        // Example: heal 15 plus a heavy bleed cost of 15 charges 30 uses.
        int uses = Math.max(1, Math.round(heal));
        BleedLevel bleed = data.getBleedLevel(target);
        boolean clearHeavy = clearsHeavyBleed && bleed == BleedLevel.HEAVY;
        boolean clearLight = clearsLightBleed && bleed == BleedLevel.LIGHT;
        if (clearHeavy) {
            uses += heavyBleedCost;
        } else if (clearLight) {
            uses += lightBleedCost;
        }
        boolean healFracture = fractureCapable && data.isFractured(target);
        if (healFracture) {
            uses += fractureCost;
        }
        // Consumption comes before any body change, so a moved or missing kit leaves the player
        // untouched.
        boolean ok = consumeMedkitUses(state, player, character, stashData, uses, medkitItem);
        if (!ok) return;

        data.set(target, data.get(target) + heal);
        if (clearHeavy || clearLight) {
            data.setBleedLevel(target, BleedLevel.NONE);
            // A cleared heavy bleed leaves a fresh wound for 8 * 1200 = 9600 ticks, which is 8
            // minutes at 20 ticks per second.
            if (clearHeavy) data.setFreshWound(target, 8 * 1200);
        }
        if (healFracture) {
            data.setFractured(target, false);
        }
        player.setData(ModAttachments.BODY_PARTS, data);
        if (healFracture) {
            // Limb effects are reapplied only when a fracture was healed, so speed and limb
            // penalties drop right away.
            BodyPartsHandler.applyLimbEffectsPublic(player, data);
        }
        // Concussion effects are cleared whenever the kit supports it, whichever part was treated.
        if (clearsConcussion) {
            player.removeEffect(MobEffects.CONFUSION);
            player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            player.setData(ModAttachments.CONTUSION_TICKS.get(), 0);
            Contusion.sync(player);
        }
        // Health skill and reputation XP both follow the rounded HP healed, so a bleed-only
        // treatment awards none of either.
        SkillManager.award(player, Skill.HEALTH,
                java.lang.Math.round(heal) * 1);
        if (clearHeavy || clearLight) {
            SkillManager.award(player, Skill.VITALITY, 5);
        }
        if (healFracture) {
            SkillManager.award(player, Skill.SURGERY, 5);
        }
        int xpGain = java.lang.Math.round(heal) * 1;
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        rep.addHpHealed(heal);
        if (xpGain > 0) rep.addXp(xpGain, "xp_healing");

        // Vanilla health mirrors the thorax HP ratio with a floor of 0.5, so healing the thorax
        // raises the health bar and the player is not killed here. Example: thorax at half its
        // maximum with max health 20 gives 10.
        float thorax = data.get(BodyPart.THORAX);
        player.setHealth(java.lang.Math.max(0.5f,
                (thorax / BodyPart.THORAX.maxHp) * player.getMaxHealth()));

        PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));
        PacketDistributor.sendToPlayer(player, SyncReputationPayload.from(xpGain, 0f, rep));
        PacketDistributor.sendToPlayer(player,
                new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
        syncSource(player, character, state.source());
    }

    /**
     * True if the part's current bleed level is one the kit is allowed to clear.
     */
    private static boolean canMedkitClearBleed(BodyPartHpData data, BodyPart part,
                                               boolean clearsLightBleed, boolean clearsHeavyBleed) {
        BleedLevel bleed = data.getBleedLevel(part);
        return (clearsLightBleed && bleed == BleedLevel.LIGHT)
                || (clearsHeavyBleed && bleed == BleedLevel.HEAVY);
    }

    /**
     * Restores a destroyed limb: HEAD and THORAX are never targets, and the part must be at 0 HP.
     * Without a valid index it picks the first destroyed limb in enum order. One kit use is
     * consumed through consumeSingleUseItem, where the predicate decides whether the kit is
     * removed. Then the revive callback sets HP, an optional fracture is cleared, and leg speed
     * penalties are recomputed.
     */
    private static void finishRevive(ServerPlayer player, EatingState state, CharacterData character, StashData stashData, Item medkitItem, Predicate<ItemStack> consume, boolean clearsFracture, TriConsumer<BodyPartHpData, BodyPart, RandomSource> revive) {
        BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS);
        BodyPart[] parts = BodyPart.values();
        BodyPart target;
        if (state.consumeAmount() < 0 || state.consumeAmount() >= parts.length) {
            target = null;
            for (BodyPart p : parts) {
                if (p != BodyPart.HEAD && p != BodyPart.THORAX && data.get(p) <= 0f) {
                    target = p;
                    break;
                }
            }
            if (target == null) return;
        } else {
            target = parts[state.consumeAmount()];
            if (target == BodyPart.HEAD || target == BodyPart.THORAX || data.get(target) > 0f) {
                return;
            }
        }

        boolean ok = consumeSingleUseItem(state, player, character, stashData, medkitItem, consume);
        if (!ok) return;

        revive.accept(data, target, player.getRandom());
        if (clearsFracture) {
            data.setFractured(target, false);
        }
        player.setData(ModAttachments.BODY_PARTS, data);
        PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));
        SkillManager.award(player, Skill.SURGERY, 10);

        // A revived leg changes the leg penalty. LEG_FRACTURE is used when neither leg is at 0 HP,
        // LEG_BLACK otherwise, and the other modifier is removed so only one applies. Example:
        // left leg revived but still fractured, right leg fine: legPenalty(true, false) is set
        // under LEG_FRACTURE.
        boolean rl0 = data.get(BodyPart.LEFT_LEG) <= 0f;
        boolean rr0 = data.get(BodyPart.RIGHT_LEG) <= 0f;
        boolean lf = data.isFractured(BodyPart.LEFT_LEG);
        boolean rf = data.isFractured(BodyPart.RIGHT_LEG);
        boolean rl = rl0 || lf;
        boolean rr = rr0 || rf;
        double penalty = SpeedModifierUtil.legPenalty(rl, rr);
        if (penalty != 0.0) {
            SpeedModifierUtil.set(player, (!rl0 && !rr0) ? SpeedModifierUtil.LEG_FRACTURE : SpeedModifierUtil.LEG_BLACK, penalty);
            SpeedModifierUtil.remove(player, (!rl0 && !rr0) ? SpeedModifierUtil.LEG_BLACK : SpeedModifierUtil.LEG_FRACTURE);
        } else {
            SpeedModifierUtil.remove(player, SpeedModifierUtil.LEG_BLACK);
            SpeedModifierUtil.remove(player, SpeedModifierUtil.LEG_FRACTURE);
        }
        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
        syncSource(player, character, state.source());
    }

    /**
     * Finds the kit at the recorded location, checks it is the expected item, and lets
     * medkitConsume subtract the uses. When that reports empty, the kit is removed. Stash and
     * pocket items are edited in place. Rig, backpack and pouch grids are decoded from the
     * equipped stack and saved back. Containers are resynced. Returns false, with nothing changed,
     * when the location is empty or holds something else.
     */
    private static boolean consumeMedkitUses(EatingState s, ServerPlayer player, CharacterData character, StashData stashData, int use, Item medkitItem) {
        MedkitItem medkit = (MedkitItem) medkitItem;
        if (s.corpseEntityId() >= 0) {
            CorpseItemHandle h = resolveCorpseItem(player, s);
            if (h == null || !h.stack().is(medkitItem)) return false;
            // The kit's own rule decides whether it is used up. The cell is cleared only then;
            // otherwise the reduced count is saved.
            boolean empty = medkit.medkitConsume(h.stack(), use);
            (empty ? h.removeAndSync() : h.saveAndSync()).run();
            return true;
        }
        return switch (s.source()) {
            case STASH -> {
                GridInventory stash = stashData.getStash();
                PlacedItem pi = stash.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(medkitItem)) yield false;
                boolean empty = medkit.medkitConsume(pi.getItem().getStack(), use);
                if (empty) stash.removeItem(pi);
                yield true;
            }
            case POCKET -> {
                PocketInventory pockets = character.getPocketInventory();
                PlacedItem pi = pockets.getItem(s.pocketSlot());
                if (pi == null || !pi.getItem().getStack().is(medkitItem)) yield false;
                boolean empty = medkit.medkitConsume(pi.getItem().getStack(), use);
                if (empty) pockets.removeItem(s.pocketSlot());
                yield true;
            }
            case RIG -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (slot == null || slot.isEmpty()) yield false;
                ItemStack rigStack = slot.getItem().getItem().getStack();
                if (!(rigStack.getItem() instanceof RigItem rig)) yield false;
                GridInventory inv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(medkitItem)) yield false;
                boolean empty = medkit.medkitConsume(pi.getItem().getStack(), use);
                if (empty) inv.removeItem(pi);
                // The grid was read out of the rig stack, so the change is written back into that
                // stack. Without it the consumed uses would not reach the equipped rig.
                RigUtils.saveInventory(rigStack, inv, player.registryAccess());
                yield true;
            }
            case BACKPACK -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield false;
                ItemStack packStack = slot.getItem().getItem().getStack();
                if (!(packStack.getItem() instanceof BackpackItem bp)) yield false;
                GridInventory inv = BackpackUtils.getInventory(packStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(medkitItem)) yield false;
                boolean empty = medkit.medkitConsume(pi.getItem().getStack(), use);
                if (empty) inv.removeItem(pi);
                BackpackUtils.saveInventory(packStack, inv, player.registryAccess());
                yield true;
            }
            case POUCH -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) yield false;
                ItemStack pouchStack = slot.getItem().getItem().getStack();
                if (!(pouchStack.getItem() instanceof PouchItem pouch)) yield false;
                GridInventory inv = PouchUtils.getInventory(pouchStack, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(medkitItem)) yield false;
                boolean empty = medkit.medkitConsume(pi.getItem().getStack(), use);
                if (empty) inv.removeItem(pi);
                PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
                yield true;
            }
            case CONTAINER -> {
                ContainerHandle container = getContainer(player, s.containerPos());
                if (container == null) yield false;
                GridInventory inv = container.getInventory();
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(medkitItem)) yield false;
                boolean empty = medkit.medkitConsume(pi.getItem().getStack(), use);
                if (empty) inv.removeItem(pi);
                syncContainer(player, s.containerPos(), container);
                yield true;
            }
            default -> false;
        };
    }

    /**
     * Returns null when no loot container resolves at the position. Every caller then reports
     * failure.
     */
    @Nullable
    private static ContainerHandle getContainer(ServerPlayer player, BlockPos pos) {
        return ContainerResolver.resolve(player, pos);
    }

    /**
     * Marks the container changed so the world saves it, then resends the whole grid with its type
     * and layout, refreshing the player's open container view.
     */
    private static void syncContainer(ServerPlayer player, BlockPos pos, ContainerHandle container) {
        container.setChanged();
        CompoundTag gridNBT = container.getInventory().saveNBT(player.registryAccess());
        PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(pos, gridNBT,
                container.typeName(), container.gridWidth(), container.gridHeight(), container.layout()));
    }

    /**
     * Checks the item at the location without changing it.
     */
    public static boolean isGrenadeAt(ServerPlayer player, DragSource source, int gridX, int gridY,
                                      int pocketSlot, BlockPos containerPos) {
        return isThrowableGrenade(peekGrenadeAt(player, source, gridX, gridY, pocketSlot, containerPos));
    }

    /**
     * Returns the live stack at the location whatever its type, or EMPTY when the cell, slot or
     * container is missing. It reads the same locations the consume helpers use.
     */
    public static ItemStack peekGrenadeAt(ServerPlayer player, DragSource source, int gridX, int gridY,
                                          int pocketSlot, BlockPos containerPos) {
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        StashData stashData = player.getData(ModAttachments.STASH.get());

        return switch (source) {
            case STASH -> {
                PlacedItem pi = stashData.getStash().getItemAt(gridX, gridY);
                yield pi != null ? pi.getItem().getStack() : ItemStack.EMPTY;
            }
            case POCKET -> {
                PlacedItem pi = character.getPocketInventory().getItem(pocketSlot);
                yield pi != null ? pi.getItem().getStack() : ItemStack.EMPTY;
            }
            case RIG -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (slot == null || slot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack rigStack = slot.getItem().getItem().getStack();
                if (!(rigStack.getItem() instanceof RigItem rig)) yield ItemStack.EMPTY;
                GridInventory inv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(gridX, gridY);
                yield pi != null ? pi.getItem().getStack() : ItemStack.EMPTY;
            }
            case BACKPACK -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack packStack = slot.getItem().getItem().getStack();
                if (!(packStack.getItem() instanceof BackpackItem bp)) yield ItemStack.EMPTY;
                GridInventory inv = BackpackUtils.getInventory(packStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(gridX, gridY);
                yield pi != null ? pi.getItem().getStack() : ItemStack.EMPTY;
            }
            case POUCH -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack pouchStack = slot.getItem().getItem().getStack();
                if (!(pouchStack.getItem() instanceof PouchItem pouch)) yield ItemStack.EMPTY;
                GridInventory inv = PouchUtils.getInventory(pouchStack, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(gridX, gridY);
                yield pi != null ? pi.getItem().getStack() : ItemStack.EMPTY;
            }
            case CONTAINER -> {
                ContainerHandle container = getContainer(player, containerPos);
                if (container == null) yield ItemStack.EMPTY;
                PlacedItem pi = container.getInventory().getItemAt(gridX, gridY);
                yield pi != null ? pi.getItem().getStack() : ItemStack.EMPTY;
            }
            default -> ItemStack.EMPTY;
        };
    }

    /**
     * Removes a whole grenade at once, with no timer. Each branch checks the item is an F1 or M67
     * before removing it. Returns false, with nothing changed, otherwise.
     */
    public static boolean consumeGrenade(ServerPlayer player, DragSource source, int gridX, int gridY,
                                         int pocketSlot, BlockPos containerPos) {
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        StashData stashData = player.getData(ModAttachments.STASH.get());

        boolean removed = switch (source) {
            case STASH -> {
                GridInventory stash = stashData.getStash();
                PlacedItem pi = stash.getItemAt(gridX, gridY);
                if (pi == null || !isThrowableGrenade(pi.getItem().getStack())) yield false;
                stash.removeItem(pi);
                yield true;
            }
            case POCKET -> {
                PocketInventory pockets = character.getPocketInventory();
                PlacedItem pi = pockets.getItem(pocketSlot);
                if (pi == null || !isThrowableGrenade(pi.getItem().getStack())) yield false;
                pockets.removeItem(pocketSlot);
                yield true;
            }
            case RIG -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (slot == null || slot.isEmpty()) yield false;
                ItemStack rigStack = slot.getItem().getItem().getStack();
                if (!(rigStack.getItem() instanceof RigItem rig)) yield false;
                GridInventory inv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(gridX, gridY);
                if (pi == null || !isThrowableGrenade(pi.getItem().getStack())) yield false;
                inv.removeItem(pi);
                RigUtils.saveInventory(rigStack, inv, player.registryAccess());
                yield true;
            }
            case BACKPACK -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield false;
                ItemStack packStack = slot.getItem().getItem().getStack();
                if (!(packStack.getItem() instanceof BackpackItem bp)) yield false;
                GridInventory inv = BackpackUtils.getInventory(packStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(gridX, gridY);
                if (pi == null || !isThrowableGrenade(pi.getItem().getStack())) yield false;
                inv.removeItem(pi);
                BackpackUtils.saveInventory(packStack, inv, player.registryAccess());
                yield true;
            }
            case POUCH -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) yield false;
                ItemStack pouchStack = slot.getItem().getItem().getStack();
                if (!(pouchStack.getItem() instanceof PouchItem pouch)) yield false;
                GridInventory inv = PouchUtils.getInventory(pouchStack, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(gridX, gridY);
                if (pi == null || !isThrowableGrenade(pi.getItem().getStack())) yield false;
                inv.removeItem(pi);
                PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
                yield true;
            }
            case CONTAINER -> {
                ContainerHandle container = getContainer(player, containerPos);
                if (container == null) yield false;
                GridInventory inv = container.getInventory();
                PlacedItem pi = inv.getItemAt(gridX, gridY);
                if (pi == null || !isThrowableGrenade(pi.getItem().getStack())) yield false;
                inv.removeItem(pi);
                syncContainer(player, containerPos, container);
                yield true;
            }
            default -> false;
        };
        if (!removed) return false;
        // Container removals were already sent by syncContainer, so only the other sources resend
        // the stash and the grid they came from.
        if (source != DragSource.CONTAINER) {
            PacketDistributor.sendToPlayer(player,
                    new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            syncSource(player, character, source);
        }
        return true;
    }

    /**
     * Consumes one pill or balm use before any effect. Then it sets the painkiller timer scaled by
     * skill, clears confusion and contusion, adjusts energy and hydration through the skill rules,
     * arms the Golden Star or Augmentin delayed buffs, and syncs vitals and inventories.
     */
    private static void finishPill(ServerPlayer player, EatingState state, CharacterData character, StashData stashData, Item item, int ticks, float energyDelta, float hydrationDelta, int buffDelayTicks, int buffTicks) {
        boolean ok = consumePillUse(state, player, character, stashData, item);
        if (!ok) return;

        // Example: Analgin's 1900 ticks with a painkiller multiplier of 1.2 become 2280.
        ticks = Math.round(ticks * SkillEffects.painkillerDurationMultiplier(player));
        energyDelta = applyConsumableVitalsEffect(player, energyDelta);
        hydrationDelta = applyConsumableVitalsEffect(player, hydrationDelta);
        // The timer is overwritten, not added to. Taking a pill with 500 ticks left resets it to
        // the new scaled value.
        player.setData(ModAttachments.PAINKILLER_TICKS.get(), ticks);
        player.removeEffect(MobEffects.CONFUSION);
        player.setData(ModAttachments.CONTUSION_TICKS.get(), 0);
        Contusion.sync(player);
        PacketDistributor.sendToPlayer(player, new SyncPainkillerPacket(ticks));
        // Limb effects are recomputed right after the painkiller starts, so current limb penalties
        // reflect it.
        BodyPartsHandler.applyLimbEffectsPublic(player, player.getData(ModAttachments.BODY_PARTS));

        float energy = player.getData(ModAttachments.ENERGY);
        energy = Math.min(100.0f, Math.max(0.0f, energy + energyDelta));
        player.setData(ModAttachments.ENERGY, energy);
        float hydration = player.getData(ModAttachments.HYDRATION);
        hydration = Math.min(100.0f, Math.max(0.0f, hydration + hydrationDelta));
        player.setData(ModAttachments.HYDRATION, hydration);

        // Only a positive delay arms the Golden Star buff, and its tick counter restarts at 0.
        if (buffDelayTicks > 0) {
            player.setData(ModAttachments.GOLDENSTAR_BUFF_DELAY, buffDelayTicks);
            player.setData(ModAttachments.GOLDENSTAR_BUFF_TICKS, 0);
        }
        // Augmentin always arms its own buff with a 20-tick delay, regardless of the delay
        // argument.
        if (item == ModItems.AUGMENTIN.get()) {
            player.setData(ModAttachments.AUGMENTIN_BUFF_DELAY, 20);
            player.setData(ModAttachments.AUGMENTIN_BUFF_TICKS, 0);
        }
        PacketDistributor.sendToPlayer(player, new SyncVitalsPacket(energy, hydration));
        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
        syncSource(player, character, state.source());
    }

    /**
     * With elite surgery the limb comes back at full HP. Otherwise a random factor between 0.25
     * and 0.45 is drawn, and the skill penalty shrinks the missing share: factor = 1 - (1 -
     * factor) * penalty. Example: 0.35 with penalty 0.5 gives 1 - 0.65 * 0.5 = 0.675 of max. A
     * penalty of 1 leaves 0.35.
     */
    private static void reviveWithCms(ServerPlayer player, BodyPartHpData data, BodyPart target, RandomSource random) {
        if (SkillEffects.hasEliteSurgery(player)) {
            data.set(target, data.getMax(target));
            return;
        }
        float factor = 0.25f + random.nextFloat() * 0.2f;
        float penalty = SkillEffects.surgeryHpPenaltyMultiplier(player);
        factor = 1f - (1f - factor) * penalty;
        data.set(target, data.getMax(target) * factor);
    }

    /**
     * Without elite surgery the limb's maximum HP is lowered through reduceMaxHp, using the random
     * source and the skill penalty, and the limb is set to 1 HP.
     */
    private static void reviveWithSurv12(ServerPlayer player, BodyPartHpData data, BodyPart target, RandomSource random) {
        if (SkillEffects.hasEliteSurgery(player)) {
            data.set(target, data.getMax(target));
            return;
        }
        data.reduceMaxHp(target, random, SkillEffects.surgeryHpPenaltyMultiplier(player));
        data.set(target, 1f);
    }

    /**
     * Positive values and zero pass through. A negative value is dropped to 0 with a 90% chance
     * when the player has elite immunity, and otherwise multiplied by the skill factor. Example:
     * -9 with a factor of 0.8 gives -7.2.
     */
    private static float applyNegativeConsumableMitigation(ServerPlayer player, float effect) {
        if (effect >= 0f) return effect;
        if (SkillEffects.hasEliteImmunity(player)
                && player.getRandom().nextFloat() < 0.90f) {
            return 0f;
        }
        return effect * SkillEffects.negativeConsumableEffectMultiplier(player);
    }

    /**
     * Gains are scaled up or down by the positive multiplier. Zero and losses go through the
     * mitigation above, which returns zero unchanged.
     */
    private static float applyConsumableVitalsEffect(ServerPlayer player, float effect) {
        if (effect > 0f) {
            return effect * SkillEffects.positiveConsumableEffectMultiplier(player);
        }
        return applyNegativeConsumableMitigation(player, effect);
    }

    /**
     * Fixes one fracture: the chosen part must be fractured, or else the first fractured part in
     * enum order is used. Aluminum and Tigzresq splints are multi-use, and their consumeUse
     * decides removal. The plain splint is removed whole. Then it gives 30 XP and reapplies limb
     * effects so fracture penalties lift.
     */
    private static void finishSplint(ServerPlayer player, EatingState state, CharacterData character, StashData stashData, Item splintItem) {
        BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS);
        BodyPart[] parts = BodyPart.values();
        BodyPart target;
        if (state.consumeAmount() < 0 || state.consumeAmount() >= parts.length) {
            target = null;
            for (BodyPart p : parts) {
                if (data.isFractured(p)) {
                    target = p;
                    break;
                }
            }
            if (target == null) return;
        } else {
            target = parts[state.consumeAmount()];
            if (!data.isFractured(target)) return;
        }

        boolean ok;
        if (splintItem == ModItems.ALUMINUM_SPLINT.get()) {
            ok = consumeSingleUseItem(state, player, character, stashData, splintItem,
                    AluminumSplintItem::consumeUse);
        } else if (splintItem == ModItems.TIGZRESQ_SPLINT.get()) {
            ok = consumeSingleUseItem(state, player, character, stashData, splintItem,
                    TigzresqSplintItem::consumeUse);
        } else {
            ok = consumeSingleUseItem(state, player, character, stashData, splintItem);
        }
        if (!ok) return;

        data.setFractured(target, false);
        player.setData(ModAttachments.BODY_PARTS, data);
        PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));
        player.getData(ModAttachments.REPUTATION.get()).addXp(30, "xp_healing");
        BodyPartsHandler.applyLimbEffectsPublic(player, data);
        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
        syncSource(player, character, state.source());
    }

    /**
     * A null predicate means the item is taken whole.
     */
    private static boolean consumeSingleUseItem(EatingState s, ServerPlayer player, CharacterData character, StashData stashData, Item expectedItem) {
        return consumeSingleUseItem(s, player, character, stashData, expectedItem, null);
    }

    /**
     * The predicate mutates the stack and returns true when the item is used up, which triggers
     * removal. Otherwise the stack stays with its reduced count. Grid sources are saved back and
     * containers resynced either way.
     */
    private static boolean consumeSingleUseItem(EatingState s, ServerPlayer player, CharacterData character, StashData stashData, Item expectedItem, Predicate<ItemStack> consume) {
        if (s.corpseEntityId() >= 0) {
            CorpseItemHandle h = resolveCorpseItem(player, s);
            if (h == null || !h.stack().is(expectedItem)) return false;
            // With no predicate the corpse item is removed; otherwise the predicate's result
            // chooses between removing it and saving the reduced stack.
            boolean remove = consume == null || consume.test(h.stack());
            (remove ? h.removeAndSync() : h.saveAndSync()).run();
            return true;
        }
        return switch (s.source()) {
            case STASH -> {
                GridInventory stash = stashData.getStash();
                PlacedItem pi = stash.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expectedItem)) yield false;
                if (consume == null || consume.test(pi.getItem().getStack())) stash.removeItem(pi);
                yield true;
            }
            case POCKET -> {
                PocketInventory pockets = character.getPocketInventory();
                PlacedItem pi = pockets.getItem(s.pocketSlot());
                if (pi == null || !pi.getItem().getStack().is(expectedItem)) yield false;
                if (consume == null || consume.test(pi.getItem().getStack())) pockets.removeItem(s.pocketSlot());
                yield true;
            }
            case RIG -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (slot == null || slot.isEmpty()) yield false;
                ItemStack rigStack = slot.getItem().getItem().getStack();
                if (!(rigStack.getItem() instanceof RigItem rig)) yield false;
                GridInventory inv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expectedItem)) yield false;
                if (consume == null || consume.test(pi.getItem().getStack())) inv.removeItem(pi);
                RigUtils.saveInventory(rigStack, inv, player.registryAccess());
                yield true;
            }
            case BACKPACK -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield false;
                ItemStack packStack = slot.getItem().getItem().getStack();
                if (!(packStack.getItem() instanceof BackpackItem bp)) yield false;
                GridInventory inv = BackpackUtils.getInventory(packStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expectedItem)) yield false;
                if (consume == null || consume.test(pi.getItem().getStack())) inv.removeItem(pi);
                BackpackUtils.saveInventory(packStack, inv, player.registryAccess());
                yield true;
            }
            case POUCH -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) yield false;
                ItemStack pouchStack = slot.getItem().getItem().getStack();
                if (!(pouchStack.getItem() instanceof PouchItem pouch)) yield false;
                GridInventory inv = PouchUtils.getInventory(pouchStack, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expectedItem)) yield false;
                if (consume == null || consume.test(pi.getItem().getStack())) inv.removeItem(pi);
                PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
                yield true;
            }
            case CONTAINER -> {
                ContainerHandle container = getContainer(player, s.containerPos());
                if (container == null) yield false;
                GridInventory inv = container.getInventory();
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expectedItem)) yield false;
                if (consume == null || consume.test(pi.getItem().getStack())) inv.removeItem(pi);
                syncContainer(player, s.containerPos(), container);
                yield true;
            }
            default -> false;
        };
    }

    /**
     * Shared by bandage, tourniquet, hemostat and CALOK-B. Filters are: skip head and thorax
     * unless allowHeadThorax, only arms and legs if limbsOnly, and, with requireBleed, the bleed
     * level must equal requiredBleed exactly. An in-range consumeAmount targets that part and
     * returns if any filter fails. Otherwise the first part in enum order that passes them all is
     * used.
     */
    private static void finishBleedControl(ServerPlayer player, EatingState state, CharacterData character, StashData stashData, Item item, BleedLevel requiredBleed, boolean limbsOnly, int xpReward, boolean requireBleed, boolean allowHeadThorax) {
        BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS);
        BodyPart[] parts = BodyPart.values();
        BodyPart target;
        if (state.consumeAmount() < 0 || state.consumeAmount() >= parts.length) {
            target = null;
            for (BodyPart p : parts) {
                if (!allowHeadThorax && (p == BodyPart.HEAD || p == BodyPart.THORAX)) continue;
                if (limbsOnly && !isLimb(p)) continue;
                // The match is exact, so a LIGHT-only item like the bandage never picks a HEAVY
                // bleed, and vice versa.
                if (!requireBleed || data.getBleedLevel(p) == requiredBleed) {
                    target = p;
                    break;
                }
            }
            if (target == null) return;
        } else {
            target = parts[state.consumeAmount()];
            if (!allowHeadThorax && (target == BodyPart.HEAD || target == BodyPart.THORAX)) return;
            if (limbsOnly && !isLimb(target)) return;
            if (requireBleed && data.getBleedLevel(target) != requiredBleed) return;
        }

        // Army bandages lose one use via their own consumeUse, CALOK-B goes through the pill use
        // counter, and every other item here is removed whole.
        boolean ok = item == ModItems.ARMY_BANDAGE.get()
                ? consumeSingleUseItem(state, player, character, stashData, item,
                ArmyBandageItem::consumeUse)
                : item == ModItems.CALOK_B.get()
                ? consumePillUse(state, player, character, stashData, item)
                : consumeSingleUseItem(state, player, character, stashData, item);
        if (!ok) return;

        // The level is read before clearing so that a cleared heavy bleed gets the 9600-tick fresh
        // wound.
        boolean wasHeavy = data.getBleedLevel(target) == BleedLevel.HEAVY;
        data.setBleedLevel(target, BleedLevel.NONE);
        if (wasHeavy) data.setFreshWound(target, 8 * 1200);
        player.setData(ModAttachments.BODY_PARTS, data);
        PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));
        if (xpReward > 0) {
            player.getData(ModAttachments.REPUTATION.get()).addXp(xpReward, "xp_healing");
        }
        SkillManager.award(player, Skill.VITALITY, 5);
        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
        syncSource(player, character, state.source());
    }

    /**
     * CALOK-B clears a HEAVY bleed on any part, head and thorax included, with no reputation XP.
     */
    private static void finishCalokB(ServerPlayer player, EatingState state, CharacterData character, StashData stashData) {
        finishBleedControl(player, state, character, stashData, ModItems.CALOK_B.get(),
                BleedLevel.HEAVY, false, 0, true, true);
    }

    /**
     * The four limbs. The tourniquet is limited to these.
     */
    private static boolean isLimb(BodyPart part) {
        return part == BodyPart.LEFT_ARM || part == BodyPart.RIGHT_ARM
                || part == BodyPart.LEFT_LEG || part == BodyPart.RIGHT_LEG;
    }

    /**
     * Takes one use of an ItemPills item at the recorded location. The stack is checked against
     * the expected item before the cast. consumeUse returns true when the last use is gone, which
     * removes the item. Grid sources are saved back and containers resynced.
     */
    private static boolean consumePillUse(EatingState s, ServerPlayer player, CharacterData character, StashData stashData, Item expected) {
        if (s.corpseEntityId() >= 0) {
            CorpseItemHandle h = resolveCorpseItem(player, s);
            if (h == null || !h.stack().is(expected)) return false;
            boolean empty = ((ItemPills) h.stack().getItem())
                    .consumeUse(h.stack());
            (empty ? h.removeAndSync() : h.saveAndSync()).run();
            return true;
        }
        return switch (s.source()) {
            case STASH -> {
                GridInventory stash = stashData.getStash();
                PlacedItem pi = stash.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expected)) yield false;
                boolean empty = ((ItemPills) pi.getItem().getStack().getItem()).consumeUse(pi.getItem().getStack());
                if (empty) stash.removeItem(pi);
                yield true;
            }
            case POCKET -> {
                PocketInventory pockets = character.getPocketInventory();
                PlacedItem pi = pockets.getItem(s.pocketSlot());
                if (pi == null || !pi.getItem().getStack().is(expected)) yield false;
                boolean empty = ((ItemPills) pi.getItem().getStack().getItem()).consumeUse(pi.getItem().getStack());
                if (empty) pockets.removeItem(s.pocketSlot());
                yield true;
            }
            case RIG -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (slot == null || slot.isEmpty()) yield false;
                ItemStack rigStack = slot.getItem().getItem().getStack();
                if (!(rigStack.getItem() instanceof RigItem rig)) yield false;
                GridInventory inv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expected)) yield false;
                boolean empty = ((ItemPills) pi.getItem().getStack().getItem()).consumeUse(pi.getItem().getStack());
                if (empty) inv.removeItem(pi);
                RigUtils.saveInventory(rigStack, inv, player.registryAccess());
                yield true;
            }
            case BACKPACK -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield false;
                ItemStack packStack = slot.getItem().getItem().getStack();
                if (!(packStack.getItem() instanceof BackpackItem bp)) yield false;
                GridInventory inv = BackpackUtils.getInventory(packStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expected)) yield false;
                boolean empty = ((ItemPills) pi.getItem().getStack().getItem()).consumeUse(pi.getItem().getStack());
                if (empty) inv.removeItem(pi);
                BackpackUtils.saveInventory(packStack, inv, player.registryAccess());
                yield true;
            }
            case POUCH -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) yield false;
                ItemStack pouchStack = slot.getItem().getItem().getStack();
                if (!(pouchStack.getItem() instanceof PouchItem pouch)) yield false;
                GridInventory inv = PouchUtils.getInventory(pouchStack, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expected)) yield false;
                boolean empty = ((ItemPills) pi.getItem().getStack().getItem()).consumeUse(pi.getItem().getStack());
                if (empty) inv.removeItem(pi);
                PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
                yield true;
            }
            case CONTAINER -> {
                ContainerHandle container = getContainer(player, s.containerPos());
                if (container == null) yield false;
                GridInventory inv = container.getInventory();
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expected)) yield false;
                boolean empty = ((ItemPills) pi.getItem().getStack().getItem()).consumeUse(pi.getItem().getStack());
                if (empty) inv.removeItem(pi);
                syncContainer(player, s.containerPos(), container);
                yield true;
            }
            default -> false;
        };
    }

    /**
     * Refreshes the pocket or equipment grid the item came from. Stash, container and corpse
     * sources do nothing here, because the stash packet, syncContainer and syncCorpse cover them.
     */
    private static void syncSource(ServerPlayer player, CharacterData character, DragSource source) {
        switch (source) {
            case POCKET -> CharacterSyncUtil.syncPockets(player, character);
            case RIG -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
            case BACKPACK -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
            case POUCH -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
            default -> {
            }
        }
    }

    /**
     * Passes the number of uses eaten from resolveFoodStack's consume lambda back to finishEating
     * on the same thread. It starts at 1 and is reset to 1 at the start of every resolveFoodStack
     * call.
     */
    private static final ThreadLocal<Integer> LAST_FOOD_USES_CONSUMED = ThreadLocal.withInitial(() -> 1);

    /**
     * Never less than 1, so the energy and hydration totals are at least one use's worth.
     */
    private static int getLastFoodUsesConsumed() {
        return Math.max(1, LAST_FOOD_USES_CONSUMED.get());
    }

    /**
     * Consumes food at the recorded location and returns a copy of the stack taken before
     * consuming, or null when nothing is there. It does not check that the stack is food. The
     * lambda leaves items that are not FoodItem alone, and finishEating rejects the copy.
     */
    private static ItemStack resolveFoodStack(EatingState s, ServerPlayer player, CharacterData character, StashData stashData) {
        LAST_FOOD_USES_CONSUMED.set(1);
        Function<ItemStack, Boolean> consume = stack -> {
            int requested = Math.max(1, s.consumeAmount());
            int available = getConsumableUses(stack);
            // Uses eaten are the request (minimum 1) clamped to what remains. Example: 3 left and
            // 5 requested eats 3. Items without a counter report -1 and are treated as one use.
            int toUse = available > 0 ? Math.min(available, requested) : 1;
            LAST_FOOD_USES_CONSUMED.set(toUse);
            if (stack.getItem() instanceof OatflakesItem) {
                boolean empty = false;
                // consumeUse is called once per use and the last result is returned. Example: 3
                // uses left and toUse 3 makes the third call report empty.
                for (int i = 0; i < toUse; i++) {
                    empty = OatflakesItem.consumeUse(stack);
                }
                return empty;
            }
            if (stack.getItem() instanceof SugarItem) {
                boolean empty = false;
                for (int i = 0; i < toUse; i++) {
                    empty = SugarItem.consumeUse(stack);
                }
                return empty;
            }
            if (stack.getItem() instanceof DevildogMayoItem) {
                boolean empty = false;
                for (int i = 0; i < toUse; i++) {
                    empty = DevildogMayoItem.consumeUse(stack);
                }
                return empty;
            }
            if (stack.getItem() instanceof AppleJuiceItem) {
                boolean empty = false;
                for (int i = 0; i < toUse; i++) {
                    empty = AppleJuiceItem.consumeUse(stack);
                }
                return empty;
            }
            if (stack.getItem() instanceof VitaJuiceItem) {
                boolean empty = false;
                for (int i = 0; i < toUse; i++) {
                    empty = VitaJuiceItem.consumeUse(stack);
                }
                return empty;
            }
            if (stack.getItem() instanceof GrandJuiceItem) {
                boolean empty = false;
                for (int i = 0; i < toUse; i++) {
                    empty = GrandJuiceItem.consumeUse(stack);
                }
                return empty;
            }
            if (stack.getItem() instanceof PineappleJuiceItem) {
                boolean empty = false;
                for (int i = 0; i < toUse; i++) {
                    empty = PineappleJuiceItem.consumeUse(stack);
                }
                return empty;
            }
            if (stack.getItem() instanceof KvassItem) {
                boolean empty = false;
                for (int i = 0; i < toUse; i++) {
                    empty = KvassItem.consumeUse(stack);
                }
                return empty;
            }
            if (stack.getItem() instanceof AquamariItem) {
                boolean empty = false;
                for (int i = 0; i < toUse; i++) {
                    empty = AquamariItem.consumeUse(stack);
                }
                return empty;
            }
            // Food without a use counter loses one item from the stack count, and is reported
            // empty when the count hits zero.
            if (!(stack.getItem() instanceof FoodItem)) return false;
            stack.shrink(1);
            return stack.isEmpty();
        };
        if (s.corpseEntityId() >= 0) {
            CorpseItemHandle h = resolveCorpseItem(player, s);
            if (h == null) return null;
            // The copy is taken before consuming, so the caller can still read the item after the
            // stack is emptied or removed.
            ItemStack snapshot = h.stack().copy();
            boolean emptied = consume.apply(h.stack());
            (emptied ? h.removeAndSync() : h.saveAndSync()).run();
            return snapshot;
        }
        return switch (s.source()) {
            case STASH -> {
                GridInventory stash = stashData.getStash();
                PlacedItem pi = stash.getItemAt(s.gridX(), s.gridY());
                if (pi == null) yield null;
                ItemStack ret = pi.getItem().getStack().copy();
                boolean emptied = consume.apply(pi.getItem().getStack());
                // The cell is cleared if the consume lambda reported empty or the stack count
                // reached zero.
                if (emptied || pi.getItem().getStack().isEmpty()) stash.removeItem(pi);
                yield ret;
            }
            case POCKET -> {
                PocketInventory pockets = character.getPocketInventory();
                PlacedItem pi = pockets.getItem(s.pocketSlot());
                if (pi == null) yield null;
                ItemStack ret = pi.getItem().getStack().copy();
                boolean emptied = consume.apply(pi.getItem().getStack());
                if (emptied || pi.getItem().getStack().isEmpty()) pockets.removeItem(s.pocketSlot());
                yield ret;
            }
            case RIG -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack rigStack = slot.getItem().getItem().getStack();
                if (!(rigStack.getItem() instanceof RigItem rig)) yield null;
                GridInventory inv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null) yield null;
                ItemStack ret = pi.getItem().getStack().copy();
                boolean emptied = consume.apply(pi.getItem().getStack());
                if (emptied || pi.getItem().getStack().isEmpty()) inv.removeItem(pi);
                RigUtils.saveInventory(rigStack, inv, player.registryAccess());
                yield ret;
            }
            case BACKPACK -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack packStack = slot.getItem().getItem().getStack();
                if (!(packStack.getItem() instanceof BackpackItem bp)) yield null;
                GridInventory inv = BackpackUtils.getInventory(packStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null) yield null;
                ItemStack ret = pi.getItem().getStack().copy();
                boolean emptied = consume.apply(pi.getItem().getStack());
                if (emptied || pi.getItem().getStack().isEmpty()) inv.removeItem(pi);
                BackpackUtils.saveInventory(packStack, inv, player.registryAccess());
                yield ret;
            }
            case POUCH -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack pouchStack = slot.getItem().getItem().getStack();
                if (!(pouchStack.getItem() instanceof PouchItem pouch)) yield null;
                GridInventory inv = PouchUtils.getInventory(pouchStack, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null) yield null;
                ItemStack ret = pi.getItem().getStack().copy();
                boolean emptied = consume.apply(pi.getItem().getStack());
                if (emptied || pi.getItem().getStack().isEmpty()) inv.removeItem(pi);
                PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
                yield ret;
            }
            case CONTAINER -> {
                ContainerHandle container = getContainer(player, s.containerPos());
                if (container == null) yield null;
                GridInventory inv = container.getInventory();
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null) yield null;
                ItemStack ret = pi.getItem().getStack().copy();
                boolean emptied = consume.apply(pi.getItem().getStack());
                if (emptied || pi.getItem().getStack().isEmpty()) inv.removeItem(pi);
                syncContainer(player, s.containerPos(), container);
                yield ret;
            }
            default -> null;
        };
    }

    /**
     * Returns the live MRE stack, used only to read how many uses remain before consuming.
     */
    private static ItemStack resolveMreStack(EatingState s, ServerPlayer player, CharacterData character, StashData stashData) {
        return resolveStackForUse(s, player, character, stashData, ModItems.MRE.get());
    }

    /**
     * Takes up to toConsume MRE uses, stopping early when the MRE reports empty. Example: 5
     * requested with 3 left stops after the third call.
     */
    private static boolean consumeMreUses(EatingState s, ServerPlayer player, CharacterData character, StashData stashData, int toConsume) {
        Function<ItemStack, Boolean> consume = stack -> {
            boolean empty = false;
            for (int i = 0; i < toConsume; i++) {
                empty = MREItem.consumeUse(stack);
                if (empty) break;
            }
            return empty;
        };
        return mutateStackForUse(s, player, character, stashData, ModItems.MRE.get(), consume);
    }

    /**
     * Returns the live stack, not a copy, when it matches the expected item, otherwise EMPTY. It
     * changes nothing, so getConsumableUses on the result reads the current count.
     */
    private static ItemStack resolveStackForUse(EatingState s, ServerPlayer player, CharacterData character, StashData stashData, Item expected) {
        if (s.corpseEntityId() >= 0) {
            CorpseItemHandle h = resolveCorpseItem(player, s);
            if (h == null || !h.stack().is(expected)) return ItemStack.EMPTY;
            return h.stack();
        }
        return switch (s.source()) {
            case STASH -> {
                PlacedItem pi = stashData.getStash().getItemAt(s.gridX(), s.gridY());
                yield pi != null && pi.getItem().getStack().is(expected)
                        ? pi.getItem().getStack() : ItemStack.EMPTY;
            }
            case POCKET -> {
                PlacedItem pi = character.getPocketInventory().getItem(s.pocketSlot());
                yield pi != null && pi.getItem().getStack().is(expected)
                        ? pi.getItem().getStack() : ItemStack.EMPTY;
            }
            case RIG -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (slot == null || slot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack rigStack = slot.getItem().getItem().getStack();
                if (!(rigStack.getItem() instanceof RigItem rig)) yield ItemStack.EMPTY;
                GridInventory inv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                yield pi != null && pi.getItem().getStack().is(expected)
                        ? pi.getItem().getStack() : ItemStack.EMPTY;
            }
            case BACKPACK -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack packStack = slot.getItem().getItem().getStack();
                if (!(packStack.getItem() instanceof BackpackItem bp)) yield ItemStack.EMPTY;
                GridInventory inv = BackpackUtils.getInventory(packStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                yield pi != null && pi.getItem().getStack().is(expected)
                        ? pi.getItem().getStack() : ItemStack.EMPTY;
            }
            case POUCH -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack pouchStack = slot.getItem().getItem().getStack();
                if (!(pouchStack.getItem() instanceof PouchItem pouch)) yield ItemStack.EMPTY;
                GridInventory inv = PouchUtils.getInventory(pouchStack, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                yield pi != null && pi.getItem().getStack().is(expected)
                        ? pi.getItem().getStack() : ItemStack.EMPTY;
            }
            case CONTAINER -> {
                ContainerHandle container = getContainer(player, s.containerPos());
                if (container == null) yield ItemStack.EMPTY;
                PlacedItem pi = container.getInventory().getItemAt(s.gridX(), s.gridY());
                yield pi != null && pi.getItem().getStack().is(expected)
                        ? pi.getItem().getStack() : ItemStack.EMPTY;
            }
            default -> ItemStack.EMPTY;
        };
    }

    /**
     * Runs consume on the matching stack and removes it when the lambda reports empty or the stack
     * count is zero. It returns true whenever a matching stack was found, even if no use was
     * taken.
     */
    private static boolean mutateStackForUse(EatingState s, ServerPlayer player, CharacterData character, StashData stashData, Item expected, Function<ItemStack, Boolean> consume) {
        if (s.corpseEntityId() >= 0) {
            CorpseItemHandle h = resolveCorpseItem(player, s);
            if (h == null || !h.stack().is(expected)) return false;
            boolean emptied = consume.apply(h.stack());
            (!emptied && !h.stack().isEmpty() ? h.saveAndSync() : h.removeAndSync()).run();
            return true;
        }
        return switch (s.source()) {
            case STASH -> {
                GridInventory stash = stashData.getStash();
                PlacedItem pi = stash.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expected)) yield false;
                boolean emptied = consume.apply(pi.getItem().getStack());
                if (emptied || pi.getItem().getStack().isEmpty()) stash.removeItem(pi);
                yield true;
            }
            case POCKET -> {
                PocketInventory pockets = character.getPocketInventory();
                PlacedItem pi = pockets.getItem(s.pocketSlot());
                if (pi == null || !pi.getItem().getStack().is(expected)) yield false;
                boolean emptied = consume.apply(pi.getItem().getStack());
                if (emptied || pi.getItem().getStack().isEmpty()) pockets.removeItem(s.pocketSlot());
                yield true;
            }
            case RIG -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (slot == null || slot.isEmpty()) yield false;
                ItemStack rigStack = slot.getItem().getItem().getStack();
                if (!(rigStack.getItem() instanceof RigItem rig)) yield false;
                GridInventory inv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expected)) yield false;
                boolean emptied = consume.apply(pi.getItem().getStack());
                if (emptied || pi.getItem().getStack().isEmpty()) inv.removeItem(pi);
                RigUtils.saveInventory(rigStack, inv, player.registryAccess());
                yield true;
            }
            case BACKPACK -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield false;
                ItemStack packStack = slot.getItem().getItem().getStack();
                if (!(packStack.getItem() instanceof BackpackItem bp)) yield false;
                GridInventory inv = BackpackUtils.getInventory(packStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expected)) yield false;
                boolean emptied = consume.apply(pi.getItem().getStack());
                if (emptied || pi.getItem().getStack().isEmpty()) inv.removeItem(pi);
                BackpackUtils.saveInventory(packStack, inv, player.registryAccess());
                yield true;
            }
            case POUCH -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) yield false;
                ItemStack pouchStack = slot.getItem().getItem().getStack();
                if (!(pouchStack.getItem() instanceof PouchItem pouch)) yield false;
                GridInventory inv = PouchUtils.getInventory(pouchStack, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expected)) yield false;
                boolean emptied = consume.apply(pi.getItem().getStack());
                if (emptied || pi.getItem().getStack().isEmpty()) inv.removeItem(pi);
                PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
                yield true;
            }
            case CONTAINER -> {
                ContainerHandle container = getContainer(player, s.containerPos());
                if (container == null) yield false;
                GridInventory inv = container.getInventory();
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expected)) yield false;
                boolean emptied = consume.apply(pi.getItem().getStack());
                if (emptied || pi.getItem().getStack().isEmpty()) inv.removeItem(pi);
                syncContainer(player, s.containerPos(), container);
                yield true;
            }
            default -> false;
        };
    }

    /**
     * WATER_BOTTLE_SINGLE drains consumeAmount uses and removes the bottle once its stack is
     * empty. MRE and WATER_BOTTLE remove the whole item. The expected item is the MRE for the MRE
     * type, and the water bottle for every other type.
     */
    private static boolean removeItem(EatingState s, ServerPlayer player, CharacterData character, StashData stashData) {
        boolean singleUse = s.type() == ConsumableType.WATER_BOTTLE_SINGLE;
        int amount = singleUse ? s.consumeAmount() : 1;
        Item expected = s.type() == ConsumableType.MRE ? ModItems.MRE.get() : ModItems.WATER_BOTTLE.get();
        if (s.corpseEntityId() >= 0) {
            CorpseItemHandle h = resolveCorpseItem(player, s);
            if (h == null || !h.stack().is(expected)) return false;
            if (singleUse) {
                // Uses are drained one call at a time with no early stop. Removal depends on
                // whether the stack ended up empty, not on what consumeUse returned. Example:
                // amount 25 makes 25 calls.
                for (int i = 0; i < amount; i++) WaterBottleItem.consumeUse(h.stack());
                (h.stack().isEmpty() ? h.removeAndSync() : h.saveAndSync()).run();
            } else {
                h.removeAndSync().run();
            }
            return true;
        }
        return switch (s.source()) {
            case STASH -> {
                GridInventory stash = stashData.getStash();
                PlacedItem pi = stash.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expected)) yield false;
                if (singleUse) {
                    for (int i = 0; i < amount; i++) {
                        WaterBottleItem.consumeUse(pi.getItem().getStack());
                    }
                    if (pi.getItem().getStack().isEmpty()) stash.removeItem(pi);
                } else {
                    stash.removeItem(pi);
                }
                yield true;
            }
            case POCKET -> {
                PocketInventory pockets = character.getPocketInventory();
                PlacedItem pi = pockets.getItem(s.pocketSlot());
                if (pi == null || !pi.getItem().getStack().is(expected)) yield false;
                if (singleUse) {
                    for (int i = 0; i < amount; i++) {
                        WaterBottleItem.consumeUse(pi.getItem().getStack());
                    }
                    if (pi.getItem().getStack().isEmpty()) pockets.removeItem(s.pocketSlot());
                } else {
                    pockets.removeItem(s.pocketSlot());
                }
                yield true;
            }
            case RIG -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (slot == null || slot.isEmpty()) yield false;
                ItemStack rigStack = slot.getItem().getItem().getStack();
                if (!(rigStack.getItem() instanceof RigItem rig)) yield false;
                GridInventory inv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expected)) yield false;
                if (singleUse) {
                    for (int i = 0; i < amount; i++) {
                        WaterBottleItem.consumeUse(pi.getItem().getStack());
                    }
                    if (pi.getItem().getStack().isEmpty()) inv.removeItem(pi);
                } else {
                    inv.removeItem(pi);
                }
                RigUtils.saveInventory(rigStack, inv, player.registryAccess());
                yield true;
            }
            case BACKPACK -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield false;
                ItemStack packStack = slot.getItem().getItem().getStack();
                if (!(packStack.getItem() instanceof BackpackItem bp)) yield false;
                GridInventory inv = BackpackUtils.getInventory(packStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expected)) yield false;
                if (singleUse) {
                    for (int i = 0; i < amount; i++) {
                        WaterBottleItem.consumeUse(pi.getItem().getStack());
                    }
                    if (pi.getItem().getStack().isEmpty()) inv.removeItem(pi);
                } else {
                    inv.removeItem(pi);
                }
                BackpackUtils.saveInventory(packStack, inv, player.registryAccess());
                yield true;
            }
            case POUCH -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) yield false;
                ItemStack pouchStack = slot.getItem().getItem().getStack();
                if (!(pouchStack.getItem() instanceof PouchItem pouch)) yield false;
                GridInventory inv = PouchUtils.getInventory(pouchStack, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess());
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expected)) yield false;
                if (singleUse) {
                    for (int i = 0; i < amount; i++) {
                        WaterBottleItem.consumeUse(pi.getItem().getStack());
                    }
                    if (pi.getItem().getStack().isEmpty()) inv.removeItem(pi);
                } else {
                    inv.removeItem(pi);
                }
                PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
                yield true;
            }
            case CONTAINER -> {
                ContainerHandle container = getContainer(player, s.containerPos());
                if (container == null) yield false;
                GridInventory inv = container.getInventory();
                PlacedItem pi = inv.getItemAt(s.gridX(), s.gridY());
                if (pi == null || !pi.getItem().getStack().is(expected)) yield false;
                if (singleUse) {
                    for (int i = 0; i < amount; i++) {
                        WaterBottleItem.consumeUse(pi.getItem().getStack());
                    }
                    if (pi.getItem().getStack().isEmpty()) inv.removeItem(pi);
                } else {
                    inv.removeItem(pi);
                }
                syncContainer(player, s.containerPos(), container);
                yield true;
            }
            default -> false;
        };
    }

}
