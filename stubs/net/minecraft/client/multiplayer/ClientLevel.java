// Stand-in for Minecraft's ClientLevel: rain, build height, game time and entities its caller sets.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public float rainLevel;
    public int minBuildHeight = -64, maxBuildHeight = 320;
    public long gameTime;
    public final List<Entity> entities = new ArrayList<>();

    /**
     * Ignores partialTick, unlike Minecraft, which interpolates between the previous and current
     * rain level.
     */
    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public int getMinBuildHeight() {
        return minBuildHeight;
    }

    public int getMaxBuildHeight() {
        return maxBuildHeight;
    }

    public long getGameTime() {
        return gameTime;
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }
}
