// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** The player model: the humanoid parts plus the outer skin layer parts. */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
	public final ModelPart leftSleeve = new ModelPart();
	public final ModelPart rightSleeve = new ModelPart();
	public final ModelPart leftPants = new ModelPart();
	public final ModelPart rightPants = new ModelPart();
	public final ModelPart jacket = new ModelPart();

	public PlayerModel(boolean slim) {
	}
}
