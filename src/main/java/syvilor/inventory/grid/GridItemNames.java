package syvilor.inventory.grid;

import syvilor.items.ModItems;

/**
 * Fills ItemShortNameRegistry with the short labels drawn on grid cells, in kill messages and as
 * popup titles. Only firearms have one, their model designation; every other item falls back to
 * its display name. Like GridItemSizes, each entry calls .get() on its ModItems holder, so this
 * runs only once the items exist.
 */
public class GridItemNames {

    public static void register() {
        // Pistols
        ItemShortNameRegistry.register(ModItems.M9A3.get(), "M9A3");
        ItemShortNameRegistry.register(ModItems.GLOCK17.get(), "Glock 17");
        ItemShortNameRegistry.register(ModItems.MP443.get(), "MP-443");

        // Shotguns
        ItemShortNameRegistry.register(ModItems.MP133.get(), "MP-133");
        ItemShortNameRegistry.register(ModItems.SAIGA12K.get(), "Saiga-12K");

        // SMGs and carbines
        ItemShortNameRegistry.register(ModItems.MP5.get(), "MP5");
        ItemShortNameRegistry.register(ModItems.SAIGA9.get(), "Saiga-9");
        ItemShortNameRegistry.register(ModItems.VITYAZ.get(), "Vityaz");

        // Kalashnikov pattern
        ItemShortNameRegistry.register(ModItems.AKM.get(), "AKM");
        ItemShortNameRegistry.register(ModItems.AKMS.get(), "AKMS");
        ItemShortNameRegistry.register(ModItems.VPO_136.get(), "VPO-136");
        ItemShortNameRegistry.register(ModItems.VPO_209.get(), "VPO-209");
        ItemShortNameRegistry.register(ModItems.VPO_101.get(), "VPO-101");
        ItemShortNameRegistry.register(ModItems.AK74.get(), "AK-74");
        ItemShortNameRegistry.register(ModItems.AK74M.get(), "AK-74M");
        ItemShortNameRegistry.register(ModItems.AKS_74U.get(), "AKS-74U");
        ItemShortNameRegistry.register(ModItems.AK101.get(), "AK-101");
        ItemShortNameRegistry.register(ModItems.AK102.get(), "AK-102");
        ItemShortNameRegistry.register(ModItems.AK103.get(), "AK-103");
        ItemShortNameRegistry.register(ModItems.AK104.get(), "AK-104");
        ItemShortNameRegistry.register(ModItems.AK105.get(), "AK-105");

        // AR-15 pattern
        ItemShortNameRegistry.register(ModItems.M4A1.get(), "M4A1");
        ItemShortNameRegistry.register(ModItems.ADAR_2_15.get(), "ADAR 2-15");

        // Rifles
        ItemShortNameRegistry.register(ModItems.MOSIN.get(), "Mosin");
        ItemShortNameRegistry.register(ModItems.SKS.get(), "SKS");
        ItemShortNameRegistry.register(ModItems.OP_SKS.get(), "OP-SKS");
    }
}
