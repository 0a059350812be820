// Stand-in for Minecraft's AABB: an axis-aligned box, its overlap and where a segment enters it.
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }

    /**
     * A segment that starts inside the box returns its start point here, whereas Minecraft's clip
     * only finds faces entered from outside.
     */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] min = {minX, minY, minZ}, max = {maxX, maxY, maxZ};
        double[] start = {from.x, from.y, from.z}, delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double enter = 0.0D, exit = 1.0D;
        for (int axis = 0; axis < 3; axis++) {
            if (delta[axis] == 0.0D) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) {
                    return Optional.empty();
                }
                continue;
            }
            double a = (min[axis] - start[axis]) / delta[axis], b = (max[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(a, b));
            exit = Math.min(exit, Math.max(a, b));
        }
        return enter > exit ? Optional.empty()
                : Optional.of(new Vec3(from.x + delta[0] * enter, from.y + delta[1] * enter, from.z + delta[2] * enter));
    }
}
