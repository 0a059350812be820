/*
 * Exercises ContraptionRainOcclusion against stub levels and against roofs built by
 * RainFixExample.roof. Frame tests call beginRenderFrame with the camera at (0, 80, 0) before
 * reading getRenderHeight, while tick tests call isCovered alone. The occlusion state is static,
 * so each test starts by clearing it.
 */
package dev.galdatro.createrainfix.client;

import static dev.galdatro.createrainfix.RainFixExample.roof;
import static dev.galdatro.createrainfix.client.ContraptionRainOcclusion.beginRenderFrame;
import static dev.galdatro.createrainfix.client.ContraptionRainOcclusion.getRenderHeight;
import static dev.galdatro.createrainfix.client.ContraptionRainOcclusion.isCovered;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.foundation.collision.CollisionList;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ContraptionRainOcclusionTest {
    private final ClientLevel level = new ClientLevel();

    @BeforeEach
    void rainingLevel() {
        ContraptionRainOcclusion.clear();
        level.rainLevel = 1.0F;
    }

    /** A 3x3 roof whose top face is at y 70 over world x and z -1 to 1. */
    private AbstractContraptionEntity roofOverOrigin() {
        // Origin (-1, 69, -1) plus local x and z 0 to 2 puts the blocks at world y 69, with their
        // top face at 70.
        return roof(level, -1, 69, -1, 3, 3);
    }

    /**
     * Setting xOld as well keeps any partial tick from interpolating back toward the old x.
     */
    private void moveTo(AbstractContraptionEntity entity, double x) {
        entity.setPos(x, entity.getY(), entity.getZ());
        entity.xOld = x;
    }

    @Test
    void frameStopsRainAtRoofTop() {
        roofOverOrigin();
        beginRenderFrame(level, 1.0F, 0.0D, 80.0D, 0.0D);
        assertEquals(70, getRenderHeight(level, 0, 0, 64));
        assertEquals(70, getRenderHeight(level, -1, 1, 64));
        // x 2 lies past the roof, whose box ends at x 2. A vanilla height of 75, above the roof,
        // is kept.
        assertEquals(64, getRenderHeight(level, 2, 0, 64));
        assertEquals(75, getRenderHeight(level, 1, 0, 75));
    }

    @Test
    void frameWithoutRainOrFarFromCameraKeepsVanilla() {
        roofOverOrigin();
        level.rainLevel = 0.0F;
        beginRenderFrame(level, 1.0F, 0.0D, 80.0D, 0.0D);
        assertEquals(64, getRenderHeight(level, 0, 0, 64));

        level.rainLevel = 1.0F;
        // A camera at x 15 leaves the roof out of the frame.
        beginRenderFrame(level, 1.0F, 15.0D, 80.0D, 0.0D);
        assertEquals(64, getRenderHeight(level, 0, 0, 64));
    }

    @Test
    void frameFollowsTurnedContraption() {
        // Turned 90 degrees about Y, local x 0 to 3 maps onto world z 0 to -3, so (0, -3) is
        // roofed and (2, 0) is not.
        roof(level, 0, 69, 0, 3, 1).localTransform.rotateY((float) Math.toRadians(90.0D));
        beginRenderFrame(level, 1.0F, 0.0D, 80.0D, 0.0D);
        assertEquals(70, getRenderHeight(level, 0, -3, 64));
        assertEquals(64, getRenderHeight(level, 2, 0, 64));
    }

    @Test
    void removedNotReadyOrDisassembledContraptionsCountForNothing() {
        roofOverOrigin().discard();
        roofOverOrigin().readyForRender = false;
        roofOverOrigin().contraption.disassembled = true;
        beginRenderFrame(level, 1.0F, 0.0D, 80.0D, 0.0D);
        assertEquals(64, getRenderHeight(level, 0, 0, 64));
        assertFalse(isCovered(level, 0.5D, 65.0D, 0.5D));
    }

    @Test
    void tickCoversSplashesUnderRoofOnly() {
        roofOverOrigin();
        assertTrue(isCovered(level, 0.5D, 65.0D, 0.5D));
        assertFalse(isCovered(level, 0.5D, 70.0D, 0.5D));
        assertFalse(isCovered(level, 2.5D, 65.0D, 0.5D));
    }

    @Test
    void tickListIsRebuiltWhenGameTimeChangesOrOnClear() {
        AbstractContraptionEntity roof = roofOverOrigin();
        assertTrue(isCovered(level, 0.5D, 65.0D, 0.5D));
        moveTo(roof, 9.0D);
        // Still covered, because the list built at this gameTime keeps the old position until
        // gameTime changes or clear() runs.
        assertTrue(isCovered(level, 0.5D, 65.0D, 0.5D));
        level.gameTime++;
        assertFalse(isCovered(level, 0.5D, 65.0D, 0.5D));

        moveTo(roof, -1.0D);
        ContraptionRainOcclusion.clear();
        assertTrue(isCovered(level, 0.5D, 65.0D, 0.5D));
    }

    @Test
    void portalHiddenBlocksAreAirOnlyWithoutSimplifiedColliders() {
        AbstractContraptionEntity roof = roofOverOrigin();
        // Local (1, 0, 1) is world (0, 69, 0), so only the splash at x 0.5 loses cover. With
        // simplified colliders, the hidden block counts again once gameTime moves.
        roof.contraption.hiddenInPortal.add(new BlockPos(1, 0, 1));
        assertFalse(isCovered(level, 0.5D, 65.0D, 0.5D));
        assertTrue(isCovered(level, 1.5D, 65.0D, 0.5D));

        roof.contraption.simplifiedEntityColliders = new CollisionList();
        level.gameTime++;
        assertTrue(isCovered(level, 0.5D, 65.0D, 0.5D));
    }

    @Test
    void otherLevelFallsBackToTickList() {
        // The frame belongs to another level, so this level's heights come from the tick list,
        // which sees the roof added later.
        beginRenderFrame(new ClientLevel(), 1.0F, 0.0D, 80.0D, 0.0D);
        roofOverOrigin();
        assertEquals(70, getRenderHeight(level, 0, 0, 64));
    }
}
