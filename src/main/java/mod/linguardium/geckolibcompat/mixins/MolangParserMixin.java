/*
 * Wraps two calls inside Geckolib's MolangParser.parseSymbolsMolang. Before parseSymbols runs, a
 * leading "+" token is dropped from the symbol list and from each list directly nested in it,
 * editing those lists in place. When the parser reaches printStackTrace on a failure, the symbol
 * list is logged instead and the stack trace is not printed.
 */
package mod.linguardium.geckolibcompat.mixins;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;
import java.util.stream.Collectors;

import mod.linguardium.geckolibcompat.GeckoLibCompat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import software.bernie.geckolib3.core.molang.MolangParser;
import software.bernie.shadowed.eliotlash.mclib.math.IValue;

@Environment(EnvType.CLIENT)
@Mixin(MolangParser.class)
public class MolangParserMixin {

    @WrapOperation(method = "parseSymbolsMolang", at = @At(value = "INVOKE", target = "Lsoftware/bernie/geckolib3/core/molang/MolangParser;parseSymbols(Ljava/util/List;)Lsoftware/bernie/shadowed/eliotlash/mclib/math/IValue;"), remap = false)
    private IValue stripLeadingPlus(MolangParser instance, List list, Operation<IValue> original) {
        // The emptiness check comes first so get(0) cannot fail on an empty list; for example
        // ["+", "1"] becomes ["1"].
        if (!list.isEmpty() && list.get(0).equals("+")) {
            GeckoLibCompat.LOGGER.error("Errant '+' at the beginning of a Molang expression! attempting fix by removing it. {}",list.stream().map(Object::toString).collect(Collectors.joining(" ")));
            list.remove(0);
        }
        // Only one nesting level is scanned, and only elements that are themselves Lists; for
        // example ["2", ["+", "x"]] becomes ["2", ["x"]], while deeper lists are left as they are.
        for (int i=0; i<list.size(); i++) {
            if (list.get(i) instanceof List elem && (!elem.isEmpty() && elem.get(0).equals("+"))) {
                GeckoLibCompat.LOGGER.error("Errant '+' at the beginning of a Molang expression! attempting fix by removing it. Full expression: '{}' . Potentially problematic part of the expression: '{}'",list.stream().map(Object::toString).collect(Collectors.joining(" ")),elem.stream().map(Object::toString).collect(Collectors.joining(" ")));
                elem.remove(0);
            }
        }
        // The same list object, after any removals, is passed on to the real parseSymbols call.
        return original.call(instance, list);
    }

    // logs the failing expression instead of printing the stack trace
    @WrapOperation(method = "parseSymbolsMolang", at = @At(value = "INVOKE", target = "Ljava/lang/Exception;printStackTrace()V"), remap = false)
    private void dumpPrettyErrorsOnParseFailure(Exception instance, Operation<Void> original, List<Object> symbols) {
        // The original operation is never called, so the stack trace is suppressed; symbols is the
        // method's captured list argument, logged as its elements' strings.
        GeckoLibCompat.LOGGER.error("Geckolib failed to parse Molang expression: {}",symbols.stream().map(Object::toString).toList());
    }
}
