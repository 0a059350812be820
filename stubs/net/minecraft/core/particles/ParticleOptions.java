// Stand-in for Minecraft's ParticleOptions, named by the LevelRenderer mixin.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
