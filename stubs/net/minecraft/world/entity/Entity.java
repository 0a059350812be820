// Stand-in for Minecraft's Entity: last and current position, removal.
package net.minecraft.world.entity;

public class Entity {
    public double xOld, yOld, zOld;
    private double x, y, z;
    private boolean removed;

    /**
     * Only stores the position, whereas Minecraft's setPos also moves the bounding box.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
