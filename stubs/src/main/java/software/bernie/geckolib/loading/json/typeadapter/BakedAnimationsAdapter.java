// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.loading.json.typeadapter;

public class BakedAnimationsAdapter {
}
