/*
 * Client-only mod entry point: the mod loader constructs it once, which logs a single startup
 * line, and it exposes the mod id and a shared logger.
 */
package dev.galdatro.createrainfix;

import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(value = CreateRainFix.MOD_ID, dist = Dist.CLIENT)
public final class CreateRainFix {
    public static final String MOD_ID = "createrainfix";
    public static final Logger LOGGER = LogUtils.getLogger();

    public CreateRainFix() {
        LOGGER.info("Create Rain Fix initialized");
    }
}
