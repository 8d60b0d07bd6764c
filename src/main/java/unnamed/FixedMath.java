/*
 * Converts between ints and 16.16 fixed point by 16-bit shifts.
 */
package unnamed;

public final class FixedMath {

    public static final int toInt(int n) {
        return n >> 16;
    }


    public static final int toFixed(int n) {
        return n << 16;
    }
}
