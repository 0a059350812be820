package dev.galdatro.createrainfix;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;

import dev.galdatro.createrainfix.client.ContraptionRainOcclusion;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;

/** Does the host's part: NeoForge constructs the mod, then the game's LevelRenderer asks for rain heights. */
public final class RainFixExample {
    /**
     * Prints rain stop heights around both roofs and the splash check at three points.
     */
    public static void main(String[] args) throws Exception {
        // NeoForge constructs a client @Mod class on the physical client through its public constructor.
        if (List.of(CreateRainFix.class.getAnnotation(Mod.class).dist()).contains(Dist.CLIENT)) {
            CreateRainFix.class.getConstructor().newInstance();
        }

        ClientLevel level = new ClientLevel();
        level.rainLevel = 1.0F;
        // This roof's top face is at y 70 over x and z -1 to 1.
        roof(level, -1, 69, -1, 3, 3);
        // A 3x1 bar turned a quarter about Y: it covers x 6 and z -3 to -1, not x 6 to 8.
        roof(level, 6, 69, 0, 3, 1).localTransform.rotateY((float) Math.toRadians(90.0D));

        // The camera is straight above the origin. roof sets old and current positions alike, so
        // partial tick 0.5 moves nothing.
        ContraptionRainOcclusion.beginRenderFrame(level, 0.5F, 0.0D, 80.0D, 0.0D);
        for (int z = -1; z <= 0; z++) {
            // Columns x -2, 2 to 5, 7 and 8 lie beside both roofs and should print 64.
            for (int x = -2; x <= 8; x++) {
                System.out.printf("frame: rain at x=%d z=%d stops at y=%d (vanilla 64)%n",
                        x, z, ContraptionRainOcclusion.getRenderHeight(level, x, z, 64));
            }
        }

        System.out.println("tick: splash under the roof covered: " + ContraptionRainOcclusion.isCovered(level, 0.5D, 65.0D, 0.5D));
        // y 70 is the roof's top face, so a splash there is not under it.
        System.out.println("tick: splash on the roof covered: " + ContraptionRainOcclusion.isCovered(level, 0.5D, 70.0D, 0.5D));
        // x 3.5 is past the roof's far edge at x 2.
        System.out.println("tick: splash beside the roof covered: " + ContraptionRainOcclusion.isCovered(level, 3.5D, 65.0D, 0.5D));
        // Drops the static state built above.
        ContraptionRainOcclusion.clear();
    }

    /** Adds a contraption at (x, y, z) whose stone roof is sizeX by sizeZ blocks at local y 0. */
    public static AbstractContraptionEntity roof(ClientLevel level, double x, double y, double z, int sizeX, int sizeZ) {
        Contraption contraption = new Contraption();
        for (int localX = 0; localX < sizeX; localX++) {
            for (int localZ = 0; localZ < sizeZ; localZ++) {
                contraption.getBlocks().put(new BlockPos(localX, 0, localZ), new StructureBlockInfo(Blocks.STONE.defaultBlockState()));
            }
        }
        // The local bounds match the block area. With the entity at y 69, the top is at world y
        // 70.
        contraption.bounds = new AABB(0, 0, 0, sizeX, 1, sizeZ);
        AbstractContraptionEntity entity = new AbstractContraptionEntity();
        entity.contraption = contraption;
        entity.setPos(x, y, z);
        // The old position equals the current one, so interpolation at any partial tick gives the
        // same place.
        entity.xOld = x;
        entity.yOld = y;
        entity.zOld = z;
        level.entities.add(entity);
        return entity;
    }
}
