// Stand-in for Minecraft's Fluids: the empty fluid.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluids EMPTY = new Fluids();
    private final FluidState defaultState = new FluidState();

    public FluidState defaultFluidState() {
        return defaultState;
    }
}
