package syvilor.items.firearm;

import syvilor.client.renderer.weapon.M9A3Mag17ItemRenderer;

import java.util.function.Consumer;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Magazine item that stores its contents as an ordered list of ammo keys in MAGAZINE_ROUNDS, with
 * MAGAZINE_AMMO kept equal to the list size by setRounds. The static helpers below work on any
 * stack and use CAPACITY, not getCapacity().
 */
public class M9A3Mag17Item extends Item implements GeoItem {
    public static final int CAPACITY = 17;
    /**
     * One cache per item instance, returned by getAnimatableInstanceCache for GeckoLib.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    /**
     * Ammo key written for every round when a magazine is filled by getDefaultInstance or setAmmo.
     */
    private static final String DEFAULT_AMMO_KEY = "syvilor:9x19_pst_gzh";
    
    public M9A3Mag17Item(Properties properties) {
        super(properties);
    }

    /**
     * Magazine feed failure likelihood.
     */
    public enum FeedFailureChance {
        VERY_LOW("Very low"),
        LOW("Low"),
        MEDIUM("Medium"),
        HIGH("High");

        private final String label;

        FeedFailureChance(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }
    }

    /**
     * Ergonomics modifier for this magazine.
     */
    public float getErgonomicsModifier() {
        return 0f;
    }

    /**
     * Feed failure likelihood for this magazine.
     */
    public FeedFailureChance getFeedFailureChance() {
        return FeedFailureChance.LOW;
    }

    /**
     * Load/unload speed modifier in percent.
     */
    public int getLoadUnloadSpeedPercent() {
        return 0;
    }

    /**
     * Check/inspection speed modifier in percent.
     */
    public int getCheckSpeedPercent() {
        return 0;
    }

    /**
     * Whether check accuracy display should be improved.
     */
    public boolean hasImprovedCheckAccuracy() {
        return false;
    }

    /**
     * Caliber for this magazine.
     * @return Caliber string (e.g., "9x19mm")
     */
    public String getCaliber() {
        return "9x19mm";
    }
    
    /**
     * Get the capacity of this magazine.
     * @return Number of rounds the magazine can hold
     */
    public int getCapacity() {
        return CAPACITY;
    }
    
