/*
 * Defines a magazine that reuses its parent magazine's behaviour but reports a capacity of 30 and
 * starts full of one ammo type by default; on the client it supplies a custom renderer that is
 * built on first use.
 */
package syvilor.items.firearm;

/**
 * MP5 30-round magazine. Clones {@link M9A3Mag17Item}'s behaviour but with
 * a 30-round capacity, filled with 9x19 rounds by default.
 */
public class MP5Mag30Item extends M9A3Mag17Item {

    @Override public float getErgonomicsModifier() { return -1F; }

    public MP5Mag30Item(Properties properties) {
        super(properties);
    }

    /**
     * Capacity comes from MP5_CAPACITY, the same constant that bounds the default fill loop, so
     * the two stay in step.
     */
    @Override
    public int getCapacity() { return MP5_CAPACITY; }

    @Override
    public net.minecraft.world.item.ItemStack getDefaultInstance() {
        net.minecraft.world.item.ItemStack stack = super.getDefaultInstance();
        java.util.List<String> rounds = new java.util.ArrayList<>();
        final String ammoKey = "syvilor:9x19_pst_gzh";
        // Adds one key per capacity slot, giving 30 identical entries, so a default magazine
        // starts completely full.
        for (int i = 0; i < MP5_CAPACITY; i++) rounds.add(ammoKey);
        setRounds(stack, rounds);
        return stack;
    }

    @Override
    public void initializeClient(java.util.function.Consumer<net.neoforged.neoforge.client.extensions.common.IClientItemExtensions> consumer) {
        consumer.accept(new net.neoforged.neoforge.client.extensions.common.IClientItemExtensions() {
            private syvilor.client.renderer.weapon.MP5Mag30ItemRenderer renderer;

            @Override
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer
                    getCustomRenderer() {
                // Builds the renderer on the first request only and reuses it for every later
                // call.
                if (this.renderer == null) {
                    this.renderer = new syvilor.client.renderer.weapon.MP5Mag30ItemRenderer();
                }
                return this.renderer;
            }
        });
    }

    public static final int MP5_CAPACITY = 30;

    private static final String DEFAULT_AMMO_KEY = "syvilor:9x19_pst_gzh";
}
