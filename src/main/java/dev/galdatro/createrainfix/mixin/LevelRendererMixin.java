/*
 * Hooks LevelRenderer so that rain drawing and rain splashes treat Create contraptions as roofs,
 * and leaves every decision to ContraptionRainOcclusion. Each renderSnowAndRain call first starts
 * a frame with the camera position and partial tick. It then routes each heightmap lookup it makes
 * through getRenderHeight. Splashes from tickRain are checked one by one with isCovered.
 */
package dev.galdatro.createrainfix.mixin;

import com.llamalad7.mixinextras.injector.WrapWithCondition;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.galdatro.createrainfix.client.ContraptionRainOcclusion;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
    @Shadow
    private ClientLevel level;

    /**
     * Drops the shared occlusion state before any level switch, so nothing cached for the old
     * level is used with the new one.
     */
    @Inject(method = "setLevel", at = @At("HEAD"))
    private void createrainfix$clear(ClientLevel newLevel, CallbackInfo ci) {
        ContraptionRainOcclusion.clear();
    }

    @Inject(method = "renderSnowAndRain", at = @At("HEAD"))
    private void createrainfix$beginRenderFrame(LightTexture lightTexture, float partialTick, double camX, double camY,
            double camZ, CallbackInfo ci) {
        ContraptionRainOcclusion.beginRenderFrame(level, partialTick, camX, camY, camZ);
    }

    @WrapOperation(method = "renderSnowAndRain", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/Level;getHeight(Lnet/minecraft/world/level/levelgen/Heightmap$Types;II)I"))
    private int createrainfix$getRenderHeight(Level instance, Heightmap.Types type, int x, int z,
            Operation<Integer> original) {
        // The vanilla height is computed first and passed in as the fallback. The shadowed field
        // is used as the level so that it matches the one given to beginRenderFrame.
        return ContraptionRainOcclusion.getRenderHeight(level, x, z, original.call(instance, type, x, z));
    }

    @WrapWithCondition(method = "tickRain", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/multiplayer/ClientLevel;addParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V"))
    private boolean createrainfix$splashUnlessCovered(ClientLevel instance, ParticleOptions particle, double x, double y,
            double z, double xSpeed, double ySpeed, double zSpeed) {
        // Returning false skips the addParticle call, so a covered splash is never spawned.
        return !ContraptionRainOcclusion.isCovered(instance, x, y, z);
    }
}
