// Stand-in for GeckoLib3's Molang parser: sums numbers and groups joined by "+".
package software.bernie.geckolib3.core.molang;

import java.util.List;

import software.bernie.shadowed.eliotlash.mclib.math.IValue;

public class MolangParser {
    public IValue parseSymbolsMolang(List<Object> symbols) {
        try {
            return this.parseSymbols(symbols);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public IValue parseSymbols(List<Object> symbols) {
        double sum = 0;
        for (int i = 0; i < symbols.size(); i += 2) {
            Object symbol = symbols.get(i);
            // Each symbol goes through Double.parseDouble, so the variables and functions that
            // GeckoLib resolves throw here.
            sum += symbol instanceof List ? parseSymbols((List<Object>) symbol).get() : Double.parseDouble(symbol.toString());
            if (i + 1 < symbols.size() && (i + 2 == symbols.size() || !"+".equals(symbols.get(i + 1)))) {
                throw new IllegalArgumentException(symbols.toString());
            }
        }
        double value = sum;
        return () -> value;
    }
}
