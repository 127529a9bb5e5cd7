/*
 * Serves as the mod's entry point, with the `MODID` that the `@Mod` annotation uses. The
 * constructor registers two server configs, passes the mod event bus to each registry holder, and
 * attaches three listeners: default-component changes, common setup and network packet
 * registration. Common setup queues the grid, category, hideout-cost and recipe tables to be
 * filled. It also hooks a server-starting listener onto the global game bus, which logs the API
 * status and starts the raid instance manager.
 */
package syvilor;

import syvilor.api.ApiConfig;
import syvilor.attachments.ModAttachments;
import syvilor.blocks.ModBlocks;
import syvilor.blocks.entity.ModBlockEntities;
import syvilor.component.ModDataComponents;
import syvilor.config.MatchConfig;
import syvilor.config.ModWhitelistConfig;
import syvilor.creative.ModCreativeTabs;
import syvilor.entity.ModEntities;
import syvilor.hideout.CraftingRecipes;
import syvilor.hideout.HideoutUpgradeCost;
import syvilor.inventory.ModMenus;
import syvilor.inventory.grid.GridItemNames;
import syvilor.inventory.grid.GridItemSizes;
import syvilor.inventory.grid.GridItemWeights;
import syvilor.items.ModItems;
import syvilor.items.category.ItemCategories;
import syvilor.network.ModNetworking;
import syvilor.particle.ModParticles;
import syvilor.raid.RaidInstanceManager;
import syvilor.sounds.ModSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

@Mod(SyviLor.MODID)
public class SyviLor {
    public static final String MODID = "syvilor";

    public SyviLor(IEventBus modEventBus) {
        // Both files are SERVER configs, so they are loaded per world or server, not once per
        // game. They sit together under an syvilor/ subfolder.
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.SERVER, MatchConfig.SPEC, "syvilor/match.toml");
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.SERVER, ModWhitelistConfig.SPEC, "syvilor/whitelist.toml");

        ModAttachments.register(modEventBus);
        ModParticles.register(modEventBus);
        ModSounds.register(modEventBus);

        ModMenus.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModEntities.register(modEventBus);
        ModDataComponents.register(modEventBus);
        ModBlockEntities.register(modEventBus);

        ModCreativeTabs.register(modEventBus);

        // These calls only attach handlers; each runs later, when the mod bus posts its event.
        modEventBus.addListener(ModItems::onModifyDefaultComponents);
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(ModNetworking::registerNetworkPackets);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // `enqueueWork` runs the lambda on the main thread after the parallel setup phase, and the
        // six tables are filled one after another in this order.
        event.enqueueWork(() -> {
            GridItemSizes.register();
            GridItemNames.register();
            GridItemWeights.register();
            ItemCategories.register();
            HideoutUpgradeCost.initCosts();
            CraftingRecipes.initRecipes();
        });

        // This is added once per common setup but fires on every server start, so
        // `RaidInstanceManager.init` receives each new server instance.
        NeoForge.EVENT_BUS.addListener((ServerStartingEvent evt) -> {
            ApiConfig.logStatus();
            RaidInstanceManager.init(evt.getServer());
        });
    }
}
