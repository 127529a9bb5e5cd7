package syvilor.items.weaponmod;

import syvilor.inventory.grid.ItemWeightRegistry;
import syvilor.items.firearm.M4A1Item;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.ToDoubleFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Generic AK (and other weapon) modification part: stock, handguard, sight, etc.
 * Subclass and set the defaults to create a new mod type.
 */
public class WeaponModItem extends Item implements GeoItem, ModHost {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private final String displayName;
    private final String modSlot;
    private final float weight;
    private final float ergonomicsModifier;
    private final Set<String> compatibleWeapons;

    public WeaponModItem(Properties properties, String displayName, String modSlot, float weight, float ergonomicsModifier, String... compatibleWeapons) {
        // Every mod stacks to one, so each stack is a single part that carries its own installed
        // mods.
        super(properties.stacksTo(1));
        this.displayName = displayName;
        this.modSlot = modSlot;
        this.weight = weight;
        this.ergonomicsModifier = ergonomicsModifier;
        // Set.of rejects duplicate or null ids at construction. No ids gives an empty set, which
        // fits() treats as fitting every weapon.
        this.compatibleWeapons = Set.of(compatibleWeapons);
    }

    public String getDisplayName() { return displayName; }

    /**
     * Returns no slots unless overridden, so by default nothing nests inside a mod.
     */
    @Override public List<String> getModSlots() { return List.of(); }
    public String getModSlot() { return modSlot; }
    public float getWeight() { return weight; }
    public float getErgonomicsModifier() { return ergonomicsModifier; }
    public Set<String> getCompatibleWeapons() { return compatibleWeapons; }

    public String getModSlotDisplayName() {
        // modSlot must be non-empty, or substring throws. For example, "muzzle" becomes "Muzzle".
        return modSlot.substring(0, 1).toUpperCase(Locale.ROOT) + modSlot.substring(1);
    }

    /** The displayed ergonomics for this stack: the base value plus the ergonomics of
     * mods installed on it. */
    public float getErgonomicsModifier(ItemStack stack) {
        // Recursive through modifiersOf, so ergonomics of mods nested at any depth are included.
        return ergonomicsModifier + modifiersOf(stack);
    }

    /** Base recoil contribution (percentage of the host's recoil). 0 = no recoil effect. */
    public float getRecoilModifier() { return 0.0f; }

    /** Base heat modifier (percentage). 0 = no effect. */
    public float getHeatModifier() { return 0.0f; }

    /** Base cooling modifier (percentage). 0 = no effect. */
    public float getCoolingModifier() { return 0.0f; }

    /** Base durability wear modifier (percentage). 0 = no effect. */
    public float getDurabilityBurnModifier() { return 0.0f; }

    /** Extra inventory-grid width this mod adds. 0 = no effect. */
    public int getGridWidthGrowth() { return 0; }

    /** Total {@link #getGridWidthGrowth()} across everything installed on the host,
     * rounded to a whole number. */
    public static int gridWidthGrowthOf(ItemStack hostStack) {
        // Growth is summed as floats and rounded once at the end. For example, 0.4 + 0.4 = 0.8
        // rounds to 1, and 0.5 rounds up to 1.
        return Math.round(sumModifiers(hostStack, WeaponModItem::getGridWidthGrowth));
    }

    /** Base accuracy modifier (percentage). 0 = no effect. */
    public float getAccuracyModifier() { return 0.0f; }

    /** Base muzzle-velocity modifier (percentage). 0 = no effect. */
    public float getMuzzleVelocityModifier() { return 0.0f; }

    /** Total heat modifier across everything installed on this host. */
    public static float heatModifiersOf(ItemStack hostStack) {
        return sumModifiers(hostStack, WeaponModItem::getHeatModifier);
    }

    /** Total cooling modifier across everything installed on this host. */
    public static float coolingModifiersOf(ItemStack hostStack) {
        return sumModifiers(hostStack, WeaponModItem::getCoolingModifier);
    }

    /** Total durability burn modifier across everything installed on this host. */
    public static float durabilityBurnModifiersOf(ItemStack hostStack) {
        return sumModifiers(hostStack, WeaponModItem::getDurabilityBurnModifier);
    }

    /** Total accuracy modifier across everything installed on this host. */
    public static float accuracyModifiersOf(ItemStack hostStack) {
        return sumModifiers(hostStack, WeaponModItem::getAccuracyModifier);
    }

    /** Total muzzle-velocity modifier across everything installed on this host. */
    public static float muzzleVelocityModifiersOf(ItemStack hostStack) {
        return sumModifiers(hostStack, WeaponModItem::getMuzzleVelocityModifier);
    }

