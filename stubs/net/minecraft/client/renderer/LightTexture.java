// Stand-in for Minecraft's LightTexture, named by the LevelRenderer mixin.
package net.minecraft.client.renderer;

public class LightTexture {
}
