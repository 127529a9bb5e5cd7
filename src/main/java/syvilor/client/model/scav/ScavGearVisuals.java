/*
 * Builds a fixed table that maps gear items to a pair of syvilor resource locations, one for a
 * GeckoLib geo model and one for its texture, and answers lookups from it. The static initializer
 * fills the table once through three private helpers. register() puts geo/scav_gear/ in front of a
 * bare file name, while registerShared() and registerWeapon() take a full geo path for models
 * stored elsewhere. Entries are added only during class initialization, so get() only reads.
 * Several items point at one geo file with different textures, and a few share both files, so they
 * render alike.
 */
package syvilor.client.model.scav;

import syvilor.items.ModItems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Per-item registry mapping a gear item to its geo model + texture. */
public final class ScavGearVisuals {
    /**
     * Keyed by the Item instance, so every stack of one item draws the same visual. HashMap keeps
     * one value per key, so a second put for the same item would replace the first entry.
     */
    private static final Map<Item, ScavGearVisual> VISUALS = new HashMap<>();

    static {
        // Every get() here runs when this class first loads, so the class must not load before
        // ModItems can resolve these items. register() puts geo names under geo/scav_gear/. For
        // example, "scavbackpack.geo.json" becomes
        // syvilor:geo/scav_gear/scavbackpack.geo.json, while the texture path is used as
        // given.
        register(ModItems.SCAVBACKPACK.get(),       "scavbackpack.geo.json",    "textures/model/scavbackpack.png");
        register(ModItems.MBSS_UCP.get(),     "mbss_ucp.geo.json",  "textures/model/mbss_ucp.png");
        register(ModItems.BERKUT.get(),             "berkut.geo.json",          "textures/model/berkut.png");
        register(ModItems.PILGRIM.get(),            "pilgrim.geo.json",         "textures/model/pilgrim.png");
        register(ModItems.SIX_SH_118.get(),         "6sh118.geo.json",          "textures/model/6sh118.png");
        register(ModItems.PILLBOX.get(),            "pillbox.geo.json",         "textures/model/pillbox.png");
        register(ModItems.MECHANISM.get(),          "mechanism.geo.json",       "textures/model/mechanism.png");
        register(ModItems.COMMANDO.get(),           "commando.geo.json",        "textures/model/commando.png");

        register(ModItems.M43_A.get(),              "m43_a.geo.json",           "textures/model/m43_a.png");
        register(ModItems.THUNDERBOLT.get(),        "thunderbolt.geo.json",     "textures/model/thunderbolt.png");
        register(ModItems.ULEY_ARMORED_RIG.get(),   "6b5_15_uley.geo.json",     "textures/model/6b5_15_uley.png");
        register(ModItems.POYAS_RIG.get(),          "poyas_rig.geo.json",       "textures/model/poyas_rig.png");
        register(ModItems.DIY_IDEA.get(),           "diy_idea.geo.json",        "textures/model/diy_idea.png");
        register(ModItems.UMKA.get(),               "umka.geo.json",            "textures/model/umka.png");
        register(ModItems.SCAV_VEST.get(),        "scav_vest.geo.json",     "textures/model/scav_vest.png");
        register(ModItems.SECURITY.get(),           "security.geo.json",        "textures/model/security.png");
        register(ModItems.PACA.get(),               "paca.geo.json",            "textures/model/paca.png");
        // The texture name does not follow the geo name here; the two arguments are independent,
        // so any texture can pair with any model.
        register(ModItems.BNTI_MODULE_3M.get(),    "bntimodule3m.geo.json",   "textures/model/m3.png");
        register(ModItems.ARMOR_6B23_1.get(),       "6b23_1.geo.json",          "textures/model/b6231.png");
        register(ModItems.BNTI_ZHUK_3.get(),       "zhuk3.geo.json",           "textures/model/zhuk_3.png");
        register(ModItems.IOTV_GEN4.get(),         "gen4_assault.geo.json",   "textures/model/gen4_assault.png");
        // Uses registerShared, so the model resolves to syvilor:geo/armor/6b13_ke.geo.json rather
        // than a path under geo/scav_gear/.
        registerShared(ModItems.ARMOR_6B13_M.get(), "geo/armor/6b13_ke.geo.json", "textures/model/6b13_ke.png");

        register(ModItems.HEXGRID_PLATE_CARRIER.get(),   "hgrid.geo.json",        "textures/model/hgrid.png");
        register(ModItems.MF_UNTAR.get(),                 "mfun.geo.json",          "textures/model/mfun.png");
        register(ModItems.BEAR_CAP_BLK.get(),     "bearcapblk.geo.json",      "textures/model/bearcapblk.png");
        // Headwear
        // The coyote cap reuses the black cap's model with its own texture.
        register(ModItems.USEC_CAP_COYOTE.get(), "bearcapblk.geo.json",   "textures/model/useccapcoyote.png");
        // Ushanka, registered with a full geo path.
        registerShared(ModItems.USHANKA.get(),    "geo/headwear/ushanka.geo.json", "textures/model/ushanka.png");
        // A third item on the black cap's geo file, with its own texture.
        register(ModItems.ARMY_CAP.get(),     "bearcapblk.geo.json",      "textures/model/army_cap.png");
        register(ModItems.COMTAC_2.get(), "comtac2.geo.json", "textures/model/comtac2.png");
        register(ModItems.TACTICAL_SPORT.get(), "tactical_sport.geo.json", "textures/model/tactical_sport.png");
        register(ModItems.AFGLASS.get(),                  "afglass.geo.json",   "textures/model/afglass.png");
        register(ModItems.GHOST_BALACLAVA.get(), "ghost_balaclava.geo.json", "textures/model/ghost_balaclava.png");
        register(ModItems.UNTAR_HELMET.get(),   "untar.geo.json", "textures/model/untar.png");
        register(ModItems.KOLPAK_1S_RIOT_HELMET.get(), "kolpak_1s_riot_helmet.geo.json", "textures/model/kolpak_1s_riot_helmet.png");
        register(ModItems.LSHZ_LIGHTWEIGHT_HELMET.get(), "lshz_lightweight_helmet.geo.json", "textures/model/lshz_lightweight_helmet.png");
        // Borrows the LShZ helmet's geo file and swaps only the texture, to tk.png.
        register(ModItems.TAC_KEK_FAST_MT_HELMET.get(), "lshz_lightweight_helmet.geo.json", "textures/model/tk.png");
        register(ModItems.MSA_ACH_TC_2001_MICH_HELMET.get(),   "tc2001.geo.json",   "textures/model/tc2001.png");
        register(ModItems.MSA_ACH_TC_2002_MICH_HELMET.get(),   "tc2002.geo.json",   "textures/model/tc2002.png");
        register(ModItems.RATNIK_BSH_HELMET.get(),   "6b47.geo.json", "textures/model/6b47.png");
        register(ModItems.ZSH_1_2M_HELMET_OLIVE_DRAB.get(), "zsh_1_2m_helmet_olive_drab.geo.json", "textures/model/zsh_1_2m_helmet_olive_drab.png");
        // Same geo file as the olive drab variant above, with only the texture path changed, so
        // any edit to that geo file shows on both helmets.
        register(ModItems.ZSH_1_2M_HELMET_BLACK_COVER.get(), "zsh_1_2m_helmet_olive_drab.geo.json", "textures/model/zsh_1_2m_helmet_black_cover.png");
        register(ModItems.ULACH_HELMET_TAN.get(),   "ulach_iiia.geo.json", "textures/model/ulach_tan.png");
        // Shares the ulach_iiia geo file with the tan variant and differs only in texture.
        register(ModItems.ULACH_HELMET_BLACK.get(), "ulach_iiia.geo.json", "textures/model/ulach_blk.png");
        // Maska-1SCh helmet, registered with a full geo path.
        registerShared(ModItems.MASKA_1SCH_HELMET.get(), "geo/headwear/maska_1sch_ke.geo.json", "textures/model/maska_1sch_ke.png");

        register(ModItems.M9A3.get(),               "m9a3.geo.json",            "textures/model/m9a3.png");
        register(ModItems.GLOCK17.get(),            "glock17.geo.json",         "textures/model/glock17.png");
        register(ModItems.MP443.get(),              "mp443.geo.json",           "textures/model/mp443.png");
        register(ModItems.MP133.get(),              "mp133.geo.json",           "textures/model/mp133.png");
        register(ModItems.MP5.get(),                "mp5.geo.json",             "textures/model/mp5.png");
        // Rifles
        register(ModItems.AKM.get(),                 "akm.geo.json",            "textures/model/akm.png");
        register(ModItems.AKMS.get(),                 "akms.geo.json",           "textures/model/akms.png");
        register(ModItems.VPO_136.get(),               "vpo136.geo.json",         "textures/model/vpo136.png");
        // registerWeapon keeps the given path as it is, so this resolves to
        // syvilor:geo/weapon/tpp_gun/vpo101.geo.json instead of a scav_gear model.
        registerWeapon(ModItems.VPO_101.get(),          "geo/weapon/tpp_gun/vpo101.geo.json", "textures/model/vpo101.png");
        // Shares both the akm geo file and the akm texture, so it renders exactly like the AKM
        // entry.
        register(ModItems.VPO_209.get(),              "akm.geo.json",            "textures/model/akm.png");
        register(ModItems.AK74.get(),                  "ak74.geo.json",           "textures/model/ak74.png");
        register(ModItems.AK74M.get(),                  "ak74m.geo.json",         "textures/model/ak74m.png");
        // AK103 here and AK101 below both reuse the ak74m geo file and texture outright.
        register(ModItems.AK103.get(),                 "ak74m.geo.json",         "textures/model/ak74m.png");
        register(ModItems.AK101.get(),                "ak74m.geo.json",          "textures/model/ak74m.png");
        register(ModItems.AK102.get(),               "ak102.geo.json",           "textures/model/ak102.png");
        // AK104 and AK105 point at the ak102 files, so all three look the same.
        register(ModItems.AK104.get(),               "ak102.geo.json",           "textures/model/ak102.png");
        register(ModItems.AK105.get(),               "ak102.geo.json",           "textures/model/ak102.png");
        register(ModItems.M4A1.get(),                  "m4a1.geo.json",          "textures/model/m4a1.png");
        // Reuses the M4A1 geo file and texture unchanged.
        register(ModItems.ADAR_2_15.get(),              "m4a1.geo.json",         "textures/model/m4a1.png");
        register(ModItems.AKS_74U.get(),               "aks74u.geo.json",         "textures/model/aks74u.png");
        register(ModItems.SAIGA9.get(),                "saiga9.geo.json",         "textures/model/saiga9.png");
        // Full path again, resolving to syvilor:geo/weapon/tpp_gun/saiga12.geo.json.
        registerWeapon(ModItems.SAIGA12K.get(),           "geo/weapon/tpp_gun/saiga12.geo.json", "textures/model/saiga12.png");
        register(ModItems.VITYAZ.get(),                "vityaz.geo.json",        "textures/model/saiga9.png");
        register(ModItems.MOSIN.get(),                 "mosin.geo.json",         "textures/model/mosin.png");
        register(ModItems.SKS.get(),                   "sks.geo.json",           "textures/model/sks.png");
        // Shares the SKS geo file but has its own texture.
        register(ModItems.OP_SKS.get(),                   "sks.geo.json",           "textures/model/opsks.png");
        // Melee
        register(ModItems.SIX_KH5_BAYONET.get(), "6kh5.geo.json", "textures/model/6kh5.png");
    }

