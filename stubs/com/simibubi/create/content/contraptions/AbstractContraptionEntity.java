// Stand-in for Create's AbstractContraptionEntity: a contraption and the local transform its caller sets.
package com.simibubi.create.content.contraptions;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

public class AbstractContraptionEntity extends Entity {
    public Contraption contraption;
    public boolean aliveOrStale = true, readyForRender = true;
    public final Matrix4f localTransform = new Matrix4f();

    public boolean isAliveOrStale() {
        return aliveOrStale;
    }

    public boolean isReadyForRender() {
        return readyForRender;
    }

    public Contraption getContraption() {
        return contraption;
    }

    /**
     * Ignores partialTick and applies a fixed matrix, unlike Create, whose entities interpolate
     * their rotation by it.
     */
    public void applyLocalTransforms(PoseStack poseStack, float partialTick) {
        poseStack.last().pose().mul(localTransform);
    }
}
