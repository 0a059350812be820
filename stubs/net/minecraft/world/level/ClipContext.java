// Stand-in for Minecraft's ClipContext: the segment of a clip and what it collides with.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class ClipContext {
    private final Vec3 from, to;

    /**
     * The block, fluid and collision context are ignored.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public enum Block { COLLIDER }

    public enum Fluid { NONE }
}
