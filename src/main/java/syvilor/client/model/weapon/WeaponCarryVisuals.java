/*
 * Builds a fixed lookup table from equipment slot and item to a WeaponCarryVisual holding a geo
 * and a texture location, filled once in the static initializer. register turns each pair of paths
 * into locations under the syvilor namespace and stores them in a per-slot HashMap that is created
 * on first use. get reads the same table and returns null when either the slot or the item has no
 * entry. Every item registered here gets identical entries for ON_SLING and ON_BACK.
 * WeaponCarryGeoModel calls get with its own slot and the equipped item, and uses FALLBACK for geo
 * and texture whenever the result is null.
 */
package syvilor.client.model.weapon;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Maps a firearm item to its third-person carried appearance (geo + texture).
 * Keyed on {@link EquipmentSlotType} + {@link Item}, so the same weapon could
 * render differently depending on where it's worn.
 */
public final class WeaponCarryVisuals {

    /**
     * Outer EnumMap keyed by slot, inner maps keyed by item; the table is written only by
     * register, which runs only from the static block below, so lookups see a complete table once
     * the class has loaded.
     */
    private static final Map<EquipmentSlotType, Map<Item, WeaponCarryVisual>> VISUALS =
            new EnumMap<>(EquipmentSlotType.class);

    static {
        // MP-133
        register(EquipmentSlotType.ON_SLING, ModItems.MP133.get(),
                "geo/weapon/tpp_gun/mp133.geo.json", "textures/model/mp133.png");
        // The ON_BACK entry repeats the ON_SLING paths; an item registered for only one slot would
        // return null from get in the other, and the model would then show its fallback.
        register(EquipmentSlotType.ON_BACK, ModItems.MP133.get(),
                "geo/weapon/tpp_gun/mp133.geo.json", "textures/model/mp133.png");

        // MP5
        register(EquipmentSlotType.ON_SLING, ModItems.MP5.get(),
                "geo/weapon/tpp_gun/mp5.geo.json", "textures/model/mp5.png");
        register(EquipmentSlotType.ON_BACK, ModItems.MP5.get(),
                "geo/weapon/tpp_gun/mp5.geo.json", "textures/model/mp5.png");

        // Saiga-9
        register(EquipmentSlotType.ON_SLING, ModItems.SAIGA9.get(),
                "geo/weapon/tpp_gun/saiga9.geo.json", "textures/model/saiga9.png");
        register(EquipmentSlotType.ON_BACK, ModItems.SAIGA9.get(),
                "geo/weapon/tpp_gun/saiga9.geo.json", "textures/model/saiga9.png");

        // Saiga-12K
        register(EquipmentSlotType.ON_SLING, ModItems.SAIGA12K.get(),
                "geo/weapon/tpp_gun/saiga12.geo.json", "textures/model/saiga12.png");
        register(EquipmentSlotType.ON_BACK, ModItems.SAIGA12K.get(),
                "geo/weapon/tpp_gun/saiga12.geo.json", "textures/model/saiga12.png");

        // Vityaz — own geo, shares the Saiga-9 texture.
        register(EquipmentSlotType.ON_SLING, ModItems.VITYAZ.get(),
                "geo/weapon/tpp_gun/vityaz.geo.json", "textures/model/saiga9.png");
        // Vityaz appears in none of WeaponCarryGeoModel's animation checks, so when that model
        // reaches the per-item choice it gets the MP-133 carry animation.
        register(EquipmentSlotType.ON_BACK, ModItems.VITYAZ.get(),
                "geo/weapon/tpp_gun/vityaz.geo.json", "textures/model/saiga9.png");

        // AKM
        register(EquipmentSlotType.ON_SLING, ModItems.AKM.get(),
                "geo/weapon/tpp_gun/akm.geo.json", "textures/model/akm.png");
        register(EquipmentSlotType.ON_BACK, ModItems.AKM.get(),
                "geo/weapon/tpp_gun/akm.geo.json", "textures/model/akm.png");

        // AKMS
        register(EquipmentSlotType.ON_SLING, ModItems.AKMS.get(),
                "geo/weapon/tpp_gun/akms.geo.json", "textures/model/akms.png");
        register(EquipmentSlotType.ON_BACK, ModItems.AKMS.get(),
                "geo/weapon/tpp_gun/akms.geo.json", "textures/model/akms.png");

        // VPO-136
        register(EquipmentSlotType.ON_SLING, ModItems.VPO_136.get(),
                "geo/weapon/tpp_gun/vpo136.geo.json", "textures/model/vpo136.png");
        register(EquipmentSlotType.ON_BACK, ModItems.VPO_136.get(),
                "geo/weapon/tpp_gun/vpo136.geo.json", "textures/model/vpo136.png");

        // VPO-101
        register(EquipmentSlotType.ON_SLING, ModItems.VPO_101.get(),
                "geo/weapon/tpp_gun/vpo101.geo.json", "textures/model/vpo101.png");
        register(EquipmentSlotType.ON_BACK, ModItems.VPO_101.get(),
                "geo/weapon/tpp_gun/vpo101.geo.json", "textures/model/vpo101.png");

        // VPO-209 — reuses the AKM geo and texture.
        register(EquipmentSlotType.ON_SLING, ModItems.VPO_209.get(),
                "geo/weapon/tpp_gun/akm.geo.json", "textures/model/akm.png");
        // VPO-209 is also in the AKM branch of WeaponCarryGeoModel's animation choice, so it
        // matches the AKM in geo, texture and carry animation.
        register(EquipmentSlotType.ON_BACK, ModItems.VPO_209.get(),
                "geo/weapon/tpp_gun/akm.geo.json", "textures/model/akm.png");

        // AK-74
        register(EquipmentSlotType.ON_SLING, ModItems.AK74.get(),
                "geo/weapon/tpp_gun/ak74.geo.json", "textures/model/ak74.png");
        register(EquipmentSlotType.ON_BACK, ModItems.AK74.get(),
                "geo/weapon/tpp_gun/ak74.geo.json", "textures/model/ak74.png");

        // AK-74M, AK-103 and AK-101 share the AK-74M geo/texture;
        // AK-102, AK-104 and AK-105 share the AK-102 geo/texture.
        register(EquipmentSlotType.ON_SLING, ModItems.AK74M.get(),
                "geo/weapon/tpp_gun/ak74m.geo.json", "textures/model/ak74m.png");
        // AK-103, AK-101, AK-102, AK-104 and AK-105 are not named in WeaponCarryGeoModel's
        // animation checks; they get the AKM carry animation only if their items are AK74MItem
        // instances, otherwise the MP-133 one.
        register(EquipmentSlotType.ON_SLING, ModItems.AK103.get(),
                "geo/weapon/tpp_gun/ak74m.geo.json", "textures/model/ak74m.png");
        register(EquipmentSlotType.ON_SLING, ModItems.AK101.get(),
                "geo/weapon/tpp_gun/ak74m.geo.json", "textures/model/ak74m.png");
        register(EquipmentSlotType.ON_SLING, ModItems.AK102.get(),
                "geo/weapon/tpp_gun/ak102.geo.json", "textures/model/ak102.png");
        register(EquipmentSlotType.ON_SLING, ModItems.AK104.get(),
                "geo/weapon/tpp_gun/ak102.geo.json", "textures/model/ak102.png");
        register(EquipmentSlotType.ON_SLING, ModItems.AK105.get(),
                "geo/weapon/tpp_gun/ak102.geo.json", "textures/model/ak102.png");
        register(EquipmentSlotType.ON_BACK, ModItems.AK74M.get(),
                "geo/weapon/tpp_gun/ak74m.geo.json", "textures/model/ak74m.png");
        register(EquipmentSlotType.ON_BACK, ModItems.AK103.get(),
                "geo/weapon/tpp_gun/ak74m.geo.json", "textures/model/ak74m.png");
        register(EquipmentSlotType.ON_BACK, ModItems.AK101.get(),
                "geo/weapon/tpp_gun/ak74m.geo.json", "textures/model/ak74m.png");
        register(EquipmentSlotType.ON_BACK, ModItems.AK102.get(),
                "geo/weapon/tpp_gun/ak102.geo.json", "textures/model/ak102.png");
        register(EquipmentSlotType.ON_BACK, ModItems.AK104.get(),
                "geo/weapon/tpp_gun/ak102.geo.json", "textures/model/ak102.png");
        register(EquipmentSlotType.ON_BACK, ModItems.AK105.get(),
                "geo/weapon/tpp_gun/ak102.geo.json", "textures/model/ak102.png");

        // M4A1 and ADAR 2-15 share the M4A1 geo and texture.
        register(EquipmentSlotType.ON_SLING, ModItems.M4A1.get(),
                "geo/weapon/tpp_gun/m4a1.geo.json", "textures/model/m4a1.png");
        // ADAR 2-15 gets the M4A1 carry animation only if its item is an M4A1Item instance, since
        // that model tests the class rather than this item.
        register(EquipmentSlotType.ON_SLING, ModItems.ADAR_2_15.get(),
                "geo/weapon/tpp_gun/m4a1.geo.json", "textures/model/m4a1.png");
        register(EquipmentSlotType.ON_BACK, ModItems.M4A1.get(),
                "geo/weapon/tpp_gun/m4a1.geo.json", "textures/model/m4a1.png");
        register(EquipmentSlotType.ON_BACK, ModItems.ADAR_2_15.get(),
                "geo/weapon/tpp_gun/m4a1.geo.json", "textures/model/m4a1.png");

        // AKS-74U
        register(EquipmentSlotType.ON_SLING, ModItems.AKS_74U.get(),
                "geo/weapon/tpp_gun/aks74u.geo.json", "textures/model/aks74u.png");
        register(EquipmentSlotType.ON_BACK, ModItems.AKS_74U.get(),
                "geo/weapon/tpp_gun/aks74u.geo.json", "textures/model/aks74u.png");

        // Mosin
        register(EquipmentSlotType.ON_SLING, ModItems.MOSIN.get(),
                "geo/weapon/tpp_gun/mosin.geo.json", "textures/model/mosin.png");
        register(EquipmentSlotType.ON_BACK, ModItems.MOSIN.get(),
                "geo/weapon/tpp_gun/mosin.geo.json", "textures/model/mosin.png");

        // SKS and OP-SKS share the geo; only the texture differs.
        register(EquipmentSlotType.ON_SLING, ModItems.SKS.get(),
                "geo/weapon/tpp_gun/sks.geo.json", "textures/model/sks.png");
        register(EquipmentSlotType.ON_BACK, ModItems.SKS.get(),
                "geo/weapon/tpp_gun/sks.geo.json", "textures/model/sks.png");
        // OP-SKS keeps the SKS geo but points at its own texture, and WeaponCarryGeoModel gives it
        // the SKS carry animation alongside the SKS.
        register(EquipmentSlotType.ON_SLING, ModItems.OP_SKS.get(),
                "geo/weapon/tpp_gun/sks.geo.json", "textures/model/opsks.png");
        register(EquipmentSlotType.ON_BACK, ModItems.OP_SKS.get(),
                "geo/weapon/tpp_gun/sks.geo.json", "textures/model/opsks.png");
    }

