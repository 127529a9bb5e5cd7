// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityEvent;

/** Posted before an entity's name tag is drawn; FALSE hides it, TRUE forces it. */
public class RenderNameTagEvent extends EntityEvent {
    private TriState canRender = TriState.DEFAULT;

    public RenderNameTagEvent(Entity entity) {
        super(entity);
    }

    public void setCanRender(TriState canRender) {
        this.canRender = canRender;
    }

    public TriState canRender() {
        return canRender;
    }
}
