/*
 * Mutable holder of four public int values, each starting at zero.
 */
package unnamed;

public final class Bounds {
    public int left = 0;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;
}
