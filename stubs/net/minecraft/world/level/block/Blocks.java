// Stand-in for Minecraft's Blocks: air and one solid block.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block(true);
    public static final Block STONE = new Block(false);
}