    @Override
    public ItemStack getDefaultInstance() {
        // Starts from the plain default stack, then writes 17 default rounds, so a freshly created
        // magazine is full.
        ItemStack stack = super.getDefaultInstance();
        // Fill with ammo by default
        java.util.List<String> rounds = new java.util.ArrayList<>();
        for (int i = 0; i < CAPACITY; i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setRounds(stack, rounds);
        return stack;
    }
    
    /**
     * Check if an ammo item is accepted by this check.
     * Accepts 9x19mm, 5.56x45mm, 5.45x39mm, 7.62x51mm, 7.62x39mm, .366 TKM and 12x70mm ammunition types.
     * @param stack Ammo stack to check
     * @return true if item is one of the listed ammunition types
     */
    public static boolean isCompatibleAmmo(ItemStack stack) {
        // 9x19mm
        return stack.is(syvilor.items.ModItems.AMMO_9X19_PST.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_9X19_M882.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_9X19_RIP.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_9X19_QUAKEMAKER.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_9X19_PSO.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_9X19_LUGER_CCI.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_9X19_GREEN_TRACER.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_9X19_AP_6_3.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_9X19_PBP.get()) ||
               // 5.56x45mm NATO
               stack.is(syvilor.items.ModItems.AMMO_5_56X45_M855.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_56X45_SHELLDROP.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_56X45_HP.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_56X45_M855A1.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_56X45_M856.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_56X45_M856A1.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_56X45_M995.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_56X45_MK255.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_56X45_MK318.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_56X45_SSA_AP.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_56X45_WARMAGEDDON.get()) ||
               // 5.45x39mm
               stack.is(syvilor.items.ModItems.AMMO_5_45X39_7N40.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_45X39_BP.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_45X39_BS.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_45X39_BT.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_45X39_FMJ.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_45X39_HP.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_45X39_PP.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_45X39_PPBS.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_45X39_PRS.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_45X39_PS.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_45X39_SP.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_45X39_T.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_5_45X39_US.get()) ||
               // 7.62x51mm
               stack.is(syvilor.items.ModItems.AMMO_7_62X51_BCP_FMJ.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_7_62X51_M61.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_7_62X51_M62.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_7_62X51_M80.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_7_62X51_M80A1.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_7_62X51_M993.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_7_62X51_TCW_SP.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_7_62X51_ULTRA_NOSLER.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_7_62X51_BALL_11.get()) ||
               // 7.62x39mm
               stack.is(syvilor.items.ModItems.AMMO_7_62X39_PS.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_7_62X39_BP.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_7_62X39_FMJ.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_7_62X39_HP.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_7_62X39_MAI_AP.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_7_62X39_PP.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_7_62X39_SP.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_7_62X39_T45M.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_7_62X39_US.get()) ||
               // .366 TKM
               stack.is(syvilor.items.ModItems.AMMO_366_TKM_FMJ.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_366_TKM_GEKSA.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_366_TKM_EKO.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_366_TKM_AP_M.get()) ||
               // 12x70mm
               stack.is(syvilor.items.ModItems.AMMO_12X70_BUCKSHOT.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_12X70_525_BUCKSHOT.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_12X70_65_EXPRESS_BUCKSHOT.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_12X70_7MM_BUCKSHOT.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_12X70_PIRANHA.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_12X70_FLECHETTE.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_12X70_RIP.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_12X70_SUPERFORMANCE_HP_SLUG.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_12X70_GRIZZLY_40_SLUG.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_12X70_COPPER_SABOT_SLUG.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_12X70_POLEVA_3_SLUG.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_12X70_DUAL_SABOT_SLUG.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_12X70_FTX_CUSTOM_LITE_SLUG.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_12X70_POLEVA_6U_SLUG.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_12X70_MAKESHIFT_50_BMG_SLUG.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_12X70_AP_20_SLUG.get()) ||
               stack.is(syvilor.items.ModItems.AMMO_12X70_LEAD_SLUG.get());
    }

    /**
     * Picks the ammo rule by magazine class, and the first matching instanceof wins. A magazine
     * class extending one of the checked classes gets that class's rule. Every other magazine,
     * including this class and its subclasses, falls through to the 9x19mm list.
     */
    public static boolean isCompatibleAmmoForMagazine(ItemStack magStack, ItemStack ammoStack) {
        if (magStack.getItem() instanceof VPO101Mag5Item) {
            return VPO101Mag5Item.isCompatibleAmmo(ammoStack);
        }
        if (magStack.getItem() instanceof AKMMagItem) {
            return AKMMagItem.isCompatibleAmmo(ammoStack);
        }
        if (magStack.getItem() instanceof StanagMag30Item) {
            return StanagMag30Item.isCompatible556Ammo(ammoStack);
        }
        if (magStack.getItem() instanceof AK74MagItem) {
            return AK74MagItem.isCompatibleAmmo(ammoStack);
        }
        if (magStack.getItem() instanceof Saiga12Mag5Item) {
            return Saiga12Mag5Item.isCompatibleAmmo(ammoStack);
        }
        // Other magazines accept 9x19mm only
        return ammoStack.is(syvilor.items.ModItems.AMMO_9X19_PST.get()) ||
               ammoStack.is(syvilor.items.ModItems.AMMO_9X19_M882.get()) ||
               ammoStack.is(syvilor.items.ModItems.AMMO_9X19_RIP.get()) ||
               ammoStack.is(syvilor.items.ModItems.AMMO_9X19_QUAKEMAKER.get()) ||
               ammoStack.is(syvilor.items.ModItems.AMMO_9X19_PSO.get()) ||
               ammoStack.is(syvilor.items.ModItems.AMMO_9X19_LUGER_CCI.get()) ||
               ammoStack.is(syvilor.items.ModItems.AMMO_9X19_GREEN_TRACER.get()) ||
               ammoStack.is(syvilor.items.ModItems.AMMO_9X19_AP_6_3.get()) ||
               ammoStack.is(syvilor.items.ModItems.AMMO_9X19_PBP.get());
    }

    /**
     * Get current ammo count from ItemStack.
     * If list-based rounds are present, returns the list size.
     * Falls back to numeric component if rounds list is absent.
     */
    public static int getAmmo(ItemStack stack) {
        // The rounds list takes priority over the numeric count. An empty list returns 0 and does
        // not fall back to MAGAZINE_AMMO.
        java.util.List<String> rounds = stack.get(syvilor.component.ModDataComponents.MAGAZINE_ROUNDS.get());
        if (rounds != null) {
            // Always return list size when list is present - this keeps ammo count in sync
            return rounds.size();
        }
        // Reached only when no rounds list is stored, and 0 when neither component is set.
        return stack.getOrDefault(syvilor.component.ModDataComponents.MAGAZINE_AMMO.get(), 0);
    }
    
    /**
     * Set ammo count in ItemStack.
     * Also updates the rounds list to match (fills with default ammo type).
     * Always updates BOTH the list and numeric components to stay in sync.
     */
    public static void setAmmo(ItemStack stack, int ammo) {
        // Clamps the request to 0..17, so setAmmo(stack, 25) stores 17 rounds and setAmmo(stack,
        // -3) stores none. Any ammo types already loaded are replaced by the default key.
        int clamped = Math.max(0, Math.min(ammo, CAPACITY));
        // Always update rounds list to match the ammo count
        java.util.List<String> rounds = new java.util.ArrayList<>();
        for (int i = 0; i < clamped; i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setRounds(stack, rounds);
    }

    /**
     * Get the ordered list of rounds in this magazine.
     * Empty list if not set.
     */
    public static java.util.List<String> getRounds(ItemStack stack) {
        java.util.List<String> r = stack.get(syvilor.component.ModDataComponents.MAGAZINE_ROUNDS.get());
        // The empty fallback is immutable, so callers must copy before changing it, as addRound
        // and removeFirstRound do.
        return r != null ? r : java.util.List.of();
    }

    /**
     * Set the ordered list of rounds and sync ammo count.
     */
    public static void setRounds(ItemStack stack, java.util.List<String> rounds) {
        // Stores a copy, so later changes to the caller's list do not reach the stack. Capacity is
        // not checked here.
        stack.set(syvilor.component.ModDataComponents.MAGAZINE_ROUNDS.get(), new java.util.ArrayList<>(rounds));
        // Keep ammo count in sync for UI and logic
        stack.set(syvilor.component.ModDataComponents.MAGAZINE_AMMO.get(), rounds.size());
    }

    /**
     * Add a round to the end of the list.
     */
    public static void addRound(ItemStack stack, String ammoKey) {
        // Copied because getRounds may return an immutable list. No capacity check is made, so
        // callers must enforce the limit before adding.
        java.util.List<String> updated = new java.util.ArrayList<>(getRounds(stack));
        updated.add(ammoKey);
        setRounds(stack, updated);
    }

    /**
     * Remove the top round (first in list). Returns removed round or null.
     */
    public static String removeFirstRound(ItemStack stack) {
        // Index 0 is the top round and addRound appends at the end, so rounds leave in the order
        // they were loaded. Returns null on an empty or unset magazine, leaving the stack
        // unchanged.
        java.util.List<String> current = getRounds(stack);
        if (current.isEmpty()) return null;
        java.util.List<String> updated = new java.util.ArrayList<>(current);
        String first = updated.remove(0);
        setRounds(stack, updated);
        return first;
    }
    
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private M9A3Mag17ItemRenderer renderer;
            
            @Override
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created on first request and reused for every later render of this item.
                if (renderer == null) {
                    renderer = new M9A3Mag17ItemRenderer();
                }
                return renderer;
            }
        });
    }

    /**
     * Left empty on purpose; GeoItem still requires the method and the cache.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animations controller needed for the magazine itself
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
