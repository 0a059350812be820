// Stand-in for Create's Contraption: its blocks, local bounds and portal-hidden positions.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.foundation.collision.CollisionList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.AABB;

public class Contraption {
    public boolean disassembled;
    public AABB bounds;
    public CollisionList simplifiedEntityColliders;
    public final Set<BlockPos> hiddenInPortal = new HashSet<>();
    private final Map<BlockPos, StructureBlockInfo> blocks = new HashMap<>();

    public Map<BlockPos, StructureBlockInfo> getBlocks() {
        return blocks;
    }

    public CollisionList getSimplifiedEntityColliders() {
        return simplifiedEntityColliders;
    }

    public boolean isHiddenInPortal(BlockPos pos) {
        return hiddenInPortal.contains(pos);
    }
}
