/*
 * Vetoes one Geckolib3 mixin before it is applied. MixinSquared calls shouldCancel for each mixin
 * class, and this returns true only for Geckolib's Fabric armor feature renderer mixin, logging an
 * error when it does.
 */
package mod.linguardium.geckolibcompat;

import com.bawnorton.mixinsquared.api.MixinCanceller;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class DisableGeckolibArmorRendererMixin implements MixinCanceller {
    @Override
    public boolean shouldCancel(List<String> targetClassNames, String mixinClassName) {
        // cancel Geckolib3's fabric armor feature renderer mixin
        if ("software.bernie.geckolib3.mixins.fabric.MixinArmorFeatureRenderer".equals(mixinClassName)) {
            GeckoLibCompat.LOGGER.error("Geckolib3 mod tried to add crashing code. disabled crashing code.");
            // Returning true makes MixinSquared skip that mixin; every other mixin name falls
            // through to false and is applied as usual.
            return true;
        }
        return false;
    }
}
