package syvilor.network.hideout;

import syvilor.attachments.ModAttachments;
import syvilor.hideout.HideoutData;
import syvilor.hideout.HideoutModuleType;
import syvilor.hideout.HideoutUpgradeCost;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.StashCostUtil;
import syvilor.network.stash.StashSync;
import syvilor.skill.Skill;
import syvilor.skill.SkillManager;
import syvilor.skill.SkillXpRules;
import syvilor.stash.StashData;
import syvilor.trade.TraderLoyalty;
import syvilor.util.CreativeBypass;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handler for UpgradeHideoutModulePacket.
 *
 * Validation chain:
 *   1. Module must exist and not be at its maximum level.
 *   2. The next level's module prerequisites and trader levels must be met (creative skips this).
 *   3. Player's stash must contain the whole upgrade cost.
 *
 * On success the cost is deducted from the stash, the module goes up one level (a STASH upgrade
 * also grows the stash grid), Hideout Management XP is awarded and stash and hideout are synced.
 */
public class UpgradeHideoutModulePacketHandler {

    private static final Component PREFIX = Component.literal("§6[Hideout] §f");

    public static void handle(UpgradeHideoutModulePacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;

            HideoutModuleType type = HideoutModuleType.byName(pkt.moduleName());
            if (type == null) {
                player.sendSystemMessage(PREFIX.copy().append(Component.literal("§cUnknown module!")));
                return;
            }

            HideoutData hd = player.getData(ModAttachments.HIDEOUT.get());
            int nextLevel = hd.getNextLevel(type);
            if (nextLevel <= 0) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("§c" + type.getDisplayName() + " is already at max level!")));
                return;
            }

            // 2. Prerequisites, the same checks the hideout screen locks the card with.
            if (!CreativeBypass.unlocked(player)) {
                if (!HideoutUpgradeCost.arePrerequisitesMet(hd, type, nextLevel)) {
                    player.sendSystemMessage(PREFIX.copy()
                            .append(Component.literal("§cRequirements for " + type.getDisplayName() + " are not met!")));
                    return;
                }
                HideoutUpgradeCost.TraderRequirement[] traderReqs = HideoutUpgradeCost.getTraderRequirement(type, nextLevel);
                if (traderReqs != null) {
                    for (HideoutUpgradeCost.TraderRequirement req : traderReqs) {
                        if (TraderLoyalty.levelFor(player, req.traderId()) < req.level()) {
                            player.sendSystemMessage(PREFIX.copy().append(Component.literal(
                                    "§cRequires " + req.traderId() + " LL" + req.level() + "!")));
                            return;
                        }
                    }
                }
            }

            StashData stashData = player.getData(ModAttachments.STASH.get());
            if (stashData == null || stashData.getStash() == null) return;
            GridInventory stash = stashData.getStash();

            // 3. The cost is paid from the stash only, as for crafting.
            List<ItemStack> cost = HideoutUpgradeCost.getCost(type, nextLevel);
            if (!StashCostUtil.canAfford(stash, cost, player.registryAccess())) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("§cInsufficient resources to upgrade " + type.getDisplayName() + "!")));
                return;
            }
            if (!StashCostUtil.deductItems(stash, cost, player.registryAccess())) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("§cFailed to deduct resources. Something went wrong.")));
                return;
            }

            hd.setModuleLevel(type, nextLevel);
            if (type == HideoutModuleType.STASH) {
                // 30 rows at level 1 plus 14 per further level, capped at 194: the same formula the
                // admin panel uses. A stash already grown past it (shop bundles) is never shrunk.
                int targetHeight = Math.min(30 + Math.max(0, nextLevel - 1) * 14, 194);
                stashData.setStashHeight(Math.max(stash.getHeight(), targetHeight));
            }
            SkillManager.award(player, Skill.HIDEOUT_MANAGEMENT, SkillXpRules.HIDEOUT_PER_UPGRADE);

            StashSync.send(player, stashData);
            PacketDistributor.sendToPlayer(player, new SyncHideoutPacket(hd.save(player.registryAccess())));
            player.sendSystemMessage(PREFIX.copy().append(Component.literal(
                    "§a" + type.getDisplayName() + " upgraded to §eLv." + nextLevel + "§a!")));
        });
    }
}
