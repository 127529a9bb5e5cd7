/*
 * Maps the items a player can carry to the geometry and texture that draw them on a player corpse.
 * The table is filled once when the class loads and never changes afterwards, so lookups only read
 * it. CorpseGearGeoModel calls get for non-scav corpses and treats a null result as "no visual",
 * falling back to its default resources.
 */
package syvilor.client.model;

import syvilor.client.model.scav.ScavGearVisual;
import syvilor.items.ModItems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Carried gear -> GeckoLib corpse visual mapping for player corpses. Mirrors ScavGearVisuals
 * and uses the same ScavGearVisual record.
 */
public final class CorpsePlayerGearVisuals {
    /**
     * Keyed by the item instance that each ModItems entry's get returns; an item never registered
     * gives null from get.
     */
    private static final Map<Item, ScavGearVisual> VISUALS = new HashMap<>();

    static {
        // Backpacks, each with its own geometry and texture under geo/backpack.
        register(ModItems.MBSS_UCP.get(), "geo/backpack/mbss_ucp.geo.json", "textures/model/mbss_ucp.png");
        register(ModItems.BERKUT.get(), "geo/backpack/berkut.geo.json", "textures/model/berkut.png");
        register(ModItems.PILGRIM.get(), "geo/backpack/pilgrim.geo.json", "textures/model/pilgrim.png");
        register(ModItems.SIX_SH_118.get(), "geo/backpack/6sh118.geo.json", "textures/model/6sh118.png");
        register(ModItems.PILLBOX.get(), "geo/backpack/pillbox.geo.json", "textures/model/pillbox.png");
        register(ModItems.MECHANISM.get(), "geo/backpack/mechanism.geo.json", "textures/model/mechanism.png");
        register(ModItems.SCAVBACKPACK.get(), "geo/backpack/scavbackpack.geo.json", "textures/model/scavbackpack.png");

        // Chest rigs from geo/rigs.
        register(ModItems.COMMANDO.get(), "geo/rigs/commando.geo.json", "textures/model/commando.png");
        register(ModItems.M43_A.get(), "geo/rigs/m43_a.geo.json", "textures/model/m43_a.png");
        register(ModItems.THUNDERBOLT.get(), "geo/rigs/thunderbolt.geo.json", "textures/model/thunderbolt.png");
        register(ModItems.POYAS_RIG.get(), "geo/rigs/poyas_rig.geo.json", "textures/model/poyas_rig.png");
        register(ModItems.DIY_IDEA.get(), "geo/rigs/diy_idea.geo.json", "textures/model/diy_idea.png");
        register(ModItems.UMKA.get(), "geo/rigs/umka.geo.json", "textures/model/umka.png");
        register(ModItems.SCAV_VEST.get(), "geo/rigs/scav_vest.geo.json", "textures/model/scav_vest.png");
        register(ModItems.SECURITY.get(), "geo/rigs/security.geo.json", "textures/model/security.png");

        // Body armour; an item may reuse another folder's geometry, as the entry below does with
        // geo/rigs/zhuk3.
        register(ModItems.PACA.get(), "geo/armor/paca.geo.json", "textures/model/paca.png");
        register(ModItems.BNTI_MODULE_3M.get(), "geo/armor/bntimodule3m.geo.json", "textures/model/m3.png");
        register(ModItems.ARMOR_6B23_1.get(), "geo/armor/6b23_1.geo.json", "textures/model/b6231.png");
        register(ModItems.BNTI_ZHUK_3.get(), "geo/rigs/zhuk3.geo.json", "textures/model/zhuk_3.png");
        register(ModItems.IOTV_GEN4.get(), "geo/armor/gen4_assault.geo.json", "textures/model/gen4_assault.png");
        register(ModItems.ARMOR_6B13_M.get(), "geo/armor/6b13_ke.geo.json", "textures/model/6b13_ke.png");
        register(ModItems.HEXGRID_PLATE_CARRIER.get(), "geo/armor/hgrid.geo.json", "textures/model/hgrid.png");
        register(ModItems.MF_UNTAR.get(), "geo/armor/mfun.geo.json", "textures/model/mfun.png");

        register(ModItems.BEAR_CAP_BLK.get(), "geo/headwear/bearcapblk.geo.json", "textures/model/bearcapblk.png");
        // Several headwear items share one geometry file and differ only by texture: here the USEC
        // cap and, two lines below, the army cap reuse the black cap mesh.
        register(ModItems.USEC_CAP_COYOTE.get(), "geo/headwear/bearcapblk.geo.json", "textures/model/useccapcoyote.png");
        register(ModItems.USHANKA.get(), "geo/headwear/ushanka.geo.json", "textures/model/ushanka.png");
        register(ModItems.ARMY_CAP.get(), "geo/headwear/bearcapblk.geo.json", "textures/model/army_cap.png");
        register(ModItems.UNTAR_HELMET.get(), "geo/headwear/untar.geo.json", "textures/model/untar.png");
        register(ModItems.KOLPAK_1S_RIOT_HELMET.get(), "geo/headwear/kolpak_1s_riot_helmet.geo.json", "textures/model/kolpak_1s_riot_helmet.png");
        register(ModItems.LSHZ_LIGHTWEIGHT_HELMET.get(), "geo/headwear/lshz_lightweight_helmet.geo.json", "textures/model/lshz_lightweight_helmet.png");
        // Reuses the LSHZ helmet geometry with its own texture.
        register(ModItems.TAC_KEK_FAST_MT_HELMET.get(), "geo/headwear/lshz_lightweight_helmet.geo.json", "textures/model/tk.png");
        register(ModItems.MSA_ACH_TC_2001_MICH_HELMET.get(), "geo/headwear/tc2001.geo.json", "textures/model/tc2001.png");
        register(ModItems.MSA_ACH_TC_2002_MICH_HELMET.get(), "geo/headwear/tc2002.geo.json", "textures/model/tc2002.png");
        register(ModItems.RATNIK_BSH_HELMET.get(), "geo/headwear/6b47.geo.json", "textures/model/6b47.png");
        register(ModItems.ZSH_1_2M_HELMET_OLIVE_DRAB.get(), "geo/headwear/zsh_1_2m_helmet_olive_drab.geo.json", "textures/model/zsh_1_2m_helmet_olive_drab.png");
        // Both ZSH helmets share one mesh; the same pattern holds for the two ULACH entries below.
        register(ModItems.ZSH_1_2M_HELMET_BLACK_COVER.get(), "geo/headwear/zsh_1_2m_helmet_olive_drab.geo.json", "textures/model/zsh_1_2m_helmet_black_cover.png");
        register(ModItems.ULACH_HELMET_TAN.get(), "geo/headwear/ulach_iiia.geo.json", "textures/model/ulach_tan.png");
        register(ModItems.ULACH_HELMET_BLACK.get(), "geo/headwear/ulach_iiia.geo.json", "textures/model/ulach_blk.png");
        register(ModItems.MASKA_1SCH_HELMET.get(), "geo/headwear/maska_1sch_ke.geo.json", "textures/model/maska_1sch_ke.png");

        // Earpieces, eyewear and a face cover, each with its own folder under geo.
        register(ModItems.COMTAC_2.get(), "geo/earpieces/comtac2.geo.json", "textures/model/comtac2.png");
        register(ModItems.TACTICAL_SPORT.get(), "geo/earpieces/tactical_sport.geo.json", "textures/model/tactical_sport.png");
        register(ModItems.RAZOR.get(), "geo/earpieces/razor.geo.json", "textures/model/razor.png");
        register(ModItems.AFGLASS.get(), "geo/eyewear/afglass.geo.json", "textures/model/afglass.png");
        register(ModItems.GHOST_BALACLAVA.get(), "geo/facecover/ghost_balaclava.geo.json", "textures/model/ghost_balaclava.png");

        // CorpseGearGeoModel only asks for a weapon visual when an M9A3, GLOCK17 or MP443 sits in
        // the holster slot, so only these three pistol entries reach that path.
        register(ModItems.M9A3.get(), "geo/weapon/m9a3_holster.geo.json", "textures/model/m9a3.png");
        register(ModItems.GLOCK17.get(), "geo/weapon/tpp_gun/glock17.geo.json", "textures/model/glock17.png");
        register(ModItems.MP443.get(), "geo/weapon/tpp_gun/mp443.geo.json", "textures/model/mp443.png");
        register(ModItems.SKS.get(), "geo/weapon/tpp_gun/sks.geo.json", "textures/model/sks.png");
        register(ModItems.SIX_KH5_BAYONET.get(), "geo/weapon/tpp_gun/6kh5.geo.json", "textures/model/6kh5.png");
    }

    /**
     * No instances: all access goes through the static get.
     */
    private CorpsePlayerGearVisuals() {
    }

    /**
     * A second call for the same item replaces the earlier visual, since put overwrites.
     */
    private static void register(Item item, String geoPath, String texturePath) {
        // Both paths are resolved under the syvilor namespace, so the strings given to register
        // are paths inside it.
        VISUALS.put(item, new ScavGearVisual(
                ResourceLocation.fromNamespaceAndPath("syvilor", geoPath),
                ResourceLocation.fromNamespaceAndPath("syvilor", texturePath)
        ));
    }

    /**
     * Returns null for any item not registered above.
     */
    public static ScavGearVisual get(Item item) {
        return VISUALS.get(item);
    }
}
