/*
 * Runs after every server tick and delivers each online player's finished hideout craft jobs into
 * their stash. A job's recipe is looked up in the configured recipes first and then in the
 * built-in ones, and a job whose recipe is in neither is dropped. A finished output goes in as a
 * grid item sized by the registry, and if the stash has no room the job stays queued and is
 * retried on a later tick. A delivery awards skill XP, records the module's last recipe and
 * messages the player. If any job was removed, the stash and hideout are synced to that client.
 */
package syvilor.hideout;

import syvilor.attachments.ModAttachments;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.network.hideout.SyncHideoutPacket;
import syvilor.network.stash.StashSync;
import syvilor.skill.Skill;
import syvilor.skill.SkillManager;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "syvilor")
public class CraftJobTickHandler {

    private static final Component PREFIX = Component.literal("§6[Hideout] §f");

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        List<ServerPlayer> players = event.getServer().getPlayerList().getPlayers();
        if (players.isEmpty()) return;

        // Wall-clock milliseconds, so jobs finish by real time rather than by tick count. One
        // value is shared across all players in this tick.
        long now = System.currentTimeMillis();

        for (ServerPlayer player : players) {
            HideoutData hideout = player.getData(ModAttachments.HIDEOUT.get());
            if (hideout == null || hideout.getCraftJobs().isEmpty()) continue;

            StashData stashData = player.getData(ModAttachments.STASH.get());
            if (stashData == null || stashData.getStash() == null) continue;

            var stash = stashData.getStash();
            boolean changed = false;

            // Removals are deferred until the loop ends, so the job list is not changed while it
            // is being iterated.
            List<HideoutData.CraftJob> toRemove = new ArrayList<>();
            for (HideoutData.CraftJob job : hideout.getCraftJobs()) {
                if (!job.isFinished(now)) continue;

                CraftingRecipe recipe = CraftingConfigManager.resolve(job.recipeId());
                if (recipe == null) {
                    recipe = CraftingRecipes.byId(job.recipeId());
                }
                if (recipe == null) {
                    // Unknown recipe: drop the job
                    toRemove.add(job);
                    changed = true;
                    continue;
                }

                // Copied so the stack placed in the stash is separate from the recipe's own output
                // stack.
                ItemStack output = recipe.output().copy();
                GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(output);
                // Job stays queued until the stash has room for the output
                if (stash.addItem(new GridItem(output, size.width(), size.height()))) {
                    toRemove.add(job);
                    changed = true;

                    // Bonus XP for switching to a different recipe in the same module
                    int xp = 20;
                    // The comparison must happen before setLastCompletedCraftRecipe below
                    // overwrites the value. For example, the first craft in a module (null) or a
                    // repeat of the same recipe gives 20 XP, while a different recipe gives 25.
                    String lastRecipe = hideout.getLastCompletedCraftRecipe(recipe.module());
                    if (lastRecipe != null && !lastRecipe.equals(recipe.id())) {
                        xp += 5;
                    }

                    SkillManager.award(player, Skill.CRAFTING, xp);
                    SkillManager.award(player, Skill.HIDEOUT_MANAGEMENT, 4);
                    hideout.setLastCompletedCraftRecipe(recipe.module(), recipe.id());

                    player.sendSystemMessage(PREFIX.copy().append(
                            Component.literal("§aCraft complete! §e" + output.getHoverName().getString() + "§a has been added to your stash.")
                    ));
                }
            }
            for (HideoutData.CraftJob job : toRemove) {
                hideout.removeCraftJob(job);
            }

            // A sync is sent only when a job was delivered or dropped. Finished jobs waiting on a
            // full stash cause no packets each tick.
            if (changed) {
                StashSync.send(player, stashData);
                PacketDistributor.sendToPlayer(player, new SyncHideoutPacket(
                        hideout.save(player.registryAccess())
                ));
            }
        }
    }
}
