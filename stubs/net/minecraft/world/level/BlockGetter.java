// Stand-in for Minecraft's BlockGetter: block lookups, and a clip against full cubes.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    int getHeight();

    int getMinBuildHeight();

    /** The nearest point where the segment enters the full cube of a non-air block, else a miss. */
    default BlockHitResult clip(ClipContext context) {
        // Unlike Minecraft, which walks blocks along the segment using each block's shape and the
        // context's modes, this tests every non-air block in the segment's bounding box as a full
        // cube.
        Vec3 from = context.getFrom(), to = context.getTo();
        BlockHitResult result = BlockHitResult.miss(to);
        double nearest = Double.POSITIVE_INFINITY;
        for (int x = Mth.floor(Math.min(from.x, to.x)); x <= Mth.floor(Math.max(from.x, to.x)); x++) {
            for (int y = Mth.floor(Math.min(from.y, to.y)); y <= Mth.floor(Math.max(from.y, to.y)); y++) {
                for (int z = Mth.floor(Math.min(from.z, to.z)); z <= Mth.floor(Math.max(from.z, to.z)); z++) {
                    if (getBlockState(new BlockPos(x, y, z)).isAir()) {
                        continue;
                    }
                    Vec3 hit = new AABB(x, y, z, x + 1, y + 1, z + 1).clip(from, to).orElse(null);
                    double distance = hit == null ? Double.POSITIVE_INFINITY : hit.distanceToSqr(from);
                    if (distance < nearest) {
                        nearest = distance;
                        result = new BlockHitResult(hit, false);
                    }
                }
            }
        }
        return result;
    }
}