    /** Sums a per-mod value over every mod installed on the host, recursing into the
     * mods installed on those mods. */
    private static float sumModifiers(ItemStack hostStack, ToDoubleFunction<WeaponModItem> own) {
        ModHost host = ModHost.of(hostStack);
        // Stacks that are not hosts contribute nothing, which also ends the recursion.
        if (host == null) return 0.0f;
        float total = 0.0f;
        for (ItemStack modStack : host.getInstalledModStacks(hostStack).values()) {
            if (modStack.getItem() instanceof WeaponModItem mod) {
                // Each nested mod is counted once, with its own value plus its children. For
                // example, heat 5.4 with a child at 1.0 gives 6.4. Stacks that are not
                // WeaponModItem are skipped along with anything installed on them.
                total += (float) own.applyAsDouble(mod) + sumModifiers(modStack, own);
            }
        }
        return total;
    }

    /** The recoil this stack contributes itself plus from mods installed on it. */
    public float getRecoilModifier(ItemStack stack) {
        // Contributions add rather than multiply, so two mods at -5 give -10.
        return getRecoilModifier() + recoilModifiersOf(stack);
    }

    /** Total recoil contributed by everything installed on {@code hostStack} (mods,
     * their mods), excluding the host's own built-in recoil. */
    public static float recoilModifiersOf(ItemStack hostStack) {
        ModHost host = ModHost.of(hostStack);
        if (host == null) return 0.0f;
        float total = 0.0f;
        for (ItemStack modStack : host.getInstalledModStacks(hostStack).values()) {
            if (modStack.getItem() instanceof WeaponModItem mod) {
                // Goes through the instance method so that an override of
                // getRecoilModifier(ItemStack) applies at every nesting level.
                total += mod.getRecoilModifier(modStack);
            }
        }
        return total;
    }

    /** Whether a scope or sight slot is filled on this host, directly or nested in
     * another installed mod. */
    public static boolean hasOptic(ItemStack hostStack) {
        ModHost host = ModHost.of(hostStack);
        if (host == null) return false;
        for (Map.Entry<String, ItemStack> entry : host.getInstalledModStacks(hostStack).entrySet()) {
            // Only the slot key is checked, so any stack under "scope" or "sight" counts whatever
            // its item.
            if ("scope".equals(entry.getKey()) || "sight".equals(entry.getKey())) {
                return true;
            }
            // Recurses into every installed stack, including items that are not WeaponModItem.
            if (hasOptic(entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    /** Total ergonomics of everything installed on {@code hostStack}: each installed
     * mod's {@link #getErgonomicsModifier(ItemStack)}, which includes its own mods. */
    public static float modifiersOf(ItemStack hostStack) {
        ModHost host = ModHost.of(hostStack);
        if (host == null) return 0.0f;
        float total = 0.0f;
        for (ItemStack modStack : host.getInstalledModStacks(hostStack).values()) {
            if (modStack.getItem() instanceof WeaponModItem mod) {
                total += mod.getErgonomicsModifier(modStack);
            }
        }
        return total;
    }

    /** Whether this mod can be installed on the given weapon. Default: no compatibility list means fits everything. */
    public boolean fits(ItemStack weaponStack) {
        // An empty list fits everything.
        if (compatibleWeapons.isEmpty()) return true;
        // Any M4A1Item counts as the M4A1, whatever its registry id.
        if (weaponStack.getItem() instanceof M4A1Item && compatibleWeapons.contains("syvilor:m4a1")) {
            return true;
        }
        // Otherwise only an exact registry id match fits.
        return compatibleWeapons.contains(BuiltInRegistries.ITEM.getKey(weaponStack.getItem()).toString());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Type: " + getModSlotDisplayName()));
        // Registry weight is in grams; fall back to this mod's own weight when it has none.
        float totalWeight = ItemWeightRegistry.getWeight(stack) / 1000f;
        // A registry weight of 0 or less falls back to the base weight, which is already in kg.
        // For example, 64 g shows as 0.064 kg.
        tooltip.add(Component.literal("Weight: " + (totalWeight > 0 ? totalWeight : weight) + " kg"));
        float ergonomics = getErgonomicsModifier(stack);
        // A net ergonomics of zero is left out of the tooltip.
        if (ergonomics != 0.0f) {
            String sign = ergonomics > 0 ? "+" : "";
            tooltip.add(Component.literal("Ergonomics: " + sign + ergonomics));
        }
    }

    /** Formats a signed percentage for modifier tooltips (leading + for positives;
     * negatives already print their own -). */
    public static String signed(float percent) {
        // Zero gets no sign and prints "0.0". For example, 5.4f gives "+5.4".
        return (percent > 0 ? "+" : "") + percent;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animations.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // The cache is created once per item instance, when the item is constructed.
        return cache;
    }
}
