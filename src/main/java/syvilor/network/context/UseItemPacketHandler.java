/*
 * Validates a client's request to use an item and, if it passes, starts the use on the server.
 * Work is queued onto the game thread, where the item is looked up from the named storage by
 * source and grid or pocket position. Both gate checks must pass and the stack must map to a
 * consumable type. Medical types are then rejected unless the chosen body part, or any part when
 * no valid index is sent, has something that type can treat. Grenades go to their own handler;
 * every other accepted type records reputation stats and then hands the same location fields to
 * EatingHandler.startEating.
 */
package syvilor.network.context;

import syvilor.attachments.ModAttachments;
import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.character.CharacterData;
import syvilor.discovery.ItemUseGate;
import syvilor.event.EatingHandler;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.category.ItemCategoryRegistry;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.loot.search.SearchManager;
import syvilor.medical.BleedLevel;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;
import syvilor.network.grenade.GrenadeCookingHandler;
import syvilor.network.reputation.SyncPlayerStatsPayload;
import syvilor.network.stash.RaidStashGuard;
import syvilor.reputation.ReputationData;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class UseItemPacketHandler {

    /**
     * Server-bound packets only; all checks and state changes happen inside enqueueWork so they
     * run on the main thread rather than the network thread. Each failed check just returns, with
     * no reply sent to the client.
     */
    public static void handle(UseItemPacket packet, IPayloadContext context) {
        if (context.flow().isClientbound()) return;
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (RaidStashGuard.blocks(player, packet.source())) return;

            // A missing equipment slot, wrong item type, empty cell or out-of-reach container all
            // come back as an empty stack, so this single test covers every lookup failure.
            ItemStack stack = findItem(packet, player);
            if (stack == null || stack.isEmpty()) return;
            if (!ItemUseGate.allow(player, stack)) return;

            // useAll is passed through to detectType; a null result means the stack is not
            // something this handler can use.
            EatingHandler.ConsumableType type = EatingHandler.detectType(stack, packet.useAll());
            if (type == null) return;

            // packet.amount() is the targeted body part index; out of range means "any part"
            if (type == EatingHandler.ConsumableType.SALEWA
                || type == EatingHandler.ConsumableType.CAR_KIT
                || type == EatingHandler.ConsumableType.AI2) {
                // These three types need a part that is damaged but not destroyed: 0 HP and full
                // HP are both rejected. For example, with a max of 35, HP values of 0 and 35 are
                // refused, while 20 is accepted.
                BodyPartHpData hp = player.getData(ModAttachments.BODY_PARTS);
                BodyPart[] parts = BodyPart.values();
                int amount = packet.amount();
                if (amount < 0 || amount >= parts.length) {
                    boolean anyHealable = false;
                    for (BodyPart bp : parts) {
                        if (hp.get(bp) > 0 && hp.get(bp) < hp.getMax(bp)) { anyHealable = true; break; }
                    }
                    if (!anyHealable) return;
                } else {
                    BodyPart target = parts[amount];
                    if (hp.get(target) <= 0 || hp.get(target) >= hp.getMax(target)) return;
                }
            }

            // CMS only applies to a destroyed part (HP at or below zero), and head and thorax
            // never count. A head at 0 HP is therefore refused both when it is targeted directly
            // and when it is checked through the "any part" scan.
            if (type == EatingHandler.ConsumableType.CMS) {
                BodyPartHpData hp = player.getData(ModAttachments.BODY_PARTS);
                BodyPart[] parts = BodyPart.values();
                int amount = packet.amount();
                if (amount < 0 || amount >= parts.length) {
                    boolean anyDestroyed = false;
                    for (BodyPart bp : parts) {
                        if (bp == BodyPart.HEAD || bp == BodyPart.THORAX) continue;
                        if (hp.get(bp) <= 0) { anyDestroyed = true; break; }
                    }
                    if (!anyDestroyed) return;
                } else {
                    BodyPart target = parts[amount];
                    if (target == BodyPart.HEAD || target == BodyPart.THORAX) return;
                    if (hp.get(target) > 0) return;
                }
            }

            // All three splint types share one rule: the target, or at least one part, must be
            // fractured.
            if (type == EatingHandler.ConsumableType.SPLINT
                || type == EatingHandler.ConsumableType.ALUMINUM_SPLINT
                || type == EatingHandler.ConsumableType.TIGZRESQ_SPLINT) {
                BodyPartHpData hp = player.getData(ModAttachments.BODY_PARTS);
                BodyPart[] parts = BodyPart.values();
                int amount = packet.amount();
                if (amount < 0 || amount >= parts.length) {
                    boolean anyFractured = false;
                    for (BodyPart bp : parts) { if (hp.isFractured(bp)) { anyFractured = true; break; } }
                    if (!anyFractured) return;
                } else {
                    if (!hp.isFractured(parts[amount])) return;
                }
            }

            // Bandages accept only LIGHT bleeding, so a part with HEAVY bleeding does not qualify
            // here.
            if (type == EatingHandler.ConsumableType.BANDAGE
                || type == EatingHandler.ConsumableType.ARMY_BANDAGE) {
                BodyPartHpData hp = player.getData(ModAttachments.BODY_PARTS);
                BodyPart[] parts = BodyPart.values();
                int amount = packet.amount();
                if (amount < 0 || amount >= parts.length) {
                    boolean anyLight = false;
                    for (BodyPart bp : parts) { if (hp.getBleedLevel(bp) == BleedLevel.LIGHT) { anyLight = true; break; } }
                    if (!anyLight) return;
                } else {
                    if (hp.getBleedLevel(parts[amount]) != BleedLevel.LIGHT) return;
                }
            }

            // A tourniquet needs HEAVY bleeding on one of the four limbs; heavy bleeding on head
            // or thorax does not satisfy it.
            if (type == EatingHandler.ConsumableType.TOURNIQUET) {
                BodyPartHpData hp = player.getData(ModAttachments.BODY_PARTS);
                BodyPart[] parts = BodyPart.values();
                int amount = packet.amount();
                if (amount < 0 || amount >= parts.length) {
                    boolean anyHeavyLimb = false;
                    for (BodyPart bp : parts) { if (isLimb(bp) && hp.getBleedLevel(bp) == BleedLevel.HEAVY) { anyHeavyLimb = true; break; } }
                    if (!anyHeavyLimb) return;
                } else {
                    BodyPart target = parts[amount];
                    if (!isLimb(target) || hp.getBleedLevel(target) != BleedLevel.HEAVY) return;
                }
            }

            // Unlike the tourniquet, a hemostat accepts HEAVY bleeding on any body part, head and
            // thorax included.
            if (type == EatingHandler.ConsumableType.HEMOSTAT) {
                BodyPartHpData hp = player.getData(ModAttachments.BODY_PARTS);
                BodyPart[] parts = BodyPart.values();
                int amount = packet.amount();
                if (amount < 0 || amount >= parts.length) {
                    boolean anyHeavy = false;
                    for (BodyPart bp : parts) { if (hp.getBleedLevel(bp) == BleedLevel.HEAVY) { anyHeavy = true; break; } }
                    if (!anyHeavy) return;
                } else {
                    if (hp.getBleedLevel(parts[amount]) != BleedLevel.HEAVY) return;
                }
            }

            // Same rule as CMS: the part must be destroyed and must not be head or thorax.
            if (type == EatingHandler.ConsumableType.SURV12) {
                BodyPartHpData hp = player.getData(ModAttachments.BODY_PARTS);
                BodyPart[] parts = BodyPart.values();
                int amount = packet.amount();
                if (amount < 0 || amount >= parts.length) {
                    boolean anyDestroyed = false;
                    for (BodyPart bp : parts) {
                        if (bp == BodyPart.HEAD || bp == BodyPart.THORAX) continue;
                        if (hp.get(bp) <= 0) { anyDestroyed = true; break; }
                    }
                    if (!anyDestroyed) return;
                } else {
                    BodyPart target = parts[amount];
                    if (target == BodyPart.HEAD || target == BodyPart.THORAX) return;
                    if (hp.get(target) > 0) return;
                }
            }

            // Same rule as HEMOSTAT: HEAVY bleeding on any part.
            if (type == EatingHandler.ConsumableType.CALOK_B) {
                BodyPartHpData hp = player.getData(ModAttachments.BODY_PARTS);
                BodyPart[] parts = BodyPart.values();
                int amount = packet.amount();
                if (amount < 0 || amount >= parts.length) {
                    boolean anyHeavy = false;
                    for (BodyPart bp : parts) { if (hp.getBleedLevel(bp) == BleedLevel.HEAVY) { anyHeavy = true; break; } }
                    if (!anyHeavy) return;
                } else {
                    if (hp.getBleedLevel(parts[amount]) != BleedLevel.HEAVY) return;
                }
            }

            // Grenades exit before recordConsumption and startEating, so using one adds no
            // reputation stats.
            if (type == EatingHandler.ConsumableType.GRENADE) {
                GrenadeCookingHandler.handleUse(packet, player);
                return;
            }

            // Stats are recorded before startEating for each accepted non-grenade type. The
            // source, grid position, pocket slot, body-part index and container position are
            // forwarded unchanged, so the same location that findItem just checked is the one
            // passed on.
            recordConsumption(player, stack);
            EatingHandler.startEating(player, type, packet.source(), packet.gridX(), packet.gridY(), packet.pocketSlot(), packet.amount(), packet.containerPos());
        });
    }

    /**
     * Only the two arms and two legs count as limbs; head, thorax and any other part return false.
     */
    private static boolean isLimb(BodyPart bp) {
        return bp == BodyPart.LEFT_ARM || bp == BodyPart.RIGHT_ARM
            || bp == BodyPart.LEFT_LEG || bp == BodyPart.RIGHT_LEG;
    }

    /**
     * Resolves the stack at the location the packet names. Each case yields ItemStack.EMPTY
     * instead of throwing when something along the way is missing. Both attachments are read up
     * front even though each case uses at most one of them.
     */
    private static ItemStack findItem(UseItemPacket p, ServerPlayer player) {
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        StashData stashData = player.getData(ModAttachments.STASH.get());

        return switch (p.source()) {
            case STASH -> {
                // The stash is addressed by grid coordinates only; an empty cell gives null from
                // getItemAt.
                PlacedItem placed = stashData.getStash().getItemAt(p.gridX(), p.gridY());
                yield placed != null ? placed.getItem().getStack() : ItemStack.EMPTY;
            }
            case RIG -> {
                // The rig's contents are stored on the rig stack itself. The grid is rebuilt from
                // it using the size declared by the RigItem, so anything other than a RigItem in
                // this slot yields empty.
                EquipmentSlotData rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (rigSlot == null || rigSlot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack rigStack = rigSlot.getItem().getItem().getStack();
                if (!(rigStack.getItem() instanceof RigItem rigItem)) yield ItemStack.EMPTY;
                GridInventory inv = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess());
                PlacedItem placed = inv.getItemAt(p.gridX(), p.gridY());
                yield placed != null ? placed.getItem().getStack() : ItemStack.EMPTY;
            }
            case BACKPACK -> {
                // Same lookup as RIG, but using the backpack slot, BackpackItem sizes and
                // BackpackUtils.
                EquipmentSlotData bpSlot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (bpSlot == null || bpSlot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack bpStack = bpSlot.getItem().getItem().getStack();
                if (!(bpStack.getItem() instanceof BackpackItem bpItem)) yield ItemStack.EMPTY;
                GridInventory inv = BackpackUtils.getInventory(bpStack, bpItem.getGridWidth(), bpItem.getGridHeight(), player.registryAccess());
                PlacedItem placed = inv.getItemAt(p.gridX(), p.gridY());
                yield placed != null ? placed.getItem().getStack() : ItemStack.EMPTY;
            }
            case POUCH -> {
                // Same lookup as RIG, but using the pouch slot, PouchItem sizes and PouchUtils.
                EquipmentSlotData pouchSlot = character.getSlot(EquipmentSlotType.POUCH);
                if (pouchSlot == null || pouchSlot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack pouchStack = pouchSlot.getItem().getItem().getStack();
                if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) yield ItemStack.EMPTY;
                GridInventory inv = PouchUtils.getInventory(pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(), player.registryAccess());
                PlacedItem placed = inv.getItemAt(p.gridX(), p.gridY());
                yield placed != null ? placed.getItem().getStack() : ItemStack.EMPTY;
            }
            case POCKET -> {
                // Pockets are indexed by pocketSlot alone; gridX and gridY are ignored for this
                // source.
                PlacedItem placed = character.getPocketInventory().getItem(p.pocketSlot());
                yield placed != null ? placed.getItem().getStack() : ItemStack.EMPTY;
            }
            case CONTAINER -> {
                // The player must be within interaction range of the container, with 1.0 of extra
                // reach allowed, and the block there must be a LootContainerBlockEntity. The cell
                // must also already be revealed by SearchManager, so items not yet found by
                // searching cannot be used.
                if (!player.canInteractWithBlock(p.containerPos(), 1.0)) yield ItemStack.EMPTY;
                if (player.level().getBlockEntity(p.containerPos()) instanceof LootContainerBlockEntity container) {
                    if (!SearchManager.isRevealed(p.containerPos(), p.gridX(), p.gridY())) yield ItemStack.EMPTY;
                    PlacedItem placed = container.getInventory().getItemAt(p.gridX(), p.gridY());
                    yield placed != null ? placed.getItem().getStack() : ItemStack.EMPTY;
                }
                yield ItemStack.EMPTY;
            }
            // Any other source value yields an empty stack, which handle then rejects.
            default -> ItemStack.EMPTY;
        };
    }

    /**
     * Maps the item's category to reputation counters. Pills increment both painkillers_used and
     * medicine_used, so a pill adds 1 to each. Medkit and Injury_treatment add only to
     * medicine_used. Categories with no counter return before the sync, so a stats payload is sent
     * only when at least one counter changed.
     */
    private static void recordConsumption(ServerPlayer player, ItemStack stack) {
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        // When the player has no reputation data, nothing is counted and nothing is synced.
        if (rep == null) return;
        switch (ItemCategoryRegistry.getCategory(stack.getItem())) {
            case FOOD -> rep.addStat("food_consumed", 1L);
            case DRINK -> rep.addStat("drinks_consumed", 1L);
            case Pills -> { rep.addStat("painkillers_used", 1L); rep.addStat("medicine_used", 1L); }
            case Medkit, Injury_treatment -> rep.addStat("medicine_used", 1L);
            default -> { return; }
        }
        // Pushes the updated stats to this player's client right after they change.
        SyncPlayerStatsPayload.send(player);
    }
}
