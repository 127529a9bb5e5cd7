// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** The humanoid model: head, hat, body, arms and legs. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
	public final ModelPart head = new ModelPart();
	public final ModelPart hat = new ModelPart();
	public final ModelPart body = new ModelPart();
	public final ModelPart rightArm = new ModelPart();
	public final ModelPart leftArm = new ModelPart();
	public final ModelPart rightLeg = new ModelPart();
	public final ModelPart leftLeg = new ModelPart();
	public boolean crouching;
}
