package syvilor.network.hideout;

import syvilor.attachments.ModAttachments;
import syvilor.hideout.CraftingConfigManager;
import syvilor.hideout.CraftingRecipe;
import syvilor.hideout.CraftingRecipes;
import syvilor.hideout.HideoutData;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.StashCostUtil;
import syvilor.network.stash.StashSync;
import syvilor.skill.SkillEffects;
import syvilor.stash.StashData;
import syvilor.util.CreativeBypass;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handler for CraftItemPacket.
 *
 * Validation chain:
 *   1. Recipe must exist.
 *   2. Module must be at or above the required level.
 *   3. Player's stash must contain all input items.
 *   4. Module must not already be crafting (one job per module, two different jobs with Elite Crafting).
 *
 * On success:
 *   - Input items are deducted from STASH only (never belt, equipped outfit, or equipped weapons).
 *   - A CraftJob is created in HideoutData.
 *   - Both stash and hideout are synced to client.
 */
public class CraftItemPacketHandler {

    private static final Component PREFIX = Component.literal("§6[Hideout] §f");

    public static void handle(CraftItemPacket pkt, IPayloadContext ctx) {
        // Runs the body on the server main thread, so hideout and stash data are never touched
        // from the network thread.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;

            // The packet carries only an id. Inputs, output, module and duration always come from
            // the server's recipe table.
            CraftingRecipe recipe = CraftingConfigManager.resolve(pkt.recipeId());
            if (recipe == null) {
                player.sendSystemMessage(PREFIX.copy().append(Component.literal("§cRecipe unavailable!")));
                return;
            }

            HideoutData hd = player.getData(ModAttachments.HIDEOUT.get());

            // 2. Module requirement
            if (!CreativeBypass.unlocked(player) && hd.getModuleLevel(recipe.module()) < recipe.moduleLevel()) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("§cRequires " + recipe.module().getDisplayName()
                                + " Lv." + recipe.moduleLevel() + "!")));
                return;
            }

            StashData stashData = player.getData(ModAttachments.STASH.get());
            // A missing stash aborts silently, with no chat message.
            if (stashData == null || stashData.getStash() == null) return;
            GridInventory stash = stashData.getStash();

            // 3. Stash-only resource check. The craft transaction never consumes
            //    belt/rig items, equipped outfit items or carried weapons.
            if (!StashCostUtil.canAfford(stash, recipe.inputs(), player.registryAccess())) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("§cInsufficient materials to craft "
                                + recipe.output().getHoverName().getString() + "!")));
                return;
            }

            // 4. Base modules allow one job; Elite Crafting allows two different jobs.
            int activeInModule = 0;
            boolean sameRecipeAlreadyRunning = false;
            for (HideoutData.CraftJob job : hd.getCraftJobs()) {
                CraftingRecipe activeRecipe = CraftingConfigManager.resolve(job.recipeId());
                // Falls back to the built-in table so a running job still occupies its module when
                // its recipe has left the config. A job that neither lookup resolves is not
                // counted.
                if (activeRecipe == null) activeRecipe = CraftingRecipes.byId(job.recipeId());
                if (activeRecipe == null || activeRecipe.module() != recipe.module()) continue;
                activeInModule++;
                if (activeRecipe.id().equals(recipe.id())) sameRecipeAlreadyRunning = true;
            }
            boolean eliteCrafting = SkillEffects.hasEliteCrafting(player);
            // Without Elite Crafting, any one running job in this module blocks the new one, even
            // a different recipe.
            if (!eliteCrafting && activeInModule > 0) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("§c" + recipe.module().getDisplayName() + " is already crafting.")));
                return;
            }
            // Elite only grants one extra concurrency slot and still forbids duplicate identical crafts.
            if (eliteCrafting && (activeInModule >= 2 || sameRecipeAlreadyRunning)) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("§cElite Crafting allows two different crafts per module.")));
                return;
            }

            // Consume checks and removals always look at the same grid scope.
            if (!StashCostUtil.deductItems(stash, recipe.inputs(), player.registryAccess())) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("§cFailed to deduct materials. Something went wrong.")));
                return;
            }

            // Create the craft job with the server-owned duration, scaled by the
            // player's crafting-time multiplier (at least one second).
            int durationSeconds = Math.max(1, Math.round(recipe.durationSeconds()
                    * SkillEffects.craftingTimeMultiplier(player)));
            hd.addCraftJob(recipe.id(), durationSeconds);

            // Sync stash and hideout back to client
            StashSync.send(player, stashData);
            // Sends the full saved hideout state, not just the new job.
            PacketDistributor.sendToPlayer(player,
                    new SyncHideoutPacket(hd.save(player.registryAccess())));

            player.sendSystemMessage(PREFIX.copy().append(Component.literal(
                    "§aStarted crafting §e" + recipe.output().getHoverName().getString()
                            + "§a — ready in §f" + CraftingRecipes.formatMinutes(durationSeconds) + "§a!")));
        });
    }
}
