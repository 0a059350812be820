// Stand-in for Minecraft's StructureTemplate: only its block info record.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    public record StructureBlockInfo(BlockState state) {
    }
}
