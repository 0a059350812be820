// Stand-in for Minecraft's PoseStack: one pose holding a JOML matrix.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class PoseStack {
    private final Pose pose = new Pose();

    public Pose last() {
        return pose;
    }

    public static final class Pose {
        private final Matrix4f pose = new Matrix4f();

        public Matrix4f pose() {
            return pose;
        }
    }
}
