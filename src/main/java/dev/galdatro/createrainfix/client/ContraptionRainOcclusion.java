/*
 * Computes how high the blocks of moving contraptions reach over each world column, so weather can
 * treat those columns as covered. Two occluder caches are kept: a per-frame list built by
 * beginRenderFrame, limited to a square around the camera and memoized per column for
 * getRenderHeight, and a per-tick list rebuilt lazily whenever the level or game time changes,
 * used by getCurrentOcclusionHeight and isCovered. Each occluder snapshots one contraption's pose.
 * For a column, it casts a vertical ray in contraption-local space against the contraption's
 * blocks and returns the highest hit as a world Y. clear drops both caches and their level
 * references.
 */
package dev.galdatro.createrainfix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class ContraptionRainOcclusion {
    /**
     * Half-width of the square around the camera; with the camera at x=100, only contraptions
     * whose world bounds reach x 88..112 are kept for the frame.
     */
    private static final double RENDER_RADIUS = 12.0D;
    /**
     * Moves the ray endpoints past the bounds so the ray begins and ends outside every contraption
     * block, even blocks touching the bound faces.
     */
    private static final double RAY_MARGIN = 1.0D;
    /**
     * Tolerance for float error from the matrix transforms: a roof computed as 65.00001 becomes
     * 64.99991 before rounding up, giving 65 rather than 66.
     */
    private static final double HIT_EPSILON = 0.0001D;

    /**
     * Level that renderOccluders and the column memo belong to; queries for any other level bypass
     * them.
     */
    private static ClientLevel renderLevel;
    private static List<Occluder> renderOccluders = List.of();
    /**
     * Column memo, emptied every frame. Each entry keeps the result computed with the
     * vanillaHeight of the first request for that column.
     */
    private static final Map<Long, Integer> renderHeightCache = new HashMap<>();

    private static ClientLevel tickLevel;
    /**
     * Long.MIN_VALUE, together with a null tickLevel, forces a rebuild on the first tick query.
     */
    private static long tickGameTime = Long.MIN_VALUE;
    private static List<Occluder> tickOccluders = List.of();

    private ContraptionRainOcclusion() {
    }

    /**
     * After this call, getRenderHeight takes the tick path until beginRenderFrame runs again, and
     * the next tick query rebuilds its list.
     */
    public static void clear() {
        renderLevel = null;
        renderOccluders = List.of();
        renderHeightCache.clear();

        tickLevel = null;
        tickGameTime = Long.MIN_VALUE;
        tickOccluders = List.of();
    }

    /**
     * Must run each frame before getRenderHeight. With no rain, the list is emptied, so every
     * column resolves to Integer.MIN_VALUE and getRenderHeight returns the vanilla height
     * unchanged.
     */
    public static void beginRenderFrame(ClientLevel level, float partialTick, double camX, double camY, double camZ) {
        renderLevel = level;
        renderHeightCache.clear();

        if (level.getRainLevel(partialTick) <= 0.0F) {
            renderOccluders = List.of();
            return;
        }

        // Spans the full build height, so only horizontal distance from the camera decides which
        // contraptions are kept.
        AABB weatherArea = new AABB(
                camX - RENDER_RADIUS,
                level.getMinBuildHeight(),
                camZ - RENDER_RADIUS,
                camX + RENDER_RADIUS,
                level.getMaxBuildHeight(),
                camZ + RENDER_RADIUS
        );
        renderOccluders = collect(level, partialTick, weatherArea);
    }

    /**
     * Returns the higher of the vanilla height and the contraption roof. A missing roof is
     * Integer.MIN_VALUE, so Math.max keeps the vanilla value. A level other than the frame's is
     * answered from tick occluders, without the memo.
     */
    public static int getRenderHeight(ClientLevel level, int x, int z, int vanillaHeight) {
        if (renderLevel != level) {
            return Math.max(vanillaHeight, getCurrentOcclusionHeight(level, x, z));
        }

        long key = columnKey(x, z);
        int contraptionHeight = renderHeightCache.computeIfAbsent(
                key,
                ignored -> findOcclusionHeightAbove(renderOccluders, x, z, vanillaHeight)
        );
        return Math.max(vanillaHeight, contraptionHeight);
    }

    /**
     * Roof height at the column center, rounded up, from the current tick's occluders;
     * Integer.MIN_VALUE when no contraption covers the column.
     */
    public static int getCurrentOcclusionHeight(ClientLevel level, int x, int z) {
        return findOcclusionHeight(getTickOccluders(level), x, z);
    }

    /**
     * A roof must lie strictly above y by more than the tolerance, so a point at y=70.0 under a
     * roof at 70.0 counts as uncovered; with no roof the Y is negative infinity, giving false.
     */
    public static boolean isCovered(ClientLevel level, double x, double y, double z) {
        double roofY = findOcclusionYAt(getTickOccluders(level), x, z);
        return roofY > y + HIT_EPSILON;
    }

    /**
     * Rebuilds at most once per level per game tick, at partialTick 1.0 (current positions) and
     * with no area filter, so every rendered contraption counts.
     */
    private static List<Occluder> getTickOccluders(ClientLevel level) {
        long gameTime = level.getGameTime();
        if (tickLevel != level || tickGameTime != gameTime) {
            tickLevel = level;
            tickGameTime = gameTime;
            tickOccluders = collect(level, 1.0F, null);
        }
        return tickOccluders;
    }

    /**
     * Keeps only live, render-ready contraption entities whose contraption is assembled, has
     * bounds and holds at least one block. The returned list is an unmodifiable copy.
     */
    private static List<Occluder> collect(ClientLevel level, float partialTick, AABB filter) {
        List<Occluder> result = new ArrayList<>();
        for (Entity entity : level.entitiesForRendering()) {
            if (entity instanceof AbstractContraptionEntity contraptionEntity
                    && !contraptionEntity.isRemoved()
                    && contraptionEntity.isAliveOrStale()
                    && contraptionEntity.isReadyForRender()) {
                Contraption contraption = contraptionEntity.getContraption();
                if (contraption != null
                        && !contraption.disassembled
                        && contraption.bounds != null
                        && !contraption.getBlocks().isEmpty()) {
                    Occluder occluder = Occluder.create(contraptionEntity, contraption, partialTick);
                    // A null filter keeps every occluder that could be built.
                    if (occluder != null && (filter == null || occluder.worldBounds.intersects(filter))) {
                        result.add(occluder);
                    }
                }
            }
        }
        return List.copyOf(result);
    }

    private static int findOcclusionHeight(List<Occluder> occluders, int x, int z) {
        return findOcclusionHeightAt(occluders, x + 0.5D, z + 0.5D);
    }

    /**
     * Skips occluders whose top is at or below minimumHeight, since their surface cannot exceed it
     * and the caller's max would discard it; this saves their ray casts.
     */
    private static int findOcclusionHeightAbove(List<Occluder> occluders, int x, int z, int minimumHeight) {
        double sampleX = x + 0.5D;
        double sampleZ = z + 0.5D;
        double topY = Double.NEGATIVE_INFINITY;
        for (Occluder occluder : occluders) {
            if (occluder.worldBounds.maxY <= minimumHeight || !occluder.containsColumn(sampleX, sampleZ)) {
                continue;
            }
            topY = Math.max(topY, occluder.findTopSurfaceY(sampleX, sampleZ));
        }
        // A top of 64.5 gives 65; no hit gives Integer.MIN_VALUE, which loses any Math.max.
        return topY == Double.NEGATIVE_INFINITY ? Integer.MIN_VALUE : Mth.ceil(topY - HIT_EPSILON);
    }

    private static int findOcclusionHeightAt(List<Occluder> occluders, double sampleX, double sampleZ) {
        double topY = findOcclusionYAt(occluders, sampleX, sampleZ);
        return topY == Double.NEGATIVE_INFINITY ? Integer.MIN_VALUE : Mth.ceil(topY - HIT_EPSILON);
    }

    /**
     * Highest surface Y among occluders whose horizontal bounds contain the point, or negative
     * infinity when none hit.
     */
    private static double findOcclusionYAt(List<Occluder> occluders, double sampleX, double sampleZ) {
        double topY = Double.NEGATIVE_INFINITY;
        for (Occluder occluder : occluders) {
            if (!occluder.containsColumn(sampleX, sampleZ)) {
                continue;
            }
            topY = Math.max(topY, occluder.findTopSurfaceY(sampleX, sampleZ));
        }
        return topY;
    }

    private static long columnKey(int x, int z) {
        // x fills the high 32 bits and z the low 32. Masking z stops sign extension from flipping
        // the high bits: x=1, z=-1 gives 0x1FFFFFFFF.
        return ((long) x << 32) ^ ((long) z & 0xFFFFFFFFL);
    }

    /**
     * Pose snapshot of one contraption: world = interpolatedPosition + localToEntity × local, and
     * entityToLocal is the inverse.
     */
    private static final class Occluder {
        private final Contraption contraption;
        private final Vec3 interpolatedPosition;
        private final Matrix4f localToEntity;
        private final Matrix4f entityToLocal;
        /**
         * Axis-aligned world box around the rotated local bounds, used for the column test and the
         * ray endpoints.
         */
        private final AABB worldBounds;
        private final BlockGetter contraptionBlocks;

        private Occluder(
                Contraption contraption,
                Vec3 interpolatedPosition,
                Matrix4f localToEntity,
                Matrix4f entityToLocal,
                AABB worldBounds
        ) {
            this.contraption = contraption;
            this.interpolatedPosition = interpolatedPosition;
            this.localToEntity = localToEntity;
            this.entityToLocal = entityToLocal;
            this.worldBounds = worldBounds;
            this.contraptionBlocks = new ContraptionBlockGetter(contraption);
        }

        /**
         * Returns null when the pose matrix is near singular, because toLocal needs its inverse.
         */
        private static Occluder create(AbstractContraptionEntity entity, Contraption contraption, float partialTick) {
            PoseStack poseStack = new PoseStack();
            entity.applyLocalTransforms(poseStack, partialTick);

            Matrix4f localToEntity = new Matrix4f(poseStack.last().pose());
            // Inverting a copy leaves localToEntity intact.
            Matrix4f entityToLocal = new Matrix4f(localToEntity);
            if (Math.abs(entityToLocal.determinant()) < 0.000001F) {
                return null;
            }
            entityToLocal.invert();

            // At partialTick 1.0 this equals the current position.
            Vec3 interpolatedPosition = new Vec3(
                    Mth.lerp(partialTick, entity.xOld, entity.getX()),
                    Mth.lerp(partialTick, entity.yOld, entity.getY()),
                    Mth.lerp(partialTick, entity.zOld, entity.getZ())
            );
            AABB worldBounds = transformBounds(contraption.bounds, interpolatedPosition, localToEntity);
            return new Occluder(contraption, interpolatedPosition, localToEntity, entityToLocal, worldBounds);
        }

        private boolean containsColumn(double x, double z) {
            return x >= worldBounds.minX && x <= worldBounds.maxX
                    && z >= worldBounds.minZ && z <= worldBounds.maxZ;
        }

        /**
         * The downward world ray is mapped into local space, so the standard clip walks the
         * contraption's block grid even when it is rotated. It uses collision shapes and ignores
         * fluids, so blocks without a collision shape let it pass. The first hit, mapped back to
         * world space, is the top surface.
         */
        private double findTopSurfaceY(double x, double z) {
            Vec3 worldFrom = new Vec3(x, worldBounds.maxY + RAY_MARGIN, z);
            Vec3 worldTo = new Vec3(x, worldBounds.minY - RAY_MARGIN, z);
            Vec3 localFrom = toLocal(worldFrom);
            Vec3 localTo = toLocal(worldTo);

            BlockHitResult hit = contraptionBlocks.clip(new ClipContext(
                    localFrom,
                    localTo,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    CollisionContext.empty()
            ));
            // A miss returns negative infinity so callers' max ignores this occluder.
            if (hit.getType() != HitResult.Type.BLOCK) {
                return Double.NEGATIVE_INFINITY;
            }

            return toWorld(hit.getLocation()).y;
        }

        private Vec3 toWorld(Vec3 local) {
            Vector3f transformed = new Vector3f((float) local.x, (float) local.y, (float) local.z);
            localToEntity.transformPosition(transformed);
            return new Vec3(
                    interpolatedPosition.x + transformed.x,
                    interpolatedPosition.y + transformed.y,
                    interpolatedPosition.z + transformed.z
            );
        }

        private Vec3 toLocal(Vec3 world) {
            // Subtracting the entity position before casting to float keeps the values small,
            // which limits float rounding far from the origin.
            Vector3f transformed = new Vector3f(
                    (float) (world.x - interpolatedPosition.x),
                    (float) (world.y - interpolatedPosition.y),
                    (float) (world.z - interpolatedPosition.z)
            );
            entityToLocal.transformPosition(transformed);
            return new Vec3(transformed.x, transformed.y, transformed.z);
        }

        /**
         * Transforms all eight corners, with corner bits choosing min or max per axis (bit 0 x,
         * bit 1 y, bit 2 z; corner 5 is maxX, minY, maxZ), and takes the extremes.
         */
        private static AABB transformBounds(AABB localBounds, Vec3 position, Matrix4f transform) {
            double minX = Double.POSITIVE_INFINITY;
            double minY = Double.POSITIVE_INFINITY;
            double minZ = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY;
            double maxY = Double.NEGATIVE_INFINITY;
            double maxZ = Double.NEGATIVE_INFINITY;

            for (int corner = 0; corner < 8; corner++) {
                float x = (float) ((corner & 1) == 0 ? localBounds.minX : localBounds.maxX);
                float y = (float) ((corner & 2) == 0 ? localBounds.minY : localBounds.maxY);
                float z = (float) ((corner & 4) == 0 ? localBounds.minZ : localBounds.maxZ);
                Vector3f transformed = new Vector3f(x, y, z);
                transform.transformPosition(transformed);

                double worldX = position.x + transformed.x;
                double worldY = position.y + transformed.y;
                double worldZ = position.z + transformed.z;
                minX = Math.min(minX, worldX);
                minY = Math.min(minY, worldY);
                minZ = Math.min(minZ, worldZ);
                maxX = Math.max(maxX, worldX);
                maxY = Math.max(maxY, worldY);
                maxZ = Math.max(maxZ, worldZ);
            }

            return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        }
    }

    /**
     * Presents the contraption's block map in local coordinates as a BlockGetter for clip.
     * Positions with no entry read as air, and it reports no block entities or fluids.
     */
    private static final class ContraptionBlockGetter implements BlockGetter {
        private final Contraption contraption;
        private final boolean filterHiddenPortalBlocks;
        private final int minBuildHeight;
        private final int height;

        private ContraptionBlockGetter(Contraption contraption) {
            this.contraption = contraption;
            // When the contraption has no simplified entity colliders, blocks it reports as hidden
            // in a portal read as air.
            this.filterHiddenPortalBlocks = contraption.getSimplifiedEntityColliders() == null;
            // Extends the range one block past the bounds: Y bounds 0..3 give a minimum of -1 and
            // height 5, covering -1..3. The height is at least 1.
            this.minBuildHeight = Mth.floor(contraption.bounds.minY) - 1;
            this.height = Math.max(1, Mth.ceil(contraption.bounds.maxY) + 1 - minBuildHeight);
        }

        @Override
        public BlockEntity getBlockEntity(BlockPos pos) {
            return null;
        }

        @Override
        public BlockState getBlockState(BlockPos pos) {
            if (filterHiddenPortalBlocks && contraption.isHiddenInPortal(pos)) {
                return Blocks.AIR.defaultBlockState();
            }

            StructureTemplate.StructureBlockInfo info = contraption.getBlocks().get(pos);
            return info == null ? Blocks.AIR.defaultBlockState() : info.state();
        }

        @Override
        public FluidState getFluidState(BlockPos pos) {
            return Fluids.EMPTY.defaultFluidState();
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getMinBuildHeight() {
            return minBuildHeight;
        }
    }
}