    /**
     * Never instantiated; all access goes through the static register and get.
     */
    private WeaponCarryVisuals() {}

    /**
     * Namespace is fixed to syvilor. Paths are relative to it, and fromNamespaceAndPath
     * throws on characters not allowed in a resource path.
     */
    private static void register(EquipmentSlotType slot, Item item,
                                 String geoPath, String texturePath) {
        // computeIfAbsent makes the inner map on the first call for a slot (for example the first
        // ON_SLING call, for the MP-133), and later calls reuse it; put replaces any earlier
        // visual for the same slot and item, so a repeated registration keeps the last paths.
        VISUALS.computeIfAbsent(slot, s -> new HashMap<>()).put(item,
                new WeaponCarryVisual(
                        ResourceLocation.fromNamespaceAndPath("syvilor", geoPath),
                        ResourceLocation.fromNamespaceAndPath("syvilor", texturePath)
                ));
    }

    /** Returns the carry visual for the given item in the indicated slot, or null. */
    public static WeaponCarryVisual get(EquipmentSlotType slot, Item item) {
        // An unregistered slot has no inner map, so the lookup stops here with null instead of
        // calling get on a missing map.
        Map<Item, WeaponCarryVisual> bySlot = VISUALS.get(slot);
        // For example get(ON_BACK, the AKS-74U item) returns the aks74u geo and texture, while an
        // item never registered for that slot returns null.
        return bySlot != null ? bySlot.get(item) : null;
    }
}
