/*
 * Boots the game once and checks what loading the mod leaves behind, in three stages. The
 * registration stage covers registries, attachment types, the serverbound network table and the
 * config. The common-setup stage covers the item size, name, weight and category tables and the
 * hideout costs and recipes. The server-start stage covers the pooled raid levels. Only the last
 * stage reads the booted host itself; the other checks query static registries and tables that
 * loading filled.
 */
package syvilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import syvilor.attachments.ModAttachments;
import syvilor.config.ModWhitelistConfig;
import syvilor.entity.ModEntities;
import syvilor.hideout.CraftingRecipes;
import syvilor.hideout.HideoutModuleType;
import syvilor.hideout.HideoutUpgradeCost;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.ItemShortNameRegistry;
import syvilor.inventory.grid.ItemWeightRegistry;
import syvilor.items.ModItems;
import syvilor.items.category.ItemCategory;
import syvilor.items.category.ItemCategoryRegistry;
import syvilor.network.character.CreateCharacterPacket;
import syvilor.raid.RaidInstanceManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 1: loading the mod (SyviLor: registration, common setup, server start). */
class SyviLorTest {

    @Test
    void loadingTheModRegistersItsContentFillsItsTablesAndReadiesTheRaids() throws Exception {
        // Every later check depends on this boot having run registration, common setup and server
        // start first.
        Host host = Host.boot(false);

        // Registration: items, entities, attachments, payloads and configs.
        assertEquals(ModItems.AK74.get(), BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("syvilor", "ak74")));
        assertEquals(ModEntities.SCAV.get(), BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("syvilor", "scav")));
        assertNotNull(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(ModAttachments.CHARACTER.get()));
        assertNotNull(NetworkRegistry.get(PacketFlow.SERVERBOUND, CreateCharacterPacket.TYPE.id()));
        // The whitelist must read as disabled once configs are loaded.
        assertFalse(ModWhitelistConfig.isEnabled());

        // Common setup: grid sizes, names and weights, item categories, hideout costs and recipes.
        assertEquals(new GridItemSizeRegistry.ItemSize(5, 2), GridItemSizeRegistry.getSize(ModItems.AK74.get()));
        assertEquals("AK-74", ItemShortNameRegistry.getShortName(new ItemStack(ModItems.AK74.get())));
        // Pins the exact table value for the rifle, so editing the weight table means updating
        // this number.
        assertEquals(3320, ItemWeightRegistry.getWeight(ModItems.AK74.get()));
        assertEquals(ItemCategory.DRINK, ItemCategoryRegistry.getCategory(ModItems.WATER_BOTTLE.get()));
        // Only checks that level 1 of the workbench has some cost, not what the cost is.
        assertFalse(HideoutUpgradeCost.getCost(HideoutModuleType.WORKBENCH, 1).isEmpty());
        assertFalse(CraftingRecipes.getAll().isEmpty());

        // Server start: the raid instances are pooled, each a level of the server.
        ResourceKey<Level> instance = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("syvilor", "customs_3"));
        // The manager maps the instance key back to the name of its map.
        assertEquals("customs", RaidInstanceManager.getMapForInstance(instance));
        // The level must already exist on the running server, so the pool has to be made at server
        // start.
        assertNotNull(host.server().getLevel(instance));
    }
}
