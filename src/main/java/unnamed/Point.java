/*
 * Mutable pixel coordinate pair that probe methods fill in for callers.
 */
package unnamed;

public final class Point {
    public int x = 0;
    public int y = 0;
}
