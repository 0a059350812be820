// Stand-in for Minecraft's LevelRenderer, the target of the mod's mixin.
package net.minecraft.client.renderer;

public class LevelRenderer {
}