    /**
     * The class holds only static state and is never instantiated.
     */
    private ScavGearVisuals() {}

    /**
     * geoName is a bare file name relative to geo/scav_gear/, and texturePath is relative to the
     * namespace root. The namespace is always syvilor.
     */
    private static void register(Item item, String geoName, String texturePath) {
        // The prefix is joined directly, so geoName must be a bare name; for example
        // "geo/armor/x.geo.json" would become geo/scav_gear/geo/armor/x.geo.json.
        // fromNamespaceAndPath rejects characters Minecraft does not allow in paths, such as
        // uppercase letters, and that would throw during class initialization.
        VISUALS.put(item, new ScavGearVisual(
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "geo/scav_gear/" + geoName),
                ResourceLocation.fromNamespaceAndPath("syvilor", texturePath)));
    }

    /** Like {@link #register} but takes the full geo path. */
    private static void registerShared(Item item, String geoPath, String texturePath) {
        // Uses geoPath with no prefix, for models kept outside geo/scav_gear/, such as geo/armor/
        // and geo/headwear/.
        VISUALS.put(item, new ScavGearVisual(
                ResourceLocation.fromNamespaceAndPath("syvilor", geoPath),
                ResourceLocation.fromNamespaceAndPath("syvilor", texturePath)));
    }

    /** Like {@link #register} but takes the full geo path of a weapon model. */
    private static void registerWeapon(Item item, String geoPath, String texturePath) {
        // Builds the same kind of entry as registerShared and is called for models under
        // geo/weapon/tpp_gun/.
        VISUALS.put(item, new ScavGearVisual(
                ResourceLocation.fromNamespaceAndPath("syvilor", geoPath),
                ResourceLocation.fromNamespaceAndPath("syvilor", texturePath)));
    }

    /**
     * Returns null for any item not registered above, because HashMap.get does so for a missing
     * key, so callers must handle null before they read the model or texture.
     */
    public static ScavGearVisual get(Item item) {
        return VISUALS.get(item);
    }
}
