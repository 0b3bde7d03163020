/*
 * Holds the Log4j logger named GeckolibCompat, which both other classes use to report what they
 * changed or caught.
 */
package mod.linguardium.geckolibcompat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Environment(EnvType.CLIENT)
public class GeckoLibCompat {
    public final static Logger LOGGER = LogManager.getLogger("GeckolibCompat");
}
