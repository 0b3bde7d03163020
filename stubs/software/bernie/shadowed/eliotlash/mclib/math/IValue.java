// Stand-in for GeckoLib3's math value.
package software.bernie.shadowed.eliotlash.mclib.math;

public interface IValue {
    double get();
}
